/*
 * Lists the user's colleague doctors, sorted by name, with a keyword search whose result comes
 * back through onActivityResult. myDoctorFriends sends the current keyword, and each successful
 * reply replaces the adapter contents. An empty reply shows one of two messages, depending on
 * whether a search has been made. A network failure with status -1 shows a view that retries on
 * tap. The static instance is set in onCreateView and cleared in onDestroy.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.DoctorArticleActivity;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TonghangFragment extends BaseListFragment {
	private static TonghangFragment instance;
	private MyAdapter adapter;
	private MyCustomListView list;
	private TextView empty;
	private AQuery aQuery;
	private View net_disabled;
	/**
	 * Search keyword sent with every request; empty means no filter.
	 */
	private String kw = "";
	/**
	 * Set true after the first search result comes back and never reset; it only selects which
	 * empty message appears.
	 */
	private boolean flag = false;

	public static TonghangFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		return inflater.inflate(R.layout.custom_list_no_divider, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		list = (MyCustomListView) getListView();
		empty = aQuery.id(R.id.empty).getTextView();
		net_disabled = view.findViewById(R.id.net_disabled);
		list.setFastScrollEnabled(true);
		// Pull-to-refresh and load-more are off, so the list changes only when myDoctorFriends
		// runs again.
		list.setCanRefresh(false);
		list.setCanLoadMore(false);
		adapter = new MyAdapter(getActivity());
		setListAdapter(adapter);

		myDoctorFriends();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with returned data starts a new search.
		if (requestCode == 1 && data != null) {
			kw = data.getStringExtra("kw");
			flag = true;
			myDoctorFriends();
		}
	}

	private void myDoctorFriends() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", setting.getString("token", ""));
		params.put("a", "myDoctorFriends");
		params.put("kw", kw);
		params.put("order_by", "name");
		// The show_loading key, with an empty value, is added only when a keyword is set.
		if (!TextUtils.isEmpty(kw)) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								// Clearing first makes each reply replace the previous list
								// instead of appending to it.
								adapter.clear();
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.company = jo.getString("company");
									item.department = jo.getString("department");
									item.job_pos = jo.getString("job_pos");
									item.pic = jo.getString("pic");
									item.id = jo.getString("id");
									item.truename = jo.getString("truename");
									adapter.add(item);
								}
								// Example: a search that matches nothing, with flag true, shows
								// the no-results message; the first load with no doctors shows the
								// no-doctors message.
								if (adapter.getCount() == 0) {
									if (flag) {
										empty.setText("没有搜索到医生记录！");
									} else {
										empty.setText("您还没有添加任何医生！");
									}
									list.setEmptyView(empty);
								}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// Only status -1 is handled. Tapping the view re-sends the request with
						// the current kw.
						if (status == -1) {
							list.setEmptyView(net_disabled);
							net_disabled.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myDoctorFriends();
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
			// Every row uses the same layout, so any recycled view can be refilled directly.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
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
			aq.id(R.id.desc)
					.text(item.company + " " + item.department);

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

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// List position 1 maps to adapter index 0, the first doctor; the id and name go to the
		// article screen as extras.
		Item item = adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), DoctorArticleActivity.class);
		intent.putExtra("doctor_id", item.id);
		intent.putExtra("truename", item.truename);
		startActivity(intent);
	}
}
