/*
 * Resets a password with the same two-step flow as registration. get_msg_code asks for a code with
 * getPwdMobilecode and runs a 60-second countdown held in can_send_code and one_minute. register
 * sends the mobile, code and new password with the getPwd action. A successful reset shows a toast
 * and closes the screen, as the login button also does.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

public class ResetActivity extends BaseActivity {
	private EditText mobile, sms_code, password;
	private Button get_msg_code;
	private Handler handler = new Handler();
	private boolean can_send_code = true;
	/**
	 * Countdown seconds; restored to 60 when the runnable reaches zero, so the next request starts
	 * a full minute.
	 */
	private int one_minute = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pass_layout);
		aQuery.id(R.id.title).text("忘记密码");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.register).clicked(this);
		aQuery.id(R.id.login).clicked(this);
		mobile = aQuery.id(R.id.mobile).getEditText();
		sms_code = aQuery.id(R.id.sms_code).getEditText();
		password = aQuery.id(R.id.password).getEditText();
		get_msg_code = aQuery.id(R.id.get_msg_code).clicked(this).getButton();
	}

	private void getMobileCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getPwdMobilecode");
		params.put("mobile", mobile.getText().toString());
		DataListener.getDataFromUrl(ResetActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						// With a null reply nothing changes, and another request is allowed.
						if (json != null) {
							try {
								Util.ShowToast(ResetActivity.this, "验证码发送成功");
								can_send_code = false;
								get_msg_code.setText(one_minute + "s");
								// count down once per second until the code can be requested again
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// Runs once per second: the first run turns 60 into 59s,
										// and the sixtieth run reaches 0, resets the counter and
										// label, and lifts the block.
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

	/**
	 * Despite the name, this posts the getPwd action; it needs all three fields, which onClick
	 * checks first.
	 */
	private void reg() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getPwd");
		params.put("mobile", mobile.getText().toString());
		params.put("sms_code", sms_code.getText().toString());
		params.put("password", password.getText().toString());
		DataListener.getDataFromUrl(ResetActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(ResetActivity.this, "重置密码成功！");
						finish();
					}

					@Override
					public void OnFail(int code) {

					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.register) {
			if (TextUtils.isEmpty(mobile.getText().toString())) {
				Util.ShowToast(ResetActivity.this, "手机号不能为空！");
				return;
			}
			if (TextUtils.isEmpty(sms_code.getText().toString())) {
				Util.ShowToast(ResetActivity.this, "短信验证码不能为空！");
				return;
			}
			if (TextUtils.isEmpty(password.getText().toString())) {
				Util.ShowToast(ResetActivity.this, "密码不能为空！");
				return;
			}
			reg();
		} else if (v.getId() == R.id.login) {
			finish();
		} else if (v.getId() == R.id.get_msg_code) {
			if (TextUtils.isEmpty(mobile.getText().toString())) {
				Util.ShowToast(ResetActivity.this, "手机号不能为空");
				return;
			}
			// During the countdown, taps send nothing and show no message.
			if (can_send_code) {
				getMobileCode();
			}
		}
	}
}
