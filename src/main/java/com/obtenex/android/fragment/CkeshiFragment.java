/*
 * Loads the departments listed under the id passed in the fragment arguments, shows them by name,
 * and returns the tapped one to the calling activity. onCreateView sets up a list with refresh and
 * load-more off. onActivityCreated issues the single request. The callback either fills the
 * adapter or swaps in an empty or no-network view.
 */
package com.obtenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CkeshiFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private MyCustomListView list;
	private MyAdapter adapter;
	private View net_disabled;
	private TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_list_no_divider2, null);
		aQuery = new AQuery(view);
		list = (MyCustomListView) view.findViewById(android.R.id.list);
		empty = (TextView) view.findViewById(R.id.empty);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		list.setCanLoadMore(false);
		list.setCanRefresh(false);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getHospitalDeptList();
	}

	private void getHospitalDeptList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getHospitalDeptList");
		// The fragment's id argument is sent to the server as pid to select which departments are
		// listed.
		params.put("pid", getArguments().getString("id"));
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json != null && json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// getString returns the text of the list value, so the empty view
								// is attached only when that text is empty. An array, even one
								// with no entries, goes through the loop instead.
								if (!TextUtils.isEmpty(obj.getString("list"))) {
									JSONArray arr = obj.getJSONArray("list");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jo = arr.getJSONObject(i);
										Item item = new Item();
										item.name = jo.getString("name");
										item.id = jo.getString("id");
										item.pid = jo.getString("pid");
										adapter.add(item);
									}
								} else {
									list.setEmptyView(empty);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(int status) {
						// Only status -1 swaps in the no-network view; any other failure leaves
						// the list as it was, with no empty view set.
						if (status == -1) {
							list.setEmptyView(net_disabled);
						}
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.place_list_item, null);
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.item).text(item.name);
			return convertView;
		};
	}

	private class Item {
		private String name;
		private String id;
		private String pid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// Each of the three extras reads the row at position - 1, so list positions are taken to
		// run one ahead of adapter indices. The caller receives the name under key areaname
		// together with id and pid.
		data.putExtra("areaname", adapter.getItem(position - 1).name);
		data.putExtra("id", adapter.getItem(position - 1).id);
		data.putExtra("pid", adapter.getItem(position - 1).pid);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

}
