/*
 * Group chooser. Each button opens GroupItemListActivity with the extra "group": "1" for the
 * inpatient button and "2" for the discharged button.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 查看分组：住院患者 / 出院患者，点击进入该分组的患者列表
 */
public class FenzuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenzu_layout);
		aQuery.id(R.id.title).text("患者分组");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.zhuyuan).clicked(this);
		aQuery.id(R.id.chuyuan).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick has already handled the left button; these two ids map to the group codes.
		if (v.getId() == R.id.zhuyuan) {
			showGroup("1");
		} else if (v.getId() == R.id.chuyuan) {
			showGroup("2");
		}
	}

	private void showGroup(String group) {
		Intent intent = new Intent();
		intent.putExtra("group", group);
		intent.setClass(this, GroupItemListActivity.class);
		startActivity(intent);
	}
}
