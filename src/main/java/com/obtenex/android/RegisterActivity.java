/*
 * Registers a new account in three network steps driven from onClick. get_msg_code requests an SMS
 * code and starts a 60-second countdown that blocks new requests. register checks four fields and
 * calls reg, whose reply is saved as the token before getUserinfo uses it to fill the static
 * Constant.userInfo and open WanshanActivity. can_send_code and one_minute are shared between the
 * click handler and the countdown runnable.
 */
package com.obtenex.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.obtenex.android.entity.UserInfo;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private EditText mobile, sms_code, password, idcard;
	private Button get_msg_code;
	/**
	 * Created along with the activity on the main thread, so the posted runnables update the
	 * button there.
	 */
	private Handler handler = new Handler();
	private boolean can_send_code = true;
	/**
	 * Seconds left in the countdown; the runnable sets it back to 60 when it reaches zero.
	 */
	private int one_minute = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		aQuery.id(R.id.register).clicked(this);
		aQuery.id(R.id.login).clicked(this);
		mobile = aQuery.id(R.id.mobile).getEditText();
		sms_code = aQuery.id(R.id.sms_code).getEditText();
		password = aQuery.id(R.id.password).getEditText();
		idcard = aQuery.id(R.id.idcard).getEditText();
		get_msg_code = aQuery.id(R.id.get_msg_code).clicked(this).getButton();
	}

	private void getMobileCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMobilecode");
		params.put("mobile", mobile.getText().toString());
		DataListener.getDataFromUrl(RegisterActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						// A null reply leaves can_send_code true, so the user can ask again at
						// once.
						if (json != null) {
							try {
								Util.ShowToast(RegisterActivity.this, "验证码发送成功");
								can_send_code = false;
								get_msg_code.setText(one_minute + "s");
								// count down once per second until the code can be requested again
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// Starting from 60, the runnable runs sixty times: the
										// label goes 59s, 58s and on to 0s, and on the 0 pass the
										// label and flag are restored straight away.
										one_minute--;
										get_msg_code.setText(one_minute + "s");
										if (one_minute > 0) {
											handler.postDelayed(this, 1000);
										} else {
											one_minute = 60;
											get_msg_code.setText("获取验证码");
											can_send_code = true;
										}
									}
								}, 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void OnFail(int code) {

					}

				});
	}

	private void reg() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "reg");
		params.put("mobile", mobile.getText().toString());
		params.put("sms_code", sms_code.getText().toString());
		params.put("password", password.getText().toString());
		// The idcard field is sent under the key licence_code.
		params.put("licence_code", idcard.getText().toString());
		DataListener.getDataFromUrl(RegisterActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						SharedPreferences.Editor editor = setting.edit();
						// The reply itself is the token; commit writes it synchronously, and the
						// token field must be set before getUserinfo because that request reads
						// it.
						editor.putString("token", json.toString());
						editor.commit();
						token = json.toString();
						getUserinfo();
					}

					@Override
					public void OnFail(int code) {

					}

				});
	}

	private void getUserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "getuserinfo");
		DataListener.getDataFromUrl(RegisterActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						JSONObject obj = (JSONObject) json;
						// A fresh UserInfo replaces any previous one; optString turns a missing
						// key into an empty string instead of failing.
						Constant.userInfo = new UserInfo();
						Constant.userInfo.setBirthday(obj
								.optString("birthday"));
						Constant.userInfo.setIdcard(obj.optString("idcard"));
						Constant.userInfo.setMobile(obj.optString("mobile"));
						Constant.userInfo.setPic(obj.optString("pic"));
						Constant.userInfo.setSex(obj.optString("sex"));
						Constant.userInfo
								.setTruename(obj.optString("truename"));
						Constant.userInfo.setArea_ids(obj
								.optString("area_ids"));
						Constant.userInfo.setId(obj.optString("id"));
						Constant.userInfo.setArea_names(obj
								.optString("area_names"));
						Constant.userInfo.setReq_num(obj.optString("req_num"));
						Constant.userInfo.setDesc(obj.optString("desc"));
						Constant.userInfo.setGoodat(obj.optString("goodat"));
						Constant.userInfo.setNew_msg_num(obj
								.optString("new_msg_num"));
						Constant.userInfo.setCompany(obj.optString("company"));
						Constant.userInfo.setDepartment(obj
								.optString("department"));
						Constant.userInfo.setInvite_code(obj
								.optString("invite_code"));
						Constant.userInfo.setInvite_from(obj
								.optString("invite_from"));
						Constant.userInfo
								.setJob_pos(obj.optString("job_pos"));
						Constant.userInfo.setLicence_code(obj
								.optString("licence_code"));
						Constant.userInfo.setStreet(obj.optString("street"));
						Constant.userInfo
								.setWork_tel(obj.optString("work_tel"));
						Util.ShowToast(RegisterActivity.this, "注册成功！");
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this,
								WanshanActivity.class);
						startActivity(intent);
						// finish removes the registration screen from the back stack, so going
						// back from WanshanActivity does not return here.
						finish();
					}

					@Override
					public void OnFail(int code) {

					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.register) {
			// Checks run in the order mobile, SMS code, licence number, password; the first empty
			// one shows its toast and stops the request.
			if (TextUtils.isEmpty(mobile.getText().toString())) {
				Util.ShowToast(RegisterActivity.this, "手机号不能为空！");
				return;
			}
			if (TextUtils.isEmpty(sms_code.getText().toString())) {
				Util.ShowToast(RegisterActivity.this, "短信验证码不能为空！");
				return;
			}
			if (TextUtils.isEmpty(idcard.getText().toString())) {
				Util.ShowToast(RegisterActivity.this, "请填写职业资格证号！");
				return;
			}
			if (TextUtils.isEmpty(password.getText().toString())) {
				Util.ShowToast(RegisterActivity.this, "密码不能为空！");
				return;
			}
			reg();
		} else if (v.getId() == R.id.login) {
			finish();
		} else if (v.getId() == R.id.get_msg_code) {
			if (TextUtils.isEmpty(mobile.getText().toString())) {
				Util.ShowToast(RegisterActivity.this, "手机号不能为空");
				return;
			}
			// While the countdown runs, taps pass the mobile check but send nothing and show no
			// message.
			if (can_send_code) {
				getMobileCode();
			}
		}
	}
}
