/*
 * Shows a set of measurement categories and opens the matching history screen for the one tapped.
 * The record id arrives through the constructor, is kept in the fragment arguments, and is read
 * back in onCreateView. onViewCreated registers this fragment as the click listener on each
 * category view. onClick builds an intent carrying that id plus a screen title and starts the
 * chosen activity.
 */
package com.obtenex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.obtenex.android.HistoryActivity;
import com.obtenex.android.R;
import com.obtenex.android.ShuimianHistoryActivity;
import com.obtenex.android.XinqingHistoryActivity;
import com.obtenex.android.XuetangHistoryActivity;
import com.obtenex.android.XueyaHistoryActivity;
import com.obtenex.android.XuezhiHistoryActivity;
import com.obtenex.android.YundongHistoryActivity;

public class CeliangFragment extends BaseFragment {

	private String id;
	private int position;

	/**
	 * Needed so the framework can recreate the fragment; the id then comes only from the saved
	 * arguments.
	 */
	public CeliangFragment() {
	}

	public CeliangFragment(String id, int position) {
		this.id = id;
		this.position = position;
		// Storing id in the arguments is what lets onCreateView recover it after recreation;
		// position is kept only in the field.
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		id = getArguments().getString("id");
		return inflater.inflate(R.layout.celiang_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.xinqing).clicked(this);
		aQuery.id(R.id.tizhong).clicked(this);
		aQuery.id(R.id.shuimian).clicked(this);
		aQuery.id(R.id.yundong).clicked(this);
		aQuery.id(R.id.xueya).clicked(this);
		aQuery.id(R.id.xuezhi).clicked(this);
		aQuery.id(R.id.xuetang).clicked(this);
	}

	@Override
	public void onClick(android.view.View v) {
		super.onClick(v);
		Intent intent = new Intent();
		// Every target screen receives the same id extra; only the title and activity class differ
		// per case.
		intent.putExtra("id", id);
		switch (v.getId()) {
		case R.id.xinqing:
			intent.putExtra("title", "测量记录-心情");
			intent.setClass(getActivity(), XinqingHistoryActivity.class);
			break;

		case R.id.tizhong:
			intent.putExtra("title", "测量记录-体重");
			intent.setClass(getActivity(), HistoryActivity.class);
			break;

		case R.id.shuimian:
			intent.putExtra("title", "测量记录-睡眠");
			intent.setClass(getActivity(), ShuimianHistoryActivity.class);
			break;

		case R.id.yundong:
			intent.putExtra("title", "测量记录-血糖");
			intent.setClass(getActivity(), XuetangHistoryActivity.class);
			break;

		case R.id.xuetang:
			intent.putExtra("title", "测量记录-运动");
			intent.setClass(getActivity(), YundongHistoryActivity.class);
			break;
			
		case R.id.xueya:
			intent.putExtra("title", "测量记录-血压");
			intent.setClass(getActivity(), XueyaHistoryActivity.class);
			break;

		case R.id.xuezhi:
			intent.putExtra("title", "测量记录-血脂");
			intent.setClass(getActivity(), XuezhiHistoryActivity.class);
			break;

		default:
			break;
		}

		startActivity(intent);
	}

}
