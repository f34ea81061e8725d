/*
 * Feedback screen. Tapping submit checks the typed text. When the text is non-blank after
 * trimming, it is posted with the saved token under action addFeedback. On success the screen
 * thanks the user and closes.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FankuiActivity extends BaseActivity {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_layout);
		aQuery.id(R.id.title).text("意见反馈");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
		content = aQuery.id(R.id.content).getEditText();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tijiao) {
			// Whitespace-only input counts as empty, so nothing is sent for it.
			if (TextUtils.isEmpty(content.getText().toString().trim())) {
				Util.ShowToast(this, "请输入反馈内容！");
			} else {
				addFeedback();
			}
		}
	}

	private void addFeedback() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addFeedback");
		params.put("token", token);
		// The same trimmed text that passed the check is sent.
		params.put("content", content.getText().toString().trim());
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(FankuiActivity.this, "感谢您的反馈！");
						// The screen closes only after success, so a failed request leaves the
						// typed text in place; OnFail does nothing.
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}
}
