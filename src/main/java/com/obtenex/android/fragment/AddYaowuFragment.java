/*
 * Shows a searchable list of drug names and returns the one the user taps to the calling activity.
 * onCreateView wraps the list in a quick-return search header. onViewCreated wires up the search
 * box and adapter and runs a first query with an empty keyword. afterTextChanged reruns the query
 * for text longer than one character, and each response replaces the adapter's rows. A tap puts
 * the chosen name into a RESULT_OK intent and finishes the activity.
 */
package com.obtenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.manuelpeinado.quickreturnheader.QuickReturnHeaderHelper;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddYaowuFragment extends BaseListFragment implements
		TextWatcher {

	private AQuery aQuery;
	private MyAdapter adapter;
	/**
	 * Keyword sent to the server. It starts empty, so the first load sends kw as an empty string.
	 * It keeps its last value when the text shrinks to one character or less.
	 */
	private String kw = "";
	private EditText search;
	/**
	 * Set on the first qualifying edit and never cleared, so every later request carries the
	 * show_loading flag while the initial load does not.
	 */
	private boolean is_refresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		QuickReturnHeaderHelper helper = new QuickReturnHeaderHelper(
				getActivity(), R.layout.huanzhe_search_layout,
				R.layout.yaowu_header_search);
		return helper.createView();
	}

	private void getDrugList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDrugList");
		params.put("kw", kw);
		if (is_refresh)
			params.put("show_loading", "");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								// Rows are cleared before parsing, so each response replaces the
								// previous results instead of appending. A response that is not a
								// JSONObject leaves the old rows in place.
								adapter.clear();
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.name = jo.getString("name");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							}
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
		aQuery = new AQuery(view);
		search = aQuery.id(R.id.search).getEditText();
		search.setHint("请输入药物名称");
		search.addTextChangedListener(this);
		adapter = new MyAdapter(getActivity());
		setListAdapter(adapter);
		getDrugList();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long item) {
		Intent in = new Intent();
		// The adapter is indexed at position - 1, so list row positions are taken to run one ahead
		// of adapter indices.
		in.putExtra("drug_name", adapter.getItem(position - 1).name);
		getActivity().setResult(Activity.RESULT_OK, in);
		getActivity().finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only text of two or more characters queries the server. For example, typing "a" does
		// nothing, while typing "ab" sends kw=ab.
		if (s.length() > 1) {
			is_refresh = true;
			this.kw = s.toString();
			getDrugList();
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.yaowu_list_item, null);
			Item item = getItem(position);
			aQuery.recycle(convertView).id(R.id.item).text(item.name);
			return convertView;
		}
	}

	private class Item {
		private String name;
	}

}
