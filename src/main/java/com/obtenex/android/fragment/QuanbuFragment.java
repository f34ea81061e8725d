/*
 * Shows the user's order records as a paged list from the "myOrderMlogs" request (type "0"), and
 * draws each record as a card styled by its status. onViewCreated loads page 1. onRefresh and
 * onLoadMore set page, TAG and is_refresh, then call myOrderMlogs. Its callback closes the list's
 * pending indicator, clears the adapter only when is_refresh is set, appends the parsed items and
 * decides whether more pages exist. Tapping a row with status "0", "1" or "2" fetches that
 * record's details and opens a screen chosen by the status. A static field exposes the live
 * fragment from onViewCreated until onDestroy.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.R;
import com.obtenex.android.XieyizhuActivity;
import com.obtenex.android.YuyueXiaoxi2Activity;
import com.obtenex.android.YuyueXiaoxiActivity;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部
 *
 */
public class QuanbuFragment extends BaseListFragment implements View.OnClickListener, MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener{
	private MyAdapter adapter;
	private MyCustomListView list;
	private TextView empty;
	private View net_disabled;
	/**
	 * Set in onViewCreated and cleared in onDestroy, so getInstance returns null outside that
	 * window.
	 */
	private static QuanbuFragment instance;
	private static final int REFRESH = 0x00;
	private static final int LOAD_MORE = 0x01;
	/**
	 * Records which action started the current request: REFRESH, LOAD_MORE, or -1 for the first
	 * load and the onActivityResult reload. It picks the list callback to complete and whether
	 * show_loading is sent.
	 */
	private int TAG = -1;
	private int page = 1;
	/**
	 * When true, the next successful response replaces the adapter contents instead of appending
	 * to them. It is reset right after the clear.
	 */
	private boolean is_refresh;
	private AQuery aQuery;
	
