/*
 * Base for fragments: onCreate reads the login token from the private "setting" preferences (""
 * when none is stored), and onViewCreated builds aQuery over the fragment's view, so aQuery is
 * null before that.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidquery.AQuery;
import com.obtenex.android.R;

/**
 * Fragment基类：aQuery（作用于本fragment的view）、登录token、setting配置
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected AQuery aQuery;
	protected String token;
	protected SharedPreferences setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		token = setting.getString("token", "");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
	}

	/**
	 * Acts only when a subclass registers this fragment as the listener for R.id.left; clicks on
	 * any other id are ignored.
	 */
	@Override
	public void onClick(View v) {
		// 标题栏左侧返回
		if (v.getId() == R.id.left) {
			getActivity().finish();
		}
	}
}
