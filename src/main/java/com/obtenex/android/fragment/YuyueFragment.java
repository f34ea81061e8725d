/*
 * Shows a patient's appointment records as a paged list with pull-to-refresh, each row giving the
 * start time and memo returned by the server. myPatientOrderMlogs sends the current page, and its
 * success callback parses the response into Item objects added to MyAdapter. The fields page,
 * is_refresh and TAG carry state between onRefresh, onLoadMore and that callback. The first load
 * runs once, at view creation for tab position 5 or on the first visibility hint after the view
 * exists; a failure swaps in a network-error view that retries from page 1.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueFragment extends BaseListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MyCustomListView.OnRefreshListener,
		MyCustomListView.OnLoadMoreListener {

	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	private AQuery aQuery;
	private int page = 1;
	private boolean is_refresh;
	private MyAdapter adapter;

	private View net_disabled;
	private TextView empty;
	private MyCustomListView list;
	private String id;
	private int position;
	private boolean is_loaded;

	/**
	 * Stays -1 until the first gesture, so the initial load counts as neither refresh nor
	 * load-more.
	 */
	private int TAG = -1;

	public YuyueFragment() {
	}

	/**
	 * Arguments are kept in a Bundle so an instance rebuilt through the empty constructor recovers
	 * id and position in onCreateView.
	 */
	public YuyueFragment(String id, int position) {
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
		// Acts only after onViewCreated has set aQuery, and is_loaded keeps later hints from
		// reloading.
		if (isVisibleToUser && !is_loaded && aQuery != null) {
			is_loaded = true;
			myPatientOrderMlogs();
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

		// Position 5 loads at once instead of waiting for a visibility hint.
		if (position == 5) {
			is_loaded = true;
			myPatientOrderMlogs();
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.yuyue_item_list, null);
			}

			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// The start time is shown after a fixed label, 预约时间： (appointment time).
			aq.id(R.id.start_time).text("预约时间：" + item.start_time);
			aq.id(R.id.memo).text(item.memo);
			return convertView;
		}
	}

	private void myPatientOrderMlogs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientOrderMlogs");
		params.put("mid", id);
		params.put("token", token);
		params.put("page", String.valueOf(page));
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
									// A refresh empties the adapter first, with change
									// notifications off, so the single notifyDataSetChanged below
									// redraws once the new page is in.
									if (is_refresh) {
										adapter.setNotifyOnChange(false);
										adapter.clear();
										is_refresh = false;
									}

									JSONObject jo = (JSONObject) json;

									int page_count = jo.getInt("page_count");
									int pagesize = jo.getInt("pagesize");
									JSONArray arr = new JSONArray();
									// An empty list value keeps arr empty, which leads to the
									// empty-data view below.
									if (!TextUtils.isEmpty(jo.getString("list"))) {
										arr = jo.getJSONArray("list");
									}

									int length = arr.length();
									if (length == 0) {
										list.setEmptyView(empty);
										String empty_data = getResources()
												.getString(R.string.empty_data);
										empty.setText(Util.getString(
												empty_data,
												getResources()
														.getColor(
																R.color.rb_text_p_color),
												empty_data
														.indexOf("\n"),
												empty_data.length()));
									}
									// Same end-of-data test: items requested so far against
									// (page_count - 1) full pages plus this page's length. With
									// pagesize 20 and page_count 1, page 1 returning 7 rows gives
									// 20 >= 7, so load-more is switched off.
									if (page * pagesize >= (page_count - 1)
											* pagesize + length) {
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);
									} else {

										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										list.setOnLoadListener(YuyueFragment.this);
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.id = obj.getString("id");
										item.start_time=obj.getString("start_time");
										item.memo = obj.getString("memo");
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
						// A failed refresh disables load-more. A failed load-more rolls back page,
						// so the same page is requested on retry.
						if (TAG == REFRESH) {
							list.onRefreshComplete();
							list.setCanLoadMore(false);
						} else if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							list.setAutoLoadMore(false);
							page--;
						}
						// Tapping the error view reloads from page 1 and replaces the rows once
						// that succeeds.
						list.setEmptyView(net_disabled);
						net_disabled.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								is_refresh = true;
								page = 1;
								myPatientOrderMlogs();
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
		TAG = LOAD_MORE;
		myPatientOrderMlogs();
	}

	@Override
	public void onRefresh() {
		// Resets paging and sets TAG before the request, so the callback ends the refresh
		// indicator and clears the old rows.
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		myPatientOrderMlogs();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.empty) {
			onRefresh();
		}
	}

	/**
	 * One appointment record copied from the list JSON. Every field is read with getString, so a
	 * missing key throws and the rest of that page is skipped.
	 */
	private class Item {
		private String id;
		private String memo;
		private String start_time;
	}
}
