/*
 * Shows the detail of one patient request. It reads an id, a type and an endpoint action from the
 * launching intent's bundle and shows a progress dialog. It then POSTs the token, a fixed status
 * of 2 and the id to the server action named by typego. The reply fills the header, the counters,
 * the uploaded-picture grid and, for the MSG type, a list of check items. The reply is parsed
 * twice: once by hand for pics and item_name, and once through GsonManager into AddDetailBean,
 * whose Data drives setViewValue.
 */
package com.tortaren.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaren.adapter.GetCheckItemAdapter;
import com.tortaren.bean.AddDetailBean;
import com.tortaren.bean.Data;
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
import com.obtenex.android.XieyizhuActivity;
import com.obtenex.android.YiliaoApplication;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;
import com.obtenex.android.widget.MyViewPagerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldAddnumActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView noupload;
	private View ischeckitem;
	private View istimeshow;
	private FinalBitmap fb;
	private CircleImageView headImg;
	private TextView name;
	private TextView sex;
	private TextView age;
	private Button btnSend;
	private TextView time;
	private TextView rnturn;
	private TextView plusNum;
	private TextView cancleNum;
	private TextView orderNum;
	private TextView huanzSource;
	/**
	 * Pixel height of each picture cell, worked out in initView from the screen width so that
	 * three cells fit in one row.
	 */
	private int grid_height;
	private MyAdapter adapter;
	private GridView uplooadpics;
	/**
	 * Shared layout params that MyAdapter.getView applies to every grid cell, so all thumbnails
	 * get the grid_height height.
	 */
	private AbsListView.LayoutParams params;
	private ListView checkitem;
	private Button jjuebtnSend;
	private Dialog numdialog;
	private EditText edityuany;
	private TextView zxResponde;
	/**
	 * Record id from the launching bundle; it is sent with the request and passed to
	 * XieyizhuActivity under the key mlog_id.
	 */
	private String id;
	private String status;
	/**
	 * Picture URLs appended in onSuccess from the reply's data.pics array, before setViewValue
	 * builds the grid from them; the whole list is also handed to the pager dialog.
	 */
	private ArrayList<String> imgStrs;
	private MyProgressDialog mDialog;
	/**
	 * Handle of the last request, kept so getDataFromNet can cancel a call that has not yet
	 * finished.
	 */
	private HttpHandler<String> httpHandler;
	private Data data;// 存放数据的获得的Data的类
	private GetCheckItemAdapter<PatientBean> checkadapter;
	/**
	 * Check items parsed from data.item_name when typename is MSG, shown through checkadapter.
	 */
	private List<PatientBean> checks;
	private Button seebs;
	private TextView title;
	private Button right;
	private ImageButton left;
	private String types;
	/**
	 * Server action name appended to the request URL; it picks which endpoint answers.
	 */
	private String typego;
	private String huifutype;
	/**
	 * Request kind from the bundle; MSG swaps the time row for the check-item list, and the value
	 * is forwarded to both child activities.
	 */
	private String typename;
	private TextView textviewWsay;
	private ImageView imgdefult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oldaddnum);
		checks = new ArrayList<PatientBean>();
		// All extras arrive inside one Bundle stored under the key bundle.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			id = bundle.getString("id");
			status = bundle.getString("status");
			types = bundle.getString("type");
			typego = bundle.getString("typego");
			huifutype = bundle.getString("huifu");
			typename = bundle.getString("typename");
		}
		// Created before the request is sent so that onSuccess can append picture URLs to it.
		imgStrs = new ArrayList<String>();
		// initView also shows the progress dialog that the request callbacks later dismiss.
		initView();
		Log.e("typego", typego);
		getDataFromNet();
	}

	private void initView() {
		noupload = (TextView) findViewById(R.id.activity_oldaddnum_nouplooad);
		ischeckitem = findViewById(R.id.activity_oldaddnum_ischeckitem);
		istimeshow = findViewById(R.id.activity_oldaddnum_isshowtime);
		headImg = (CircleImageView) findViewById(R.id.activity_oldaddnum_head);
		name = (TextView) findViewById(R.id.activity_oldaddnum_name);
		sex = (TextView) findViewById(R.id.activity_oldaddnum_sex);
		age = (TextView) findViewById(R.id.activity_oldaddnum_age);
		time = (TextView) findViewById(R.id.activity_oldaddnum_time);
		rnturn = (TextView) findViewById(R.id.activity_oldaddnum_return);
		plusNum = (TextView) findViewById(R.id.activity_oldaddnum_plusNum);
		cancleNum = (TextView) findViewById(R.id.activity_oldaddnum_cancleNum);
		orderNum = (TextView) findViewById(R.id.activity_oldaddnum_orderNum);
		huanzSource = (TextView) findViewById(R.id.activity_oldaddnum_huanzSource);
		btnSend = (Button) findViewById(R.id.activity_oldaddnum_xieyzhu);
		seebs = (Button) findViewById(R.id.activity_oldaddnum_seebs);
		uplooadpics = (GridView) findViewById(R.id.activity_oldaddnum_uplooadpics);
		checkitem = (ListView) findViewById(R.id.activity_oldaddnum_checkitem);

		fb = YiliaoApplication.getInstance().getBitmapConfig();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width minus seven margin units, split three ways; for example a 1080 px screen
		// with a 16 px margin gives (1080 - 112) / 3 = 322 px per cell.
		grid_height = (dm.widthPixels - (getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 7)) / 3;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, grid_height);
		mDialog = new MyProgressDialog(this);
		// Stays up until onSuccess or onFailure dismisses it, or until getDataFromNet finds no
		// network.
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The base class handles its shared clicks first; this switch adds the two buttons
		// registered in setViewValue.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_oldaddnum_xieyzhu:
			Intent intent = new Intent(OldAddnumActivity.this, XieyizhuActivity.class);
			intent.putExtra("mlog_id", id);
			Log.e("id", id);
			intent.putExtra("typename", typename);
			startActivityForResult(intent, 1);
			break;
		case R.id.activity_oldaddnum_seebs:
			Intent intentbs = new Intent();
			Bundle bundle1 = new Bundle();
			// The click listener is only set in setViewValue, which runs after data is assigned,
			// so data is present here; SeeBsActivity reads it back under databean.
			bundle1.putSerializable("databean", data);
			bundle1.putString("typename", typename);
			intentbs.putExtra("bundle", bundle1);
			intentbs.setClass(OldAddnumActivity.this, SeeBsActivity.class);
			startActivity(intentbs);
			break;

		default:
			break;
		}
	}

	/**
	 * Binds the parsed Data to the header and counters, chooses the time row or the check-item row
	 * by typename, and rebuilds the picture grid from imgStrs. Because the button listeners are
	 * only set here, both buttons do nothing until a successful reply arrives.
	 */
	private void setViewValue(Data data) {
		adapter = new MyAdapter(this);
		uplooadpics.setAdapter(adapter);
		name.setText(data.getM_name() + "");
		sex.setText(data.getSex() + "");
		age.setText(data.getAge() + "");
		// A missing add-number count is shown as 0 instead of being concatenated as null.
		if (data.getAddnum_num() != null) {
			plusNum.setText("加号:" + data.getAddnum_num() + "次");
		} else {
			plusNum.setText("加号:0次");
		}
		// MSG requests have no time to show, so their check-item list, filled in onSuccess, takes
		// that row instead.
		if (typename.equals("MSG")) {
			time.setVisibility(android.view.View.GONE);
			istimeshow.setVisibility(View.GONE);
			ischeckitem.setVisibility(View.VISIBLE);
		} else {
			ischeckitem.setVisibility(View.GONE);
			istimeshow.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			time.setText(data.getAddtime());
		}
		rnturn.setText(data.getRecontent());
		orderNum.setText("预约:" + data.getPreorder_num() + "次");
		cancleNum.setText("咨询:" + data.getMsg_num() + "次");
		huanzSource.setText(data.getContent() + "");
		Log.e("头像", data.getM_pic());
		// A null or empty avatar URL falls back to the bundled default drawable; otherwise
		// FinalBitmap loads the URL into the view.
		if (TextUtils.isEmpty(data.getM_pic())) {
			headImg.setImageResource(R.drawable.doctordefault);
		} else {
			fb.display(headImg, data.getM_pic());
		}
		// Clearing first keeps the grid from holding items added by an earlier bind.
		adapter.clear();
		// With no pictures the grid gets no item listener, and placeholder text is shown in its
		// place.
		if (imgStrs.size() != 0) {
			noupload.setVisibility(View.GONE);
			for (int i = 0; i < imgStrs.size(); i++) {
				Item item = new Item();
				item.pic = imgStrs.get(i);
				adapter.add(item);
			}
			adapter.notifyDataSetChanged();
			uplooadpics.setOnItemClickListener(this);
		} else {
			noupload.setVisibility(View.VISIBLE);
		}
		btnSend.setOnClickListener(this);
		seebs.setOnClickListener(this);
	}

	private void getDataFromNet() {
		// A previous request that is still running (not failed, succeeded or cancelled) is
		// cancelled, so only one reply updates the views.
		if ((this.httpHandler != null) && (this.httpHandler.getState() != HttpHandler.State.FAILURE)
				&& (this.httpHandler.getState() != HttpHandler.State.SUCCESS)
				&& (this.httpHandler.getState() != HttpHandler.State.CANCELLED))
			this.httpHandler.cancel();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		Log.e("Constant.token", token);
		// The status parameter is always sent as 2; the status extra from the bundle is only
		// logged.
		params.addBodyParameter("status", "2");
		params.addBodyParameter("id", id);
		Log.e("id----?>", id);
		Log.e("status----?>", status);
		Log.e("token----?>", token);
		Log.e("typego----?>", typego);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取网络的数据.result", responseInfo.result + "");
				if ((mDialog != null) && (mDialog.isShowing())) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					String status = null;
					String info = null;
					AddDetailBean addBean = null;
					try {

						JSONObject jsonObject = new JSONObject(responseInfo.result);
						Log.e("responseInfo.result", responseInfo.result);
						if (jsonObject != null) {
							// optString returns an empty string when data is absent, so the
							// isEmpty check below then skips all parsing.
							String dataString = jsonObject.optString("data");
							status = jsonObject.optString("status");
							info = jsonObject.optString("info");
							if (!TextUtils.isEmpty(dataString)) {
								Log.e("dataString", dataString);
								// When data is the empty array, Gson is skipped, and the
								// JSONObject constructor on the following line throws; the catch
								// absorbs it and addBean stays null.
								if (!dataString.equals("[]")) {
									// Gson maps the whole reply, not just dataString, so
									// AddDetailBean wraps the data field.
									addBean = GsonManager.getTbean(AddDetailBean.class, responseInfo.result);
								}
								JSONObject jsdata = new JSONObject(dataString);
								// getJSONArray throws if pics is missing, which jumps to the catch
								// and skips the check-item parse; addBean is already set by then,
								// so the header still binds.
								JSONArray jsArray = jsdata.getJSONArray("pics");
								if (jsArray.length() != 0) {
									for (int i = 0; i < jsArray.length(); i++) {
										// Each element is turned into text by string
										// concatenation.
										imgStrs.add("" + jsArray.opt(i));
									}
								}

								if (typename.equals("MSG")) {
									JSONArray namesArray = jsdata.getJSONArray("item_name");
									checkitem.setVisibility(View.VISIBLE);
									istimeshow.setVisibility(View.GONE);
									for (int i = 0; i < namesArray.length(); i++) {
										JSONObject js = namesArray.getJSONObject(i);
										PatientBean itemName = new PatientBean();
										itemName.setSex(js.optString("sex"));
										itemName.setName(js.optString("name"));
										checks.add(itemName);
									}
									// A new adapter is built over the shared checks list on each
									// reply.
									checkadapter = new GetCheckItemAdapter<PatientBean>(checks, OldAddnumActivity.this);
									checkitem.setAdapter(checkadapter);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// status decides the outcome: 1 binds the data, -99 opens the login screen,
					// and any other value shows the server's info text as a toast. If the reply is
					// not valid JSON, status stays null and the toast branch runs.
					if ("1".equalsIgnoreCase(status)) {
						if (addBean != null) {
							data = addBean.getData();
							if (data != null) {
								setViewValue(data);
							}
						}
					} else if ("-99".equalsIgnoreCase(status)) {
						Intent intent = new Intent();
						intent.setClass(OldAddnumActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Util.ShowToast(OldAddnumActivity.this, info);
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if ((mDialog != null) && (mDialog.isShowing())) {
					mDialog.dismiss();
				}
				Util.ShowToast(OldAddnumActivity.this, "获取数据失败");
			}
		};
		// Without a network the dialog is dismissed and no request is sent.
		if ((!NetUtils.hasNetwork(this)) || (params == null) || (callBack == null)) {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
			return;
		}
		httpHandler = (XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				"https://app.clinic.example/dapi.php?m=Doctormsg&a=" + typego, params, callBack));
	}

	/**
	 * Opens the full-screen pager on the tapped picture; position matches the imgStrs index
	 * because grid items were added in list order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MyViewPagerDialog dialog = new MyViewPagerDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("index", position);
		bundle.putStringArrayList("pics", imgStrs);
		dialog.setArguments(bundle);
		dialog.show(ft, "dialog");
	}

	/**
	 * Grid row model holding one picture URL.
	 */
	private class Item {
		String pic;
	}

	/**
	 * Grid adapter built with no layout resource; getView inflates grid_item_list itself.
	 */
	class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_list, parent, false);
			}
			Item item = getItem(position);
			// Cells with an empty URL are returned without sizing or an image load.
			if (!TextUtils.isEmpty(item.pic)) {
				convertView.setLayoutParams(params);
				ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
				fb.display(pic, getItem(position).pic);
			}
			return convertView;
		}
	}
}
