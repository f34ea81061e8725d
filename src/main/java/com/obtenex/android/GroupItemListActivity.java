/*
 * Lists the patients of one group, named by the "group" intent extra, and opens a patient's detail
 * screen on tap. The list loads once, when the window first gains focus while is_first is set,
 * fetching page 1 with an empty keyword; refresh and load-more are switched off. Tapping a row
 * requests that patient's info and passes the raw reply as a "json" string extra to
 * HuanzheDetailsActivity.
 */
package com.obtenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupItemListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private MyCustomListView list;
	private MyAdapter adapter;
	private TextView empty;
	private View net_disabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanzhe_list_layout);
		aQuery.id(R.id.title).text("分组患者");
		aQuery.id(R.id.left).visible().clicked(this);
		list=(MyCustomListView)findViewById(android.R.id.list);
		empty=(TextView)findViewById(R.id.empty);
		net_disabled=findViewById(R.id.net_disabled);
		adapter=new MyAdapter(this);
		list.setAdapter(adapter);
		// With refresh and load-more both off, only the single page from myPatientReqs is ever
		// shown.
		list.setCanRefresh(false);
		list.setFooterDividerEnabled(true);
		list.setCanLoadMore(false);
		list.setOnItemClickListener(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus && is_first) {
			is_first = false;
			myPatientReqs();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position runs one ahead of the adapter index, so position 1 maps to adapter
		// item 0.
		Item item=adapter.getItem(position-1);
		myPatientInfo(item.id);
	}
	
	/**
	 * Also used as the retry action of the network-error view, so it must be safe to call again.
	 */
	private void myPatientReqs() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("kw","");
		parmas.put("token", token);
		parmas.put("group", getIntent().getStringExtra("group"));
		parmas.put("a", "myPatients");
		parmas.put("page", "1");
		DataListener.getDataFromUrl(this, parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject){
						JSONObject obj=(JSONObject)json;
						// This local JSONArray shadows the list view field, which is why the
						// empty-view call below names GroupItemListActivity.this.list.
						JSONArray list=obj.getJSONArray("list");
						// Clearing first makes a retry replace the rows rather than append to
						// them.
						adapter.clear();
						for(int i=0;i<list.length();i++){
							JSONObject jo=list.getJSONObject(i);
							Item item=new Item();
							// getString throws on any missing key, jumping to the catch with the
							// earlier items already added.
							item.age=jo.getString("age");
							item.id=jo.getString("id");
							item.pic=jo.getString("pic");
							item.preorder_num=jo.getString("preorder_num");
							item.sex=jo.getString("sex");
							item.truename=jo.getString("truename");
							adapter.add(item);
						}
						if (adapter.getCount() == 0)
							GroupItemListActivity.this.list.setEmptyView(empty);
						return;
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int errType) {
				// Only errType -1 swaps in the net_disabled view with a retry tap; any other
				// failure leaves the list unchanged.
				if(errType==-1){
					list.setEmptyView(net_disabled);
					net_disabled.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myPatientReqs();
						}
					});
				}
			}
		});
	}
	
	/**
	 * The id comes from the tapped Item and is sent as "mid"; a failure is ignored and no screen
	 * opens.
	 */
	private void myPatientInfo(String id) {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "myPatientInfo");
		params.put("token", token);
		params.put("mid", id);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Intent intent=new Intent();
				intent.putExtra("json", json.toString());
				intent.setClass(GroupItemListActivity.this, HuanzheDetailsActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void OnFail(int errType) {
				
			}
		});
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.huanzhe_list_items, null);
			}
			
			// recycle rebinds the shared AQuery to this row so the id lookups below stay inside
			// it.
			AQuery aq = aQuery.recycle(convertView);
			
			Item item=getItem(position);
			
			if(TextUtils.isEmpty(item.pic)){
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			}else{
				aq.id(R.id.head).image(item.pic, true, true);
			}
			// Joins three fields with spaces, e.g. truename "Li", sex "女", age "30" gives "Li 女
			// 30".
			aq.id(R.id.title).text(item.truename+" "+item.sex+" "+item.age);
			aq.id(R.id.desc).text("[已预约"+item.preorder_num+"次]");
			
			return convertView;
		}
	}
	/**
	 * Plain holder of one patient's JSON strings, filled field by field in myPatientReqs.
	 */
	private class Item{
		private String age;
		private String id;
		private String pic;
		private String preorder_num;
		private String sex;
		private String truename;
	}
}
