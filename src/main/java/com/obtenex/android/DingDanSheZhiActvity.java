/*
 * Saves the user's two price settings. The save button shows a progress dialog, reads the trimmed
 * text of two fields and sends them with the token through RequestMethodUtils. On success it
 * closes the dialog, shows a toast and finishes; on failure it only closes the dialog and the
 * screen stays open.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtenex.android.util.RequestMethodUtils;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;

import org.json.JSONObject;

public class DingDanSheZhiActvity extends BaseActivity implements View.OnClickListener{
	private ImageButton imageButton;
	private TextView title;
	private String dianhua_set;
	private String jiahao_set;
	private MyProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_shezhi_layout);
		imageButton = (ImageButton) findViewById(R.id.left);
		title = (TextView) findViewById(R.id.title);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(this);
		title.setText("订单设置");
		
		mDialog=new MyProgressDialog(DingDanSheZhiActvity.this);
		
		aQuery.id(R.id.activity_dingdan_save).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_dingdan_save:
			// The dialog is shown before the request and dismissed in both callbacks, so it never
			// outlives the call's outcome.
			mDialog.show();
			
			dianhua_set = aQuery.id(R.id.dianhua_set).getText().toString().trim();
			jiahao_set = aQuery.id(R.id.jiahao_set).getText().toString().trim();
			
			System.out.println("jiahao_set"+jiahao_set);
			System.out.println("dianhua_set"+dianhua_set);
			
			// The add-number value is passed before the phone value, matching setMyPriceSet's
			// parameter order.
			RequestMethodUtils.setMyPriceSet(jiahao_set, dianhua_set, token, new RequestMethodUtils.CallBack() {
				@Override
				public void onSuccess(JSONObject response) {
					
					// Dismiss only if still showing, so a dialog already closed is not dismissed
					// twice.
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();}
					Util.ShowToast(DingDanSheZhiActvity.this, "设置成功");
					System.out.println("设置成功"+response.toString());
					finish();
				}
				@Override
				public void onFailure() {

					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();}
				}
			});
			
			break;

		default:
			break;
		}
	}
}
