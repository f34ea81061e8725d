/*
 * Shows one patient's health record. A single request for the record named by id fills the header
 * (photo, name, sex/age/birthday, phone) and the history and lifestyle text fields. The is_loaded
 * flag lets the request run once per fragment. The fragment at position 0 fetches as soon as its
 * view is created, and any other waits until setUserVisibleHint reports it visible. Both paths go
 * through myPatientHealthInfo, whose success handler writes straight into views through the
 * inherited aQuery.
 */
package com.obtenex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONObject;

public class JianKangDanganFragment extends BaseFragment {

	private int position;
	private String id;
	private boolean is_loaded;
	
	public JianKangDanganFragment(){}
	
	/**
	 * Stores id and position in the arguments bundle so onCreateView can read them back, including
	 * after the system recreates the fragment through the empty constructor.
	 */
	public JianKangDanganFragment(String id,int position){
		this.id = id;
		this.position = position;
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putInt("position", position);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		id = getArguments().getString("id");
		position = getArguments().getInt("position");
		return inflater.inflate(R.layout.jiankang_dangan_layout, container, false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The aQuery check makes a hint that arrives before the view helper exists do nothing.
		// is_loaded is set before the call, so a later visible hint does not send a second
		// request.
		if(isVisibleToUser && !is_loaded && aQuery != null){
			is_loaded = true;
			 myPatientHealthInfo();
		}
		
	}
	
	private void myPatientHealthInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatientHealthInfo");
		params.put("token", token);
		params.put("mid", id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					JSONObject obj = (JSONObject)json;
					JSONObject base_info = obj.getJSONObject("base_info");
					String pic = base_info.getString("pic");
					// An empty pic falls back to the bundled empty-head drawable instead of a
					// network image load.
					if(TextUtils.isEmpty(pic)){
						aQuery.id(R.id.pic).image(R.drawable.icon_empty_head);
					}
					else{
						aQuery.id(R.id.pic).image(pic,true,true);
					}
					
					aQuery.id(R.id.truename).text(base_info.getString("truename"));
					aQuery.id(R.id.desc).text(base_info.getString("sex")+" "+base_info.getString("age")+" "+base_info.getString("birthday"));
					aQuery.id(R.id.mobile).text("电话："+base_info.getString("mobile"));
					aQuery.id(R.id.history).text(obj.getString("history"));
					aQuery.id(R.id.fhistory).text(obj.getString("fhistory"));
					aQuery.id(R.id.ghistory).text(obj.getString("ghistory"));
					aQuery.id(R.id.dhistory).text(obj.getString("dhistory"));
					aQuery.id(R.id.life_smoke).text(obj.getString("life_smoke"));
					aQuery.id(R.id.life_drink).text(obj.getString("life_drink"));
					aQuery.id(R.id.life_pe).text(obj.getString("life_pe"));
					aQuery.id(R.id.life_food).text(obj.getString("life_food"));
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				
			}
		});
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Marking is_loaded here means a visible hint that arrives later for the same fragment
		// does not repeat the request.
		if(position == 0){
			is_loaded = true;
			 myPatientHealthInfo();
		}
	}
	
}
