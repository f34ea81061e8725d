/*
 * Three radio buttons switch a FragmentTabHost among three fragments, each button picking a fixed
 * tab index. When the activity is reused with a new intent, it makes each fragment instance that
 * exists at that moment rerun its result handling.
 */
package com.obtenex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.obtenex.android.fragment.QuanbuFragment;
import com.obtenex.android.fragment.WeiwanchengFragment;
import com.obtenex.android.fragment.YiwanchengFragment;

public class YuyueActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private RadioButton quanbu, daiwancheng, yiwancheng;
	public FragmentTabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的预约");

		quanbu = (RadioButton) findViewById(R.id.quanbu);
		daiwancheng = (RadioButton) findViewById(R.id.daiwancheng);
		yiwancheng = (RadioButton) findViewById(R.id.yiwancheng);

		quanbu.setOnCheckedChangeListener(this);
		daiwancheng.setOnCheckedChangeListener(this);
		yiwancheng.setOnCheckedChangeListener(this);
		
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabhost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		// The order of these addTab calls sets the tab indices 0, 1 and 2 used in
		// onCheckedChanged, so both must change together.
		tabhost.addTab(tabhost.newTabSpec("quanbu").setIndicator("quanbu"), QuanbuFragment.class, null);
		tabhost.addTab(tabhost.newTabSpec("daiwancheng").setIndicator("daiwancheng"), WeiwanchengFragment.class, null);
		tabhost.addTab(tabhost.newTabSpec("yiwancheng").setIndicator("yiwancheng"), YiwanchengFragment.class, null);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so later getIntent calls see the new extras.
		setIntent(intent);
		if (QuanbuFragment.getInstance()!=null) {
			// Calls each fragment's onActivityResult with request code 1, RESULT_OK and an empty
			// intent; a fragment that has not been created yet is skipped.
			QuanbuFragment.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent());
		}
		
		if (WeiwanchengFragment.getInstance()!=null) {
			WeiwanchengFragment.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent());
		}

		if (YiwanchengFragment.getInstance()!=null) {
			YiwanchengFragment.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.quanbu:
			// Unchecking also fires this listener, so only the newly checked button switches the
			// tab.
			if (isChecked) {
				tabhost.setCurrentTab(0);
			}
			break;

		case R.id.daiwancheng:
			if (isChecked) {
				tabhost.setCurrentTab(1);
			}
			break;
			
		case R.id.yiwancheng:
			if (isChecked) {
				tabhost.setCurrentTab(2);
			}
			break;
		}
	}

}
