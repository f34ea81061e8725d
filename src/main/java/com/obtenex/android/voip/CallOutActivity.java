/*
 * Shows the number from extra VoIPInput on the call screen and, only when extra mode is
 * direct_talk, places the call through CCPHelper at once; the reject button releases the call and
 * closes the screen.
 */
package com.obtenex.android.voip;

import android.os.Bundle;
import android.view.View;

import com.obtenex.android.BaseActivity;
import com.obtenex.android.R;
import com.voice.demo.ui.CCPHelper;

/**
 * 网络电话呼出：显示号码（VoIPInput），mode 为 direct_talk 时直接呼叫，挂断后关闭
 */
public class CallOutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_call_interface);
		Bundle bundle = getIntent().getExtras();
		String number = bundle.getString("VoIPInput");
		aQuery.id(R.id.layout_callin_number).text(number);
		aQuery.id(R.id.layout_call_reject).clicked(this);
		// The literal is compared against the extra, so a missing mode (null) just shows the
		// number without calling.
		if ("direct_talk".equals(bundle.getString("mode"))) {
			aQuery.id(R.id.call_status).text("正在呼叫...");
			CCPHelper.getInstance().makeCall(number);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_call_reject) {
			CCPHelper.getInstance().releaseCall();
			finish();
		}
	}
}
