/*
 * Shows a paged list of articles from the "getArtList" request beneath a header holding three
 * shortcuts. Those shortcuts open the doctor-circle, peer-circle and invite screens. onViewCreated
 * adds the header, attaches the adapter and loads page 1, and onLoadMore raises page and appends
 * the next page. Pull-to-refresh is off, so rows are only ever appended. Tapping an article opens
 * ZixunActivity with its id.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.R;
import com.obtenex.android.TonghangActivity;
import com.obtenex.android.YaoqingActivity;
import com.obtenex.android.YishengquanActivity;
import com.obtenex.android.ZixunActivity;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子
 *
 */
public class QuanziFragment extends BaseFragment implements AdapterView.OnItemClickListener, MyCustomListView.OnLoadMoreListener{

	private MyCustomListView list;
	private MyAdapter adapter;
	
	private static final int LOAD_MORE = 0x01;
	private int TAG = -1;
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quanzi_list, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// aQuery comes from BaseFragment. Passing this as the click listener sends taps to onClick
		// here.
		aQuery.id(R.id.title).text(R.string.quanzi);
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) view.findViewById(R.id.list);
		list.setCanRefresh(false);
		list.setFooterDividerEnabled(true);
		list.setOnItemClickListener(this);
		// The header is added before setAdapter, which older Android ListView versions require.
		View v = getActivity().getLayoutInflater().inflate(R.layout.quanzi_head_layout, null);
		list.addHeaderView(v);
		v.findViewById(R.id.yishengquan).setOnClickListener(this);
		v.findViewById(R.id.tonghang).setOnClickListener(this);
		v.findViewById(R.id.yaoqing).setOnClickListener(this);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		getArtList();
	}

	
	private void getArtList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getArtList");
		params.put("page", String.valueOf(page));
		// show_loading is sent only for load more, so the first load goes without it.
		if(TAG == LOAD_MORE){
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try{	
					// The load-more indicator is closed before parsing, so it is dismissed even if
					// parsing throws.
					if(TAG == LOAD_MORE){
						list.onLoadMoreComplete();
					}
					if(json!=null && json instanceof JSONObject){
						JSONObject jo = (JSONObject) json;
						int page_count = jo.getInt("page_count");
						int pagesize = jo.getInt("pagesize");
						JSONArray arr = new JSONArray();
						if(!TextUtils.isEmpty(jo.getString("list"))){
							arr = jo.getJSONArray("list");
						}
						int length = arr.length();
						// Same end test as the order list. With pagesize 10 and page_count 2, page
						// 1 with 10 items gives 10 >= 20, false, so load more is enabled. Page 2
						// with 3 items gives 20 >= 13, true, so load more is switched off.
						if(page * pagesize >= (page_count -1)*pagesize + length){//到底
							list.setAutoLoadMore(false);
							list.setCanLoadMore(false);
						}else{//没到底
							list.setCanLoadMore(true);
							list.setAutoLoadMore(true);
							list.setOnLoadListener(QuanziFragment.this);
						}
						for(int i=0;i<arr.length();i++){
							JSONObject obj = arr.getJSONObject(i);
							Item item = new Item();
							item.desc = obj.getString("desc");
							item.id = obj.getString("id");
							item.thumb = obj.getString("thumb");
							item.title = obj.getString("title");
							adapter.add(item);
						}
						adapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int status) {
				// A failed first load does nothing. A failed load more stops auto loading and
				// steps page back, so a retry asks for the same page.
				if(TAG == LOAD_MORE){
					list.onLoadMoreComplete();
					list.setAutoLoadMore(false);
					page--;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first, then the three header shortcut ids are
		// checked.
		super.onClick(v);
		if(v.getId() == R.id.yishengquan){//医生圈
			startActivity(new Intent(getActivity(), YishengquanActivity.class));
		}else if(v.getId() == R.id.tonghang){//同行圈
			startActivity(new Intent(getActivity(), TonghangActivity.class));
		}else if(v.getId() == R.id.yaoqing){//邀请
			startActivity(new Intent(getActivity(), YaoqingActivity.class));
		}
	}
	
	private class Item{
		private String desc;
		private String id;
		private String thumb;
		private String title;
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView =  getActivity().getLayoutInflater().inflate(R.layout.quanzi_item_layout, null);
			}
			Item item = getItem(position);
			AQuery aq = aQuery.recycle(convertView);
			if(TextUtils.isEmpty(item.thumb)){
				aq.id(R.id.head).image(R.drawable.default_pic_bg);
			}else{
				aq.id(R.id.head).image(item.thumb,true,true);
			}
			aq.id(R.id.title).text(item.title);
			aq.id(R.id.desc).text(item.desc);
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 2 maps to the first article at index 0. The header added in onViewCreated takes
		// one of the two leading rows.
		Item item = adapter.getItem(position-2);
		Intent intent = new Intent();
		intent.putExtra("id", item.id);
		intent.setClass(getActivity(), ZixunActivity.class);
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// TAG is set before the request so the callback knows to complete load more, and page is
		// lowered again if the request fails.
		TAG = LOAD_MORE;
		page++;
		getArtList();
	}
	
}
