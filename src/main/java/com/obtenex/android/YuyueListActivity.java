/*
 * Lists records from a single myOrderMlogs request of type 1 for the date passed in the launching
 * intent. The request is sent once, on the first window focus. Each returned entry is stored as a
 * Yitem and shown as a picture and a "name,sex,age" line. Refresh and load-more are turned off, so
 * the list only changes when the activity is recreated.
 */
package com.obtenex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.entity.Yitem;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueListActivity extends BaseActivity {
	private MyCustomListView list;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_yuyue_list);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("预约消息");

		aQuery.id(R.id.left).visible().clicked(this);
		// This second text call overrides the title set just above, so this text is what shows.
		aQuery.id(R.id.title).text("预约");

		list = (MyCustomListView) findViewById(android.R.id.list);
		list.setCanRefresh(false);
		list.setCanLoadMore(false);

		list.setFooterDividerEnabled(true);

		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && is_first) {
			is_first = false;
			myOrderMlogs();
		}
	}

	private void myOrderMlogs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogs");
		params.put("token", token);
		params.put("type", "1");
		params.put("date", getIntent().getStringExtra("date"));

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// A response that is not a JSONObject, or one with no list array,
							// throws here and is only logged, which leaves the list empty.
							JSONObject obj = (JSONObject) json;
							// This local array hides the list field for the rest of the method.
							JSONArray list = obj.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject jo = list.getJSONObject(i);
								Yitem item = new Yitem();
								item.setAge(jo.getString("age"));
								item.setId(jo.getString("id"));
								item.setOid(jo.getString("oid"));
								item.setStart_time(jo.getString("start_time"));
								item.setSick(jo.getString("sick"));
								item.setM_name(jo.getString("m_name"));
								item.setM_pic(jo.getString("m_pic"));
								item.setSex(jo.getString("sex"));
								item.setStatus(jo.getString("status"));
								item.setStatus_name(jo.getString("status_name"));
								adapter.add(item);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<Yitem> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.yuyuexiaoxi_item_layout, null);

			Yitem item = getItem(position);

			AQuery aq = aQuery.recycle(convertView);

			// An empty picture address shows the default head drawable. Otherwise AQuery loads the
			// URL with both memory and file caching on.
			if (TextUtils.isEmpty(item.getM_pic()))
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			else
				aq.id(R.id.head).image(item.getM_pic(), true, true);

			aq.id(R.id.desc).text(
					item.getM_name() + "," + item.getSex() + ","
							+ item.getAge());

			return convertView;
		}
	}

}
