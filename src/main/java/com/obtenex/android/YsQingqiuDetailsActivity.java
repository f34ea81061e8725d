/*
 * Shows one colleague request, fetched by the "id" extra once the window first gains focus, and
 * lets the user answer it. Both buttons send "myDoctorFriendReqProcess" with that id and a status
 * of "1" or "-1". On success the screen finishes with RESULT_OK and an empty Intent, which the
 * request list uses as its cue to reload.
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

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class YsQingqiuDetailsActivity extends BaseActivity {
	/**
	 * Shows the request memo under its label, styled by getString.
	 */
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
		if (hasFocus && is_first) {
			is_first = false;
			myDoctorFriendReqInfo();
		}
	}

	private void myDoctorFriendReqInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDoctorFriendReqInfo");
		params.put("token", token);
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								String pic = obj.getString("pic");
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(R.id.pic).image(
											R.drawable.icon_empty_head);
								} else {
									aQuery.id(R.id.pic).image(pic, true, true);
								}
								aQuery.id(R.id.name).text(
										obj.getString("truename"));
								aQuery.id(R.id.desc).text(
										obj.getString("company") + " "
												+ obj.getString("department"));
								// The label is four characters plus a newline, so the styled range
								// starts at the newline; for memo "abc" the text has length 8 and
								// the spans cover indexes 4 to 8, the newline plus "abc".
								liuyan.setText(getString("申请留言\n"
										+ obj.getString("memo")));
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
		// Scales text to 0.9 of the view's size and recolours it; setSpan would throw for s
		// shorter than 4 characters, but the label keeps it at least 5.
		RelativeSizeSpan span = new RelativeSizeSpan(0.9f);
		ForegroundColorSpan colorspan = new ForegroundColorSpan(getResources()
				.getColor(R.color.rb_text_p_color));
		// EXCLUSIVE_INCLUSIVE extends both spans over any text later appended at the end.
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
			myDoctorFriendReqProcess("1");
		} else if (v.getId() == R.id.jujue) {
			myDoctorFriendReqProcess("-1");
		}

	}

	private void myDoctorFriendReqProcess(String process) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("token", token);
		parmas.put("a", "myDoctorFriendReqProcess");
		parmas.put("id", getIntent().getStringExtra("id"));
		parmas.put("status", process);
		DataListener.getDataFromUrl(this, parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(YsQingqiuDetailsActivity.this, "操作成功！");
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						// Finishing with a non-null Intent is what makes the calling list's
						// onActivityResult fetch its data again.
						finish();
					}

					// On failure the screen stays open, so the user can press either button again.
					@Override
					public void OnFail(int status) {

					}
				});
	}
}
