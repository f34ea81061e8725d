/*
 * Shows badge counts for four message categories and an unread total on the host activity's index
 * view. When the view is created, the right title button and the four list rows are wired to
 * onClick, a progress dialog is shown, and two requests go out. getNewMsgNum fills the four
 * CircleTextView badges and closes the dialog. getUserinfo stores new_msg_num in Constant.userInfo
 * and shows or hides MainActivity's index view. Each row opens MsgSortActivity for a result, and
 * any returning result reruns both requests so the badges are refreshed.
 */
package com.obtenex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.activity.MsgSortActivity;
import com.tortaren.activity.MsgTiXingActivity;
import com.tortaren.view.CircleTextView;
import com.obtenex.android.MainActivity;
import com.obtenex.android.R;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class XiaoxiFragment  extends BaseFragment implements
View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xiaoxi_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.title).text(R.string.xiaoxi);
		// 左侧按钮
		aQuery.id(R.id.left).visible().clicked(this);
		// 右侧按钮
		aQuery.id(R.id.right).visible().background(R.drawable.setting_back)
				.clicked(this);

		aQuery.id(R.id.fragment_list_addnum).clicked(this);
		aQuery.id(R.id.fragment_list_order).clicked(this);
		aQuery.id(R.id.fragment_list_msg).clicked(this);
		aQuery.id(R.id.fragment_list_sys).clicked(this);
		

		initview(view);
	}

	/**
	 * Reaches the badge owned by the host activity; the cast requires this fragment to be attached
	 * to MainActivity, and any other host throws a ClassCastException.
	 */
	private TextView getIndex() {
		return ((MainActivity) this.getActivity()).index;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One intent serves all four rows, and only the typesort extra differs, e.g. the order row
		// sends ORDER. The right button builds its own intent and does not ask for a result.
		Intent intent = new Intent(getActivity(), MsgSortActivity.class);
		switch (v.getId()) {
		//咨询提醒设置
		case R.id.right:
			Intent intent2 = new Intent(getActivity(), MsgTiXingActivity.class);
			startActivity(intent2);
		break;
		//新患者加号
		case R.id.fragment_list_addnum:
			intent.putExtra("typesort", "ADDNUM");
			startActivityForResult(intent, 1);
			break;
			//订单
		case R.id.fragment_list_order:
			intent.putExtra("typesort", "ORDER");
			startActivityForResult(intent, 1);
			break;
			//消息提醒
		case R.id.fragment_list_msg:
			intent.putExtra("typesort", "MSG");
			startActivityForResult(intent, 1);
			break;
		case R.id.fragment_list_sys:
			intent.putExtra("typesort", "SYS");
			startActivityForResult(intent, 1);
			break;
		}
	}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Runs for any request code and result code, so returning from MsgSortActivity, even by Back,
	// fetches both the category counts and the unread total again.
	super.onActivityResult(requestCode, resultCode, data);
	getNewMsgNum();
	getUserinfo();
}
	
	/**
	 * Badges for the four rows, bound in initview and updated only in the getNewMsgNum success
	 * callback.
	 */
	private CircleTextView addnumtv, ordertv, msgtv, systv;
	/**
	 * Shown in initview and dismissed by either callback of getNewMsgNum; getUserinfo never
	 * touches it.
	 */
	private MyProgressDialog mdDialog;
	/**
	 * 初始化各个小红点的提示view
	 * 
	 * @param view
	 */
	private void initview(View view) {
		addnumtv = (CircleTextView) view.findViewById(R.id.fragment_num_addnum);
		ordertv = (CircleTextView) view.findViewById(R.id.fragment_num_order);
		msgtv = (CircleTextView) view.findViewById(R.id.fragment_num_msg);
		systv = (CircleTextView) view.findViewById(R.id.fragment_num_sys);
		// The dialog must exist before getNewMsgNum runs so that its callbacks can close it.
		mdDialog = new MyProgressDialog(getActivity());
		mdDialog.show();
		getNewMsgNum();
		getUserinfo();
	}
	
	/**
	 * 请求数据,获取各类消息的数量
	 */
	private void getNewMsgNum() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getNewMsgNum");
		// The saved token is sent with the request, or an empty string when none is stored.
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Log.e("更多消息列表----", json+"");
						if (mdDialog != null && mdDialog.isShowing()) {
							mdDialog.dismiss();
						}
						try {
							if (null != json) {
								if (json instanceof JSONObject) {
									JSONObject jo = (JSONObject) json;
									ORDER orderitem = new ORDER();
									ADDNUM addnumitem = new ADDNUM();
									MSG msgitem = new MSG();
									SYS sysitem = new SYS();
									// Each category arrives as a nested JSON object held in a
									// string field. When the field is absent or empty, optString
									// returns an empty string and that item's num stays null.
									if (!TextUtils.isEmpty(jo
											.optString("ORDER"))) {
										orderitem.num = new JSONObject(jo
												.optString("ORDER"))
												.optString("num");
									} 
									if (!TextUtils.isEmpty(jo
											.optString("ADDNUM"))) {
										addnumitem.num = new JSONObject(jo
												.optString("ADDNUM"))
												.optString("num");
									} 
									if (!TextUtils.isEmpty(jo.optString("MSG"))) {
										msgitem.num = new JSONObject(jo
												.optString("MSG"))
												.optString("num");
									} 
									if (!TextUtils.isEmpty(jo.optString("SYS"))) {
										sysitem.num = new JSONObject(jo
												.optString("SYS"))
												.optString("num");
									} 

									// 如果加号的值不为0,那么提醒框显示出来
									if (addnumitem.num.equals("0")) {
										addnumtv.setVisibility(View.GONE);
									} else {
										addnumtv.setVisibility(View.VISIBLE);
										addnumtv.setText(addnumitem.num);
									}
									// 订单的数量如果不为0,那么小圆点显示
									if (orderitem.num.equals("0")) {
										ordertv.setVisibility(View.GONE);
									} else {
										ordertv.setVisibility(View.VISIBLE);
										ordertv.setNotifiText(Integer
												.parseInt(orderitem.num));
									}
									// 消息数量
									if (msgitem.num.equals("0")) {
										msgtv.setVisibility(View.GONE);
									} else {
										msgtv.setVisibility(View.VISIBLE);
										msgtv.setText(msgitem.num);
									}
									// 系统消息
									if (sysitem.num.equals("0")) {
										systv.setVisibility(View.GONE);
									} else {
										systv.setNotifiText(Integer
												.parseInt(sysitem.num));
										systv.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (Exception e1) {
							AQUtility.debug(e1);
						}
					}

					@Override
					public void OnFail(int status) {
						if (mdDialog != null && mdDialog.isShowing()) {
							mdDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Holder for one category. Only num is read here, and it stays null when the response has no
	 * such category.
	 */
	private class ORDER {
		private String rel_id;
		private String one_new_msg;
		private String num;

	}

	private class ADDNUM {
		private String rel_id;
		private String one_new_msg;
		private String num;

	}

	private class MSG {
		private String rel_id;
		private String one_new_msg;
		private String num;

	}

	private class SYS {
		private String rel_id;
		private String one_new_msg;
		private String num;

	}
	
	/**
	 * 请求用户信息,更新未读消息数
	 */
	private void getUserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", setting.getString("token", ""));
		params.put("show_loading", "");
		params.put("a", "getuserinfo");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// The cast assumes a JSONObject, and getString throws if new_msg_num
							// is missing; the catch then leaves the index view unchanged.
							JSONObject obj = (JSONObject) json;
							Constant.userInfo.setNew_msg_num(obj
									.getString("new_msg_num"));
							// The index view is shown only for a non-empty value other than "0",
							// e.g. "5" shows 5, while "" or "0" hides it.
							if (!TextUtils.isEmpty(Constant.userInfo
									.getNew_msg_num())) {
								if (!Constant.userInfo.getNew_msg_num().equals(
										"0")) {
									getIndex().setVisibility(View.VISIBLE);
									getIndex().setText(
											Constant.userInfo.getNew_msg_num());
								} else {
									getIndex().setVisibility(View.GONE);
								}
							} else {
								getIndex().setVisibility(View.GONE);
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}
}
