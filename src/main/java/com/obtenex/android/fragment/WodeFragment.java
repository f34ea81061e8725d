/*
 * Shows an account screen whose header, name and earnings line are refreshed from the shared
 * Constant.userInfo on every resume, and whose tappable entries each open another activity. When
 * userInfo is null, the earnings line is hidden and a placeholder name and default head are shown.
 * The head, wodexinxi and erweima entries then open LoginActivity instead. aQuery and the base
 * click handling come from BaseFragment.
 */
package com.obtenex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.obtenex.android.ConsultHuanZheListActivity;
import com.obtenex.android.DingDanSheZhiActvity;
import com.obtenex.android.ErweimaActivity;
import com.obtenex.android.GerenXinxiActivity;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.PingjiaListActivity;
import com.obtenex.android.R;
import com.obtenex.android.SettingActivity;
import com.obtenex.android.UserinfoActivity;
import com.obtenex.android.WodeQianbaoActivity;
import com.obtenex.android.util.Constant;

import de.hdodenhof.circleimageview.CircleImageView;

public class WodeFragment extends BaseFragment {
	private CircleImageView iv_user_head;
	private TextView tv_user_name;
	private TextView tv_user_money;
	private PullToZoomScrollViewEx scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wode, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		aQuery.id(R.id.title).text(R.string.wode);
		// left is shown and routed to onClick, which passes each click to BaseFragment's handler
		// first; no case below matches it.
		aQuery.id(R.id.left).visible().clicked(this);
		iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_user_money = (TextView) view.findViewById(R.id.tv_user_money);

		iv_user_head.setOnClickListener(this);
		view.findViewById(R.id.qianbao).setOnClickListener(this);
		view.findViewById(R.id.pingjia).setOnClickListener(this);
		view.findViewById(R.id.erweima).setOnClickListener(this);
		view.findViewById(R.id.setting).setOnClickListener(this);
		view.findViewById(R.id.shezhi).setOnClickListener(this);
		view.findViewById(R.id.wodexinxi).setOnClickListener(this);
		view.findViewById(R.id.consult).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so changes made in the opened activities appear on return.
		if (Constant.userInfo != null) {
			tv_user_money.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(Constant.userInfo.getPic())) {
				// A non-empty pic URL is loaded with memory and file caching; otherwise the
				// default head drawable is set.
				aQuery.id(iv_user_head).image(Constant.userInfo.getPic(), true, true);
			} else {
				aQuery.id(iv_user_head).image(R.drawable.icon_empty_head);
			}
			if (!TextUtils.isEmpty(Constant.userInfo.getTruename())) {
				tv_user_name.setText(Constant.userInfo.getTruename());
			} else {
				tv_user_name.setText("未设置用户名！");
			}
			// Both amounts must be non-empty; if either one is empty, both are shown as zero.
			if (!TextUtils.isEmpty(Constant.userInfo.getTotal_accunt()) && !TextUtils.isEmpty(Constant.userInfo.getAccount())) {
				tv_user_money.setText("你共收益:" + Constant.userInfo.getTotal_accunt() + "元,钱包余额:" + Constant.userInfo.getAccount() + "元");
			} else {
				tv_user_money.setText("你共收益:0元,钱包余额:0元");
			}
		} else {
			tv_user_money.setVisibility(View.GONE);
			tv_user_name.setText("未登录！");
			aQuery.id(iv_user_head).image(R.drawable.icon_empty_head);
		}
	}

	@Override
	public void onClick(View v) {
		// BaseFragment's handler runs first for every id; ids not listed below fall through to
		// default.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shezhi:
			startActivity(new Intent(getActivity(), DingDanSheZhiActvity.class));
			break;
		case R.id.iv_user_head:
			if (Constant.userInfo == null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(getActivity(), UserinfoActivity.class));
			}
			break;
		case R.id.pingjia:
			startActivity(new Intent(getActivity(), PingjiaListActivity.class));
			break;
		case R.id.wodexinxi:
			if (Constant.userInfo == null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			} else {
				getActivity().startActivity(new Intent(getActivity(), GerenXinxiActivity.class));
			}
			break;
		case R.id.qianbao:
			startActivity(new Intent(getActivity(), WodeQianbaoActivity.class));
			break;
		// consult, like shezhi, pingjia, qianbao and setting, opens its activity without checking
		// userInfo.
		case R.id.consult:
			Intent intent = new Intent(getActivity(), ConsultHuanZheListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.erweima:
			if (Constant.userInfo == null) {
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), LoginActivity.class);
				startActivity(intent2);
			} else {
				startActivity(new Intent(getActivity(), ErweimaActivity.class));
			}
			break;
		case R.id.setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		default:
			break;
		}
	}

}
