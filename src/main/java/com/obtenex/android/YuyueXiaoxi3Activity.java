/*
 * Shows an order screen with two buttons. The jujue button opens a dialog with a text field that
 * is nearly as wide as the screen, and the ty button opens the completion screen. Both dialog
 * buttons hide the keyboard and close the dialog.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class YuyueXiaoxi3Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_xiaoxi3_layout);

		aQuery.id(R.id.title).text("张三");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.jujue).clicked(this);
		aQuery.id(R.id.ty).clicked(this);
	}

	/**
	 * Builds the dialog, sets its width, shows it, and then forces the keyboard up for the text
	 * field.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dialog.setContentView(R.layout.jujue_dialog);
		final EditText content = (EditText) dialog.findViewById(R.id.content);
		dialog.findViewById(R.id.ty).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The keyboard is hidden with content's window token before dismissing,
						// while the field is still attached to the dialog window.
						inputMethodManager.hideSoftInputFromWindow(
								content.getWindowToken(), 0);
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.jj).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inputMethodManager.hideSoftInputFromWindow(
								content.getWindowToken(), 0);
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();

		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.default_margin_padding);
		// The width is the screen width less the default padding on each side, for example 1080 -
		// 2 × 32 = 1016 px. It is set on the window's attributes before show.
		params.width = dm.widthPixels - padding * 2;
		window.setAttributes(params);
		dialog.show();

		// Requested after show, once the field's window exists.
		inputMethodManager.showSoftInput(content,
				InputMethodManager.SHOW_FORCED);
		// 显示软键盘
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.jujue) {
			createAlert();
		} else if (v.getId() == R.id.ty) {
			startActivity(new Intent(this, ChuzhenWanchengActivity.class));
		}
	}
}
