/*
 * Shows top-level areas from a single request and either drills into one or returns it as the
 * activity's result. onActivityCreated requests the list for parent id "0", and the JSON array
 * reply fills the adapter. On a tap, the boolean argument "is_select_all" decides the outcome:
 * true pushes a CityFragment for the chosen area, and false puts the area's name, id and parent id
 * into a result intent and finishes the activity.
 */
package com.obtenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ListView list;
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.place_list, null);
		aQuery = new AQuery(view);
		list = (ListView) view.findViewById(R.id.list);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The id "0" asks for the top level of the area tree.
		getarealist("0");
	}

	private void getarealist(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getarealist");
		params.put("id", id);
		// suball is always sent as "0" from this fragment.
		params.put("suball", "0");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json != null) {
								// Only a JSONArray reply is handled; other reply types leave the
								// list empty.
								if (json instanceof JSONArray) {
									JSONArray arr = (JSONArray) json;
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.areaname = obj.getString("areaname");
										item.id = obj.getString("id");
										item.parent_id = obj.getString("parent_id");
										adapter.add(item);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The fragment must be created with arguments; a missing "is_select_all" flag reads as
		// false and takes the result branch.
		if (getArguments().getBoolean("is_select_all")) {
			// This is a plain ListView, so the position is used directly as the adapter index.
			Item item = adapter.getItem(position);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.translate_anim_x,
					R.anim.translate_anim_x_out,
					R.anim.translate_anim_x_out_back,
					R.anim.translate_anim_x_back);
			CityFragment fragment = new CityFragment();
			Bundle bundle = new Bundle();
			bundle.putString("id", item.id);
			bundle.putString("parent_id", item.parent_id);
			bundle.putString("pb", item.areaname);
			fragment.setArguments(bundle);
			// Stacking CityFragment over this one and adding it to the back stack lets Back return
			// to the province list.
			ft.add(R.id.main, fragment);
			ft.addToBackStack(getClass().getSimpleName());
			ft.commit();
		} else {
			Intent intent = new Intent();
			intent.putExtra("areaname", adapter.getItem(position).areaname);
			intent.putExtra("id", adapter.getItem(position).id);
			intent.putExtra("pid", adapter.getItem(position).parent_id);
			// The caller receives RESULT_OK with the keys areaname, id and pid; the parent id goes
			// under "pid", not "parent_id".
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.place_list_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.item).text(item.areaname);
			return convertView;
		}

	}

	private class Item {
		private String areaname;
		private String parent_id;
		private String id;
	}

}
