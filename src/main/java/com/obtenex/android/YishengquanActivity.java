/*
 * Shows the doctor's peer circle as one list: adapter index 0 is a fixed "peer requests" row
 * showing a pending count, and the rows after it are peer doctors loaded from the server. On first
 * window focus it sends two requests. One only counts pending requests into request_num; the other
 * rebuilds the doctor rows. Both refresh the adapter, so the count row is redrawn. Tapping the
 * count row opens the request list for a result, and the count it returns replaces request_num and
 * triggers a reload; tapping a doctor opens that doctor's articles.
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

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生圈：第一行“同行请求”，其下是同行医生，点击查看其文章
 */
public class YishengquanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MyCustomListView list;
	private MyAdapter adapter;
	/**
	 * Count drawn in row 0; it stays 0 until the count request or the request screen supplies a
	 * value.
	 */
	private int request_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yishengquan_layout);
		aQuery.id(R.id.title).text("医生圈");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		// Placeholder that occupies adapter index 0, so the request row is shown before any data
		// arrives.
		adapter.add(new Item());
		list.setAdapter(adapter);
		list.setCanRefresh(false);
		list.setFooterDividerEnabled(false);
		list.setCanLoadMore(false);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Both loads run once, on the first focus gain; clearing is_first stops later focus
		// changes from reloading.
		if (hasFocus && is_first) {
			is_first = false;
			myDoctorFriendReqs();
			myDoctorFriends();
		}
	}

	private void myDoctorFriendReqs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDoctorFriendReqs");
		params.put("token", token);
		// The mere presence of this key makes DataListener skip its loading dialog; the key is
		// removed before sending.
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								// Only the list's length matters, e.g. three entries make row 0
								// read "[有3个同行请求]".
								request_num = ((JSONObject) json).getJSONArray("list").length();
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	private void myDoctorFriends() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDoctorFriends");
		params.put("token", token);
		params.put("kw", "");
		params.put("order_by", "name");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONArray arr = ((JSONObject) json).getJSONArray("list");
								// Clearing and then re-adding the placeholder keeps row 0 as the
								// request row on every reload, so doctors are replaced, not
								// appended.
								adapter.clear();
								adapter.add(new Item());
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									// getString throws when a field is absent; the catch below
									// logs it, and rows added before that entry remain.
									item.id = jo.getString("id");
									item.truename = jo.getString("truename");
									item.job_pos = jo.getString("job_pos");
									item.company = jo.getString("company");
									item.department = jo.getString("department");
									item.pic = jo.getString("pic");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indices, so position 1 is the request row at
		// index 0 and position 3 is the doctor at index 2.
		if (position == 1) {
			Intent intent = new Intent();
			intent.setClass(this, YishengListActivity.class);
			startActivityForResult(intent, 1);
		} else if (position > 1) {
			Item item = adapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(this, DoctorArticleActivity.class);
			intent.putExtra("doctor_id", item.id);
			intent.putExtra("truename", item.truename);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the launch above; a result without the extra resets the count to
		// 0.
		if (requestCode == 1 && data != null) {
			// 处理过的请求可能新增了同行
			request_num = data.getIntExtra("request_num", 0);
			myDoctorFriends();
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 0 is inflated fresh each time and tagged non-null, so it is never rebound as a
			// doctor row.
			if (position == 0) {
				convertView = getLayoutInflater().inflate(
						R.layout.huanzhe_list_item, null);
				AQuery aq = aQuery.recycle(convertView);
				aq.id(R.id.head).image(R.drawable.huanzhe_15);
				aq.id(R.id.title).text("同行请求");
				aq.id(R.id.desc).text("[有" + request_num + "个同行请求]");
				convertView.setTag("");
				return convertView;
			}
			// Doctor rows are inflated untagged, so a recycled view with a tag must be the old
			// request row and is replaced.
			if (convertView == null || convertView.getTag() != null) {
				convertView = getLayoutInflater().inflate(
						R.layout.tonghang_list_item_layout, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			if (TextUtils.isEmpty(item.pic)) {
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			} else {
				aq.id(R.id.head).image(item.pic, true, true);
			}
			aq.id(R.id.title).text(item.truename);
			aq.id(R.id.job_pos).text(item.job_pos);
			aq.id(R.id.desc).text(item.company + " " + item.department);
			return convertView;
		}
	}

	private class Item {
		private String id;
		private String truename;
		private String job_pos;
		private String company;
		private String department;
		private String pic;
	}
}
