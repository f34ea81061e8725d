/*
 * Colleague screen. A FragmentTabHost holds TonghangFragment at tab 0 and TonghangHosFragment at
 * tab 1. Two radio buttons switch the tabs: each checked event selects its tab by index. The tab
 * host's own indicators only carry the tags.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obtenex.android.fragment.TonghangFragment;
import com.obtenex.android.fragment.TonghangHosFragment;

/**
 * 同行圈：同行医生按姓名 / 按医院排列
 */
public class TonghangActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private RadioButton xm, yy;
	private FragmentTabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tonghang_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("同行圈");

		// Both buttons get this activity as their checked-change listener, so onCheckedChanged
		// tells them apart by id.
		xm = (RadioButton) findViewById(R.id.xm);
		yy = (RadioButton) findViewById(R.id.yy);
		xm.setOnCheckedChangeListener(this);
		yy.setOnCheckedChangeListener(this);

		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab so the host knows its fragment manager and content
		// container.
		tabhost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabhost.addTab(tabhost.newTabSpec("xm").setIndicator("xm"), TonghangFragment.class, null);
		// The order of addTab fixes the indexes used below: xm is 0 and yy is 1.
		tabhost.addTab(tabhost.newTabSpec("yy").setIndicator("yy"), TonghangHosFragment.class, null);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.xm:
			// Switching buttons fires an unchecked event for one and a checked event for the
			// other; only the checked event moves the tab.
			if (isChecked) {
				tabhost.setCurrentTab(0);
			}
			break;

		case R.id.yy:
			if (isChecked) {
				tabhost.setCurrentTab(1);
			}
			break;
		}
	}
}
