/*
 * Manages the drug list of the diagnosis record named by the "mlog_id" and "typename" intent
 * extras. getDiagnosisDrugs reloads the whole list and runs on first focus, on pull-to-refresh, on
 * return from the add screen and after each delete. A footer holds the add button and an
 * empty-list indicator. Swiping a row reveals a delete icon that opens a confirmation dialog
 * before deleteDiagnosisDrugs runs. Back with at least one drug listed finishes with RESULT_OK.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TianjiaYaowuActivity extends BaseActivity implements
		MyRefreshAndSwipteListView.OnRefreshListener,
		SwipeMenuListView.OnMenuItemClickListener {
	private MyRefreshAndSwipteListView list;
	private MyAdapter adapter;
	private SwipeMenuCreator creator;
	/**
	 * Pixel width of the swipe delete button, read from a dimension resource.
	 */
	private int shouye_width_height;
	private View yaowu_empty;
	/**
	 * True only for a pull-to-refresh request; the success callback then ends the refresh
	 * animation and clears it.
	 */
	private boolean is_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjia_yaowu_layout);
		aQuery.id(R.id.title).text("添加药物");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		// The footer holds both the add button and the empty indicator, so both sit below the
		// rows.
		View add = getLayoutInflater().inflate(R.layout.add_yaowu, null);
		yaowu_empty = add.findViewById(R.id.yaowu_empty);
		add.findViewById(R.id.add).setOnClickListener(this);
		list.setCanRefresh(true);
		// Only pull-to-refresh is enabled; requests carry no page number and fetch the whole list.
		list.setCanLoadMore(false);
		list.setOnRefreshListener(this);
		list.addFooterView(add);
		shouye_width_height = getResources().getDimensionPixelSize(
				R.dimen.shouye_width_height);
		// Each row gets a single swipe action, a delete icon of the dimension width, so the menu
		// index is always 0.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(
						TianjiaYaowuActivity.this);
				item.setIcon(R.drawable.doctor_delete);
				item.setWidth(shouye_width_height);
				menu.addMenuItem(item);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads the list once, the first time the window gains focus.
		if (hasFocus && is_first) {
			is_first = false;
			getDiagnosisDrugs();
		}
	}

	private void getDiagnosisDrugs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDiagnosisDrugs");
		params.put("m", "Doctormsg");
		params.put("token", token);
		// show_loading is sent only for pull-to-refresh requests.
		if (is_refresh)
			params.put("show_loading", "");
		params.put("mlog_id", getIntent().getStringExtra("mlog_id"));
		params.put("type", getIntent().getStringExtra("typename"));
		DataListener.getDataFromUrl(TianjiaYaowuActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								// Rows are cleared on every successful response, so each call
								// replaces the list instead of appending to it.
								adapter.clear();
								if (is_refresh) {
									is_refresh = false;
									list.onRefreshComplete();
								}
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								// The footer's empty indicator shows for an empty list and hides
								// otherwise.
								if (arr == null || arr.length() == 0) {
									yaowu_empty.setVisibility(View.VISIBLE);
								} else {
									yaowu_empty.setVisibility(View.GONE);
								}
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.drug_name = jo.getString("drug_name");
									item.info = jo.getString("info");
									item.id = jo.getString("id");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					// A failed load leaves the current rows and, after a pull-to-refresh, the
					// refresh state untouched.
					@Override
					public void OnFail(int status) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Opens the add screen with the same record extras; its result comes back under request
		// code 1.
		if (v.getId() == R.id.add) {
			Intent intent = new Intent();
			intent.putExtra("mlog_id", getIntent().getStringExtra("mlog_id"));
			intent.putExtra("typename", getIntent().getStringExtra("typename"));
			intent.setClass(this, YaowuDetailsActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		getDiagnosisDrugs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the add screen returned data, and without show_loading.
		if (data != null) {
			switch (requestCode) {
			case 1:
				is_refresh = false;
				getDiagnosisDrugs();
				break;
			}
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yaowu_item_list, null);
			}
			Item item = getItem(position);
			AQuery aq = aQuery.recycle(convertView);
			aq.id(R.id.name).text(item.drug_name);
			aq.id(R.id.desc).text(item.info);
			return convertView;
		}
	}

	private class Item {
		private String drug_name;
		private String info;
		private String id;
	}

	private void deleteDiagnosisDrugs(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteDiagnosisDrugs");
		params.put("m", "Doctormsg");
		params.put("token", token);
		// The position from the swipe menu indexes the adapter's items, and that item's id is what
		// the request sends.
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(TianjiaYaowuActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						// After a successful delete the whole list is fetched again instead of
						// removing the row locally.
						Util.ShowToast(TianjiaYaowuActivity.this, "删除成功！");
						is_refresh = false;
						getDiagnosisDrugs();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	/**
	 * Confirming deletes the row at position; cancelling slides that row's swipe menu closed.
	 */
	private void createAlert(final int position, final SwipeMenuLayout menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDiagnosisDrugs(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				menu.smoothCloseMenu();
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// With any drug listed, back returns RESULT_OK with an empty intent. With none, the
		// default back handling runs, which leaves the result unset.
		if (adapter.getCount() > 0) {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenuLayout menu, int index) {
		// Every swipe action goes through the confirmation dialog, so no delete request is sent
		// without it.
		createAlert(position, menu);
		return true;
	}
}
