/*
 * Collects a doctor's profile (name, sex, city, hospital, department, job title, work phone and,
 * for some users, an invite code) and submits it with the "updateuserinfo" request through
 * DataListener. City, hospital, department and title come back from child screens under request
 * codes 1 to 4, and sex is toggled in place. The pickers must be used in order: the city result
 * sets pid, which the hospital picker needs, and the department picker needs a hospital. On
 * success the app returns to MainActivity.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

public class WanshanActivity extends BaseActivity{

	private EditText username;
	private EditText mobile;
	private EditText invite_num;
	private TextView city,hos,sex,zhicheng,ks;
	/**
	 * Both stay null until the city picker returns (request 1); area_ids is sent with the update
	 * and pid is passed to the hospital picker.
	 */
	private String area_ids,pid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanshan_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("完善信息");
		aQuery.id(R.id.tijiao).clicked(this);
		
		username = aQuery.id(R.id.username).getEditText();
		mobile = aQuery.id(R.id.mobile).getEditText();
		invite_num = aQuery.id(R.id.invite_num).getEditText();
		sex = aQuery.id(R.id.sex).getTextView();
		city = aQuery.id(R.id.area_ids).getTextView();
		hos = aQuery.id(R.id.hos_id).getTextView();
		ks = aQuery.id(R.id.ks_id).getTextView();
		zhicheng = aQuery.id(R.id.zhicheng).getTextView();
		
		aQuery.id(R.id.xb).clicked(this);
		aQuery.id(R.id.cs).clicked(this);
		aQuery.id(R.id.yy).clicked(this);
		aQuery.id(R.id.ks).clicked(this);
		aQuery.id(R.id.zc).clicked(this);
	}
	
	
	private void updateuserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateuserinfo");
		// Uses the saved token, or an empty string when none is stored.
		params.put("token", setting.getString("token", ""));
		params.put("truename", username.getText().toString());
		params.put("sex", sex.getText().toString());
		params.put("area_ids", area_ids);
		params.put("company", hos.getText().toString());
		params.put("department", ks.getText().toString());
		params.put("work_tel", mobile.getText().toString());
		params.put("job_pos", zhicheng.getText().toString());
		// The invite code is sent only when cached user info exists and reports invite_from "0"; a
		// null userInfo skips it.
		if(Constant.userInfo != null && "0".equals(Constant.userInfo.getInvite_from())){
			params.put("invite_code", invite_num.getText().toString());
		}
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(WanshanActivity.this, "更新成功！");
				Intent intent = new Intent();
				// CLEAR_TOP drops any activities stacked above an existing MainActivity, and
				// finish() removes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(WanshanActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void OnFail(int result_code) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Fields are checked in a fixed order, and the first empty one shows a toast and stops the
		// submit; mobile and invite number are never checked.
		if(v.getId() == R.id.tijiao){ //提交
			if(TextUtils.isEmpty(username.getText().toString())){
				Util.ShowToast(this, "请填写您的姓名！");
				return;
			}
			if(TextUtils.isEmpty(sex.getText().toString())){
				Util.ShowToast(this, "请选择您的性别！");
				return;
			}
			if(TextUtils.isEmpty(area_ids)){
				Util.ShowToast(this, "请选择您所在的城市！");
				return;
			}
			if(TextUtils.isEmpty(hos.getText().toString())){
				Util.ShowToast(this, "请选择您所在的医院！");
				return;
			}
			
			if(TextUtils.isEmpty(zhicheng.getText().toString())){
				Util.ShowToast(this, "请选择您的职称！");
				return;
			}
			if(TextUtils.isEmpty(ks.getText().toString())){
				Util.ShowToast(this, "请选择您所在的部门！");
				return;
			}
			
			updateuserinfo();
		}else if(v.getId() == R.id.xb){ //性别
			// Any text other than "男", including the initial empty label, becomes "男", and "男"
			// becomes "女": empty → 男 → 女 → 男.
			sex.setText(sex.getText().toString().equals("男")?"女":"男");
		}else if(v.getId() == R.id.cs){
			Intent cs = new Intent();
			cs.putExtra("is_select_all", true);
			cs.setClass(WanshanActivity.this, SelectDiquActivity.class);
			startActivityForResult(cs, 1);
		}else if(v.getId() == R.id.yy){//医院
			// pid is empty until a city has been chosen, so the hospital list cannot be opened
			// first.
			if(!TextUtils.isEmpty(pid)){
				Intent cs = new Intent();
				cs.putExtra("flag", "hos");
				cs.putExtra("pid", pid);
				cs.putExtra("title", "选择医院");
				cs.setClass(WanshanActivity.this, SelectYYActivity.class);
				startActivityForResult(cs, 2);
			}else{
				Util.ShowToast(this, "请先选择医院所在地");
			}
		}else if(v.getId() == R.id.ks){//科室
			if(TextUtils.isEmpty(hos.getText().toString())){
				Util.ShowToast(this, "请先选择医院！");
				return;
			}
			
			Intent cs = new Intent();
			cs.setClass(WanshanActivity.this, SelectKeshiActivity.class);
			startActivityForResult(cs, 3);
		}else if(v.getId() == R.id.zc){// 职称
			Intent cs = new Intent();
			cs.putExtra("flag", "jobpos");
			cs.putExtra("title", "选择职称");
			cs.setClass(WanshanActivity.this, SelectYYActivity.class);
			startActivityForResult(cs, 4);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any returned intent updates the field for its request code,
		// and a null intent changes nothing.
		if(data != null){
			if(requestCode == 1){ //地区
				area_ids = data.getStringExtra("area_ids");
				city.setText(data.getStringExtra("area_names"));
				pid = data.getStringExtra("pid");
			}else if(requestCode == 2){//医院
				hos.setText(data.getStringExtra("data"));
			}else if(requestCode == 3){//科室
				// The department name is read from "areaname", while hospital and title use
				// "data".
				ks.setText(data.getStringExtra("areaname"));
			}else if(requestCode == 4){//职称
				zhicheng.setText(data.getStringExtra("data"));
			}
		}
	}
}
