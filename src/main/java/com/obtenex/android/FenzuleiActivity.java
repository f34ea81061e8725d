/*
 * Group picker for callers that use startActivityForResult. Each button returns RESULT_OK with
 * group_code and group_name, then finishes.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 选择分组，返回 group_code、group_name
 */
public class FenzuleiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenzulei_layout);
		aQuery.id(R.id.title).text("选择分组");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.zhuyuan).clicked(this);
		aQuery.id(R.id.chuyuan).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.zhuyuan) {
			select("1", "住院患者");
		} else if (v.getId() == R.id.chuyuan) {
			select("2", "出院患者");
		}
	}

	/**
	 * The code and the display name travel together, so the caller can store the code and show the
	 * name without a lookup.
	 */
	private void select(String group_code, String group_name) {
		Intent data = new Intent();
		data.putExtra("group_code", group_code);
		data.putExtra("group_name", group_name);
		// Leaving through the left button sets no result, so the caller gets the default cancelled
		// result.
		setResult(RESULT_OK, data);
		finish();
	}
}
