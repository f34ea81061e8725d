/*
 * Shows and saves two on/off reminder settings. The current values are fetched once, on the first
 * window focus, and applied to the toggles. Each toggle change is copied into a "1" or "0" string.
 * The confirm button sends both strings and closes the page on success, and a bottom dialog is
 * shown for the add view.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提醒设置页面
 */
public class TixingActivity extends BaseActivity implements ToggleButton.OnToggleChanged {
	private Dialog dialog;
	private ToggleButton tuisong_toggle, yuyue_toggle;
	/**
	 * Sent as pop_sys and pop_preorder; both start as "1" and change only through onToggle.
	 */
	private String tuisong = "1", yuyue = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixing_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("确定").clicked(this);
		aQuery.id(R.id.title).text("消息提醒");
		tuisong_toggle = (ToggleButton) findViewById(R.id.tuisong_toggle);
		yuyue_toggle = (ToggleButton) findViewById(R.id.yuyue_toggle);
		tuisong_toggle.setOnToggleChanged(this);
		yuyue_toggle.setOnToggleChanged(this);
	}

	/**
	 * 创建弹窗
	 */
	private void createAlert() {
		// The dialog is built once and reused; its window spans the screen width at the bottom and
		// uses the dialog animation style.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.my_tixing_dialog_layout);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
			lp.width = d.widthPixels; // 宽度
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.my_dialog_style);
		}
		dialog.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fetches on the first focus only; is_first is cleared before the call.
		if (hasFocus && is_first) {
			is_first = false;
			getMyPopset();
		}
	}

	/**
	 * 获取消息提醒设置
	 */
	private void getMyPopset() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMyPopset");
		params.put("token", token);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// Any value other than 1 turns the toggle off. A missing key
								// throws, the exception is logged, and the remaining settings are
								// not applied.
								if (obj.getInt("pop_sys") == 1) {
									tuisong_toggle.toggleOn();
								} else {
									tuisong_toggle.toggleOff();
								}
								if (obj.getInt("pop_preorder") == 1) {
									yuyue_toggle.toggleOn();
								} else {
									yuyue_toggle.toggleOff();
								}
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

	/**
	 * 设置消息提醒设置
	 */
	private void updateMyPopset() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateMyPopset");
		params.put("token", token);
		// These values come from the fields kept by onToggle, not from reading the toggles at save
		// time.
		params.put("pop_sys", tuisong);
		params.put("pop_preorder", yuyue);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(TixingActivity.this, "设置成功！");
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
		if (v.getId() == R.id.tianjia) {
			createAlert();
		} else if (v.getId() == R.id.right) {
			updateMyPopset();
		}
	}

	@Override
	public void onToggle(boolean on, ToggleButton tg) {
		// The same listener serves both toggles, so the source is compared by reference to decide
		// which field to update.
		if (tg == tuisong_toggle) {
			tuisong = on ? "1" : "0";
		} else if (tg == yuyue_toggle) {
			yuyue = on ? "1" : "0";
		}
	}
}
