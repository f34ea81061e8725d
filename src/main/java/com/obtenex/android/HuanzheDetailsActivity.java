/*
 * Shows one patient's header from the JSON object in the "json" intent extra and routes button
 * taps to related screens. setData fills the views and keeps id, truename, mlog_id and mobile in
 * fields, and the click handlers pass these on as extras. The six record buttons open
 * HuanzheJiluActivity at tab positions 0 to 5. The right-hand button opens a bottom dialog with a
 * call action and two screens keyed by the patient id.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.Util;
import com.obtenex.android.voip.CallOutActivity;

import org.json.JSONObject;

public class HuanzheDetailsActivity extends BaseActivity {
	/**
	 * These stay null until setData reads them. While id is empty, onClick only passes taps on to
	 * BaseActivity.
	 */
	private String id,truename,mlog_id,mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanzhe_details_layout);

		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.dangan).clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.btn_more_back).clicked(this);
		aQuery.id(R.id.jiancha).clicked(this);
		aQuery.id(R.id.celiang).clicked(this);
		aQuery.id(R.id.yongyao).clicked(this);
		aQuery.id(R.id.yizhu).clicked(this);
		aQuery.id(R.id.yuyue).clicked(this);
		aQuery.id(R.id.xieyizhu).clicked(this);
		aQuery.id(R.id.chakanbingli).clicked(this);

		setData();
	}

	private void setData() {
		try {
			JSONObject obj = new JSONObject(getIntent().getStringExtra("json"));

			// getString throws when a key is absent, so a missing key stops setData at that point.
			// Fields assigned later, such as id, then stay null, and onClick does nothing.
			if(TextUtils.isEmpty(obj.getString("pic"))){
				aQuery.id(R.id.head).image(R.drawable.icon_empty_head);
			}else{
				aQuery.id(R.id.head).image(obj.getString("pic"),true, true);
			}

			aQuery.id(R.id.truename).text(obj.getString("truename"));
			truename = obj.getString("truename");
			aQuery.id(R.id.title).text(obj.getString("truename"));
			// optString returns an empty string when "sick" is absent, so that is the only key
			// that may be missing without stopping setData.
			aQuery.id(R.id.desc).text(obj.optString("sick")+" "+obj.getString("sex")+" "+obj.getString("age"));
			aQuery.id(R.id.num).text("已预约"+obj.getString("preorder_num")+"次");
			id = obj.getString("id");
			mlog_id = obj.getString("mlog_id");
			mobile = obj.getString("mobile");
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}

	private void createAlert(){
		// A new dialog is built on each tap of the right-hand button, and each action dismisses it
		// after starting its screen.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);  
		dialog.setContentView(R.layout.more_dialog); 
		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.huifang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call screen opens only if setData got as far as reading mobile. The dialog
				// closes either way.
				if(mobile!=null){
					Intent intent = new Intent();
					intent.setClass(HuanzheDetailsActivity.this, CallOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("VoIPInput", mobile);
					bundle.putString("mode", "direct_talk");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tuijian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(HuanzheDetailsActivity.this, TuijianActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.bingli).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(HuanzheDetailsActivity.this, UploadActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// The dialog spans the screen width minus one margin on each side; e.g. a width of 1080 px
		// with a 20 px margin gives 1040 px, anchored to the bottom.
		params.width = dm.widthPixels-margin*2;
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (!TextUtils.isEmpty(id)) {
			// The position extra picks the starting tab in HuanzheJiluActivity: dangan 0, jiancha
			// 1, celiang 2, yongyao 3, yizhu 4, yuyue 5. These match the order of its fragment
			// list.
			if (v.getId()==R.id.dangan) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("truename", truename);
				intent.setClass(this, HuanzheJiluActivity.class);
				intent.putExtra("position", 0);
				startActivity(intent);
			}else if (v.getId()==R.id.right) {
				createAlert();
			}else if (v.getId()==R.id.yongyao) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("truename", truename);
				intent.setClass(this, HuanzheJiluActivity.class);
				intent.putExtra("position", 3);
				startActivity(intent);
			}else if (v.getId()==R.id.yizhu) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("truename", truename);
				intent.setClass(this, HuanzheJiluActivity.class);
				intent.putExtra("position", 4);
				startActivity(intent);
			}else if (v.getId()==R.id.yuyue) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("truename", truename);
				intent.setClass(this, HuanzheJiluActivity.class);
				intent.putExtra("position", 5);
				startActivity(intent);
			}else if (v.getId()==R.id.jiancha) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("truename", truename);
				intent.setClass(this, HuanzheJiluActivity.class);
				intent.putExtra("position", 1);
				startActivity(intent);
			}else if (v.getId()==R.id.celiang) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("truename", truename);
				intent.setClass(this, HuanzheJiluActivity.class);
				intent.putExtra("position", 2);
				startActivity(intent);
			}else if (v.getId()==R.id.chakanbingli) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(this, BinglisActivity.class);
				startActivity(intent);
			}else if (v.getId()==R.id.xieyizhu) {
				// An mlog_id of "0" only shows a toast. Any other value opens XieyizhuActivity
				// with flag set to true. A null mlog_id does nothing.
				if (mlog_id!=null) {
					if (mlog_id.equals("0")) {
						Util.ShowToast(this, "您还没有患者预约订单！");
					}else{
						Intent intent = new Intent();
						intent.putExtra("flag", true);
						intent.putExtra("mlog_id", mlog_id);
						intent.setClass(this, XieyizhuActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}
}
