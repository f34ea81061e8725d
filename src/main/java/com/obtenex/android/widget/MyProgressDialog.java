package com.obtenex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.obtenex.android.R;

/**
 * Loading dialog shown while a request runs (show/dismiss around the call).
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.LoadingDialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
	}
}
