/*
 * Shows one medical advice record parsed from the JSON string in the "json" extra, with no network
 * call: the time range and doctor name are rendered as HTML with grey values, and three memo
 * fields fill their own views.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.text.Html;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;

import org.json.JSONObject;

public class YizhuDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yizhu_details_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("医嘱详情");
		setData();
	}

	private void setData() {
		try {
			// A missing extra, bad JSON or missing key throws and is logged; views already set
			// before the failure keep their text.
			JSONObject obj = new JSONObject(getIntent().getStringExtra("json"));
			aQuery.id(R.id.desc).text(
					Html.fromHtml("起始时间：<font color=\"#A6A6A6\">"
							+ obj.getString("start_time") + "-"
							+ obj.getString("end_time")
							+ "</font><br/>医生：<font color=\"#A6A6A6\">"
							+ obj.getString("dt_name") + "</font>"));
			aQuery.id(R.id.tel_memo).text(obj.getString("tel_memo"));
			aQuery.id(R.id.suggest_memo).text(obj.getString("suggest_memo"));
			aQuery.id(R.id.drugs).text(obj.getString("drugs"));
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
}
