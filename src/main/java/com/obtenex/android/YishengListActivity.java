/*
 * Lists pending colleague requests fetched by "myDoctorFriendReqs" once the window first gains
 * focus. Tapping a row opens YsQingqiuDetailsActivity with the request's id, and when that screen
 * returns data after being processed the list is fetched again. Pressing back returns RESULT_OK
 * with "request_num" set to the number of rows shown. When the network is unavailable a retry view
 * takes the list's place.
 */
package com.obtenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YishengListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MyCustomListView list;
	private TextView empty;
	private View net_disabled;
	/**
	 * Holds the parsed requests; its count is what onBackPressed reports.
	 */
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanzhe_list_layout);
		aQuery.id(R.id.title).text("同行请求");
		aQuery.id(R.id.left).visible().clicked(this);
		empty = (TextView) findViewById(R.id.empty);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		list = (MyCustomListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setCanRefresh(false);
		list.setFooterDividerEnabled(false);
		list.setCanLoadMore(false);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called; the result is set and the activity finished here so a back press
		// returns the current count, for example 0 after the last request was handled and the list
		// reloaded empty.
		Intent data = new Intent();
		data.putExtra("request_num", adapter.getCount());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			myDoctorFriendReqs();
		}
	}

	private void myDoctorFriendReqs() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "myDoctorFriendReqs");
		parmas.put("token", token);
		DataListener.getDataFromUrl(this, parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// The array is read before clearing, so a reply without "list"
								// throws and keeps the previous rows.
								JSONArray arr = obj.getJSONArray("list");
								adapter.clear();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.id = jo.getString("id");
									item.pic = jo.getString("pic");
									item.memo = jo.getString("memo");
									item.truename = jo.getString("truename");
									adapter.add(item);
								}
								// The empty text is attached only when the reply had no entries;
								// the list then shows it instead of rows.
								if (adapter.getCount() == 0) {
									list.setEmptyView(empty);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// -1: network unavailable
						if (status == -1) {
							// The retry view becomes the empty view, and tapping it repeats the
							// same request.
							list.setEmptyView(net_disabled);
							net_disabled.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myDoctorFriendReqs();
								}
							});
						}
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.huanzhe_list_item_layout, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// Rows without a picture show the empty-head drawable; others load the URL with memory
			// and file caching.
			if (TextUtils.isEmpty(item.pic)) {
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			} else {
				aq.id(R.id.head).image(item.pic, true, true);
			}
			aq.id(R.id.title).text(item.truename);
			aq.id(R.id.desc).text(item.memo);
			return convertView;
		}

	}

	private class Item {

		private String pic;
		private String memo;
		private String truename;
		private String id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// List position minus one gives the adapter index, so list position 1 opens the first
		// request.
		intent.putExtra("id", adapter.getItem(position - 1).id);
		intent.setClass(this, YsQingqiuDetailsActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// YsQingqiuDetailsActivity finishes with RESULT_OK and an empty Intent after processing,
		// so data is non-null then and the list reloads.
		if (data != null && requestCode == 1) {
			myDoctorFriendReqs();
		}
	}
}
