/*
 * Shows one day's appointment slots in a grid under a header that holds the day's name, for the
 * date passed in the host activity's "date" extra. getDayOrderList fills the grid and sets
 * han_yuyue when any slot is booked, and it labels the host's right button to match. Click, called
 * by the host, either returns to MainActivity or asks to delete the day's settings through
 * CreateAlert and removeTimeItems. Tapping a booked slot loads its record through
 * myOrderMlogsDetails and opens one of two message screens, chosen by is_confirm. The host
 * activity must be a ShijianDuanActivity, because getButton casts to it.
 */
package com.obtenex.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.android.MainActivity;
import com.obtenex.android.R;
import com.obtenex.android.ShijianDuanActivity;
import com.obtenex.android.YuyueXiaoxi2Activity;
import com.obtenex.android.YuyueXiaoxiActivity;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.HeaderGridView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private HeaderGridView list;
	private MyAdapter adapter;
	private int line_height;
	private TextView head;
	/**
	 * Becomes true once any loaded slot is booked, and is never reset in this class.
	 */
	private boolean han_yuyue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.time_list_item_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		line_height = getResources().getDimensionPixelSize(R.dimen.line_height);
		list = (HeaderGridView) view.findViewById(R.id.list);
		// Negative spacing of line_height makes neighbouring cells overlap by that many pixels in
		// both directions, so their edges meet instead of leaving a gap.
		list.setHorizontalSpacing(-line_height);
		list.setVerticalSpacing(-line_height);
		adapter = new MyAdapter(getActivity());
		// Header row sized to the footer-button height and padded on the left; its text is set
		// from date_name when the list arrives.
		head = new TextView(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.drop_down_list_footer_button_height));
		head.setLayoutParams(params);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.default_margin_padding), 0, 0, 0);
		list.addHeaderView(head);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		getDayOrderList();
	}

	/**
	 * Throws ClassCastException if the fragment is hosted by any activity other than
	 * ShijianDuanActivity.
	 */
	private Button getButton() {
		return ((ShijianDuanActivity) getActivity()).right;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.time_list_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			Item item = getItem(position);
			// is_empty is checked first, so a slot with is_empty "1" and id "0" shows the free
			// label, not the expired one. Only the remaining slots, with a nonzero id, are drawn
			// in orange with m_name. The start time is always shown in parentheses.
			if (item.is_empty.equals("1")) {
				text.setText("待约");
				text.setTextColor(0xffa0a0a0);
				time.setTextColor(0xffa0a0a0);
			} else if (item.id.equals("0")) {
				text.setText("已过期");
				text.setTextColor(0xffa0a0a0);
				time.setTextColor(0xffa0a0a0);
			} else {
				text.setTextColor(0xfff58320);
				text.setText(item.m_name);
				time.setTextColor(0xfff58320);
			}
			time.setText("(" + item.start_t + ")");
			return convertView;
		}
	}

	private class Item {
		private String start_t;
		private String id;
		private String mlog_id;
		private String is_confirm;
		private String m_name;
		private String is_empty;
	}

	private void CreateAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您确定要删除本次设置的预约？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeTimeItems();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Deletes the settings for the intent's date. On success it shows a toast, returns to
	 * MainActivity with CLEAR_TOP and finishes this activity; a failure leaves the screen
	 * unchanged.
	 */
	private void removeTimeItems() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "removeTimeItems");
		params.put("token", setting.getString("token", ""));
		params.put("date", getActivity().getIntent().getStringExtra("date"));
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(getActivity(), "预约删除成功！");
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(getActivity(), MainActivity.class);
						TimeFragment.this.startActivity(intent);
						TimeFragment.this.getActivity().finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * If a slot is booked, this only returns to MainActivity; otherwise the user must confirm
	 * before the day's settings are removed.
	 */
	public void Click() {
		if (han_yuyue) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		} else {
			CreateAlert();
		}
	}

	/**
	 * Sends action getDayOrderList for the intent's date. A JSONObject reply sets the header text
	 * and appends one Item per entry. Any missing required key throws, and the exception is
	 * logged; in that case the button label is not updated.
	 */
	private void getDayOrderList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDayOrderList");
		params.put("date", getActivity().getIntent().getStringExtra("date"));
		params.put("token", token);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								head.setText(obj.getString("date_name"));
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.start_t = jo.getString("start_t");
									item.id = jo.getString("id");
									item.mlog_id = jo.getString("mlog_id");
									// is_confirm and m_name may be absent and then default to an
									// empty string; the other four keys are required.
									item.is_confirm = jo.optString("is_confirm");
									item.m_name = jo.optString("m_name");
									item.is_empty = jo.getString("is_empty");
									// A slot counts as booked only when is_empty is "0" and id is
									// not "0". For example, is_empty "0" with id "0" is an expired
									// slot and does not set the flag.
									if (item.is_empty.equals("0")
											&& !item.id.equals("0")) {
										han_yuyue = true;
									}
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();

								// Once booked, the right button reads confirm and Click just
								// leaves; otherwise it reads delete and Click offers removal.
								if (han_yuyue) {
									getButton().setText("确定");
								} else {
									getButton().setText("删除");
								}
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
		// The adapter index is position minus 4, so list position 4 maps to the first slot.
		Item item = adapter.getItem(position - 4);
		// Opens details only for booked slots, using the same test as the booking flag.
		if (!item.id.equals("0") && item.is_empty.equals("0")) {
			myOrderMlogsDetails(item.mlog_id, item.is_confirm, item.id);
		}
	}

	private void myOrderMlogsDetails(final String id, final String status,
			final String oid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogsDetails");
		params.put("token", token);
		params.put("id", id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// With status "0", YuyueXiaoxiActivity opens with the reply's own id.
							// With "1", YuyueXiaoxi2Activity opens with the slot id as oid. Any
							// other value, including the empty default from optString, opens
							// nothing.
							if (status.equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("json", json.toString());
								intent.putExtra("date", getActivity().getIntent()
										.getStringExtra("date"));
								intent.putExtra("id",
										((JSONObject) json).getString("id"));
								intent.setClass(getActivity(),
										YuyueXiaoxiActivity.class);
								startActivity(intent);
							} else if (status.equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("json", json.toString());
								intent.putExtra("oid", oid);
								intent.putExtra("date", getActivity().getIntent()
										.getStringExtra("date"));
								intent.setClass(getActivity(),
										YuyueXiaoxi2Activity.class);
								startActivity(intent);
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
}
