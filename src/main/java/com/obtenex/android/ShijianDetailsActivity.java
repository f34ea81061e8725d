/*
 * Displays one calendar event, passed as a JSON string in the "json" extra, and lets the user
 * delete it. The right button labelled "删除" opens a confirmation dialog. Confirming sends
 * removeDayEvent with the stored token and the "id" extra. On success it shows a toast and returns
 * to MainActivity.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class ShijianDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shijian_details_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("删除").clicked(this);
		aQuery.id(R.id.title).text("事件详情");
		setData();
	}

	private void setData() {
		try {
			// Fields are filled in order. A missing extra or key throws at that point, is logged,
			// and leaves the remaining fields unset.
			JSONObject obj = new JSONObject(getIntent().getStringExtra("json"));
			aQuery.id(R.id.name).text(obj.getString("title"));
			aQuery.id(R.id.location).text(obj.getString("location"));
			aQuery.id(R.id.info).text("事件详情:" + obj.getString("info"));
			aQuery.id(R.id.start_time).text("开始时间:" + obj.getString("start_time"));
			aQuery.id(R.id.end_time).text("结束时间:" + obj.getString("end_time"));
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.right) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("确定删除？");
			builder.setMessage("确定删除这条事件吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDayEvent();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	private void removeDayEvent() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "removeDayEvent");
		params.put("token", token);
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(ShijianDetailsActivity.this, "事件删除成功！");
						Intent intent=new Intent();
						intent.setClass(ShijianDetailsActivity.this, MainActivity.class);
						// CLEAR_TOP closes any activities above an existing MainActivity in the
						// task, and finish() also closes this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					
					// A failed delete gives no message and leaves the screen open.
					@Override
					public void OnFail(int status) {
					}
				});
	}

}
