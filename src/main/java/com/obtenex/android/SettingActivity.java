/*
 * Settings screen that routes row taps to ResetActivity, feedback (or login when no user is
 * stored), logout, an app update and the intent from GetUri. On create it asks the server for the
 * client version with type "1" and keeps url, desc and ver. If ver is newer than the installed
 * versionName, the gx label is highlighted and is_new is set; this is the only path that lets the
 * update row open the download dialog. The dialog checks external storage state before starting
 * DownLoadTask with the stored url.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.obtenex.android.task.DownLoadTask;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.util.GetUri;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private String url, desc, ver;
	private TextView gx;
	private boolean is_new = false;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.update) {
			startActivity(new Intent(this, ResetActivity.class));
		} else if (v.getId() == R.id.fankui) {
			if (Constant.userInfo == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, FankuiActivity.class));
			}
		} else if (v.getId() == R.id.zhuxiao) {
			// Logout removes the saved token, unregisters push, clears Constant.userInfo, opens
			// the login screen, then calls exitLogin on the application.
			SharedPreferences.Editor editor = setting.edit();
			editor.remove("token");
			editor.commit();
			XGPushManager.unregisterPush(getApplicationContext());
			Constant.userInfo = null;
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			YiliaoApplication.getInstance().exitLogin();
		} else if (v.getId() == R.id.gengxin) {
			// is_new stays false until the version check reports a newer build, so taps made
			// before the reply, or after a failed check, do nothing.
			if (is_new) {
				createDialog();
			}
		} else if (v.getId() == R.id.dafen) {
			Intent i = GetUri.getIntent(this);
			// The intent is started only when GetUri.judge returns false for it.
			if (!GetUri.judge(this, i)) {
				startActivity(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		YiliaoApplication.getInstance().addInstance(this);
		aQuery.id(R.id.title).text("设置");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.update).clicked(this);
		aQuery.id(R.id.fankui).clicked(this);
		aQuery.id(R.id.zhuxiao).clicked(this);
		aQuery.id(R.id.gengxin).clicked(this);
		aQuery.id(R.id.dafen).clicked(this);
		gx = (TextView) findViewById(R.id.gx);
		getclientver();
	}

	private void getclientver() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getclientver");
		params.put("type", "1");
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								url = obj.getString("url");
								desc = obj.getString("desc");
								ver = obj.getString("ver");
								// A positive result from Util.compareVersion treats the server's
								// ver as newer than the installed one. If getVersionName returned
								// null, that null is what gets compared.
								if (Util.compareVersion(obj.getString("ver"),
										getVersionName()) > 0) {
									gx.setTextColor(getResources().getColor(
											android.R.color.white));
									gx.setBackgroundResource(R.drawable.banbengengxin);
									gx.setText(ver);
									is_new = true;
								} else {
									// Resource 0 clears the highlight background set by the
									// newer-version branch.
									gx.setBackgroundResource(0);
									gx.setTextColor(getResources().getColor(
											R.color.rb_text_p_color));
									gx.setText("已是最新版");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	private void createDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.apk_loading_dialog);
		dialog.setTitle("新版本更新V(" + ver + ")");
		dialog.setMessage(desc);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String State = Environment.getExternalStorageState();
				// Only the shared (USB storage) and unmounted states get a toast; every other
				// storage state goes straight to the download.
				if (State.equals(Environment.MEDIA_SHARED)) {
					Toast.makeText(SettingActivity.this,
							"手机sd卡不可访问,请关闭usb存储模式后再试", Toast.LENGTH_SHORT)
							.show();
				} else if (State.equals(Environment.MEDIA_UNMOUNTED)) {
					Toast.makeText(SettingActivity.this, "手机sd卡不存在",
							Toast.LENGTH_SHORT).show();
				} else {
					DownLoadTask task = new DownLoadTask(url,
							SettingActivity.this);
					task.execute();
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}

	private String getVersionName() {
		// Stays null if the package lookup throws, because the exception is swallowed.
		String version = null;
		PackageManager manager;
		PackageInfo info = null;
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}
}
