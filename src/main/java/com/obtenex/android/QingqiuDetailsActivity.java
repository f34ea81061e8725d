/*
 * Shows one request, identified by the "req_id" intent extra, and lets the user answer it. The
 * first window focus calls myPatientReqInfo, whose reply fills the photo, name, sex and age line
 * and the styled memo in liuyan. The ty and jujue buttons call myPatientReqProcess with "1" or
 * "-1", and that reply decides whether TianjiaChenggongActivity opens or the user returns to
 * MainActivity. Both requests send the inherited token and the same req_id through
 * DataListener.getDataFromUrl.
 */
package com.obtenex.android;

import android.content.Intent;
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

public class QingqiuDetailsActivity extends BaseActivity {
	private TextView liuyan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qingqiudetails_layout);
		aQuery.id(R.id.title).text("详细信息");
		aQuery.id(R.id.left).visible().clicked(this);
		liuyan = aQuery.id(R.id.liuyan).getTextView();
		aQuery.id(R.id.ty).clicked(this);
		aQuery.id(R.id.jujue).clicked(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is inherited; clearing it here stops later focus gains, such as returning from
		// another activity, from loading the same request again.
		if (hasFocus && is_first) {
			is_first = false;
			myPatientReqInfo();
		}
	}

	private void myPatientReqInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientReqInfo");
		params.put("token", token);
		params.put("req_id", getIntent().getStringExtra("req_id"));
		DataListener.getDataFromUrl(QingqiuDetailsActivity.this, params,
				aQuery, new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// getString throws when a key is missing, so any absent field
								// jumps to the catch; views set before that point keep their new
								// values, and the rest stay as laid out.
								String pic = obj.getString("pic");
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(R.id.pic).image(
											R.drawable.icon_empty_head);
								} else {
									// The two true flags ask AQuery to cache the image in memory
									// and on file.
									aQuery.id(R.id.pic).image(pic, true, true);
								}
								aQuery.id(R.id.name).text(
										obj.getString("truename"));
								aQuery.id(R.id.desc).text(
										obj.getString("sex") + " "
												+ obj.getString("age"));
								// The prefix is four characters plus a newline, so getString
								// styles everything from the newline on; for a memo "ok" the
								// content is 7 characters and the spans cover indices 4 to 7.
								liuyan.setText(getString("申请留言\n"
										+ obj.getString("memo")));
							}

						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int code) {

					}
				});
	}

	/**
	 * Shrinks the text from index 4 to the end to 0.9 size and colors it rb_text_p_color, leaving
	 * the first four characters plain; content shorter than 4 characters would make setSpan throw.
	 */
	private SpannableStringBuilder getString(String content) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append(content);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				getResources().getColor(R.color.rb_text_p_color));
		spannable.setSpan(sizeSpan, 4, content.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(foregroundColorSpan, 4, content.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return spannable;
	}

	private void myPatientReqProcess(final String process) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("token", token);
		parmas.put("a", "myPatientReqProcess");
		parmas.put("req_id", getIntent().getStringExtra("req_id"));
		parmas.put("process", process);
		DataListener.getDataFromUrl(QingqiuDetailsActivity.this, parmas,
				aQuery, new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(QingqiuDetailsActivity.this, "操作成功！");
						// Only the accept path reads the reply, which it expects to be a
						// JSONObject carrying the req_id to pass on; this activity stays open
						// underneath.
						if (process.equals("1")) {
							JSONObject obj = (JSONObject) json;
							Intent intent = new Intent();
							intent.putExtra("req_id", obj.optString("req_id"));
							intent.setClass(QingqiuDetailsActivity.this,
									TianjiaChenggongActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							// CLEAR_TOP removes the activities stacked above an existing
							// MainActivity, and finish closes this one as well.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(QingqiuDetailsActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void OnFail(int code) {

					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ty) {
			myPatientReqProcess("1");
		} else if (v.getId() == R.id.jujue) {
			myPatientReqProcess("-1");
		}
	}
}
