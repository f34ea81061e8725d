/*
 * Shows huanzhe_consult_layout with no setup beyond BaseActivity's onCreate.
 */
package com.obtenex.android;

import android.os.Bundle;

public class HuanZheActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanzhe_consult_layout);
	}
}
