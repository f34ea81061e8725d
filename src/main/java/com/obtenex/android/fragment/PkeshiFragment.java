/*
 * Lists hospital departments fetched in one request and opens a sub-list for the tapped
 * department. onCreateView builds the list with refresh and load-more turned off, and
 * onActivityCreated then starts the single getHospitalDeptList request. Successful rows fill the
 * adapter. A tap reads the matching Item and pushes a CkeshiFragment carrying that department's
 * id, parent id and name.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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

public class PkeshiFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private MyCustomListView list;
	private TextView empty;
	private MyAdapter adapter;
	private View net_disabled;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigns the inherited aQuery field, which the request and the adapter's view recycling
		// both use.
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
		// Loading waits until the activity exists, because the request and the adapter use
		// getActivity().
		getHospitalDeptList();
	}

	private void getHospitalDeptList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getHospitalDeptList");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json != null) {
								if (json instanceof JSONObject) {
									JSONObject obj = (JSONObject) json;
									// An empty "list" string means no departments, so the empty
									// view is set and no rows are added.
									if (!TextUtils.isEmpty(obj.getString("list"))) {
										JSONArray arr = obj.getJSONArray("list");
										for (int i = 0; i < arr.length(); i++) {
											JSONObject jo = arr
													.getJSONObject(i);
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
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(int status) {
						// Only status -1 switches the empty view to the network-error view; other
						// failures leave the list as it is.
						if (status == -1) {
							list.setEmptyView(net_disabled);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is taken as the list position minus one, so row 0 of the list is
		// treated as not belonging to the adapter.
		Item item = adapter.getItem(position - 1);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.translate_anim_x,
				R.anim.translate_anim_x_out, R.anim.translate_anim_x_out_back,
				R.anim.translate_anim_x_back);
		CkeshiFragment fragment = new CkeshiFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", item.id);
		bundle.putString("parent_id", item.pid);
		// The department name is passed under "pb" together with its id and parent id.
		bundle.putString("pb", item.name);

		fragment.setArguments(bundle);
		// add rather than replace leaves this fragment underneath; back-stacking under the class
		// name lets Back pop the child and show this list again.
		ft.add(R.id.main, fragment);
		ft.addToBackStack(getClass().getSimpleName());
		ft.commit();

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
			aq.id(R.id.item).text(item.name);
			return convertView;
		}

	}

	private class Item {
		private String name;
		private String pid;
		private String id;
	}
}
