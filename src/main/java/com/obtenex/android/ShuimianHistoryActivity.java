/*
 * Shows a paged history of sleep records for the patient whose id comes in the "id" intent extra,
 * each row showing the log time and a sleep/wake pair. The first page loads once the window first
 * gains focus. Pull-to-refresh resets to page 1 and load-more advances the page, and both go
 * through getLogSleeps. Its callbacks read the shared page, TAG and is_refresh fields to decide
 * which list animation to end, whether to drop old rows, and whether to roll back the page. A
 * failure swaps in a network error view that retries from page 1 when tapped.
 */
package com.obtenex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuimianHistoryActivity extends BaseActivity implements
		MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener {
	private MyAdapter adapter;
	private MyCustomListView list;
	/**
	 * Set before a page-1 reload so the next successful response clears the existing rows before
	 * appending; the success callback resets it.
	 */
	private boolean is_refresh;
	private View net_disabled;
	/**
	 * One-based page number sent with each request; onLoadMore increments it and a failed
	 * load-more decrements it again.
	 */
	private int page = 1;
	private TextView empty;
	/**
	 * Holds REFRESH or LOAD_MORE for the last user-triggered load. It is 0 for the initial load
	 * and is never reset, so later retries reuse the last value.
	 */
	private int TAG;
	private final static int REFRESH = 1;
	private final static int LOAD_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("title"));
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		list.setFooterDividerEnabled(false);
		empty = (TextView) findViewById(R.id.empty);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		aQuery.id(R.id.desc).text("睡眠时长");
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	/**
	 * The first fetch runs only once, on the first focus gain, guarded by the is_first flag from
	 * BaseActivity.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			getLogSleeps();
		}
	}

	private void getLogSleeps() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientLogSleeps");
		params.put("token", token);
		params.put("page", String.valueOf(page));
		params.put("mid", getIntent().getStringExtra("id"));
		// The show_loading key is only sent for refresh and load-more requests, never for the
		// initial load.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(ShuimianHistoryActivity.this, params,
				aQuery, new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							net_disabled.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							if (json instanceof JSONObject) {
								if (is_refresh) {
									// Notification is switched off before clearing, so neither the
									// clear nor the following adds redraw the list; the final
									// notifyDataSetChanged redraws it once.
									adapter.setNotifyOnChange(false);
									adapter.clear();
									is_refresh = false;
								}
								JSONObject jo = (JSONObject) json;
								int page_count = jo.getInt("page_count");
								int pagesize = jo.getInt("pagesize");
								JSONArray arr = new JSONArray();
								// An empty string under "list" is treated as no rows instead of
								// being parsed as an array.
								if (!TextUtils.isEmpty(jo.getString("list")))
									arr = jo.getJSONArray("list");
								int length = arr.length();
								// 判断数据是否为空
								if (length == 0) {
									// An empty page installs the empty view. Its message is passed
									// to Util.getString with a color and the range from the
									// message's first newline to its end.
									list.setEmptyView(empty);
									String empty_data = getResources()
											.getString(R.string.empty_data);
									empty.setText(Util.getString(empty_data,
											getResources().getColor(
													R.color.rb_text_p_color),
											empty_data.indexOf("\n"),
											empty_data.length()));
								}
								// 判断是否需要加载更多
								if (page * pagesize >= (page_count - 1)
										* pagesize + length) {
									// No more pages when page*pagesize covers the full earlier
									// pages plus this page's length. For example, with pagesize 10
									// and page_count 3, page 3 with 4 rows gives 30 >= 24, so
									// load-more turns off; page 2 with 10 rows gives 20 >= 30,
									// false, so it stays on.
									list.setAutoLoadMore(false);
									list.setCanLoadMore(false);
								} else {
									list.setCanLoadMore(true);
									list.setAutoLoadMore(true);
									list.setOnLoadListener(ShuimianHistoryActivity.this);
								}
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Item item = new Item();
									item.log_time = obj.getString("log_time");
									item.val_sleep = obj.getString("val_sleep");
									item.val_wake = obj.getString("val_wake");
									adapter.add(item);
								}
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
						// A failed refresh also disables load-more. A failed load-more steps the
						// page back, so the next attempt asks for the same page.
						if (TAG == REFRESH) {
							list.onRefreshComplete();
							list.setCanLoadMore(false);
						} else if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							list.setAutoLoadMore(false);
							page--;
						}
						// The network error view becomes the list's empty view. Tapping it reloads
						// page 1 with a clear, and the retry ends whichever animation the
						// unchanged TAG names.
						list.setEmptyView(net_disabled);
						net_disabled.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								is_refresh = true;
								page = 1;
								getLogSleeps();
							}
						});
					}
				});
	}

	/**
	 * Restarts paging at page 1 and marks the reload so the old rows are dropped on success.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		getLogSleeps();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the empty-data message acts like a pull-to-refresh.
		if (v.getId() == R.id.empty) {
			onRefresh();
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.history_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.date).text(item.log_time);
			// Rows join the two values with a slash, e.g. val_sleep 7 and val_wake 6 show as
			// "7/6".
			aq.id(R.id.data).text(item.val_sleep + "/" + item.val_wake);
			return convertView;
		}
	}

	private class Item {
		private String log_time;
		private String val_sleep;
		private String val_wake;
	}

	/**
	 * Advances the page without setting is_refresh, so the new rows are appended after the
	 * existing ones.
	 */
	@Override
	public void onLoadMore() {
		page++;
		TAG = LOAD_MORE;
		getLogSleeps();
	}
}
