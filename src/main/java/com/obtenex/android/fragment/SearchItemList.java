/*
 * Shows a patient list under a quick-return header: two fixed navigation rows come first, then one
 * row for each patient loaded from the server. onViewCreated puts two placeholder items into the
 * adapter so that adapter positions 0 and 1 draw the fixed rows. myPatients then appends patient
 * items and stores the pending-request count that the second fixed row shows. Tapping a fixed row
 * opens another screen. Tapping a patient row fetches that patient through myPatientInfo and hands
 * the raw reply to the details activity.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.manuelpeinado.quickreturnheader.QuickReturnHeaderHelper;
import com.obtenex.android.FenzuActivity;
import com.obtenex.android.HuanzheDetailsActivity;
import com.obtenex.android.HuanzheListActivity;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchItemList extends BaseListFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Set on every onCreateView and not cleared in this class, so getInstance returns the most
	 * recently created fragment, or null before the first one.
	 */
	private static SearchItemList instance;
	private MyAdapter adapter;
	private ListView mListView;
	/**
	 * Icons and titles for the two fixed rows, indexed directly by adapter position 0 and 1.
	 */
	private int res[] = { R.drawable.huanzhe_11, R.drawable.huanzhe_15 };
	private String title[] = { "查看分组", "患者请求" };
	private AQuery aQuery;
	/**
	 * Pending-request count from the last myPatients reply, and "0" until a reply arrives; getView
	 * reads it when drawing row 1.
	 */
	private String req_for_add_num = "0";

	public static SearchItemList getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		inflater.inflate(R.layout.huanzhe_search_layout, container, false);
		// The helper combines the content layout with the header layout, and the view it creates
		// is the one the fragment returns.
		QuickReturnHeaderHelper headerHelper = new QuickReturnHeaderHelper(
				getActivity(), R.layout.huanzhe_search_layout,
				R.layout.huanzhe_header_search);
		return headerHelper.createView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result triggers a full reload, whatever the request and result codes are.
		// Clearing and re-adding the two placeholders before fetching keeps patient items starting
		// at adapter index 2.
		if (data != null) {
			adapter.clear();
			Item item = new Item();
			adapter.add(item);
			adapter.add(item);
			myPatients();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		mListView = getListView();
		adapter = new MyAdapter(getActivity());
		// The same empty Item is added twice; getView draws positions 0 and 1 from res and title,
		// never from these items' fields.
		Item item = new Item();
		adapter.add(item);
		adapter.add(item);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		myPatients();
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fixed rows are inflated fresh each time and tagged with an empty string. Patient
			// rows reuse convertView only when its tag is null, so a recycled fixed row is never
			// reused as a patient row.
			if (position == 0 || position == 1) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.huanzhe_list_item, null);
				CircleImageView head = (CircleImageView) convertView
						.findViewById(R.id.head);
				head.setImageResource(res[position]);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				title.setText(SearchItemList.this.title[position]);
				TextView desc = (TextView) convertView.findViewById(R.id.desc);
				if (position == 1) {
					desc.setTextColor(0xff59c895);
					desc.setText("[有" + req_for_add_num + "个患者请求]");
				} else {
					desc.setTextColor(0xffa6a6a6);
					desc.setText("[共2个分组]");
				}
				convertView.setTag("");
			} else {
				if (convertView == null || (convertView.getTag() != null)) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.huanzhe_list_items, null);
				}
				Item item = getItem(position);
				AQuery aq = aQuery.recycle(convertView);
				// An empty pic falls back to the default head drawable; otherwise AQuery loads the
				// URL with memory and file caching both on.
				if (TextUtils.isEmpty(item.pic)) {
					aq.id(R.id.head).image(R.drawable.icon_empty_head);
				} else {
					aq.id(R.id.head).image(item.pic, true, true);
				}
				aq.id(R.id.title).text(
						item.truename + " " + item.sex + " " + item.age);
				aq.id(R.id.desc).text("[已预约" + item.preorder_num + "次]");
			}
			return convertView;
		}
	}

	/**
	 * Sends action myPatients with the saved token. On a JSONObject reply it records
	 * req_for_add_num and appends one Item per list entry after the existing adapter contents. A
	 * missing key throws; the exception is logged, and items added before it stay in the list.
	 */
	private void myPatients() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatients");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONArray list = obj.getJSONArray("list");
								req_for_add_num = obj
										.getString("req_for_add_num");
								for (int i = 0; i < list.length(); i++) {
									JSONObject jo = list.getJSONObject(i);
									Item item = new Item();
									item.age = jo.getString("age");
									item.id = jo.getString("id");
									item.pic = jo.getString("pic");
									item.preorder_num = jo
											.getString("preorder_num");
									item.sex = jo.getString("sex");
									item.truename = jo.getString("truename");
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

	private class Item {
		private String id;
		private String truename;
		private String pic;
		private String sex;
		private String age;
		private String preorder_num;
	}

	/**
	 * Sends the patient id as mid. On success the whole reply goes to the details activity as the
	 * string extra "json"; failures are ignored.
	 */
	private void myPatientInfo(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientInfo");
		params.put("token", setting.getString("token", ""));
		params.put("mid", id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Intent intent = new Intent();
						intent.putExtra("json", json.toString());
						intent.setClass(getActivity(),
								HuanzheDetailsActivity.class);
						startActivity(intent);
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indices: position 1 is adapter row 0, position 2
		// is row 1, and position 3 maps to index 2, the first patient.
		if (position == 1) {
			startActivity(new Intent(getActivity(), FenzuActivity.class));
		} else if (position == 2) {
			startActivity(new Intent(getActivity(), HuanzheListActivity.class));
		} else {
			Item item = adapter.getItem(position - 1);
			myPatientInfo(item.id);
		}
	}
}
