/*
 * Lists patient entries for a suggested-check category and hands the chosen items back to the
 * caller. Intent extras decide the source: when "iduse" is "-1" a single PatientBean is built
 * locally from "id_use" and "name"; otherwise a POST with the token, sex and that id fetches the
 * list through xUtils. Tapping a row marks it in the adapter, and the left button finishes with
 * RESULT_OK carrying the adapter's "serviceItem" string. The httpHandler field holds the in-flight
 * request so a new load or onDestroy can cancel it.
 */
package com.tortaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaren.adapter.AdjuseCheckChildAdapter;
import com.tortaren.bean.AdjuseCheckBean;
import com.tortaren.bean.PatientBean;
import com.tortaren.json.GsonManager;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.android.BaseActivity;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.R;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AdjuseCheckChildActivity extends BaseActivity {
	private ImageButton imgbtn;
	private TextView tView;
	private ListView checkchild;
	private AdjuseCheckChildAdapter adapter;
	private List<PatientBean> data;
	private HttpHandler<String> httpHandler;
	private MyProgressDialog mDialog;
	private TextView adjusecheck;
	/**
	 * Filled from the launching intent: fathername is the header text, gorbsex the "sex" extra,
	 * and pid the "iduse" extra, which is sent as the request's pid.
	 */
	private String fathername, gorbsex, pid;
	private String id_use, name;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjusecheckchild);
		imgbtn = (ImageButton) findViewById(R.id.left);
		imgbtn.setVisibility(View.VISIBLE);
		tView = (TextView) findViewById(R.id.title);
		adjusecheck = (TextView) findViewById(R.id.activity_textview_adjusecheck);
		tView.setText("建议检查项目");
		checkchild = (ListView) findViewById(R.id.activity_listview_adjusecheckchild);
		if (getIntent() != null) {
			fathername = getIntent().getStringExtra("fathername");
			gorbsex = getIntent().getStringExtra("sex");
			pid = getIntent().getStringExtra("iduse");
			name = getIntent().getStringExtra("name");
			id_use = getIntent().getStringExtra("id_use");
		}
		adjusecheck.setText(fathername);
		// "-1" marks a local entry: no request is made, and the bean only gets an id or name when
		// those extras are not "-1" or empty.
		if (pid.equals("-1")) {
			data = new ArrayList<PatientBean>();
			PatientBean bean = new PatientBean();
			if (!id_use.equals("-1")) {
				bean.setId(id_use);
			}
			if (!name.equals("")) {
				bean.setName(name);
			}
			data.add(bean);
			adapter = new AdjuseCheckChildAdapter(data,
					AdjuseCheckChildActivity.this);
			checkchild.setAdapter(adapter);
		} else {

			getDataFromNet();
		}

		checkchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection is kept in the adapter; onClick later reads the result through
				// getServiceItems.
				adapter.setSelect(position);

			}
		});
		imgbtn.setOnClickListener(this);
	}

	private void getDataFromNet() {
		// A previous request that has not failed, succeeded or been cancelled is cancelled before
		// the new one is sent.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("sex", gorbsex);
		params.addBodyParameter("pid", pid);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result", responseInfo.result + "");

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// An empty body ends here with the dialog dismissed and the list unchanged.
				if (!TextUtils.isEmpty(responseInfo.result)) {

					AdjuseCheckBean addBean = GsonManager.getTbean(
							AdjuseCheckBean.class, responseInfo.result);
					Log.e("addBean.toString()", addBean.toString() + "");

					// Status "1" replaces the list, "-99" opens LoginActivity, and any other
					// status shows the server's info text as a toast.
					if (addBean.getStatus().equalsIgnoreCase("1")) {
						data = addBean.getData();
						// When data is null the adapter is not rebuilt, so setAdapter reattaches
						// whatever adapter was set before.
						if (data != null) {
							adapter = new AdjuseCheckChildAdapter(data,
									AdjuseCheckChildActivity.this);
						}

						checkchild.setAdapter(adapter);

					} else if (addBean.getStatus().equalsIgnoreCase("-99")) {
						Intent intent = new Intent();
						intent.setClass(AdjuseCheckChildActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						Util.ShowToast(AdjuseCheckChildActivity.this,
								addBean.getInfo());
					}

				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么访问失败arg1", msg);
				Util.ShowToast(AdjuseCheckChildActivity.this, "获取数据失败");
			}
		};
		// Without a network connection the request is skipped, a toast is shown and any existing
		// dialog is dismissed.
		if (!NetUtils.hasNetwork(this) || params == null || callBack == null) {
			Util.ShowToast(this, "没有网络！");
			if (mDialog != null) {
				mDialog.dismiss();
			}

		} else {
			httpHandler = XUtilsManager
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.POST,
							"https://app.example/dapi.php?m=Doctormsg&a=getInspectionItemList",
							params, callBack);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a request still in progress when the screen is destroyed, using the same state
		// test as getDataFromNet.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// With no adapter there is no selection to return, so the screen closes without
			// setting a result.
			if (adapter == null) {
				finish();
				break;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The caller receives the selected items under the "serviceItem" key together with
			// RESULT_OK.
			bundle.putString("serviceItem", adapter.getServiceItems());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			Log.e("选中了几项", adapter.getServiceItems());
			break;

		default:
			break;
		}
	}
}
