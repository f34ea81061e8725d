/*
 * Shows the medication picker screen with a title and a back button wired to this activity's click
 * handling.
 */
package com.obtenex.android;

import android.os.Bundle;

public class AddYaowuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_yaowu_layout);
		aQuery.id(R.id.title).text("选择药物");
		aQuery.id(R.id.left).visible().clicked(this);
	}

}
