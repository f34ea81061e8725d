/*
 * Shows a patient's medication log as a paged list with pull-to-refresh. Each server entry has a
 * time and a set of drugs, and each drug is drawn as its name plus a grid of dose points marked
 * taken or not taken. myPatientDruglogs sends the current page, and its success callback parses
 * the JSON into Item, Drug and Hour_point objects, which MyAdapter and GridAdapter render. The
 * fields page, is_refresh and TAG are shared by onRefresh, onLoadMore and that callback: the
 * listeners set them before calling the loader, and the callback reads them to end the right
 * indicator, clear old rows and decide whether more pages exist. The first load runs once, at view
 * creation for tab position 3 or on a later visibility hint.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyCustomListView;
import com.obtenex.android.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YongyaoFragment extends BaseListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MyCustomListView.OnRefreshListener,
		MyCustomListView.OnLoadMoreListener {

	/**
	 * Values stored in TAG so the shared callback knows which gesture started the request.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	private AQuery aQuery;
	/**
	 * 1-based page sent to the server; reset to 1 on refresh, raised by load-more and lowered
	 * again if that load fails.
	 */
	private int page = 1;
	/**
	 * Set before a page-1 reload so the success callback empties the adapter before appending; the
	 * callback resets it.
	 */
	private boolean is_refresh;
	private MyAdapter adapter;

	private View net_disabled;
	private TextView empty;
	private MyCustomListView list;
	private int margin;
	/**
	 * Fixed-height layout params given to every dose cell in GridAdapter, with the
	 * image_default_size dimension as the height.
	 */
	private AbsListView.LayoutParams params;
	private String id;
	private int position;
	/**
	 * Keeps the first automatic load to one run, whichever of onViewCreated or setUserVisibleHint
	 * triggers it.
	 */
	private boolean is_loaded;

	/**
	 * Starts at -1, so the first automatic load counts as neither refresh nor load-more.
	 */
	private int TAG = -1;

	public YongyaoFragment() {
	}

	/**
	 * Arguments also go into a Bundle, so an instance rebuilt through the empty constructor still
	 * gets id and position back in onCreateView.
	 */
	public YongyaoFragment(String id, int position) {
		this.id = id;
		this.position = position;
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putInt("position", position);
		setArguments(b);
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
		// aQuery is set only in onViewCreated, so a visibility hint that arrives before the view
		// exists loads nothing.
		if (isVisibleToUser && !is_loaded && aQuery != null) {
			is_loaded = true;
			myPatientDruglogs();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		list = (MyCustomListView) getListView();
		margin = getResources().getDimensionPixelSize(
				R.dimen.default_margin_padding);

		list = (MyCustomListView) view.findViewById(android.R.id.list);
		int grid_height = getResources().getDimensionPixelSize(
				R.dimen.image_default_size);
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, grid_height);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);

		// The fragment at position 3 loads as soon as its view exists instead of waiting for a
		// visibility hint.
		if (position == 3) {
			is_loaded = true;
			myPatientDruglogs();
		}
	}

	/**
	 * Renders one log entry per row: its addtime, then one inflated block per drug.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.yongyao_list_item, null);
			}

			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.addtime).text(item.addtime);
			ArrayList<Drug> drugs = item.drugs;
			LinearLayout grid_data = (LinearLayout) convertView
					.findViewById(R.id.grid_data);
			// A recycled row still holds the drug blocks of the entry it showed before, so they
			// are removed first; a new GridAdapter and block are built for every drug on each
			// bind.
			grid_data.removeAllViews();
			for (int i = 0; i < drugs.size(); i++) {
				ArrayList<Hour_point> hour_points = drugs.get(i).hour_points;
				GridAdapter adapter = new GridAdapter(hour_points);
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.grid_item, null);
				NoScrollGridView gridview = (NoScrollGridView) view
						.findViewById(R.id.grid);
				((TextView) view.findViewById(R.id.drug_name))
						.setText(drugs.get(i).drug_name);
				gridview.setAdapter(adapter);
				grid_data.addView(view);
			}
			return convertView;
		}
	}

	private class GridAdapter extends BaseAdapter {

		private ArrayList<Hour_point> hour_points;

		public GridAdapter(ArrayList<Hour_point> hour_points) {
			this.hour_points = hour_points;
		}

		@Override
		public int getCount() {
			return hour_points.size();
		}

		@Override
		public Object getItem(int position) {
			return hour_points.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.yyls_grid_item, null);
			}

			convertView.setLayoutParams(params);
			AQuery aq = aQuery.recycle(convertView);
			Hour_point hour_point = hour_points.get(position);
			// slt "0" marks the dose as not taken: the cell's views are disabled, the status reads
			// 未服用 and slt1 is hidden; any other value enables them, reads 已服用 and shows slt1.
			aq.id(R.id.drug_name1).text(hour_point.p)
					.enabled(!hour_point.slt.equals("0"));
			aq.id(R.id.p1)
					.text(hour_point.slt.equals("0") ? "未服用" : "已服用")
					.enabled(!hour_point.slt.equals("0"));
			aq.id(R.id.slt1).visibility(
					hour_point.slt.equals("0") ? View.GONE : View.VISIBLE);
			aq.id(R.id.drug).enabled(!hour_point.slt.equals("0"));
			return convertView;
		}
	}

	private void myPatientDruglogs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientDruglogs");
		params.put("mid", id);
		params.put("token", token);
		params.put("page", String.valueOf(page));
		// show_loading is sent only after onRefresh or onLoadMore has set TAG; the first automatic
		// load, with TAG still -1, leaves it out.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
					        // The indicator of the gesture that started this request is stopped
					        // before parsing, so a parse error still ends it.
					        if(TAG == REFRESH){
					        	list.onRefreshComplete();
					        }else if(TAG == LOAD_MORE){
					        	list.onLoadMoreComplete();
					        }
							if (json != null) {
								net_disabled.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								if (json instanceof JSONObject) {
									// Clearing with notifications off defers the redraw to the
									// single notifyDataSetChanged after the new page is added.
									if (is_refresh) {
										adapter.setNotifyOnChange(false);
										adapter.clear();
										is_refresh = false;
									}

									JSONObject jo = (JSONObject) json;
									int page_count = jo.getInt("page_count");
									int pagesize = jo.getInt("pagesize");
									JSONArray arr = new JSONArray();
									// An empty list value leaves arr as an empty array instead of
									// being read with getJSONArray.
									if (!TextUtils.isEmpty(jo.getString("list"))) {
										arr = jo.getJSONArray("list");
									}
								
									int length = arr.length();
									// With no rows, the list shows the empty view. Its text is
									// passed to Util.getString with rb_text_p_color and the range
									// from the first line break to the end.
									if(length == 0){
										list.setEmptyView(empty);
										String empty_data = getResources().getString(R.string.empty_data) ;
										empty.setText(Util.getString(empty_data, getResources().getColor(R.color.rb_text_p_color), empty_data.indexOf("\n"),empty_data.length()));
									}
									// Compares the items requested so far with (page_count - 1)
									// full pages plus this page's length. For example, with
									// pagesize 10 and page_count 3: page 2 with 10 rows gives 20
									// >= 30, false, so load-more stays on; page 3 with 4 rows
									// gives 30 >= 24, true, so it turns off.
									if (page * pagesize >= (page_count - 1)
											* pagesize + length) {
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);
									} else {

										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										// The load-more listener is attached only once a later
										// page is known to exist.
										list.setOnLoadListener(YongyaoFragment.this);
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.addtime = obj.getString("addtime");
										JSONArray drugs = obj
												.getJSONArray("drugs");
										// the first element holds the drug list as a JSON string
										JSONArray drugs1 = new JSONArray(
												drugs.getString(0));
										for (int j = 0; j < drugs1.length(); j++) {
											JSONObject d = drugs1
													.getJSONObject(j);
											Drug drug = new Drug();
											drug.drug_name = d
													.getString("drug_name");
											JSONArray h = d
													.getJSONArray("hour_points");
											for (int k = 0; k < h.length(); k++) {
												JSONObject p = h
														.getJSONObject(k);
												Hour_point hour_point = new Hour_point();
												hour_point.p = p
														.getString("p");
												hour_point.slt = p
														.getString("slt");
												drug.hour_points
														.add(hour_point);
											}
											item.drugs.add(drug);
										}
										adapter.add(item);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}

					}

					@Override
					public void OnFail(int status) {
						// A failed refresh disables load-more. A failed load-more undoes its
						// page++, so the next attempt asks for the same page again.
						if (TAG == REFRESH) {
							list.onRefreshComplete();
							list.setCanLoadMore(false);
						} else if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							list.setAutoLoadMore(false);
							page--;
						}
						// The network-error view becomes the list's empty view. Tapping it
						// restarts from page 1, and the rows are replaced on success; TAG keeps
						// its last value.
						list.setEmptyView(net_disabled);
						net_disabled.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								is_refresh = true;
								page = 1;
								myPatientDruglogs();
							}
						});
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onLoadMore() {
		page++;
		// TAG is set before the request so the shared callback ends the load-more state.
		TAG = LOAD_MORE;
		myPatientDruglogs();
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 and marks is_refresh so the success callback replaces the current rows.
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		myPatientDruglogs();
	}

	@Override
	public void onClick(View v) {
		// Tapping the empty-data text runs the same path as a pull-to-refresh.
		if (v.getId() == R.id.empty) {
			onRefresh();
		}
	}

	/**
	 * One log entry: its addtime and the drugs recorded in it.
	 */
	private class Item {
		private String addtime;
		private ArrayList<Drug> drugs;

		public Item() {
			drugs = new ArrayList<Drug>();
		}
	}

	private class Drug {
		private String drug_name;
		private ArrayList<Hour_point> hour_points;

		public Drug() {
			hour_points = new ArrayList<Hour_point>();
		}
	}

	/**
	 * One dose point of a drug: p is the text shown in the cell, and slt is compared with "0" to
	 * mark it not taken.
	 */
	private class Hour_point {
		private String p;
		private String slt;
	}
}
