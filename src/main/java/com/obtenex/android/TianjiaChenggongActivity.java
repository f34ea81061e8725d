/*
 * Lets the user finish adding a patient by entering a memo name, memo details and a group. These
 * are sent with the "req_id" intent extra as an updatePatientMemo request. The group is picked in
 * FenzuleiActivity, whose result fills group_code and the button label. The "完成" button checks the
 * three inputs in order and sends only once all are non-empty. On success it returns to
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes; on failure the screen stays as it is.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

public class TianjiaChenggongActivity extends BaseActivity {
	private Button fenzu;
	/**
	 * Set only from the group picker's result. It stays null until a group is chosen, and while
	 * null submission is refused.
	 */
	private String group_code;
	private EditText memo_name, memo_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjiachenggong_layout);
		aQuery.id(R.id.title).text("添加成功");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("完成").clicked(this);
		fenzu = aQuery.id(R.id.fenzu).clicked(this).getButton();
		memo_name = aQuery.id(R.id.memo_name).getEditText();
		memo_info = aQuery.id(R.id.memo_info).getEditText();
	}

	private void updatePatientMemo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updatePatientMemo");
		params.put("token", token);
		params.put("req_id", getIntent().getStringExtra("req_id"));
		params.put("memo_name", memo_name.getText().toString());
		params.put("memo_info", memo_info.getText().toString());
		params.put("group_code", group_code);
		DataListener.getDataFromUrl(TianjiaChenggongActivity.this, params,
				aQuery, new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(TianjiaChenggongActivity.this, "更新成功！");
						Intent intent = new Intent();
						intent.setClass(TianjiaChenggongActivity.this,
								MainActivity.class);
						// CLEAR_TOP makes an existing MainActivity in the task come forward with
						// the activities above it removed, instead of stacking a new one on this
						// screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no data are ignored, which keeps any group already chosen.
		if (data != null) {
			switch (requestCode) {
			case 1:
				group_code = data.getStringExtra("group_code");
				fenzu.setText(data.getStringExtra("group_name"));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.fenzu) {
			Intent intent = new Intent();
			intent.setClass(this, FenzuleiActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.right) {
			// The checks run in order and show only the first missing field, so one toast appears
			// per tap.
			if (TextUtils.isEmpty(memo_name.getText().toString())) {
				Util.ShowToast(this, "请填写备注名！");
			} else if (TextUtils.isEmpty(memo_info.getText().toString())) {
				Util.ShowToast(this, "请输入备注信息！");
			} else if (TextUtils.isEmpty(group_code)) {
				Util.ShowToast(this, "请选择分组！");
			} else
				updatePatientMemo();
		}
	}
}
