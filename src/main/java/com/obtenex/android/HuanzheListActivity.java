/*
 * On the first window focus, fetches patient requests using the myPatientReqs action and the
 * stored token. The success callback rebuilds the adapter's items from the response's "list"
 * array, and a failure with status -1 shows a retry view. Tapping a row opens
 * QingqiuDetailsActivity for a result, passing that row's req_id. A returned result that carries
 * data reloads the list.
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

public class HuanzheListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private MyCustomListView list;
	private MyAdapter adapter;
	private View net_disabled;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanzhe_list_layout);

		aQuery.id(R.id.title).text(R.string.huanzhe);
		aQuery.id(R.id.left).visible().clicked(this);

		list = (MyCustomListView) findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setCanRefresh(false);
		list.setFooterDividerEnabled(true);
		list.setCanLoadMore(false);

		list.setOnItemClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&is_first){
			is_first = false;
			// is_first comes from BaseActivity and makes this first load happen only once. Later
			// reloads come from retry taps and from onActivityResult.
			myPatientReqs();
		}
	}

	private void myPatientReqs(){
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "myPatientReqs");
		parmas.put("token", token);
		DataListener.getDataFromUrl(this, parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject){
						JSONObject obj = (JSONObject) json;
						// This local list hides the list view field, which is why the code below
						// uses HuanzheListActivity.this.list.
						JSONArray list = obj.getJSONArray("list");

						// The adapter is cleared before the loop, so a reload replaces rows
						// instead of adding to them. If a getString throws partway through, the
						// rows added so far stay and the empty view is not set.
						adapter.clear();

						for(int i=0;i<list.length();i++){
							JSONObject jo = list.getJSONObject(i);

							Item item = new Item();
							item.age = jo.getString("age");
							item.id = jo.getString("id");
							item.pic = jo.getString("pic");
							item.req_id = jo.getString("req_id");
							item.req_info = jo.getString("req_info");
							item.sex = jo.getString("sex");
							item.truename = jo.getString("truename");

							adapter.add(item);
						}

						if(adapter.getCount()==0){
							HuanzheListActivity.this.list.setEmptyView(empty);
						}
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				// Only status -1 is handled; any other failure leaves the list as it is. The retry
				// view runs the whole request again when tapped.
				if(status==-1){
					HuanzheListActivity.this.list.setEmptyView(net_disabled);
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

	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.huanzhe_list_item_layout, null);
			}

			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);

			// A null or empty pic falls back to the bundled empty head image.
			if(TextUtils.isEmpty(item.pic)){
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			}else{
				aq.id(R.id.head).image(item.pic, true,true);
			}

			aq.id(R.id.title).text(item.truename+" "+item.sex+" "+item.age);
			aq.id(R.id.desc).text(item.req_info);

			return convertView;
		}
	}

	private class Item{
		private String truename,sex,age,pic,req_info,id,req_id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		// The list position is shifted down by one to index the adapter, so tapping list position
		// 1 opens the first item's request.
		intent.putExtra("req_id", adapter.getItem(position-1).req_id);
		intent.setClass(this, QingqiuDetailsActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from request 1 that carries a non-null Intent triggers a full reload. The
		// result code is not checked.
		if(data!=null){
			if(requestCode==1){
				myPatientReqs();
			}
		}
	}
}
