/*
 * Lists the sub-areas of one area and lets the user either drill down or pick the current area.
 * The area id and a name under key pb arrive in the fragment arguments. onActivityCreated requests
 * the area list once the adapter exists, and each JSON array entry becomes a row. Tapping a row
 * pushes a DistrictFragment carrying the chosen area. Tapping the single sticky header returns the
 * current area to the calling activity and finishes it.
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

import com.androidquery.AQuery;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.CustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener {

	private CustomListView pullToRefreshStickyListView;
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diqu_list, container, false);
		aQuery = new AQuery(view);
		pullToRefreshStickyListView = (CustomListView) view
				.findViewById(R.id.list);
		// Refresh and load-more are turned off, so the only load is the one started in
		// onActivityCreated.
		pullToRefreshStickyListView.setCanRefresh(false);
		pullToRefreshStickyListView.setCanLoadMore(false);
		pullToRefreshStickyListView.setOnItemClickListener(this);
		pullToRefreshStickyListView.setOnHeaderClickListener(this);
		adapter = new MyAdapter(getActivity());
		pullToRefreshStickyListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapter that the response callback fills has already
		// been created.
		String id = getArguments().getString("id");
		getarealist(id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void getarealist(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getarealist");
		params.put("id", id);
		params.put("suball", "1");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// Rows are appended without clearing; a null or non-array response
							// adds nothing.
							if (json != null && json instanceof JSONArray) {
								JSONArray arr = (JSONArray) json;
								for (int i = 0; i < arr.length(); i++) {
									Item item = new Item();
									JSONObject obj = arr.getJSONObject(i);
									item.areaname = obj.getString("areaname");
									item.id = obj.getString("id");
									item.parent_id = obj.getString("parent_id");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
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
		// The adapter is indexed at position - 1, so list row positions are taken to run one ahead
		// of adapter indices.
		Item item = adapter.getItem(position - 1);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.translate_anim_x,
				R.anim.translate_anim_x_out, R.anim.translate_anim_x_out_back,
				R.anim.translate_anim_x_back);
		// The child receives the tapped area's id and parent_id, the pb name passed through
		// unchanged, and the tapped name as cb.
		DistrictFragment fragment=new DistrictFragment();
		Bundle b=new Bundle();
		b.putString("id", item.id);
		b.putString("parent_id", item.parent_id);
		b.putString("pb", getArguments().getString("pb"));
		b.putString("cb", item.areaname);
		fragment.setArguments(b);
		// add rather than replace leaves this fragment beneath the new one. The back stack entry
		// lets back return to this list with the pop animations given above.
		ft.add(R.id.main,fragment);
		ft.addToBackStack(getClass().getSimpleName());
		ft.commit();

	}

	private class Item {
		private String id;
		private String areaname;
		private String parent_id;
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView list, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		Intent data=new Intent();
		// The same argument id is returned under both area_ids and pid, with pb as the display
		// name, so picking the header selects the area this list was opened for.
		data.putExtra("area_ids", getArguments().getString("id"));
		data.putExtra("pid", getArguments().getString("id"));
		data.putExtra("area_names", getArguments().getString("pb"));
		getActivity().setResult(Activity.RESULT_OK,data);
		getActivity().finish();
	}

	private class MyAdapter extends ArrayAdapter<Item> implements
			StickyListHeadersAdapter {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.diqu_list_item, null);
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.item).text(item.areaname);
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.diqu_head_list_item, null);
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Every row reports header id 0, so the whole list shares one header and onHeaderClick
			// always refers to the same current area.
			return 0;
		}

	}

}
