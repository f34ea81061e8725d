/*
 * Shows a paged, pull-to-refresh list of diagnosis records for the member id passed in the
 * arguments, and opens a detail screen for a tapped record. The first load runs once: immediately
 * in onViewCreated when position is 4, otherwise the first time setUserVisibleHint reports the
 * page visible after the view exists. myPatientDiagnosisList is the single loader. onRefresh
 * resets page to 1 and marks the adapter for clearing, onLoadMore advances page, and TAG tells the
 * callback which list animation to finish. A failed request turns the network-error view into the
 * empty view, and tapping it retries from page 1.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.android.R;
import com.obtenex.android.YizhuDetailsActivity;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YiZuFragment extends BaseListFragment implements
View.OnClickListener, AdapterView.OnItemClickListener,
MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener {

	/**
	 * TAG holds one of these two values or its start value -1. With -1 the first load is neither
	 * kind, so no completion call is made and no show_loading key is sent.
	 */
	private static final int LOAD_MORE = 1;

	private static final int REFRESH = 0;

	private AQuery aQuery;

	private View net_disabled;

	private MyCustomListView list;

	private TextView empty;

	private int page = 1;

	private MyAdapter adapter;

	/**
	 * Page index given by the caller; the value 4 triggers a load straight from onViewCreated.
	 */
	private int position;

	private int TAG = -1;

	/**
	 * Set before a page-1 reload so that the next successful response clears the adapter before
	 * adding rows.
	 */
	private boolean is_refresh;

	/**
	 * Keeps onViewCreated and setUserVisibleHint from both starting the first load.
	 */
	private boolean is_loaded;

	private String id;

	public YiZuFragment() {
	}

	/**
	 * Also stores id and position in the arguments, because onCreateView reads them back from
	 * there. A fragment recreated by the system through the empty constructor keeps only its
	 * arguments.
	 */
	public YiZuFragment(String id, int position) {
		this.id = id;
		this.position = position;
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		id = getArguments().getString("id");
		position = getArguments().getInt("position");
		return inflater.inflate(R.layout.mycustom_list, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// aQuery is null until onViewCreated, so a visibility change before the view exists does
		// nothing, and the load waits for a later call or for position 4.
		if (isVisibleToUser && !is_loaded && aQuery != null) {
			is_loaded = true;
			myPatientDiagnosisList();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		list = (MyCustomListView) getListView();
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		list.setCanRefresh(true);
		list.setOnRefreshListener(this);

		if (position == 4) {
			is_loaded = true;
			myPatientDiagnosisList();
		}
	}

	private void myPatientDiagnosisList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientDiagnosisList");
		params.put("mid", id);
		params.put("token", token);
		params.put("page", String.valueOf(page));
		// show_loading is added only for refresh and load-more requests.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}

							if (json != null) {
								net_disabled.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								if (json instanceof JSONObject) {

									if (is_refresh) {
										// Suspends per-change notifications while clearing. The
										// single notifyDataSetChanged after the loop redraws once
										// and turns notifications back on.
										adapter.setNotifyOnChange(false);
										adapter.clear();
										is_refresh = false;
									}
									JSONObject jo = (JSONObject) json;

									int page_count = jo.getInt("page_count");
									int pagesize = jo.getInt("pagesize");
									JSONArray arr = new JSONArray();

									// An empty list string leaves arr as an empty array, which
									// brings up the empty view below.
									if (!TextUtils.isEmpty(jo.getString("list"))) {
										arr = jo.getJSONArray("list");
									}

									int length = arr.length();
									if (length == 0) {
										list.setEmptyView(empty);
										String empty_data = getResources()
												.getString(R.string.empty_data);
										// Passes the color and the range from the first line break
										// to the end of the empty message to Util.getString.
										empty.setText(Util.getString(
												empty_data,
												getResources()
														.getColor(
																R.color.rb_text_p_color),
												empty_data.indexOf("\n"),
												empty_data.length()));
									}
									// Compares the rows requested so far with the rows that exist,
									// counting every earlier page as full. With pagesize 10 and
									// page_count 3, page 2 with 10 rows gives 20 against 30, so
									// loading continues. Page 3 with 4 rows gives 30 against 24,
									// so load-more is switched off.
									if (page * pagesize >= (page_count - 1)
											* pagesize + length) {
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);
									} else {
										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										list.setOnLoadListener(YiZuFragment.this);
									}

									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.id = obj.getString("id");
										item.addtime = obj
												.getString("addtime");

										item.start_time = obj
												.getString("start_time");

										item.end_time = obj
												.getString("end_time");

										item.dt_name = obj.getString("dt_name");

										item.suggest_memo = obj
												.getString("suggest_memo");

										item.tel_memo = obj.getString("tel_memo");

										adapter.add(item);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(int status) {
						// The retry handler resets page and sets is_refresh but leaves TAG as it
						// was.
						list.setEmptyView(net_disabled);
						net_disabled
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										is_refresh = true;
										page = 1;
										myPatientDiagnosisList();
									}
								});
					}
				});
	}

	@Override
	public void onLoadMore() {
		page += 1;
		TAG = LOAD_MORE;
		myPatientDiagnosisList();
	}

	@Override
	public void onRefresh() {
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		myPatientDiagnosisList();
	}

	private void myPatientDiagnosisInfo(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientDiagnosisInfo");
		params.put("token", token);
		params.put("id", id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), YizhuDetailsActivity.class);
						// The raw response text goes to YizhuDetailsActivity as the json extra;
						// nothing here parses it.
						intent.putExtra("json", json.toString());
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
		// Subtracts one from the list position before the adapter lookup, so position 1 reads
		// adapter item 0.
		Item item = adapter.getItem(position - 1);
		myPatientDiagnosisInfo(item.id);
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given and rebinds it through aQuery.recycle, so rows
			// are inflated only when no view is passed in for reuse.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.yizu_list_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.addtime).text(item.addtime);
			aq.id(R.id.name).text(item.dt_name);
			// Labels are built as HTML so that the values after each label take their own color;
			// the times read start-end.
			aq.id(R.id.times).text(
					Html.fromHtml("起始时间：<font color=\"#A6A6A6\">"
							+ item.start_time + "-" + item.end_time + "</font>"));
			aq.id(R.id.zhenduan).text(
					Html.fromHtml("诊断信息：<font color=\"#A6A6A6\">" + item.tel_memo
							+ "</font>"));
			aq.id(R.id.yizhu).text(
					Html.fromHtml("医嘱信息：<font color=\"#F5A4A4\">"
							+ item.suggest_memo + "</font>"));
			return convertView;
		}
	}

	private class Item {
		private String id;
		private String addtime;
		private String start_time;
		private String end_time;
		private String dt_name;
		private String suggest_memo;
		private String tel_memo;
	}

	@Override
	public void onClick(View v) {
		// Tapping the empty view reloads from page 1, the same way a pull-to-refresh does.
		if (v.getId() == R.id.empty) {
			onRefresh();
		}
	}
}
