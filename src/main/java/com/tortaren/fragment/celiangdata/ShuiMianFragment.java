/*
 * Shows a patient's sleep log as a scrolling list. getFragment stores the patient id in the
 * arguments, and onCreateView reads it back. onViewCreated then opens a progress dialog, starts
 * one request for the log and attaches an empty adapter. The request's success callback refills
 * that adapter from the response's "list" array, and both callbacks close the dialog.
 */
package com.tortaren.fragment.celiangdata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuiMianFragment extends BaseFragment{
	
	/**
	 * Patient id taken from the arguments and sent as "mid" in the request.
	 */
	private String mid;
	private ListView listView;
	private MyAdapter adapter;
	private MyProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_celiang_list, container, false);
		
		Bundle args = getArguments();
		// getArguments() is only filled in when the fragment is built through getFragment, so
		// create it that way or this line has nothing to read.
		mid = args.getString("mid");
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		aQuery.id(R.id.fragment_celiang_xqsm).text("睡眠时长");
		
		mDialog=new MyProgressDialog(getActivity());
		mDialog.show();
		
		// The request starts before the adapter exists, and its callback reads adapter, so the
		// response has to arrive after this method returns.
		myPatientLogSleeps(mid);
	
		listView = (ListView)view.findViewById(android.R.id.list);
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		
	}

	/**
	 * Preferred way to build the fragment, because onCreateView expects the "mid" argument set
	 * here.
	 */
	public static BaseFragment getFragment(String mid){
		BaseFragment fragment = new ShuiMianFragment();
		Bundle args = new Bundle();
		args.putString("mid", mid);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	private void myPatientLogSleeps(String mid) {
		HashMap<String, String> entity = new HashMap<String, String>();
		entity.put("token", token);
		entity.put("show_loading", "");
		entity.put("a", "myPatientLogSleeps");
		entity.put("mid", mid);

		DataListener.getDataFromUrl(getActivity(),entity, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						
						if (mDialog !=null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						try {
							
							// ArrayAdapter notifies the list on clear and add by default, so an
							// empty reply still empties the screen instead of keeping stale rows.
							adapter.clear();
							
							JSONObject obj = (JSONObject)json;
							// getJSONArray throws if "list" is absent or not an array; the catch
							// below logs it and the list stays cleared.
							JSONArray jsArray = obj.getJSONArray("list");
							
							if (jsArray != null && jsArray.length() != 0 ) {
								for (int j = 0 ; j < jsArray.length() ; j++) {
									JSONObject jsObject = jsArray.getJSONObject(j);
									if (jsObject != null) {
										Item item = new Item();
										// optString gives an empty string for a missing key, so a
										// row may show blank text but never fails here.
										item.id = jsObject.optString("id");
										item.val_sleep = jsObject.optString("val_sleep");
										item.log_time = jsObject.optString("log_time");
										adapter.add(item);
									}
								}
								
								adapter.notifyDataSetChanged();
							}
							
							Log.e("睡眠", ""+obj);
							
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						if (mDialog !=null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
	}
	

	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a row only when ListView has no recycled view to reuse.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_xqsm, null);
			}
			
			// Points the shared AQuery at this row, so the id lookups below find views inside it
			// and not in the fragment.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.celiang_lisrview_xqsmdate).text(item.log_time);
			aq.id(R.id.celiang_lisrview_xqsmdata).text(item.val_sleep);
		
			return convertView;
		}
		
	}
	
	
	private class Item{
		private String id;
		private String val_wake;
		private String val_sleep;
		private String log_time;
		
		
	}

}
