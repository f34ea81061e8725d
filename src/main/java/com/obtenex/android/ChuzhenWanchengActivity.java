/*
 * Confirms that a visit is finished: the agree button forwards the incoming mlog_id extra to
 * XieyizhuActivity and closes this screen, while the refuse button has no action.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChuzhenWanchengActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanchengchuzhen_layout);
		aQuery.id(R.id.title).text("出诊完成");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.ty).clicked(this);
		aQuery.id(R.id.jujue).clicked(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The base class's click handling runs before the button checks.
		super.onClick(v);
		if(v.getId()==R.id.ty){
			Intent intent=new Intent();
			intent.putExtra("mlog_id", getIntent().getStringExtra("mlog_id"));
			intent.setClass(ChuzhenWanchengActivity.this, XieyizhuActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.jujue){
			
		}
	}
}
