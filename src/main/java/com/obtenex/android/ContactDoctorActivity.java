/*
 * Static contacts screen: sets its layout, shows the back button with the shared click handler,
 * and sets the title.
 */
package com.obtenex.android;

import android.os.Bundle;

public class ContactDoctorActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_doctor_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("通讯录同行");
	}
}
