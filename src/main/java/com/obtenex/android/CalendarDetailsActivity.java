/*
 * Shows one calendar day, named by the launching intent's "date" extra, as sections of
 * appointment, event, message and add-number rows. On the first window focus it requests the day's
 * lists from the server. The four arrays in the response decide which sections are built and which
 * are hidden, or whether only the empty view shows. Tapping a row either fetches event details or
 * fetches an order log and routes by its status to a follow-up screen, passing the date along. The
 * add and settings buttons open creation or settings screens, and most of those paths finish this
 * one.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.tortaren.activity.NewAddNumActivity;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarDetailsActivity extends BaseActivity
{
	/**
	 * Made visible, one or the other, once the day's response has been parsed; if parsing throws,
	 * neither is touched.
	 */
	private View empty,not_empty;
	/**
	 * yuyue, addnum, msg and shijian receive inflated rows and are hidden when their array is
	 * empty; bottom is hidden unless the after_day extra is "1".
	 */
	private LinearLayout yuyue,addnum,msg,shijian,bottom;
	/**
	 * Full-width, wrap-height params with a top margin, applied to the events section only when
	 * both appointments and events are present.
	 */
	private LinearLayout.LayoutParams params;

	private Button shezhi;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_details_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("date"));

		not_empty=findViewById(R.id.not_empty);
		empty=findViewById(R.id.empty);
		yuyue=(LinearLayout) findViewById(R.id.yuyue);
		addnum=(LinearLayout) findViewById(R.id.addnum);
		msg=(LinearLayout) findViewById(R.id.msg);
		shijian=(LinearLayout) findViewById(R.id.shijian);
		bottom=(LinearLayout) findViewById(R.id.bottom);
		aQuery.id(R.id.add).clicked(this);
		shezhi=(Button) findViewById(R.id.shezhi);

		params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin is a dimension resource converted to whole pixels, applied to the top edge
		// only.
		params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.default_margin_padding), 0, 0);
		shezhi.setOnClickListener(this);
		// Requires the after_day extra, since equals is called on it directly. A "1" keeps the
		// bottom bar and, when has_meet is also "1", swaps the settings button label; any other
		// value hides the bottom bar.
		if(getIntent().getStringExtra("after_day").equals("1")){
			if(getIntent().getStringExtra("has_meet")!=null&&getIntent().getStringExtra("has_meet").equals("1")){
				shezhi.setText("查看预约设置");
			}
		}else{
			bottom.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first makes the day's lists load only on the first focus gain, not each time
		// the window regains focus, such as on returning from a launched screen.
		if(hasFocus&&is_first){
			is_first=false;
			getDayEventLists();
		}
	}
	/**
	 * Builds the request from the action name, the token read from setting (empty string if
	 * absent) and the day's date, then fills the sections from the response.
	 */
	private void getDayEventLists()
	{
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "getDayEventLists");
		params.put("token", setting.getString("token", ""));
		params.put("date", getIntent().getStringExtra("date"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener()
		{

			@Override
			public void OnSuccess(Object object)
			{
				try
				{
					JSONObject obj=(JSONObject) object;
					// getJSONArray throws when a key is missing or is not an array, so all four
					// must be present or the catch below skips building every section.
					JSONArray preorders=obj.getJSONArray("preorders");
					JSONArray events=obj.getJSONArray("events");
					JSONArray preaddnums=obj.getJSONArray("preaddnums");
					JSONArray premsgs=obj.getJSONArray("premsgs");
					// Only when all four arrays are empty is the empty view shown; one non-empty
					// array is enough to show not_empty.
					if(preorders.length()==0&&events.length()==0&&premsgs.length()==0&&preaddnums.length()==0){
						empty.setVisibility(View.VISIBLE);
					}else{
						not_empty.setVisibility(View.VISIBLE);
						// The margin goes on the events section only when appointments are also
						// shown, so it is not applied to an events-only day.
						if(preorders.length()>0&&events.length()>0){
							shijian.setLayoutParams(CalendarDetailsActivity.this.params);
						}
						// Each non-empty array is rendered into its own container; an empty one
						// hides that container.
						if(preorders.length()>0)
							createYuyueItem(preorders);
						else
							yuyue.setVisibility(View.GONE);
						if(events.length()>0)
							createShijianItem(events);
						else
							shijian.setVisibility(View.GONE);
						if(premsgs.length()>0)
							createMsgItem(premsgs);
						else
							msg.setVisibility(View.GONE);
						if(preaddnums.length()>0)
							createaddNumItem(preaddnums);
						else
							addnum.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					// Any parse or cast failure is logged through AQUtility and leaves the
					// sections as the layout defined them.
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status)
			{

			}

		});
	}
	/**
	 * Colours everything from the first newline to the end. For "Title\nInfo" the index is 5, so
	 * the span covers offsets 5 to 10, the newline plus "Info", and "Title" keeps its default
	 * colour.
	 */
	private SpannableStringBuilder getString(String text){
		SpannableStringBuilder builder=new SpannableStringBuilder();
		builder.append(text);
		int index=text.indexOf("\n");
		if(index!=-1){
			ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.rb_text_p_color));
			// EXCLUSIVE_INCLUSIVE means text later inserted at the span's end would also take the
			// colour; text without a newline gets no span at all.
			builder.setSpan(colorSpan, index, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}
	/**
	 * Requests one event by id. On success it opens ShijianDetailsActivity with the raw response
	 * string as "json", the id and this day's date; nothing happens on failure.
	 */
	private void getEventInfo(final String id)
	{


		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "getEventInfo");
		// Uses the inherited token field, whereas the day-list request reads the token from
		// setting.
		params.put("token", token);
		params.put("id", id);

		DataListener.getDataFromUrl(this,params, aQuery,new DataListener.OnDateRecieceListener()
		{
			
			@Override
			public void OnSuccess(final Object object)
			{
				Intent intent=new Intent();
				intent.putExtra("json", object.toString());
				intent.putExtra("id", id);
				intent.putExtra("date", getIntent().getStringExtra("date"));
				intent.setClass(CalendarDetailsActivity.this, ShijianDetailsActivity.class);
				startActivity(intent);
			}

			@Override
			public void OnFail(int status)
			{

			}
		});

	}
	/**
	 * Inflates one shijian_layout row per event into shijian; the id is captured per row so each
	 * button fetches its own event.
	 */
	private void createShijianItem(JSONArray today_es)
	{
		for(int i=0;i<today_es.length();i++){
			final JSONObject today=today_es.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.shijian_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			Button desc=(Button) view.findViewById(R.id.desc);
			final String id=today.optString("id");
			desc.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					getEventInfo(id);
				}
			});
			// Start and end times are stacked on two lines in the time view.
			time.setText(today.optString("start_t")+"\n"+today.optString("end_t"));
			// Title and info are joined by a newline so getString colours the info line only.
			desc.setText(getString(today.optString("title")+"\n"+today.optString("info")));
			shijian.addView(view);
		}
	}
	/**
	 * Fetches an order log by id, then picks the next screen from the status the caller captured.
	 * "0" opens YuyueXiaoxiActivity, "1" opens YuyueXiaoxi2Activity, and "2" opens
	 * XieyizhuActivity. Each of these closes this screen; any other status does nothing.
	 */
	private void myOrderMlogsDetails(final String id,final String status,final String oid)
	{


		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "myOrderMlogsDetails");
		params.put("token", token);
		params.put("id", id);

		DataListener.getDataFromUrl(this,params, aQuery,new DataListener.OnDateRecieceListener()
		{
			
			@Override
			public void OnSuccess(final Object object)
			{
				try
				{
					if(status.equals("0")){

						Intent intent=new Intent();
						intent.putExtra("json", object.toString());
						intent.putExtra("date", getIntent().getStringExtra("date"));
						// The id passed on is read from the response, not the id that was
						// requested; getString throws if it is missing, and the catch then only
						// logs it.
						intent.putExtra("id", ((JSONObject)object).getString("id"));

						intent.setClass(CalendarDetailsActivity.this, YuyueXiaoxiActivity.class);
						startActivity(intent);
						finish();
					}else if(status.equals("1")){

						Intent intent=new Intent();
						intent.putExtra("json", object.toString());
						// The "1" branch forwards the row's oid and the raw response instead of an
						// id.
						intent.putExtra("oid", oid);
						intent.putExtra("date", getIntent().getStringExtra("date"));
						intent.setClass(CalendarDetailsActivity.this, YuyueXiaoxi2Activity.class);
						startActivity(intent);
						finish();
					}else if(status.equals("2")){

						Intent intent=new Intent();
						// XieyizhuActivity gets the response's id as mlog_id together with oid,
						// but no json or date.
						intent.putExtra("mlog_id", ((JSONObject)object).getString("id"));
						intent.putExtra("oid", oid);
						intent.setClass(CalendarDetailsActivity.this, XieyizhuActivity.class);
						startActivity(intent);
						finish();
					}
				}
				catch (Exception e)
				{
					AQUtility.debug(e);	
				}
			}

			@Override
			public void OnFail(int status)
			{

			}
		});

	}
	/**
	 * Rebuilds the yuyue section in one pass from three arrays: appointment rows, add-number rows
	 * and event rows, in that order.
	 */
	private void createItem(JSONArray preorders,JSONArray todayevents,JSONArray preaddnums)
	{
		// Clearing first lets repeated calls replace the rows instead of appending duplicates.
		yuyue.removeAllViews();
		for(int i=0;i<preorders.length();i++){
			final JSONObject preorderobj=preorders.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.yuyue_shezhi_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			TextView desc=(TextView) view.findViewById(R.id.desc);
			TextView sta=(TextView) view.findViewById(R.id.status);
			final String id=preorderobj.optString("mlog_id");
			final String status=preorderobj.optString("preorder_status");
			final String oid=preorderobj.optString("oid");
			final String type=preorderobj.optString("type");
			// optString yields an empty string for a missing key, so any status other than "0",
			// including absent, gets the processed label.
			if(status.equals("0")){
				sta.setText("未处理");
			}else{
				sta.setText("已处理");
			}
			view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("id", id);
					bundle.putString("status", "1");
					bundle.putString("type", "2");
					bundle.putString("huifu","processOrder");
					bundle.putString("typename","ORDER");
					bundle.putString("typego", "myOrderMlogsDetails");
					// statusName is "1" only for an exact "1"; every other status, including
					// empty, sends "0".
					if(status.equals("1")){
						bundle.putString("statusName", "1");
					}else{
						bundle.putString("statusName", "0");
					}
					intent.putExtra("bundle", bundle);
					intent.setClass(CalendarDetailsActivity.this, NewAddNumActivity.class);
					// The row's id, a fixed set of keys and statusName travel in a Bundle under
					// "bundle", with request code 1.
					startActivityForResult(intent, 1);
				}
			});
			
			desc.setText(preorderobj.optString("title"));
			time.setText(preorderobj.optString("info"));
			yuyue.addView(view);
		}
		for(int i=0;i<preaddnums.length();i++){
			JSONObject today=preaddnums.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.yuyue_shezhi_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			TextView desc=(TextView) view.findViewById(R.id.desc);
			TextView sta=(TextView) view.findViewById(R.id.status);
			final String id=today.optString("mlog_id");
			final String status=today.optString("preorder_status");
			final String oid=today.optString("oid");
			sta.setText(today.optString("status_name"));
			if(status.equals("0")){
				sta.setText("未处理");
			}else{
				sta.setText("已处理");
			}
			view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					myOrderMlogsDetails(id,status,oid);
				}
			});
			time.setText(today.optString("info"));
			desc.setText(today.optString("title"));
			yuyue.addView(view);
		}
		for(int i=0;i<todayevents.length();i++){
			final JSONObject today=todayevents.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.info_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			Button desc=(Button) view.findViewById(R.id.desc);
			final String id=today.optString("id");
			final String type=today.optString("type");
			final String status=today.optString("preorder_status");
			final String mlog_id=today.optString("mlog_id");
			final String oid=today.optString("oid");
			desc.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Event rows with no type fetch plain event details; typed rows go through the
					// order-log routing.
					if(TextUtils.isEmpty(type)){
						getEventInfo(id);
					}else{
						myOrderMlogsDetails(status,mlog_id,oid);
					}
				}
			});
			time.setText("日程");
			// For title "A", info "B" and times 9:00 and 10:00 the button reads "A(B)" then
			// "9:00--10:00" on a second, coloured line.
			desc.setText(getString(today.optString("title")+"("+today.optString("info")+")\n"+today.optString("start_t")+"--"+today.optString("end_t")));;
			yuyue.addView(view);
		}
	}
	/**
	 * Appends one row per appointment to yuyue without clearing it first; tapping a row routes
	 * through myOrderMlogsDetails with that row's mlog_id, status and oid.
	 */
	private void createYuyueItem(JSONArray today_es)
	{
		for(int i=0;i<today_es.length();i++){
			final JSONObject today=today_es.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.yuyue_shezhi_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			TextView desc=(TextView) view.findViewById(R.id.desc);
			TextView sta=(TextView) view.findViewById(R.id.status);
			final String id=today.optString("mlog_id");
			final String status=today.optString("preorder_status");
			final String oid=today.optString("oid");
			// A status of "0" shows the pending label; any other value, including a missing key
			// read as an empty string, shows the agreed label.
			if(status.equals("0")){
				sta.setText("未处理");
			}else{
				sta.setText("已同意");
			}
			view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					myOrderMlogsDetails(id,status,oid);
				}
			});
			time.setText(today.optString("info"));
			desc.setText(today.optString("title"));
			yuyue.addView(view);
		}
	}
	/**
	 * Builds add-number rows into addnum with the same layout and status labels; their click
	 * listener does nothing.
	 */
	private void createaddNumItem(JSONArray today_es)
	{
		for(int i=0;i<today_es.length();i++){
			final JSONObject today=today_es.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.yuyue_shezhi_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			TextView desc=(TextView) view.findViewById(R.id.desc);
			TextView sta=(TextView) view.findViewById(R.id.status);
			final String id=today.optString("mlog_id");
			final String status=today.optString("preorder_status");
			final String oid=today.optString("oid");
			if(status.equals("0")){
				sta.setText("未处理");
			}else{
				sta.setText("已同意");
			}
			view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				}
			});
			time.setText(today.optString("info"));
			desc.setText(today.optString("title"));
			addnum.addView(view);
		}
	}
	/**
	 * Builds message rows into msg the same way as add-number rows, also with an inert click
	 * listener.
	 */
	private void createMsgItem(JSONArray today_es)
	{
		for(int i=0;i<today_es.length();i++){
			final JSONObject today=today_es.optJSONObject(i);
			View view=getLayoutInflater().inflate(R.layout.yuyue_shezhi_layout, null);
			TextView time=(TextView) view.findViewById(R.id.time);
			TextView desc=(TextView) view.findViewById(R.id.desc);
			TextView sta=(TextView) view.findViewById(R.id.status);
			final String id=today.optString("mlog_id");
			final String status=today.optString("preorder_status");
			final String oid=today.optString("oid");
			if(status.equals("0")){
				sta.setText("未处理");
			}else{
				sta.setText("已同意");
			}
			view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				}
			});
			time.setText(today.optString("info"));
			desc.setText(today.optString("title"));
			msg.addView(view);
		}
	}
	@Override
	public void onClick(View v)
	{
		// The base class's click handling runs first for every view.
		super.onClick(v);
		// Add opens TianjiashijianActivity for the same date with request code 1 and finishes this
		// screen.
		if(v.getId()==R.id.add){
			Intent intent=new Intent();
			intent.putExtra("date", getIntent().getStringExtra("date"));
			intent.setClass(CalendarDetailsActivity.this, TianjiashijianActivity.class);
			startActivityForResult(intent, 1);
			finish();
		}else if(v.getId()==R.id.shezhi){
			// Only has_meet equal to "1" opens ShijianDuanActivity and keeps this screen open. Any
			// other value, or no extra, opens AddYuyueActivity with request code 2 and finishes
			// this one.
			if(getIntent().getStringExtra("has_meet")!=null){
				if(getIntent().getStringExtra("has_meet").equals("1")){
					Intent intent=new Intent();
					intent.putExtra("date", getIntent().getStringExtra("date"));
					intent.setClass(CalendarDetailsActivity.this, ShijianDuanActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.putExtra("date", getIntent().getStringExtra("date"));
					intent.setClass(CalendarDetailsActivity.this, AddYuyueActivity.class);
					startActivityForResult(intent, 2);
					finish();
				}
				
			}else{
				Intent intent=new Intent();
				intent.putExtra("date", getIntent().getStringExtra("date"));
				intent.setClass(CalendarDetailsActivity.this, AddYuyueActivity.class);
				startActivityForResult(intent, 2);
				finish();
			}
		}
	}
}
