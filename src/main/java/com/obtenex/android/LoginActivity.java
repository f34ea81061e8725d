package com.obtenex.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.android.entity.UserInfo;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText mobile;
	private EditText password;
	private MyProgressDialog mDialog;
	/**
	 * Latest login request, kept so it can be cancelled while it is still neither failed,
	 * succeeded nor cancelled.
	 */
	private HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Util.ShowToast(this, "您还未登录，请先登录！");
		aQuery.id(R.id.register).clicked(this);
		aQuery.id(R.id.forget).clicked(this);
		aQuery.id(R.id.doctor_login).clicked(this);
		mobile = aQuery.id(R.id.mobile).getEditText();
		password = aQuery.id(R.id.password).getEditText();
		Log.e("mobile", setting.getString("mobile", ""));
		// After a successful login the stored password is removed, so on later visits only the
		// mobile number is prefilled.
		mobile.setText(setting.getString("mobile", "") + "");
		password.setText(setting.getString("password", "") + "");
		mDialog = new MyProgressDialog(LoginActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a request in a non-terminal state is cancelled, so callbacks can no longer fire on
		// a destroyed activity.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	private void getDataFromNet() {
		// Cancelling an unfinished earlier request keeps repeated taps from running two logins at
		// once.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		// Each early return dismisses the dialog itself, because no request callback will run to
		// do it.
		if (TextUtils.isEmpty(mobile.getText().toString())) {
			Util.ShowToast(this, "请输入手机号码");
			mDialog.dismiss();
			return;
		}
		if (TextUtils.isEmpty(password.getText().toString())) {
			Util.ShowToast(this, "请输入密码");
			mDialog.dismiss();
			return;
		}
		RequestParams params = new RequestParams();
		// The "a" field names the server action, the same convention as the "a" key in the
		// DataListener maps below.
		params.addBodyParameter("a", "login");
		params.addBodyParameter("mobile", mobile.getText().toString());
		params.addBodyParameter("password", password.getText().toString());
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("arg0.result", responseInfo.result + "");
				// Both callbacks dismiss the dialog that onClick showed before the request
				// started.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						// Statuses are compared as strings: "1" stores the token, "-99" opens this
						// login screen again for result code 5, and any other status shows the
						// server's info text.
						if (status.equalsIgnoreCase("1")) {
							String tokenjs = jsObject.optString("data");
							SharedPreferences.Editor editor = setting.edit();
							if (!TextUtils.isEmpty(tokenjs)) {
								// The data field arrives as a string and is parsed again as its
								// own JSON object before the token is read.
								JSONObject tokenObj = new JSONObject(tokenjs);
								if (tokenObj != null) {
									token = tokenObj.optString("token");
									if (!TextUtils.isEmpty(token)) {
										editor.putString("token", token);

										// The profile request is asynchronous, and the preference
										// edits below are still committed in this block.
										getuserinfo(token);
										
										editor.putString("mobile",
												mobile.getText().toString());
										editor.remove("password");
									}
									// Commits whenever data was present; with an empty token
									// nothing was put, so the commit writes no changes.
									editor.commit();
								}
							}

						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									LoginActivity.class);
							LoginActivity.this.startActivityForResult(intent, 5);
						} else {
							Util.ShowToast(LoginActivity.this, msginfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Util.ShowToast(LoginActivity.this, "登录失败");
			}
		};
		// The request is sent only when NetUtils reports a network; otherwise the user gets a
		// toast and the dialog is dismissed.
		if (NetUtils.hasNetwork(this) && null != params && null != callBack) {
			httpHandler = XUtilsManager
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.POST,
							"https://app.example/dapi.php", params,
							callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}
	}

	/**
	 * Alternative login through DataListener that saves the token from the delivered JSON; if a
	 * key is missing, getString throws, the error goes to AQUtility.debug and the token is left
	 * unchanged.
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "login");
		params.put("mobile", mobile.getText().toString());
		params.put("password", password.getText().toString());
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("token", obj.getString("token"));
							editor.putString("mobile", mobile.getText()
									.toString());
							editor.remove("password");
							editor.commit();
							token = obj.getString("token");
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * Replaces the global Constant.userInfo with a new object built from the response; optString
	 * turns each missing field into "".
	 */
	private void getuserinfo(String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								Log.e("个人资料", json + "");
								Constant.userInfo = new UserInfo();
								Constant.userInfo
										.setBirthday(obj.optString("birthday"));
								Constant.userInfo.setPic(obj.optString("pic"));
								Constant.userInfo.setTruename(obj
										.optString("truename"));
								Constant.userInfo.setSex(obj.optString("sex"));
								Constant.userInfo.setMobile(obj
										.optString("mobile"));
								Constant.userInfo.setArea_ids(obj
										.optString("area_ids"));
								Constant.userInfo.setId(obj.optString("id"));
								Constant.userInfo.setArea_names(obj
										.optString("area_names"));
								Constant.userInfo.setReq_num(obj
										.optString("req_num"));
								Constant.userInfo.setDesc(obj.optString("desc"));
								Constant.userInfo
										.setGoodat(obj.optString("goodat"));
								Constant.userInfo.setNew_msg_num(obj
										.optString("new_msg_num"));
								Constant.userInfo.setCompany(obj
										.optString("company"));
								Constant.userInfo.setDepartment(obj
										.optString("department"));
								Constant.userInfo.setInvite_code(obj
										.optString("invite_code"));
								Constant.userInfo.setInvite_from(obj
										.optString("invite_from"));
								Constant.userInfo.setJob_pos(obj
										.optString("job_pos"));
								Constant.userInfo.setLicence_code(obj
										.optString("licence_code"));
								Constant.userInfo.setStreet(obj
										.optString("street"));
								Constant.userInfo.setWork_tel(obj
										.optString("work_tel"));
								Constant.userInfo.setAccount(obj
										.optString("account"));
								Constant.userInfo.setTotal_accunt(obj
										.optString("total_accunt"));

								// Push registration and the success toast come only after the
								// profile has been stored.
								Util.regsiterPush(getApplicationContext());
								Util.ShowToast(LoginActivity.this, "登录成功");
								if (Constant.userInfo != null) {
									// If any of area_ids, company, department or job_pos is empty,
									// the user is sent to WanshanActivity to complete the profile;
									// otherwise MainActivity opens with CLEAR_TOP.
									if (TextUtils.isEmpty(Constant.userInfo
											.getArea_ids())
											|| TextUtils
													.isEmpty(Constant.userInfo
															.getCompany())
											|| TextUtils
													.isEmpty(Constant.userInfo
															.getDepartment())
											|| TextUtils
													.isEmpty(Constant.userInfo
															.getJob_pos())) {
										Util.ShowToast(LoginActivity.this, "请先完善您的个人资料！");
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this,
												WanshanActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this,
												MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								}
								// Runs only when the response was a JSONObject; any other payload
								// leaves the login screen open.
								finish();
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget:
			startActivity(new Intent(this, ResetActivity.class));
			break;
		case R.id.doctor_login:
			// The dialog appears before getDataFromNet, which dismisses it on validation failure,
			// on a missing network, and in both request callbacks.
			mDialog.show();
			getDataFromNet();
			break;
		default:
			break;
		}
	}

}
