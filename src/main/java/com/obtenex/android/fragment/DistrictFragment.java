package com.obtenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 选择区县（省 → 市 → 区县的最后一级），点击头部选择整个城市
 */
public class DistrictFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener {

	private CustomListView pullToRefreshStickyListView;
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diqu_list, container, false);
		// Set here so aQuery exists as soon as the view does; BaseFragment.onViewCreated later
		// replaces it with another AQuery over the same view.
		aQuery = new AQuery(view);
		pullToRefreshStickyListView = (CustomListView) view
				.findViewById(R.id.list);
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
		// getArguments must be non-null and hold "id", otherwise this throws.
		getarealist(getArguments().getString("id"));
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
							// Only a JSON array is handled, and its items are appended to whatever
							// the adapter already holds.
							if (json != null && json instanceof JSONArray) {
								JSONArray arr = (JSONArray) json;
								for (int i = 0; i < arr.length(); i++) {
									Item item = new Item();
									JSONObject obj = arr.getJSONObject(i);
									item.areaname = obj.getString("areaname");
									item.id = obj.getString("id");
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

	// area_ids：省,市[,区县]；pid 为最后一级；area_names：省 市[ 区县]
	private void setResult(String area_id, String area_name) {
		Bundle b = getArguments();
		// With parent_id "10", id "1001", pb "A", cb "B" and a tapped row id "100101" named "C",
		// the result is area_ids "10,1001,100101", area_names "A B C" and pid "100101". A header
		// tap gives "10,1001", "A B" and pid "1001".
		String area_ids = b.getString("parent_id") + "," + b.getString("id");
		String area_names = b.getString("pb") + " " + b.getString("cb");
		String pid = b.getString("id");
		// A null area_id marks the header path, which stops at two levels.
		if (area_id != null) {
			area_ids = area_ids + "," + area_id;
			area_names = area_names + " " + area_name;
			pid = area_id;
		}
		Intent data = new Intent();
		data.putExtra("area_ids", area_ids);
		data.putExtra("pid", pid);
		data.putExtra("area_names", area_names);
		// The host activity carries the result and finishes at once, so the fragment is closed
		// together with it.
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indices, so position 1 picks the first area.
		Item item = adapter.getItem(position - 1);
		setResult(item.id, item.areaname);
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView list, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		setResult(null, null);
	}

	private class Item {
		private String id;
		private String areaname;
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
			aq.id(R.id.item).text(getItem(position).areaname);
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.diqu_head_list_item, null);
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Every row returns header id 0, so all rows share one sticky header, the whole-area
			// choice handled by onHeaderClick.
			return 0;
		}
	}
}
