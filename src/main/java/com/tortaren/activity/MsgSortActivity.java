/*
 * Shows a paged, pull-to-refresh message list limited to the type passed in the "typesort" extra,
 * with swipe-to-delete and a detail screen per row. getMsgList sends the "getMsgList" action for
 * the current page through DataListener and fills MyAdapter. Three fields carry state between
 * calls: TAG tells the callback which list animation to finish, page counts loaded pages, and
 * is_refresh makes the next successful response clear the adapter first. Refresh, retry and delete
 * reset page to 1 and set is_refresh, while load-more only increments page. Returning from a
 * detail screen clears that row's unread flag locally.
 */
package com.tortaren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.BaseActivity;
import com.obtenex.android.MsgDetailsActivity;
import com.obtenex.android.R;
import com.obtenex.android.TixingActivity;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgSortActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyRefreshAndSwipteListView.OnRefreshListener,
		MyRefreshAndSwipteListView.OnLoadMoreListener,
		SwipeMenuListView.OnMenuItemClickListener {
	private MyAdapter adapter;
	private MyRefreshAndSwipteListView list;
	private View net_disabled;
	private TextView empty;
	/**
	 * When true, the next successful response empties the adapter before adding rows; it is reset
	 * once consumed.
	 */
	private boolean is_refresh;
	/**
	 * -1 for an initial or manual load, otherwise REFRESH or LOAD_MORE, telling the callbacks
	 * which list state to complete or roll back.
	 */
	private int TAG = -1;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * 1-based page number sent with each request.
	 */
	private int page = 1;
	private String typesort;

	private int shouye_width_height;
	private SwipeMenuCreator creator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsort_listview);
		if (getIntent() != null) {
			typesort = getIntent().getStringExtra("typesort");
		}

		initView();
	}

	private void initView() {
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		shouye_width_height = getResources().getDimensionPixelSize(
				R.dimen.shouye_width_height);
		// Each swiped row gets one delete item as wide as the shouye_width_height dimension;
		// onMenuItemClick ignores the item index.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(MsgSortActivity.this);
				item.setBackground(new ColorDrawable(getResources().getColor(
						R.color.btn_color)));
				item.setIcon(R.drawable.ic_delete);
				item.setWidth(shouye_width_height);
				menu.addMenuItem(item);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		getMsgList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes from onItemClick, which passes the adapter index as "position"; a
		// returned index marks that message read without reloading.
		if (data != null && requestCode == 1) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				if (adapter.getItem(position).is_read.equals("0")) {
					adapter.getItem(position).is_read = "1";
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	private void getMsgList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgList");
		params.put("page", String.valueOf(page));
		params.put("token", setting.getString("token", ""));
		// Only pull-to-refresh and load-more requests carry the "show_loading" key; initial and
		// manual loads leave it out.
		if (TAG == REFRESH || TAG == LOAD_MORE)
			params.put("show_loading", "");

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Log.e("消息列表", json + "");
						try {
							// The list's refresh or load-more state is closed before parsing, so
							// it ends even if parsing throws.
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							if (json != null) {
								net_disabled.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								if (json instanceof JSONObject) {
									// With a refresh pending, notify-on-change is turned off so
									// clear() does not redraw before the new rows arrive;
									// notifyDataSetChanged at the end redraws once.
									if (is_refresh) {
										adapter.setNotifyOnChange(false);
										adapter.clear();
										is_refresh = false;
									}
									JSONObject jo = (JSONObject) json;
									int page_count = jo.isNull("page_count") ? 0
											: jo.getInt("page_count");
									int pagesize = jo.isNull("pagesize") ? 0
											: jo.getInt("pagesize");
									JSONArray arr = new JSONArray();
									// An empty "list" string leaves arr as an empty array, which
									// triggers the empty message below.
									if (!TextUtils.isEmpty(jo.getString("list")))
										arr = jo.getJSONArray("list");

									int length = arr.length();

									if (length == 0) {

										list.setEmptyView(empty);
										String empty_data = getResources()
												.getString(R.string.empty_data);
										empty.setText(Util
												.getString(empty_data,
														getResources()
																.getColor(
																		R.color.rb_text_p_color),
														empty_data.indexOf("\n"),
														empty_data.length()));
									}

									// Decides whether more pages exist. Example with pagesize 10
									// and page_count 3: page 2 returning 10 rows gives 20 >= 30,
									// false, so load-more stays on; page 3 returning 4 rows gives
									// 30 >= 24, true, so load-more is switched off.
									if (page * pagesize >= (page_count - 1)
											* pagesize + length) {
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);

									} else {
										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										list.setOnLoadListener(MsgSortActivity.this);
									}

									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.add_time = obj
												.getString("addtime");
										item.content = obj.getString("content");
										item.id = obj.getString("id");
										item.is_read = obj.getString("is_read");
										item.rel_id = obj.getString("rel_id");
										item.title = obj.getString("title");
										item.type = obj.getString("type");
										// Rows whose type differs from typesort are dropped, so a
										// full server page can add nothing to the adapter.
										if (typesort.equals(item.type)) {
											adapter.add(item);

										}

										// Checked after every parsed row; while no row so far has
										// matched typesort, the empty message is set as the list's
										// empty view.
										if (adapter.getCount() == 0) {
											list.setEmptyView(empty);
											String empty_data = getResources()
													.getString(
															R.string.empty_data);
											empty.setText(Util
													.getString(
															empty_data,
															getResources()
																	.getColor(
																			R.color.rb_text_p_color),
															empty_data
																	.indexOf("\n"),
															empty_data
																	.length()));
										}
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							// Any JSON error is only logged; rows already added before it stay in
							// the adapter.
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// On failure, a load-more rolls page back so the next attempt asks for the
						// same page, and a refresh disables load-more.
						if (TAG == REFRESH) {
							list.onRefreshComplete();
							list.setCanLoadMore(false);
						} else if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							list.setAutoLoadMore(false);
							page--;
						}
						// The network-error view becomes the empty view; tapping it restarts from
						// page 1 with a full reload.
						list.setEmptyView(net_disabled);
						net_disabled.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								is_refresh = true;
								page = 1;
								TAG = -1;
								getMsgList();
							}
						});
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.right) {
			startActivity(new Intent(this, TixingActivity.class));
		} else if (v.getId() == R.id.empty) {
			// Tapping the empty message reloads page 1 and clears the old rows, like a refresh but
			// with TAG left at -1.
			is_refresh = true;
			TAG = -1;
			page = 1;
			getMsgList();
		}
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		TAG = REFRESH;
		page = 1;
		getMsgList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is the list position minus one; that index is sent as "position" so
		// onActivityResult can find the row again.
		Item item = adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.putExtra("id", item.id);
		intent.putExtra("rel_id", item.rel_id);
		intent.putExtra("position", position - 1);
		intent.setClass(this, MsgDetailsActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onLoadMore() {
		// page advances before the request; OnFail undoes it if the request fails.
		TAG = LOAD_MORE;
		page++;
		getMsgList();
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenuLayout menu,
			int index) {

		// Deletion waits for the confirmation dialog; its cancel button closes the swipe menu.
		createAlert(position, menu);
		return true;
	}

	private void createAlert(final int position, final SwipeMenuLayout menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delMsg(position);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				menu.smoothCloseMenu();
			}
		});
		builder.create().show();
	}

	private void delMsg(int position) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "delMsg");
		params.put("token", setting.getString("token", ""));
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(MsgSortActivity.this, "删除成功！");
						// After a successful delete the list reloads from page 1 and replaces its
						// rows instead of removing one locally; OnFail is empty, so a failed
						// delete leaves the list as it was.
						is_refresh = true;
						page = 1;
						TAG = -1;
						adapter.notifyDataSetChanged();
						getMsgList();

					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * One parsed message; every field is the raw string from the response, and is_read "0" is
	 * treated as unread.
	 */
	private class Item {
		private String add_time;
		private String id;
		private String title;
		private String content;
		private String is_read;
		private String type;
		private String rel_id;
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.xiaoxi_item_layout, null);
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// Picks the leading icon by message type; each of the four listed types has its own
			// drawable.
			switch (item.type) {
			case "MSG":
				aq.id(R.id.head).image(R.drawable.liuyanzixun);
				break;
			case "SYS":
				aq.id(R.id.head).image(R.drawable.xitongtixing);
				break;
			case "ORDER":
				aq.id(R.id.head).image(R.drawable.dianhuazixun);
				break;

			case "ADDNUM":
				aq.id(R.id.head).image(R.drawable.jiahaozixun);
				break;
			}
			aq.id(R.id.title).text(item.title);
			aq.id(R.id.addtime).text(item.add_time);
			// Unread rows get the new_msg badge at the end of the title; read rows clear it
			// explicitly because convertView may be a recycled unread row.
			if (item.is_read.equals("0")) {
				aq.id(R.id.title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.new_msg, 0);
			} else {
				aq.id(R.id.title).getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			aq.id(R.id.desc).text(item.content);

			return convertView;
		}
	}
}
