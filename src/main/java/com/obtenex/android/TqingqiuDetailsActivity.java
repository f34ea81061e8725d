/*
 * Details of a patient that a colleague recommended. The first time the window gains focus, the
 * details for the intent's "id" are fetched and shown. The accept and reject buttons then post the
 * decision for the same id, and the screen closes on success.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 同行推荐的患者：查看后接受或拒绝
 */
public class TqingqiuDetailsActivity extends BaseActivity {
	private TextView liuyan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tqingqiu_layout);
		aQuery.id(R.id.title).text("推荐详情");
		aQuery.id(R.id.left).visible().clicked(this);
		liuyan = aQuery.id(R.id.liuyan).getTextView();
		aQuery.id(R.id.ty).clicked(this);
		aQuery.id(R.id.jujue).clicked(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first stops later focus gains, such as returning from a dialog, from loading the
		// details again.
		if (hasFocus && is_first) {
			is_first = false;
			myRecommendReqInfo();
		}
	}

	private void myRecommendReqInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myRecommendReqInfo");
		params.put("token", token);
		// The recommendation id comes from the launching intent, and the same id is sent again
		// when the user decides.
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// A response that is not a JSONObject leaves the screen blank.
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// getString throws on a missing field. The catch then skips the
								// remaining fields, so the screen can show only part of the
								// details.
								String pic = obj.getString("pic");
								// An empty picture URL falls back to the empty-head drawable;
								// otherwise the URL loads with memory and file caching.
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(R.id.pic).image(
											R.drawable.icon_empty_head);
								} else {
									aQuery.id(R.id.pic).image(pic, true, true);
								}
								aQuery.id(R.id.name).text(
										obj.getString("truename"));
								aQuery.id(R.id.desc).text(
										obj.getString("sex") + " "
												+ obj.getString("age"));
								// The label is four characters plus a newline, so the styling from
								// index 4 covers the newline and the doctor name.
								liuyan.setText(getString("推荐医生\n"
										+ obj.getString("dt_name")));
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

	// Styles everything after the 4-character label prefix
	private SpannableStringBuilder getString(String s) {
		SpannableStringBuilder spanString = new SpannableStringBuilder();
		spanString.append(s);
		RelativeSizeSpan span = new RelativeSizeSpan(0.9f);
		ForegroundColorSpan colorspan = new ForegroundColorSpan(getResources()
				.getColor(R.color.rb_text_p_color));
		// For a doctor name of 3 characters, s has 8 characters, and both spans cover indices 4 to
		// 8. That part is drawn at 90% size in rb_text_p_color. s must be at least 4 long, or
		// setSpan throws.
		spanString.setSpan(span, 4, s.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanString.setSpan(colorspan, 4, s.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanString;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ty) {
			// Accept sends status "1" and reject sends "-1".
			myRecommendReqProcess("1");
		} else if (v.getId() == R.id.jujue) {
			myRecommendReqProcess("-1");
		}
	}

	private void myRecommendReqProcess(String process) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("token", token);
		parmas.put("a", "myRecommendReqProcess");
		parmas.put("id", getIntent().getStringExtra("id"));
		parmas.put("status", process);
		// Success shows a toast and closes; failure does nothing, so the user can press again.
		DataListener.getDataFromUrl(this, parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(TqingqiuDetailsActivity.this, "操作成功！");
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}
}