	public static QuanbuFragment getInstance(){
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycustom_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		instance = this;
		aQuery = new AQuery(view);
		list = (MyCustomListView) getListView();
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		
		list.setCanRefresh(true);
		list.setFooterDividerEnabled(true);
		list.setOnRefreshListener(this);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		
		// The first load runs with TAG -1 and page 1, so show_loading is not sent and no refresh
		// or load-more state is completed.
		myOrderMlogs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void myOrderMlogs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogs");
		params.put("token", token);
		params.put("page", String.valueOf(page));
		params.put("type", "0");
		// The show_loading key, with an empty value, is added only for pull-to-refresh and load
		// more.
		if(TAG == REFRESH || TAG == LOAD_MORE){
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try{	
					// The pending indicator is closed before parsing, so it is dismissed even if
					// parsing later throws.
					if(TAG == REFRESH){
						list.onRefreshComplete();
					}else if(TAG == LOAD_MORE){
						list.onLoadMoreComplete();
					}
					if(json!=null){
						net_disabled.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						if(json instanceof JSONObject){
							// Notifying is turned off so the clear does not redraw on its own.
							// ArrayAdapter turns it back on when notifyDataSetChanged runs at the
							// end.
							if(is_refresh){
								adapter.setNotifyOnChange(false);
								adapter.clear();
								is_refresh = false;
							}
							JSONObject jo = (JSONObject) json;
							int page_count = jo.getInt("page_count");
							int pagesize = jo.getInt("pagesize");
							JSONArray arr = new JSONArray();
							// A "list" value that is an empty string leaves arr empty instead of
							// making getJSONArray throw.
							if(!TextUtils.isEmpty(jo.getString("list"))){
								arr = jo.getJSONArray("list");
							}
							int length = arr.length();
							if(length == 0){
								// An empty page shows the empty_data text. The text, a color and
								// the range from its first newline to its end are passed to
								// Util.getString.
								list.setEmptyView(empty);
								String empty_data = getResources().getString(R.string.empty_data);
								empty.setText(Util.getString(empty_data,getResources().getColor(R.color.rb_text_p_color),empty_data.indexOf("\n"),empty_data.length()));
							}
							// End test: page*pagesize >= (page_count-1)*pagesize + length. With
							// pagesize 10 and page_count 3, page 2 with 10 items gives 20 >= 30,
							// false, so loading stays on. Page 3 with 4 items gives 30 >= 24,
							// true, so load more is switched off.
							if(page * pagesize >= (page_count -1)*pagesize + length){//到底
								list.setAutoLoadMore(false);
								list.setCanLoadMore(false);
							}else{//没到底
								list.setCanLoadMore(true);
								list.setAutoLoadMore(true);
								// The load-more listener is attached only here, so load more
								// cannot start until a response shows there are more pages.
								list.setOnLoadListener(QuanbuFragment.this);
							}
							// Items are appended in response order, after any rows already present
							// unless the refresh clear ran above.
							for(int i=0;i<arr.length();i++){
								JSONObject obj = arr.getJSONObject(i);
								Item item = new Item();
								item.id = obj.getString("id");
								item.age = obj.getString("age");
								item.has_cmt = obj.getString("has_cmt");
								item.m_name = obj.getString("m_name");
								item.m_pic = obj.getString("m_pic");
								item.oid = obj.getString("oid");
								item.sex = obj.getString("sex");
								item.status = obj.getString("status");
								item.status_name = obj.getString("status_name");
								item.sick = obj.getString("sick");
								item.start_time = obj.getString("start_time");
								adapter.add(item);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}catch(Exception e){
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int status) {
				// Status -99 clears the rows and shows the not_login text in the empty view. page
				// and the load-more flags are left unchanged.
				if(status == -99){
					if(TAG == REFRESH){
						list.onRefreshComplete();
					}else if(TAG == LOAD_MORE){
						list.onLoadMoreComplete();
					}
					adapter.clear();
					list.setEmptyView(empty);
					String not_login = getResources().getString(R.string.not_login);
					empty.setText(Util.getString(not_login,getResources().getColor(R.color.rb_text_p_color),not_login.indexOf("\n"),not_login.length()));
				}else{
					// On other failures, a refresh disables load more. A failed load more stops
					// auto loading and steps page back, so the next attempt asks for the same page
					// again.
					if(TAG == REFRESH){
						list.onRefreshComplete();
						list.setCanLoadMore(false);
					}else if(TAG == LOAD_MORE){
						list.onLoadMoreComplete();
						list.setAutoLoadMore(false);
						page--;
					}
					list.setEmptyView(net_disabled);
					// Tapping the network-error view runs onRefresh, which restarts from page 1.
					net_disabled.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onRefresh();
						}
					});
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when a result Intent comes back with request code 1. The reload restarts at
		// page 1 with TAG -1 and replaces the rows through is_refresh.
		if(data!=null){
			if(requestCode == 1){
				is_refresh = true;
				TAG = -1;
				page = 1;
				myOrderMlogs();
			}
		}
	}
	
	/**
	 * Fetches details by item.id. Status "0" opens YuyueXiaoxiActivity with the json, flag "list",
	 * the date and the response id. Status "1" opens YuyueXiaoxi2Activity with the json, oid and
	 * date. Status "2" opens XieyizhuActivity with the response id as mlog_id and the oid.
	 * Failures are ignored.
	 */
	private void myOrderMlogsDetails(final Item item) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogsDetails");
		params.put("token", token);
		params.put("id", item.id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					// Any exception, including a null or non-object response reaching the
					// JSONObject casts, is logged and no screen opens.
					if(item.status.equals("0")){
						Intent intent = new Intent();
						intent.putExtra("json", json.toString());
						intent.putExtra("flag", "list");
						intent.putExtra("date", getDate(item.start_time));
						intent.putExtra("id", ((JSONObject)json).getString("id"));
						intent.setClass(getActivity(), YuyueXiaoxiActivity.class);
						startActivity(intent);
					}else if(item.status.equals("1")){
						Intent intent = new Intent();
						intent.putExtra("json", json.toString());
						intent.putExtra("oid", item.oid);
						intent.putExtra("date", getDate(item.start_time));
						intent.setClass(getActivity(), YuyueXiaoxi2Activity.class);
						startActivity(intent);
					}else if(item.status.equals("2")){
						Intent intent = new Intent();
						intent.putExtra("mlog_id", ((JSONObject)json).getString("id"));
						intent.putExtra("oid", item.oid);
						intent.setClass(getActivity(), XieyizhuActivity.class);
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
	
	/**
	 * Returns the text before the first space. For "A B" it returns "A"; a value with no space is
	 * returned whole.
	 */
	private String getDate(String date){
		return date.split(" ")[0];
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final Item item = adapter.getItem(position-1);
		// Only statuses "0", "1" and "2" open details; taps on other rows do nothing.
		if(item.status.equals("0") || item.status.equals("1") || item.status.equals("2")){
			myOrderMlogsDetails(item);
		}
	}
	
	/**
	 * One record, with every field kept as the string read from the JSON. status sets the card
	 * style and the tap target; has_cmt "0" marks a record not yet rated.
	 */
	private class Item{
		private String id;
		private String age;
		private String has_cmt;
		private String m_name;
		private String m_pic;
		private String oid;
		private String sex;
		private String status;
		private String status_name;
		private String sick;
		private String start_time;
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView =  getActivity().getLayoutInflater().inflate(R.layout.yuyue_item_list_layout, null);
			}
			// Rebinds the shared AQuery to this row, so the aq.id lookups below resolve inside the
			// recycled view.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			// Statuses "-1" and "0" use style 1 and statuses "1" and "2" use style 2. Any other
			// value uses style 3 with normal text colors.
			if(item.status.equals("-1") || item.status.equals("0")){
				aq.id(R.id.name).text(item.m_name).textColor(getResources().getColor(android.R.color.white));
				aq.id(R.id.desc).text(item.sick+" "+item.sex+" "+item.age).textColor(getResources().getColor(android.R.color.white));
				status.setTextColor(getResources().getColor(android.R.color.white));
				aq.id(R.id.line).background(R.drawable.yuyue_back_1);
				aq.id(R.id.top).background(R.drawable.wdyuyue_bg_1);
				status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wodeyuyue_10, 0, 0, 0);
			}else if(item.status.equals("1") || item.status.equals("2")){
				aq.id(R.id.name).text(item.m_name).textColor(getResources().getColor(android.R.color.white));
				aq.id(R.id.desc).text(item.sick+" "+item.sex+" "+item.age).textColor(getResources().getColor(android.R.color.white));
				status.setTextColor(getResources().getColor(android.R.color.white));
				aq.id(R.id.line).background(R.drawable.yuyue_back_2);
				aq.id(R.id.top).background(R.drawable.wdyuyue_bg_2);
				status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wodeyuyue_19, 0, 0, 0);
			}else{
				aq.id(R.id.name).text(item.m_name).textColor(getResources().getColor(R.color.text_normal_color));
				aq.id(R.id.desc).text(item.sick+" "+item.sex+" "+item.age).textColor(getResources().getColor(R.color.text_normal_color));
				status.setTextColor(getResources().getColor(R.color.wodeyuyue_color_4));
				aq.id(R.id.line).background(R.drawable.yuyue_back_3);
				aq.id(R.id.top).background(R.drawable.wdyuyue_bg_3);
				status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wodeyuyue_30, 0, 0, 0);
			}
			status.setText(item.status_name);
			aq.id(R.id.time).text(item.start_time);
			if(TextUtils.isEmpty(item.m_pic)){
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			}else{
				// The two flags turn on AQuery's memory and file caching for the head image.
				aq.id(R.id.head).image(item.m_pic,true,true);
			}
			// has_cmt "0" shows 未评价 in rb_text_p_color with the wodeyuyue_25 icon; any other value
			// shows 已评价.
			aq.id(R.id.pingjia).visible().textColor(getResources().getColor(item.has_cmt.equals("0") ? R.color.rb_text_p_color : R.color.text_normal_color)).text(item.has_cmt.equals("0") ? "未评价" : "已评价");
			aq.id(R.id.pingjia).getTextView().setCompoundDrawablesWithIntrinsicBounds(item.has_cmt.equals("0") ? R.drawable.wodeyuyue_25 : R.drawable.wodeyuyue_24, 0, 0, 0);
			return convertView;
		}
	}

	/**
	 * Left empty, so the click listener set on the empty view in onViewCreated does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request; OnFail lowers it again if the load fails.
		page++;
		TAG = LOAD_MORE;
		myOrderMlogs();
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 and marks is_refresh, so a successful response replaces the rows
		// instead of adding to them.
		is_refresh = true;
		page = 1;
		TAG = REFRESH;
		myOrderMlogs();
	}

}
