/*
 * Loads the details of one request from the server by id and status, then shows the person's
 * profile, counts, description and uploaded pictures. It also offers actions on the request: agree
 * (hands off to another screen for a result), reject with a typed reason, end the order, place a
 * VoIP call, view the full record, and enlarge a picture. All network calls share the single
 * httpHandler field, and each new call first cancels any request still running. The data field
 * holds the loaded record, is filled only by a successful load, and is read by the later click
 * handlers. imgStrs is filled from the response and is shared by the grid adapter and the picture
 * pager dialog.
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
import android.view.LayoutInflater;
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
import android.widget.TextView;

import com.tortaren.bean.AddDetailBean;
import com.tortaren.bean.Data;
import com.tortaren.json.GsonManager;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.tortaren.utils.PreferenceUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.android.BaseActivity;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.R;
import com.obtenex.android.YiliaoApplication;
import com.obtenex.android.util.Util;
import com.obtenex.android.voip.CallOutActivity;
import com.obtenex.android.widget.MyProgressDialog;
import com.obtenex.android.widget.MyViewPagerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新生成的加号界面
 */
public class NewAddNumActivity extends BaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private CircleImageView headImg;
	private TextView name, sex, age, plusNum, cancleNum, orderNum, huanzSource, title, zxResponde, nouplooad,textviewWsay;
	private Button btnSend, jjuebtnSend, phonecall, finishevent;


	private String typename;// 标识来自订单还是来自信息列表
	private String statusName;
	private View no_finfish, finfish;
	private Dialog numdialog;
	private EditText edityuany;
	private String typego;
	private String huifutype;
	private ImageButton left;
	private Button right;
	private Button seebs;
	private String id, status, types;// 订单的id ,订单的status
	private MyProgressDialog mDialog;
	private HttpHandler<String> httpHandler;// xutil的控制请求

	private MyAdapter adapter;
	private GridView uplooadpics;
	/**
	 * Height in pixels of each picture cell, computed once in initView from the screen width.
	 */
	private int grid_height;
	private AbsListView.LayoutParams params;// 定义布局的参数
	private FinalBitmap fb;
	private ImageView imgdefult;// 你没有上传文件的时候·

	/**
	 * Set only when the detail load returns status "1" with a non-null bean; onClick, complete and
	 * the call button read it afterwards.
	 */
	private Data data;
	/**
	 * Picture URLs taken from the "pics" array of the response, in server order, so a grid
	 * position is also an index into this list.
	 */
	private ArrayList<String> imgStrs;
	/**
	 * Reads all extras from the nested "bundle" extra before initView runs, because initView
	 * branches on typename and statusName; the detail load then starts at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newaddnum);
		YiliaoApplication.getInstance().addSomeActivity(this);
		if (getIntent() != null) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			id = bundle.getString("id");
			status = bundle.getString("status");
			types = bundle.getString("type");
			typego = bundle.getString("typego");
			huifutype = bundle.getString("huifu");
			statusName = bundle.getString("statusName");
			typename = bundle.getString("typename");
		}
		// Must exist before getDataFromNet's callback appends to it.
		imgStrs = new ArrayList<String>();
		initView();
		getDataFromNet();
	}

	/** 初始化布局 */
	private void initView() {
		// Binds views, picks which action panel to show, sizes the picture grid and shows the
		// progress dialog that the load callbacks later dismiss.
		nouplooad = (TextView) findViewById(R.id.activity_newaddnum_nouplooad);
		headImg = (CircleImageView) findViewById(R.id.activity_newaddnum_head);
		name = (TextView) findViewById(R.id.activity_newaddnum_name);
		sex = (TextView) findViewById(R.id.activity_newaddnum_sex);
		age = (TextView) findViewById(R.id.activity_newaddnum_age);
		plusNum = (TextView) findViewById(R.id.activity_newaddnum_plusNum);
		cancleNum = (TextView) findViewById(R.id.activity_newaddnum_cancleNum);
		orderNum = (TextView) findViewById(R.id.activity_newaddnum_orderNum);
		huanzSource = (TextView) findViewById(R.id.activity_newaddnum_huanzSource);
		no_finfish = findViewById(R.id.no_finfish);
		finfish = findViewById(R.id.finfish);
		// For an ORDER whose statusName is "0", and for any other typename, the no_finfish panel
		// is shown; an ORDER with any other statusName shows the finfish panel instead.
		if (typename.equals("ORDER")) {
			if (statusName.equals("0")) {
				no_finfish.setVisibility(View.VISIBLE);
			} else {
				finfish.setVisibility(View.VISIBLE);
			}

		} else {
			no_finfish.setVisibility(View.VISIBLE);
		}

		btnSend = (Button) findViewById(R.id.activity_newaddnum_agreebtn);
		jjuebtnSend = (Button) findViewById(R.id.activity_newaddnum_jujuebtn);
		phonecall = (Button) findViewById(R.id.activity_newaddnum_phonecall);// 打电话
		finishevent = (Button) findViewById(R.id.activity_newaddnum_finishevent);// 结束会话

		seebs = (Button) findViewById(R.id.activity_newaddnum_seebs);// 具体
		uplooadpics = (GridView) findViewById(R.id.activity_newaddnum_uplooadpics);
		imgdefult = (ImageView) findViewById(R.id.activity_newaddnum_uplooaddefult);
		fb = YiliaoApplication.getInstance().getBitmapConfig();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 得到屏幕信息
		// Three columns that share the width left after seven margins; for example, with 1080 px
		// width and a 10 px margin, (1080 - 70) / 3 = 336 px per cell.
		grid_height = (dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 7) / 3;
		// Shared by every grid cell in MyAdapter.getView so the cells stay a fixed height.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, grid_height);
		mDialog = new MyProgressDialog(this);
		// Dismissed by the load callbacks, or directly by the no-network branch of getDataFromNet.
		mDialog.show();
	}

	/**
	 * Fills the screen from a loaded record and only then attaches the button listeners, so the
	 * handlers that read the data field run only after it has been set.
	 */
	private void setViewValue(Data data) {
		adapter = new MyAdapter(this);
		uplooadpics.setAdapter(adapter);
		// Appending an empty string turns each value into a String for setText.
		name.setText(data.getM_name() + "");
		sex.setText(data.getSex() + "");
		age.setText(data.getAge() + "");
		// A missing add-number count is shown as zero; the other counts are shown as returned.
		if (data.getAddnum_num() != null) {
			plusNum.setText("加号:" + data.getAddnum_num() + "次");
		} else {
			plusNum.setText("加号:0次");
		}

		orderNum.setText("预约:" + data.getPreorder_num() + "次");
		cancleNum.setText("咨询:" + data.getMsg_num() + "次");
		huanzSource.setText(data.getContent() + "");
		Log.e("头像", data.getM_pic() + "");
		// A null or empty avatar URL falls back to the default drawable; otherwise FinalBitmap
		// loads the URL into the view.
		if (TextUtils.isEmpty(data.getM_pic())) {
			headImg.setImageResource(R.drawable.doctordefault);
		} else {
			fb.display(headImg, data.getM_pic());

		}
		adapter.clear();// 怕数据重复
		// With no pictures the grid stays empty, no item-click listener is attached, and the
		// nouplooad text is shown instead.
		if (imgStrs.size() != 0) {// 图的数量不能为零
			nouplooad.setVisibility(View.GONE);
			for (int i = 0; i < imgStrs.size(); i++) {
				Item item = new Item();
				item.pic = imgStrs.get(i);
				adapter.add(item);
			}
			adapter.notifyDataSetChanged();
			uplooadpics.setOnItemClickListener(this);
		}else{
			nouplooad.setVisibility(View.VISIBLE);
		}

		btnSend.setOnClickListener(this);// 再次完善加号的信息和同意用户发起的加号
		jjuebtnSend.setOnClickListener(this);// 拒绝同意发起的加号
		phonecall.setOnClickListener(this);// 电话通知患者
		finishevent.setOnClickListener(this);
		seebs.setOnClickListener(this);

	}

	/**
	 * activity销毁的时候，如果网络请求还没结束，就关闭。 销毁通知
	 */
	@Override
	protected void onDestroy() {
		// Cancels only a request that exists and is not already FAILURE, SUCCESS or CANCELLED.
		super.onDestroy();
		PreferenceUtil.destroyFile(this);
		if (null != httpHandler && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	/** 从网络获取详情数据 */
	private void getDataFromNet() {
		// Posts token, status and id to the action named by typego and binds the result. Before
		// that, any request still running on the shared handler is cancelled.
		if (null != httpHandler && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		// token is not declared here; it comes from the base activity.
		params.addBodyParameter("token", token);
		params.addBodyParameter("status", status);
		params.addBodyParameter("id", id);

		Log.e("id----?>", id);
		Log.e("status----?>", status);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取网络的数据.result", responseInfo.result + "");
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					String dataString = null;
					String status = null;
					String info = null;
					AddDetailBean addBean = null;
					try {
						// The reply carries status, info and data; optString gives an empty
						// string, not null, for a missing key.
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject != null) {
							dataString = jsonObject.optString("data");
							status = jsonObject.optString("status");
							info = jsonObject.optString("info");

							if (!TextUtils.isEmpty(dataString)) {
								Log.e("dataString", dataString);
								// When data is "[]", no bean is parsed, and new JSONObject("[]")
								// then throws, so the pictures are skipped and the catch below
								// runs with status already read.
								if (!dataString.equals("[]")) {
									// The whole response body, not only the data part, is handed
									// to GsonManager with the AddDetailBean type.
									addBean = GsonManager.getTbean(AddDetailBean.class, responseInfo.result);
								}
								JSONObject jsdata = new JSONObject(dataString);
								JSONArray jsArray=jsdata.getJSONArray("pics");
								if (jsArray.length() != 0){
									for (int i = 0; i < jsArray.length(); i++) {
										// Each array element is stored as its string form.
										imgStrs.add(""+jsArray.opt(i));
									}
								}
								typename.equals("MSG");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// status is still null only when the body was not valid JSON, and then nothing
					// is shown.
					if (status == null) {
						return;
					}
					// "1" binds the record, "-99" opens the login screen, and any other status
					// shows the server's info text as a toast.
					if (status.equalsIgnoreCase("1")) {
						if (addBean != null) {
							data = addBean.getData();
							if (data != null) {
								setViewValue(data);
							}
						}
					} else if (status.equalsIgnoreCase("-99")) {

						Intent intent = new Intent();
						intent.setClass(NewAddNumActivity.this, LoginActivity.class);
						startActivity(intent);

					} else {
						Util.ShowToast(NewAddNumActivity.this, info);
					}

				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Util.ShowToast(NewAddNumActivity.this, "获取数据失败");
			}
		};

		// Without a network the request is not sent, and the progress dialog is dismissed here
		// instead of in a callback.
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"https://api.clinic.example/dapi.php?m=Doctormsg&a=" + typego, params, callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}

	}

	/**
	 * Each action button is routed by view id; these listeners exist only after setViewValue has
	 * run.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_newaddnum_seebs:// 查看具体
			Intent intentbs = new Intent();
			Bundle bundle1 = new Bundle();
			// Passes the whole loaded record plus typename to SeeBsActivity inside a nested
			// "bundle" extra.
			bundle1.putSerializable("databean", data);
			bundle1.putString("typename", typename);
			intentbs.putExtra("bundle", bundle1);
			intentbs.setClass(this, SeeBsActivity.class);
			startActivity(intentbs);
			break;
		case R.id.activity_newaddnum_jujuebtn:
			showDialogNumber();// 输入拒绝理由
			break;
		// Opens NewAddAgreeActivity with request code 1, passing typename under the key "type",
		// plus id, typego and huifu.
		case R.id.activity_newaddnum_agreebtn:
			Intent intent1 = new Intent();
			intent1.putExtra("type", typename);
			intent1.putExtra("id", id);
			intent1.putExtra("typego", typego);
			intent1.putExtra("huifu", huifutype);
			intent1.setClass(NewAddNumActivity.this, NewAddAgreeActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.activity_newaddnum_phonecall:// 电话通知患者
			// Places a call only when the record has a non-empty mobile number, passing it under
			// "VoIPInput" in "direct_talk" mode.
			if (!TextUtils.isEmpty(data.getMobile())) {
				Intent intent = new Intent();
				intent.setClass(NewAddNumActivity.this, CallOutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("VoIPInput", data.getMobile());
				bundle.putString("mode", "direct_talk");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.activity_newaddnum_finishevent:
			complete();
			break;
		default:
			break;
		}
	}

	/** 结束订单 */
	private void complete() {

		// Ends the order by posting token and the loaded record's oid to the endOrder action.
		// Status "1" sets RESULT_OK and finishes the screen, "-99" opens login, and the info text
		// is shown as a toast whenever the reply parses.
		if (null != httpHandler && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("oid", data.getOid());
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result同意并回复", responseInfo.result + "");
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsobj = new JSONObject(responseInfo.result);
						String status = jsobj.optString("status");
						String info = jsobj.optString("info");
						if (status.equalsIgnoreCase("1")) {
							setResult(RESULT_OK, new Intent());
							finish();
						} else if (status.equalsIgnoreCase("-99")) {
							startActivity(new Intent(NewAddNumActivity.this, LoginActivity.class));
						}
						Util.ShowToast(NewAddNumActivity.this, info);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Util.ShowToast(NewAddNumActivity.this, "获取数据失败");
			}
		};
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"https://api.clinic.example/dapi.php?m=Doctormsg&a=endOrder", params, callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}

	}

	/** 拒绝加号回复的理由 */
	protected void showDialogNumber() {
		// Each call builds a new dialog and replaces numdialog and edityuany, so
		// retnRejectionpatients always reads the reason box of the newest dialog. The dialog
		// ignores touches outside it.
		numdialog = new Dialog(this, R.style.LoadingDialogStyle);
		numdialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.item_shopcar_number, null);
		numdialog.setContentView(view);
		numdialog.show();
		edityuany = (EditText) view.findViewById(R.id.et_yuany);
		Button btnok = (Button) view.findViewById(R.id.btn_ok);
		Button btncancle = (Button) view.findViewById(R.id.btn_cancle);
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retnRejectionpatients();
			}
		});
		btncancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numdialog.dismiss();
			}
		});
	}

	/** 拒绝了加号 */
	private void retnRejectionpatients() {

		// Posts the rejection with do_val "2", the id and the typed reason to the action named by
		// huifutype. An empty reason shows a toast and sends nothing. Status "1" sets RESULT_OK
		// and finishes the screen, and "-99" opens login.
		if (null != httpHandler && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		// edityuany is set only by showDialogNumber, so this runs only from that dialog's OK
		// button.
		if (TextUtils.isEmpty(edityuany.getText().toString())) {
			Util.ShowToast(this, "回复内容不能为空");
			mDialog.dismiss();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("do_val", "2");
			params.addBodyParameter("id", id);
			params.addBodyParameter("content", edityuany.getText().toString());
			RequestCallBack<String> callBack = new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("responseInfo.result", responseInfo.result + "");
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if (!TextUtils.isEmpty(responseInfo.result)) {
						try {
							JSONObject jsobj = new JSONObject(responseInfo.result);
							String status = jsobj.optString("status");
							String info = jsobj.optString("info");
							if (status.equalsIgnoreCase("1")) {
								setResult(RESULT_OK, new Intent());
								finish();
							} else if (status.equalsIgnoreCase("-99")) {
								startActivity(new Intent(NewAddNumActivity.this, LoginActivity.class));
							}
							Util.ShowToast(NewAddNumActivity.this, info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Util.ShowToast(NewAddNumActivity.this, "获取数据失败");
				}
			};
			if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
				httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
						"https://api.clinic.example/dapi.php?m=Doctormsg&a=" + huifutype, params, callBack);
			} else {
				Util.ShowToast(this, "没有网络！");
				mDialog.dismiss();
			}
		}

	}

	/**
	 * Opens the picture pager at the tapped position with the full URL list; the positions match
	 * because the grid items were added in imgStrs order.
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
	 * Builds the picture grid cells. The layout resource passed to the superclass is 0, so cells
	 * come only from the overridden getView.
	 */
	class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_list, parent, false);
			}

			Item item = getItem(position);
			// An item with an empty URL keeps the inflated cell's own layout params and gets no
			// image loaded.
			if (!TextUtils.isEmpty(item.pic)) {
				convertView.setLayoutParams(params);
				ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
				fb.display(pic, getItem(position).pic);
			}
			return convertView;
		}

	}
	/**
	 * Holds one picture URL for a grid cell.
	 */
	private class Item {
		String pic;
	}

}
