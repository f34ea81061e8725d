/*
 * Shows the details of one booking record and lets the user accept or reject it. After the first
 * window focus, the record's fields come either from a JSON string passed in the "json" extra or
 * from a "myOrderMlogsDetails" server request keyed by the "id" extra, and both paths fill the
 * same views. Both paths also store the "pics" array that the "bingli" button later forwards.
 * Accepting sends processOrder with "1" at once. Rejecting first opens a dialog that collects a
 * reason and sends "2", and a successful request then navigates away and finishes this activity.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueXiaoxiActivity extends BaseActivity {
	/**
	 * Photo list from the last successful load; it stays null until a load gets as far as the
	 * "pics" key, so the "bingli" button does nothing before then.
	 */
	private JSONArray pics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_xiaoxi_layout);
		// The activity is the click listener for all four views; the override of onClick at the
		// end sorts them by id.
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.jujue).clicked(this);
		aQuery.id(R.id.ty).clicked(this);
		aQuery.id(R.id.bingli).clicked(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The inherited is_first flag makes the load run only on the first focus gain, not each
		// time the window regains focus.
		if (hasFocus && is_first) {
			is_first = false;
			// A non-empty "json" extra is parsed locally with no network call; otherwise the
			// record is fetched by id.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("json"))){
			myOrderMlogsDetails();
			}else{
				myOrderMlogsDetails(null);
			}
		}
	}

	/**
	 * Shrinks the text to 0.9 size and colors it from index 7 to the end. Callers pass a
	 * seven-character prefix followed by "\n", so the styling starts at the newline and covers the
	 * memo text. A string shorter than 7 characters would make setSpan throw.
	 */
	private SpannableStringBuilder getString(String str) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(str);
		RelativeSizeSpan ssp = new RelativeSizeSpan(0.9f);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
				.getColor(R.color.rb_text_p_color));
		style.setSpan(ssp, 7, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(fcs, 7, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
    
	/**
	 * JSONObject.getString throws on a missing key, so one absent field skips every view update
	 * after it; views set earlier keep their new values.
	 */
	private void myOrderMlogsDetails() {
		try{
		JSONObject json = new JSONObject(getIntent()
				.getStringExtra("json"));
		String m_pic = json.getString("m_pic");
		if (TextUtils.isEmpty(m_pic)) {
			aQuery.id(R.id.head).image(R.drawable.icon_empty_head);
		} else {
			aQuery.id(R.id.head).image(m_pic, true, true);
		}
		aQuery.id(R.id.m_name).text(json.getString("m_name"));
		aQuery.id(R.id.title).text(json.getString("m_name"));
		// Assigned before the remaining text fields, so pics can be non-null even when a later key
		// is missing.
		pics = json.getJSONArray("pics");
		aQuery.id(R.id.desc).text(
				json.getString("sick") + " " + json.getString("sex") + " "
						+ json.getString("age"));
		aQuery.id(R.id.status).text(json.getString("status_name"));
		// This local path shows "start_time", while the server path shows "addtime".
		aQuery.id(R.id.addtime).text(json.getString("start_time"));
		aQuery.id(R.id.memo).text(
				getString("患者咨询信息：\n" + json.getString("memo")));
		aQuery.id(R.id.preorder_num).text(
				"已预约" + json.getString("preorder_num") + "次");
		}catch(Exception e){
			AQUtility.debug(e);
		}
	}
	private void myOrderMlogsDetails(String str) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogsDetails");
		params.put("token", token);
		// The same "id" extra is later sent as "mlog_id" by processOrder.
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						// Same field mapping as the local parse, applied to the parsed server
						// response; any exception is only logged.
						try {
							JSONObject json1 = (JSONObject) json;
							String m_pic = json1.getString("m_pic");
							if (TextUtils.isEmpty(m_pic)) {
								aQuery.id(R.id.head).image(R.drawable.icon_empty_head);
							} else {
								aQuery.id(R.id.head).image(m_pic, true, true);
							}
							aQuery.id(R.id.m_name).text(json1.getString("m_name"));
							aQuery.id(R.id.title).text(json1.getString("m_name"));
							pics = json1.getJSONArray("pics");
							aQuery.id(R.id.desc).text(
									json1.getString("sick") + " " + json1.getString("sex") + " "
											+ json1.getString("age"));
							aQuery.id(R.id.status).text(json1.getString("status_name"));
							aQuery.id(R.id.addtime).text(json1.getString("addtime"));
							aQuery.id(R.id.memo).text(
									getString("患者咨询信息：\n" + json1.getString("memo")));
							aQuery.id(R.id.preorder_num).text(
									"已预约" + json1.getString("preorder_num") + "次");
							}catch(Exception e){
								AQUtility.debug(e);
							}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * Builds the rejection dialog. Its "ty" button sends the reason, its "jj" button only closes
	 * the dialog, and both hide the keyboard first.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		final InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		dialog.setContentView(R.layout.jujue_dialog);
		final EditText content=(EditText) dialog.findViewById(R.id.content);
		dialog.findViewById(R.id.ty).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A blank or whitespace-only reason shows a toast and leaves the dialog
						// open.
						if(TextUtils.isEmpty(content.getText().toString().trim())){
							Util.ShowToast(YuyueXiaoxiActivity.this, "写点拒绝原因吧！");
						}else{
							// The reason is sent as typed, without the trim used for the emptiness
							// check.
							processOrder("2",content.getText().toString());
							manager.hideSoftInputFromWindow(content.getWindowToken(), 0);
								dialog.dismiss();
							}
					}
				});
		dialog.findViewById(R.id.jj).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						manager.hideSoftInputFromWindow(content.getWindowToken(), 0);
							dialog.dismiss();
					}

				});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d);
		int padding = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// Makes the dialog screen width minus the margin on both sides; for example, 1080 px with
		// a 32 px margin gives 1016 px.
		lp.width = d.widthPixels - padding * 2;
		dialogWindow.setAttributes(lp);
		dialog.show();
		// Called after show() so the dialog window exists and the keyboard opens over it for
		// typing the reason.
		manager.showSoftInput(content, InputMethodManager.SHOW_FORCED);
		manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * do_val "1" accepts and "2" rejects; only a rejection adds "reason", so the null passed on
	 * accept is never put into params.
	 */
	private void processOrder(String do_val,String reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "processOrder");
		params.put("do_val", do_val);
        if(do_val.equals("2")){
        	params.put("reason", reason);	
        }
		params.put("mlog_id", getIntent().getStringExtra("id"));
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(YuyueXiaoxiActivity.this, "操作成功！");
						// Without a "flag" extra the user is returned to MainActivity, otherwise
						// to YuyueActivity; CLEAR_TOP removes activities above the target from the
						// back stack.
						if(getIntent().getStringExtra("flag")==null){
						Intent i = new Intent();
						i.setClass(YuyueXiaoxiActivity.this, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						}else{
							Intent i = new Intent();
							i.setClass(YuyueXiaoxiActivity.this, YuyueActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
						// Finishes this screen after starting the target, so back does not return
						// to an already processed record.
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.jujue) {
			createAlert();
		} else if (v.getId() == R.id.ty) {
			processOrder("1",null);
		}else if(v.getId() == R.id.bingli){
			// Sends the photo array as a JSON string in the "pics" extra.
			if(pics!=null){
				Intent i=new Intent();
				i.putExtra("pics", pics.toString());
				i.setClass(this,HistoryZiliaoActivity.class);
				startActivity(i);
			}
		}
	}
}
