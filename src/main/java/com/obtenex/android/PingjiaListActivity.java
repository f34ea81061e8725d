/*
 * Shows a screen with the "我的评价" header and a back button, laid out from pingjia_list_layout.
 */
package com.obtenex.android;

import android.os.Bundle;

public class PingjiaListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia_list_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的评价");
	}
	
	
	
}
