/*
 * Shows a patient's hospital-record entries as a paged, pull-to-refresh list, where each entry has
 * a date and a grid of picture thumbnails. Every load goes through getCureinfos, which sends the
 * current page and the patient id from the launching intent to DataListener. The response
 * callbacks then fill or replace the adapter and turn further paging on or off. The fields page,
 * TAG and is_refresh are shared between the gesture callbacks and those response callbacks.
 * Tapping a thumbnail opens MyViewPagerDialog with all of that entry's pictures, starting at the
 * tapped one.
 */
package com.obtenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;
import com.obtenex.android.widget.MyViewPagerDialog;
import com.obtenex.android.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinglisActivity extends BaseActivity implements MyCustomListView.OnRefreshListener,
		MyCustomListView.OnLoadMoreListener {
	private MyCustomListView list;
	private MyAdapter adapter;
	private static final int REFRESH = 0, LOAD_MORE = 1;
	/**
	 * Records which gesture started the pending request: -1 for the first load or a new intent,
	 * otherwise REFRESH or LOAD_MORE. The callbacks use it to pick which list completion method to
	 * call.
	 */
	private int TAG = -1;
	private int page = 1;

	/**
	 * When set, the next successful response clears the adapter before adding items, instead of
	 * appending to it.
	 */
	private boolean is_refresh;
	private TextView empty;
	private View net_disalbed;
	private FinalBitmap fb;
	private String id;
	private int grid_height;
	private AbsListView.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_item_list);
		aQuery.id(R.id.title).text("患者住院病例");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back)
				.clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		net_disalbed = findViewById(R.id.net_disabled);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		id = getIntent().getStringExtra("id");
		fb = YiliaoApplication.getInstance().getBitmapConfig();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sizes one grid cell as a third of the screen width after seven paddings. For example,
		// 1080 px wide with a 20 px padding gives (1080 - 140) / 3 = 313 px.
		grid_height = (dm.widthPixels - getResources().getDimensionPixelSize(
				R.dimen.default_margin_padding) * 7) / 3;
		// One shared LayoutParams that GridAdapter applies to every thumbnail cell.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first fetch waits until the window first gains focus, and the is_first flag stops it
		// from running again.
		if (hasFocus && is_first) {
			is_first = false;
			getCureinfos();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Starts over at page 1 and replaces the old entries. TAG -1 keeps the response from
		// calling either list completion method.
		page = 1;
		is_refresh=true;
		TAG=-1;
		getCureinfos();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.right) {
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.setClass(this, UploadActivity.class);
			intent.putExtra("flag", true);
			startActivity(intent);
		}
	}

	private void getCureinfos() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getPatienDoctorLogpics");
		params.put("token", token);
		params.put("page", String.valueOf(page));
		params.put("mid", id);
		// The show_loading key is sent only for requests started by a refresh or load-more
		// gesture.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							if (json instanceof JSONObject) {
								if (is_refresh) {
									// Clearing without notifying stops the list from redrawing
									// empty; the single notifyDataSetChanged call below shows the
									// new contents.
									adapter.setNotifyOnChange(false);
									adapter.clear();
									is_refresh = false;
								}
								JSONObject obj = (JSONObject) json;
								int page_count = obj.getInt("page_count");
								int pagesize = obj.getInt("pagesize");
								JSONArray arr = obj.getJSONArray("list");
								// no more pages once the last page has been loaded
								if (page * pagesize >= (page_count - 1)
										* pagesize + arr.length()) {
									list.setAutoLoadMore(false);
									list.setCanLoadMore(false);
								} else {
									list.setCanLoadMore(true);
									list.setAutoLoadMore(true);
									list.setOnLoadListener(BinglisActivity.this);
								}
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.addtime = jo.getString("addtime");
									JSONArray pics = jo.getJSONArray("pics");
									for (int j = 0; j < pics.length(); j++) {
										item.pics.add(pics.getString(j));
									}
									adapter.add(item);
								}
								if (adapter.getCount() == 0) {
									// The empty view is attached only when no entries exist after
									// this response.
									list.setEmptyView(empty);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// A missing key or bad JSON is only logged, and whatever the adapter
							// held stays shown.
							AQUtility.debug(e);
						}

					}

					@Override
					public void OnFail(int status) {
						if (TAG == REFRESH) {
							list.onRefreshComplete();
							list.setCanLoadMore(false);
						} else if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							list.setAutoLoadMore(false);
							// Undoes the increment from onLoadMore, so the next load-more asks for
							// the same page again.
							page--;
						}
						// Status -1 swaps in the network-disabled view, and tapping it repeats the
						// request with the current page and TAG.
						if (status == -1) {
							list.setEmptyView(net_disalbed);
							net_disalbed.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									getCureinfos();

								}
							});
						}

					}

				});

	}

	@Override
	public void onLoadMore() {
		// The page moves forward before the request, and OnFail reverts it if the request fails.
		page++;
		TAG = LOAD_MORE;
		getCureinfos();

	}

	@Override
	public void onRefresh() {
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		getCureinfos();
	}

	private class Item {

		private String addtime;
		private ArrayList<String> pics = new ArrayList<String>();
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// The resource id 0 is never used, because getView inflates bingli_list_item itself.
			super(context, 0);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.bingli_list_item, null);
			}
			// Rebinds the shared AQuery to this possibly recycled row so the id lookups below
			// search only inside it.
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			aq.id(R.id.addtime).text(item.addtime);
			NoScrollGridView pics = (NoScrollGridView) aq.id(R.id.pics)
					.getView();
			if (item.pics.size() > 0) {
				pics.setVisibility(View.VISIBLE);
				// Each bind builds a new GridAdapter over the entry's own list, so a recycled row
				// never shows the previous entry's pictures.
				pics.setAdapter(new GridAdapter(item.pics));
				// The listener is set again on every bind so it captures this row's item rather
				// than a recycled one.
				pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						MyViewPagerDialog dialog = new MyViewPagerDialog();
						Bundle bundle = new Bundle();
						bundle.putInt("index", pos);
						// Copies the URLs into an array because the dialog receives them through a
						// Bundle string array.
						String[] pics = new String[item.pics.size()];
						for (int i = 0; i < pics.length; i++) {
							pics[i] = item.pics.get(i);
						}
						bundle.putStringArray("pics", pics);
						dialog.setArguments(bundle);
						dialog.show(ft, "dialog");

					}
				});
			} else {
				pics.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	private class GridAdapter extends BaseAdapter {
		private ArrayList<String> pics;

		public GridAdapter(ArrayList<String> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.grid_item_list, null);
			}
			// Forces every cell to the computed grid_height so all thumbnail rows are the same
			// height.
			convertView.setLayoutParams(params);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			// FinalBitmap loads the picture at this URL into the cell's ImageView.
			fb.display(pic, (String) getItem(position));
			return convertView;
		}

	}
}
