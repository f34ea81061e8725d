/*
 * Lists a patient's examination entries in a pull-to-refresh, load-more list. Each row shows a
 * time, a memo and a grid of photos, and tapping a photo opens a paging image dialog.
 * myPatientCureinfos requests one page for id. The shared fields page, TAG and is_refresh tell its
 * handler which animation to end, whether to clear old rows first, and how to roll page back on
 * failure. The fragment at position 1 loads in onViewCreated, and other positions load on their
 * first visible hint.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.android.R;
import com.obtenex.android.YiliaoApplication;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyCustomListView;
import com.obtenex.android.widget.MyViewPagerDialog;
import com.obtenex.android.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JianchaFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener {

	private AQuery aQuery;
	private MyCustomListView list;
	private MyAdapter adapter;
	private TextView empty;
	private AbsListView.LayoutParams params;
	private FinalBitmap fb;
	private int grid_height;
	private View net_disabled;
	private int page = 1;
	private boolean is_refresh;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Starts at -1, so the first request counts as neither a refresh nor a load-more, and the
	 * handler ends no animation for it.
	 */
	private int TAG = -1;
	private String id;
	private int position;
	private boolean is_loaded;
	
	public JianchaFragment(){}
	
	/**
	 * Puts id and position into the arguments so onCreateView restores them even when the empty
	 * constructor was used.
	 */
	public JianchaFragment(String id,int position){
		this.id = id;
		this.position = position;
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putInt("position", position);
		setArguments(b);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		id = getArguments().getString("id");
		position = getArguments().getInt("position");
		return inflater.inflate(R.layout.mycustom_list2, container, false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// aQuery is this class's own field and is assigned only in onViewCreated, so a hint that
		// arrives before the view exists is ignored.
		if(isVisibleToUser && !is_loaded && aQuery != null){
			is_loaded = true;
			 myPatientCureinfos();
		}
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		list = (MyCustomListView)getListView();
		list = (MyCustomListView)view.findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
        list.setOnRefreshListener(this);

		fb = YiliaoApplication.getInstance().getBitmapConfig();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Splits the screen width into three cells after removing seven paddings. For example, a
		// width of 1080 with a padding of 30 gives (1080 - 210) / 3 = 290 pixels per cell.
		grid_height = (dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 7) / 3;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);
		
		if(position == 1){
			 is_loaded = true;
			 myPatientCureinfos();
		}
	}
	
	private void myPatientCureinfos() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientCureinfos");
		params.put("mid", id);
		params.put("token", token);
		params.put("page", String.valueOf(page));
		
		// Adds the show_loading key only for refresh and load-more requests. The first load sends
		// no such key.
		if(TAG == REFRESH || TAG == LOAD_MORE){
			params.put("show_loading", "");
		}
		
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					// The refresh or load-more animation is ended before the null check, so a null
					// response still stops it.
					if(TAG == REFRESH){
	                    list.onRefreshComplete();
	                }
					else if(TAG == LOAD_MORE){
						list.onLoadMoreComplete();
					}
					
					if(json != null){
						net_disabled.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					}
					else{
						return ;
					}
					
					if(json instanceof JSONObject){
						
						// After a refresh, old rows are cleared without notifying. The
						// notifyDataSetChanged call at the end redraws once and also turns
						// ArrayAdapter's auto-notify back on.
						if(is_refresh){
							adapter.setNotifyOnChange(false);
							adapter.clear();
							is_refresh = false;
						}
						
						JSONObject jo = (JSONObject)json;
						int page_count = jo.getInt("page_count");
						int pagesize = jo.getInt("pagesize");
						JSONArray arr = new JSONArray();
						// A "list" value given as an empty string leaves arr empty, which shows
						// the empty-data text.
						if(!TextUtils.isEmpty(jo.getString("list"))){
							arr = jo.getJSONArray("list");
						}
						
						int length = arr.length();
						if(length == 0){
							list.setEmptyView(empty);
							String empty_data = getResources().getString(R.string.empty_data);
							empty.setText(Util.getString(empty_data, getResources().getColor(R.color.rb_text_p_color), empty_data.indexOf("\n"), empty_data.length()));
						}
						// Stops further loading once this page reaches the total. With pagesize 10
						// and page_count 3, page 3 returning 4 rows gives 30 >= 24, so load-more
						// is switched off. Page 2 returning 10 rows gives 20 >= 30, which is
						// false, so loading continues.
						if((page * pagesize) >= ( (page_count - 1 ) * pagesize + length)){
							list.setAutoLoadMore(false);
							list.setCanLoadMore(false);
						}
						else{
							list.setCanLoadMore(true);
							list.setAutoLoadMore(true);
							list.setOnLoadListener(JianchaFragment.this);
						}
						
						for(int i = 0; i < arr.length(); i++){
							 JSONObject obj = arr.getJSONObject(i);
							 Item item = new Item();
							 item.addtime = obj.getString("addtime");
							 item.memo = obj.getString("memo");
							 // A row without pics makes getJSONArray throw. The outer catch then
							 // drops that row and every later row of the page.
							 JSONArray pics = obj.getJSONArray("pics");
							 for(int j = 0; j < pics.length(); j++){
								 item.pics.add(pics.getString(j));
							 }
							 adapter.add(item);
						}
						adapter.notifyDataSetChanged();
					}
					else{
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void OnFail(int status) {
				if(TAG == REFRESH){
					list.onRefreshComplete();
					list.setCanLoadMore(false);
				}
				else if(TAG == LOAD_MORE){
					list.onLoadMoreComplete();
					list.setAutoLoadMore(false);
					// Rolls back the increment made in onLoadMore, so the next load-more asks for
					// the same page again.
					page -= 1;
				}
				list.setEmptyView(net_disabled);
				// Tapping the offline view starts again from page 1 and sets is_refresh, so
				// existing rows are cleared on success.
				net_disabled.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						is_refresh = true;
		            	page  = 1;
		            	myPatientCureinfos();
					}
				});
			}
		});
		
	}

	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ziliao_item_list,null);
			}
			
			// Rebinds the shared helper to this row's view, so the id lookups below search inside
			// the recycled row.
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			aq.id(R.id.addtime).text(item.addtime);
			aq.id(R.id.desc).text(item.memo);
			NoScrollGridView pics = (NoScrollGridView)aq.id(R.id.pics).getView();
			
			if(item.pics.size() > 0){
				pics.setVisibility(View.VISIBLE);
				pics.setAdapter(new GridAdapter(item.pics));
				pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						// Uses the child fragment manager, so the dialog belongs to this fragment.
						// The dialog receives the tapped index and every photo URL of the row.
						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				        MyViewPagerDialog dialog = new MyViewPagerDialog();
				        Bundle bundle = new Bundle();
				        bundle.putInt("index", pos);
				        String[] pics= new String[item.pics.size()];
				        for(int i = 0 ; i < pics.length; i ++){
				        	pics[i] = item.pics.get(i);
				        }
				        bundle.putStringArray("pics", pics);
				        dialog.setArguments(bundle);
				        dialog.show(ft, "dialog");
					}
				});
			}
			else{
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
				convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_item_list, null);
			}
			// Applied on every call, including recycled views, so each grid cell stays grid_height
			// tall.
			convertView.setLayoutParams(params);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			fb.display(pic, (String) getItem(position));
			return convertView;
		}
	}
	
	private class Item{
	    private String addtime;
	    /**
	     * Starts as an empty list, so a row with no photos has size 0 and getView hides its grid.
	     */
	    private ArrayList<String> pics = new ArrayList<String>();
	    private String memo;
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
	@Override
	public void onLoadMore() {
		// page is advanced before the request, and OnFail subtracts it back if the request fails.
		page += 1;
        TAG = LOAD_MORE;
        myPatientCureinfos();
	}

	@Override
	public void onRefresh() {
		page = 1;
        is_refresh = true;
        TAG = REFRESH;
        myPatientCureinfos();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the empty-data text runs a full refresh from page 1.
		case R.id.empty:
			onRefresh();
			break;
		}
	}

}
