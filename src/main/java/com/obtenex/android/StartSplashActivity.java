/*
 * Chooses the first screen at launch. On the very first run it fetches welcome picture URLs and
 * shows them in a pager dialog. Otherwise it opens the main screen after a three-second delay when
 * a token is stored, or the login screen at once when none is. The first-run flag is committed
 * before the request, so a later launch never repeats the welcome fetch, even if this one fails.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyWelcomPagerDialog;

import java.util.HashMap;

import org.json.JSONArray;

public class StartSplashActivity extends BaseActivity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (setting.getBoolean("is_first", true)) {
			setting.edit().putBoolean("is_first", false).commit();
			getjiazai();
		} else {
			if (!TextUtils.isEmpty(token)) {
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(StartSplashActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 3 * 1000);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void getjiazai() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getjiazai");
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params,
				aQuery, new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							// Each array element supplies one "pic" string, and the dialog gets
							// them in response order starting at index 0; this path opens no other
							// activity itself.
							if (json instanceof JSONArray) {
								JSONArray arr = (JSONArray) json;
								String[] pics = new String[arr.length()];
								for (int i = 0; i < arr.length(); i++) {
									pics[i] = arr.getJSONObject(i).getString(
											"pic");
								}
								FragmentTransaction ft = getSupportFragmentManager()
										.beginTransaction();
								MyWelcomPagerDialog dialog = new MyWelcomPagerDialog();
								Bundle bundle = new Bundle();
								bundle.putInt("index", 0);
								bundle.putStringArray("pics", pics);
								dialog.setArguments(bundle);
								dialog.show(ft, "dialog");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void OnFail(int status) {
						startActivity(new Intent(StartSplashActivity.this,
								TextUtils.isEmpty(token) ? LoginActivity.class : MainActivity.class));
						finish();
					}
				});
	}
}
