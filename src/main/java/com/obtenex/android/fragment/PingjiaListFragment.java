/*
 * Shows the current user's paged list of order comments in a pull-to-refresh list and fetches more
 * pages as the user scrolls. onViewCreated wires the list and adapter, then calls getCommentsList
 * for page 1. onRefresh and onLoadMore set the shared page, is_refresh and TAG fields before
 * calling getCommentsList again. Its callbacks read those same fields to decide whether to clear
 * the adapter, finish the list's refresh or load-more state, and whether further pages may be
 * loaded.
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

public class PingjiaListFragment extends BaseListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener {
	private MyCustomListView list;
	private TextView empty;
	private MyAdapter adapter;
	private View net_disabled;
	private AQuery aQuery;
	/**
	 * When set, the next successful response clears the adapter before adding rows; the success
	 * path resets it.
	 */
	private boolean is_refresh;
	/**
	 * One-based page number sent with each request.
	 */
	private int page = 1;
	private static final int REFRESH = 0, LOAD_MORE = 1;
	/**
	 * Records which action started the current request; it stays -1 until the first refresh or
	 * load-more, so the initial load matches neither branch.
	 */
	private int TAG = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycustom_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		aQuery = new AQuery(view);
		list = (MyCustomListView) getListView();
		list = (MyCustomListView) view.findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		getCommentsList();
	}

	private void getCommentsList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderCmts");
		params.put("token", token);
		params.put("page", String.valueOf(page));
		// The initial load (TAG still -1) sends no show_loading key; later refreshes and
		// load-mores do.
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
										// Turning off auto-notify stops clear() and each add()
										// from redrawing separately; the single
										// notifyDataSetChanged after the loop redraws once.
										adapter.setNotifyOnChange(false);
										adapter.clear();
										is_refresh = false;
									}
									JSONObject jo = (JSONObject) json;
									int page_count = jo.getInt("page_count");
									int pagesize = jo.getInt("pagesize");
									JSONArray arr = new JSONArray();
									// The server may send "list" as an empty string instead of an
									// array, so getJSONArray is only tried on non-empty text.
									if (!TextUtils.isEmpty(jo.getString("list"))) {
										arr = jo.getJSONArray("list");
									}
									int length = arr.length();
									if (length == 0) {
										// Uses the empty view and colors its text from the first
										// newline to the end.
										list.setEmptyView(empty);
										String empty_data = getResources()
												.getString(R.string.empty_data);
										empty.setText(Util.getString(
												empty_data,
												getResources().getColor(
														R.color.rb_text_p_color),
												empty_data.indexOf("\n"),
												empty_data.length()));
									}
									// no more pages once the loaded count reaches the total
									if (page * pagesize >= ((page_count - 1)
											* pagesize + length)) {
										// Example with pagesize 10 and page_count 3: on page 2
										// with 10 rows, 20 >= 30 is false, so loading continues;
										// on page 3 with 4 rows, 30 >= 24, so loading stops.
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);
									} else {
										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										list.setOnLoadListener(PingjiaListFragment.this);
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.addtime = obj.getString("addtime");
										item.cmt = obj.getString("cmt");
										item.m_name = obj.getString("m_name");
										item.m_pic = obj.getString("m_pic");
										item.start_num = obj
												.getString("start_num");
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
						if (TAG == REFRESH) {
							list.onRefreshComplete();
							list.setCanLoadMore(false);
						} else if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							list.setAutoLoadMore(false);
							// Step back so the next load-more asks for the same page again.
							page--;
						}
						list.setEmptyView(net_disabled);
						net_disabled.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Retrying from the network-error view restarts at page 1 and
								// clears the old rows on success; TAG keeps its previous value.
								is_refresh = true;
								page = 1;
								getCommentsList();
							}
						});
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Tapping the empty text reloads from page 1.
		if (v.getId() == R.id.empty) {
			onRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.pinglun_list_item_layout, null);
			}

			Item item = getItem(position);
			AQuery aq = aQuery.recycle(convertView);
			if (TextUtils.isEmpty(item.m_pic)) {
				aq.id(R.id.pic).image(R.drawable.default_pic_bg);
			} else {
				aq.id(R.id.pic).image(item.m_pic, true, true);
			}
			aq.id(R.id.mobile).text(item.m_name);
			aq.id(R.id.content).text(item.cmt);
			aq.id(R.id.addtime).text(item.addtime);
			// start_num must be numeric text, or Float.valueOf throws here.
			aq.id(R.id.rb).rating(Float.valueOf(item.start_num));
			return convertView;
		}
	}

	private class Item {
		private String addtime;
		private String cmt;
		private String m_name;
		private String m_pic;
		private String start_num;
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and the failure path lowers it again.
		page++;
		TAG = LOAD_MORE;
		getCommentsList();
	}

	@Override
	public void onRefresh() {
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		getCommentsList();
	}
}
