/*
 * Hosts a PkeshiFragment in R.id.main under a title, passing on the "is_select_all" intent extra,
 * or false when it is absent, as the fragment's argument of the same name.
 */
package com.obtenex.android;

import android.os.Bundle;

import com.obtenex.android.fragment.PkeshiFragment;

public class SelectKeshiActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provinces);
		aQuery.id(R.id.title).text("选择科室");
		aQuery.id(R.id.left).visible().clicked(this);
		PkeshiFragment fragment = new PkeshiFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_select_all",
				getIntent().getBooleanExtra("is_select_all", false));
		fragment.setArguments(bundle);
		// replace drops any fragment already in R.id.main, so a recreated activity ends up with
		// only the new one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, fragment).commit();
	}
}
