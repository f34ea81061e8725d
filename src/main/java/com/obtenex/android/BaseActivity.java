/*
 * Shared base for the screens. onCreate sets up the AQuery, the private "setting" preferences and
 * the saved token, so subclasses call super.onCreate before using them. onClick turns the title
 * bar's left button into back, so subclasses call super.onClick first.
 */
package com.obtenex.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.androidquery.AQuery;

/**
 * 所有界面的基类：aQuery、登录token、setting配置，标题栏返回键
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected AQuery aQuery;
	protected String token;
	protected SharedPreferences setting;
	// 第一次获得焦点时加载数据
	protected boolean is_first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		// The token is read once per creation and is an empty string when none is saved.
		token = setting.getString("token", "");
	}

	@Override
	public void onClick(View v) {
		// 标题栏左侧返回：同返回键
		if (v.getId() == R.id.left) {
			onBackPressed();
		}
	}
}
