/*
 * Shows a patient history screen. It reads a serialized Data record and a request type from the
 * launching bundle and fills the header from that record. One of four fragments, each built from
 * the record's member id, is swapped into a single container. The user-info fragment is shown
 * first, and tapping one of four tabs replaces it. The type value MSG, ORDER or ADDNUM selects the
 * consultation-kind label.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.tortaren.bean.Data;
import com.tortaren.fragment.HealthyInfoFragment;
import com.tortaren.fragment.InspectionResultFragment;
import com.tortaren.fragment.MeasuredDataFragment;
import com.tortaren.fragment.UserInfoFragment;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.BaseActivity;
import com.obtenex.android.R;
import com.obtenex.android.widget.MyProgressDialog;

public class SeeBsActivity extends BaseActivity implements View.OnClickListener{
	
	private Data databean;
	/**
	 * Member id taken from databean in onCreate; every fragment is created with it, so it must be
	 * set before initView runs.
	 */
	private String mid;
	private MyProgressDialog mDialog;
	private String typename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingshi);
		if(getIntent()!=null){
			Bundle bundle = getIntent().getBundleExtra("bundle");
			databean = (Data) bundle.getSerializable("databean");
			typename = bundle.getString("typename");
		}
		// Needs databean from the bundle; initView and every tab use the id read here.
		mid = databean.getMember_id();
		initView();
	}
	
	private void initView() {
		aQuery.id(R.id.activity_bingshi_personalData).clicked(this);
		aQuery.id(R.id.activity_bingshi_healthyData).clicked(this);
		aQuery.id(R.id.activity_bingshi_checkData).clicked(this);
		aQuery.id(R.id.activity_bingshi_measureData).clicked(this);
		
		// Default tab: the user-info fragment fills the container before any click.
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		beginTransaction.replace(R.id.activity_bingshi_fragment, UserInfoFragment.getFragment(mid));
		beginTransaction.commit();
		
		if(TextUtils.isEmpty(databean.getM_pic())){
			aQuery.id(R.id.activity_bingshi_head).image(R.drawable.xiaoxi_03);
		}else{
			aQuery.id(R.id.activity_bingshi_head).image(databean.getM_pic(),true,true);
		}
		aQuery.id(R.id.activity_bingshi_name).text(databean.getM_name());
		aQuery.id(R.id.activity_bingshi_sex).text(databean.getSex());
		aQuery.id(R.id.activity_bingshi_age).text(databean.getAge());
		aQuery.id(R.id.activity_bingshi_plusNum).text("加号:" + databean.getAddnum_num()+"次");
		aQuery.id(R.id.activity_bingshi_cancleNum).text("咨询:" + databean.getMsg_num()+"次");
		aQuery.id(R.id.activity_bingshi_orderNum).text("预约:"+databean.getPreorder_num()+"次");
		
		Log.e("typename--->",typename);
		// A String switch compares with equals; any value other than the three cases leaves the
		// label unchanged.
		switch (typename) {
		case "MSG":
			aQuery.id(R.id.activity_bingshi_items).text("留言咨询");
			break;

		case "ORDER":
			aQuery.id(R.id.activity_bingshi_items).text("电话咨询");
			break;
		case "ADDNUM":
			aQuery.id(R.id.activity_bingshi_items).text("加号咨询");

			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each click builds a new transaction; an id outside the four tabs commits an empty one.
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.activity_bingshi_personalData:
			beginTransaction.replace(R.id.activity_bingshi_fragment, UserInfoFragment.getFragment(mid));
			break;
		case R.id.activity_bingshi_healthyData:
			beginTransaction.replace(R.id.activity_bingshi_fragment, HealthyInfoFragment.getFragment(mid));
			break;
		case R.id.activity_bingshi_checkData:
			beginTransaction.replace(R.id.activity_bingshi_fragment, InspectionResultFragment.getFragment(mid));
			break;
		case R.id.activity_bingshi_measureData:
			beginTransaction.replace(R.id.activity_bingshi_fragment, MeasuredDataFragment.getFragment(mid));
			break;
		}
		beginTransaction.commit();
	}
	
	
}
