/*
 * Shows a single-column pick list and hands the tapped string back to the calling screen. On the
 * first window focus, the "flag" extra chooses one of three server requests: hospitals for a
 * "pid", departments for an "h_name", or job positions. Each request's success handler appends its
 * names to the one shared adapter. A tap puts the chosen string under "data" in a RESULT_OK intent
 * and finishes. Refresh and load-more are switched off, so the list is filled once per screen.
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

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectYYActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private MyCustomListView list;
	private TextView empty;
	private View net_disabled;
	private MyAdapter adapter;

	/**
	 * String adapter passed resource 0, because getView inflates its own row layout instead of
	 * relying on ArrayAdapter's default.
	 */
	private class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context) {
			super(context,0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.diqu_list_item, null);
			}
			// recycle(convertView) points the shared aQuery at this row, so id(R.id.item) finds
			// the row's text view rather than one in the activity layout.
			aQuery.recycle(convertView).id(R.id.item).text(getItem(position));
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yy_list);
		net_disabled=aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		aQuery.id(R.id.title).text(getIntent().getStringExtra(
				"title"));
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		list.setCanRefresh(false);
		list.setCanLoadMore(false);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
	}

	private void getHospitalList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getHospitalList");
		params.put("pid", getIntent().getStringExtra("pid"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// An empty "list" value means no hospitals and shows the empty
								// view. A non-empty value is read as an array of objects, and each
								// object contributes its "name".
								if (!TextUtils.isEmpty(obj.getString("list"))) {
									JSONArray arr = obj.getJSONArray("list");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jo = arr.getJSONObject(i);
										adapter.add(jo.getString("name"));
									}
								}else{
									list.setEmptyView(empty);
								}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// Only status -1 swaps in the net_disabled view as the empty view; any
						// other failure leaves the list as it is.
						if(status==-1){
							list.setEmptyView(net_disabled);
						}
					}
				});
	}

	private void getHospitalDeptList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getHospitalDeptList");
		params.put("h_name", getIntent().getStringExtra("h_name"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// Department and job entries are plain strings rather than
								// objects. A missing "list" throws, is logged, and leaves the list
								// empty with no empty view set.
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									adapter.add(arr.getString(i));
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

	private void getJobposList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getJobposList");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									adapter.add(arr.getString(i));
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first makes the load run once, on the first focus gain; a missing or unrecognised
		// flag loads nothing.
		if (hasFocus && is_first) {
			is_first = false;
			String flag = getIntent().getStringExtra("flag");
			if (flag != null) {
				if (flag.equals("hos")) {
					getHospitalList();
				} else if (flag.equals("dept")) {
					getHospitalDeptList();
				} else if (flag.equals("jobpos")) {
					getJobposList();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// Subtracts one to turn the list view's position into an adapter index, so tapping
		// position 1 returns adapter item 0.
		data.putExtra("data", adapter.getItem(position - 1));
		setResult(RESULT_OK, data);
		finish();
	}

}
