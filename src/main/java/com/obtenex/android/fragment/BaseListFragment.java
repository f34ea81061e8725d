/*
 * List-fragment counterpart of BaseFragment: the token is read once in onCreate, "" when absent,
 * so a later removal from preferences after a -99 reply does not change this field.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * 列表Fragment基类：登录token、setting配置
 */
public class BaseListFragment extends ListFragment {

	protected String token;
	protected SharedPreferences setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		token = setting.getString("token", "");
	}
}
