/*
 * Shows one appointment summary (name, sex, age and photo). When its button is tapped, it fetches
 * the appointment details and opens one of two detail screens, chosen by the item's status. The
 * Yitem travels through the arguments Bundle as Gson JSON and is rebuilt in onCreateView, so the
 * field is set even for an instance created through the empty constructor.
 */
package com.obtenex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.obtenex.android.R;
import com.obtenex.android.YuyueXiaoxi2Activity;
import com.obtenex.android.YuyueXiaoxiActivity;
import com.obtenex.android.entity.Yitem;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONObject;

public class YuyueItemFragment extends BaseFragment {

	private Yitem item;

	public YuyueItemFragment() {
	}

	public YuyueItemFragment(Yitem item) {
		this.item = item;
		Bundle args = new Bundle();
		args.putString("item", new Gson().toJson(item));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		item = new Gson().fromJson(getArguments().getString("item"), Yitem.class);
		return inflater
				.inflate(R.layout.yuyuexiaoxi_item_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.yuyue).clicked(this);
		if (item != null) {
			aQuery.id(R.id.desc).text(
					item.getM_name() + "," + item.getSex() + ","
							+ item.getAge() + "");
			if (TextUtils.isEmpty(item.getM_pic())) {
				aQuery.id(R.id.head).image(R.drawable.icon_empty_head);
			} else {
				// Loads the picture URL with AQuery's memory and file caching; an empty URL falls
				// back to the default head icon.
				aQuery.id(R.id.head).image(item.getM_pic(), true, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.yuyue) {
			myOrderMlogsDetails(item.getStatus());
		}
	}

	/**
	 * Returns the text before the first space, so "a b" gives "a"; without a space, the whole
	 * string comes back.
	 */
	private String getDate(String date) {
		return date.split(" ")[0];
	}

	private void myOrderMlogsDetails(final String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogsDetails");
		params.put("token", token);
		params.put("id", item.getId());
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// Status "0" opens YuyueXiaoxiActivity with the response, the start
							// date and the id read from the response. Status "1" opens
							// YuyueXiaoxi2Activity with the item's oid instead. Any other status
							// opens nothing.
							if (status.equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("json", json.toString());
								intent.putExtra("date",
										getDate(item.getStart_time()));
								intent.putExtra("id", ((JSONObject) json)
										.getString("id"));
								intent.setClass(getActivity(),
										YuyueXiaoxiActivity.class);
								startActivity(intent);
							} else if (status.equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("json", json.toString());
								intent.putExtra("oid", item.getOid());
								intent.putExtra("date",
										getDate(item.getStart_time()));
								intent.setClass(getActivity(),
										YuyueXiaoxi2Activity.class);
								startActivity(intent);
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}

					}

					// A failed request is ignored, so the tap shows no result.
					@Override
					public void OnFail(int status) {

					}
				});
	}
}
