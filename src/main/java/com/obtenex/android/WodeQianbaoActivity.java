/*
 * Shows the user's wallet: a heading for the current month, plus the month's income and the
 * account balance fetched by getMyAccount while a progress dialog is up. The balance is kept in
 * total and passed to the withdrawal screen. The other buttons open bank-card binding and income
 * details.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class WodeQianbaoActivity extends BaseActivity{

	private MyProgressDialog mDialog;
	/**
	 * Stays "0" until a successful response, so a withdrawal opened before the reply arrives
	 * receives "0".
	 */
	private String total = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qianbao_layout);
		mDialog = new MyProgressDialog(WodeQianbaoActivity.this);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的钱包");
		aQuery.id(R.id.bangding).clicked(this);
		aQuery.id(R.id.tixian).clicked(this);
		aQuery.id(R.id.shouru).clicked(this);
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH counts from zero, hence the +1: March gives 2, displayed as 3.
		aQuery.id(R.id.title_).text(new StringBuilder().append(calendar.get(Calendar.YEAR)).append("年").append(calendar.get(Calendar.MONTH)+1).append("月份总收入").toString());
		// Shown before the request; both the success and the fail callbacks dismiss it.
		mDialog.show();
		getMyAccount();
	}
	
	//帐号详细
	private void getMyAccount(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMyAccount");
		params.put("token", token);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				try{
					JSONObject obj = (JSONObject)json;
					// total is set before the labels, so a reply missing month_total still updates
					// total, then throws and leaves the labels unchanged.
					total = obj.getString("account");
					aQuery.id(R.id.month_total).text(obj.getString("month_total"));
					aQuery.id(R.id.account).text(obj.getString("account"));
				}catch(Exception e){
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int result_code) {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.bangding){//绑定银行卡
			startActivity(new Intent(this, YinhangkaActivity.class));
		}else if(v.getId() == R.id.tixian){//提现
			Intent intent = new Intent();
			// Passes the balance as a string, exactly as the server returned it.
			intent.putExtra("total", total);
			intent.setClass(this, TixianActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.shouru){//收入明细
			startActivity(new Intent(this, ShouruActivity.class));
		}
	}
}
