/*
 * Shows one member's profile for the mid passed in through getFragment's arguments. When the view
 * is created it shows a progress dialog and requests "myPaInfo" for that mid. The success callback
 * copies the response into an Item and writes it to the profile text views; both callbacks dismiss
 * the dialog.
 */
package com.tortaren.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.util.AQUtility;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {
	private MyProgressDialog mDialog;
	private String mid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
		// Relies on the arguments bundle set by getFragment; getArguments() is null when the
		// fragment is built any other way.
		mid = getArguments().getString("mid");
		return view;
	}

	/**
	 * Use this instead of the constructor so mid is stored in arguments and restored with the
	 * fragment.
	 */
	public static BaseFragment getFragment(String mid) {
		BaseFragment fragment = new UserInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mid", mid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created here, after the view exists, so the success and failure callbacks always find a
		// dialog to dismiss.
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		myPaInfo(mid);
	}
	private void setValue(Item item) {
		aQuery.id(R.id.fragment_userinfo_username).text(item.truename);
		aQuery.id(R.id.fragment_userinfo_sex).text(item.sex);
		aQuery.id(R.id.fragment_userinfo_age).text(item.age);
		aQuery.id(R.id.fragment_userinfo_phone).text(item.mobile);
		aQuery.id(R.id.fragment_userinfo_birthday).text(item.birthday);
		// Blank weight or height leaves the view's layout text; otherwise a unit is added, e.g.
		// "60" becomes "60kg" and "170" becomes "170cm".
		if(!TextUtils.isEmpty(item.weight)){
			aQuery.id(R.id.fragment_userinfo_weight).text(item.weight + "kg");
		}
		if(!TextUtils.isEmpty(item.height)){
			aQuery.id(R.id.fragment_userinfo_height).text(item.height + "cm");
		}
		
	}

	private void myPaInfo(String mid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("show_loading", "");
		params.put("a", "myPaInfo");
		params.put("mid", mid);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (mDialog != null&&mDialog.isShowing()) {
							mDialog.dismiss();
						}
						try {
							// optString yields an empty string for a missing key, so absent fields
							// show as blank instead of throwing.
							JSONObject obj = (JSONObject) json;
							if(obj!=null){
								Item item = new Item();
								item.id = obj.optString("id");
								item.sex = obj.optString("sex");
								item.sick = obj.optString("sick");
								item.truename = obj.optString("truename");
								item.mobile = obj.optString("mobile");
								item.age = obj.optString("age");
								item.weight = obj.optString("weight");
								item.height = obj.optString("height");
								item.birthday = obj.optString("birthday");
								setValue(item);
							}
							Log.e("个人资料", obj + "");
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						if (mDialog != null&&mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
	}
	/**
	 * Profile fields from one myPaInfo response, all kept as strings.
	 */
	private class Item {
		private String id;
		private String truename;
		private String age;
		private String sex;
		private String weight;
		private String height;
		private String mobile;
		private String birthday;
		private String sick;
	}

}
