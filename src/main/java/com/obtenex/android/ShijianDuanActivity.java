/*
 * Hosts a TimeFragment under the title "预约" and forwards the right button's tap to its Click().
 * Back returns to MainActivity with CLEAR_TOP unless a "flag" extra was passed, in which case back
 * behaves normally.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obtenex.android.fragment.TimeFragment;

public class ShijianDuanActivity extends BaseActivity {

	private TimeFragment time;
	public Button right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shijianduan_layout);
		aQuery.id(R.id.title).text("预约");
		right=aQuery.id(R.id.right).visible().clicked(this).getButton();
		aQuery.id(R.id.left).visible().clicked(this);
		time = (TimeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.time);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.right) {
			time.Click();
		}
	}

	@Override
	public void onBackPressed() {
		// No "flag" extra means back clears up to MainActivity instead of popping only this
		// screen.
		if (getIntent().getStringExtra("flag") == null) {
			Intent intent = new Intent();
			intent.setClass(ShijianDuanActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}

	}
}
