/*
 * Shows income for one month at a time, moved by the add and minus buttons. caledar holds the
 * month shown, and now is fixed at creation time. Add cannot pass the current month, while minus
 * has no lower limit. Each month change, and the first focus, calls getMyIncomes with the month as
 * "yyyy-MM". The reply sets the month total and rebuilds the detail rows after the first child of
 * details.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShouruActivity extends BaseActivity {

	private TextView date, desc, month_total;
	private Calendar caledar, now;
	private SimpleDateFormat format;
	private LinearLayout details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouru_layout);
		aQuery.id(R.id.title).text("我的收入");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.add).clicked(this);
		aQuery.id(R.id.minus).clicked(this);
		date = aQuery.id(R.id.date).getTextView();
		caledar = Calendar.getInstance(Locale.getDefault());
		now = Calendar.getInstance(Locale.getDefault());

		date.setText(getCurrentDate());
		// Used by getDate for the request parameter, so March 2024 is sent as "2024-03".
		format = new SimpleDateFormat("yyyy-MM");
		desc = aQuery.id(R.id.desc).getTextView();
		details = (LinearLayout) findViewById(R.id.details);
		month_total = aQuery.id(R.id.month_total).getTextView();
		desc.setText(getDesc());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add) {
			// Months are compared as year*12+month. For example, Dec 2023 is 2023*12+11 and Jan
			// 2024 is 2024*12+0, one apart, so add is allowed once more.
			if(caledar.get(Calendar.YEAR)*12+caledar.get(Calendar.MONTH)<now.get(Calendar.YEAR)*12+now.get(Calendar.MONTH)){
				caledar.add(Calendar.MONTH,1);
				date.setText(getCurrentDate());
				desc.setText(getDesc());
				getMyIncomes();
			}
		} else if (v.getId() == R.id.minus) {
			caledar.add(Calendar.MONTH,-1);
			date.setText(getCurrentDate());
			desc.setText(getDesc());
			getMyIncomes();
		}
	}
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && is_first){
			is_first=false;
			getMyIncomes();
		}
	}
	private void getMyIncomes() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMyIncomes");
		params.put("token", token);
		params.put("date_m", getDate());
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								Log.e("收入", json+"");
								// Removes every child but the first, working from the end so
								// removal does not shift the indices still to be visited.
								if(details.getChildCount()>1){
									for(int i=details.getChildCount()-1;i>=1;i--){
										details.removeViewAt(i);
									}
								}
								JSONObject obj = (JSONObject) json;
								// An empty month_total is shown as "0元".
								if(TextUtils.isEmpty(obj.getString("month_total"))){
									month_total.setText("0元");
								}else{
									month_total.setText(obj.getString("month_total")+"元");
								}
								JSONArray arr = obj.getJSONArray("list");
								if(arr.length()>0){
									details.setVisibility(View.VISIBLE);
									for(int i=0;i<arr.length();i++){
										JSONObject jo = arr.getJSONObject(i);
										View view=getLayoutInflater().inflate(R.layout.shouru_item_list, null);
										TextView total=(TextView) view.findViewById(R.id.total);
										total.setText(jo.getString("total"));
										TextView addtime=(TextView) view.findViewById(R.id.addtime);
										addtime.setText(jo.getString("addtime"));
										TextView getmoneytype=(TextView) view.findViewById(R.id.getmoneytype);
										getmoneytype.setText(jo.getString("type"));
										// Index i+1 places each row after the kept first child, in
										// list order.
										details.addView(view,i+1);
									}
								}else{
									// With no entries, the whole details block is hidden, not just
									// emptied.
									details.setVisibility(View.GONE);
								}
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

	private String getDate() {
		Date date = caledar.getTime();
		return format.format(date);
	}

	private String getCurrentDate() {
		// Calendar.MONTH counts from 0, so one is added; MONTH 0 shows as "1月".
		return caledar.get(Calendar.YEAR) + "年"
				+ (caledar.get(Calendar.MONTH) + 1) + "月";
	}

	private String getDesc() {
		return "本月总金额";
	}
}
