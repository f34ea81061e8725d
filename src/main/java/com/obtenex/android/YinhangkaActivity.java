/*
 * Shows the user's bank cards in a pull-to-refresh swipe list, loaded from the "myBankCardList"
 * call once the window first gains focus and again after a refresh, add, edit or delete. The
 * footer's bind button and a tap on a row both open BingDingActivity with request code 1; a row
 * tap also passes that card's fields. Swiping a row reveals a delete button that asks for
 * confirmation, sends "deleteBankCard" and reloads. The is_refresh flag ties a pull-down to the
 * next load, so only that load ends the refresh animation.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class YinhangkaActivity extends BaseActivity implements MyRefreshAndSwipteListView.OnRefreshListener,
		SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {
	/**
	 * Load-more is turned off, so the whole card list arrives in one response.
	 */
	private MyRefreshAndSwipteListView list;
	/**
	 * True only while a pull-down refresh waits for its response; it adds "show_loading" to the
	 * request and tells the callbacks to end the refresh animation.
	 */
	private boolean is_refresh;
	private MyAdapter adapter;
	private SwipeMenuCreator creator;
	/**
	 * Pixel width of the swipe delete button, read once from a dimension resource.
	 */
	private int shouye_width_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjia_yaowu_layout);
		aQuery.id(R.id.title).text("我的银行卡");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		list.setCanRefresh(true);
		list.setCanLoadMore(false);
		list.setOnRefreshListener(this);
		View footer = getLayoutInflater().inflate(
				R.layout.yinghangka_footer_layout, null);
		// Marked not selectable, so the footer row itself produces no item click; only its bind
		// button reacts.
		list.addFooterView(footer, null, false);
		shouye_width_height = getResources().getDimensionPixelSize(
				R.dimen.shouye_width_height);
		// Each row gets a single delete item, filled with the button colour and
		// shouye_width_height pixels wide.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(YinhangkaActivity.this);
				item.setBackground(new ColorDrawable(getResources().getColor(
						R.color.btn_color)));
				item.setIcon(R.drawable.ic_delete);
				item.setWidth(shouye_width_height);
				menu.addMenuItem(item);
			}
		};

		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		list.setOnItemClickListener(this);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		footer.findViewById(R.id.bangding).setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first comes from BaseActivity; clearing it means the initial load runs on the first
		// focus only, not each time the screen regains focus.
		if (hasFocus && is_first) {
			is_first = false;
			myBankCardList();
		}
	}

	/**
	 * Asynchronous: sends the session token and rebuilds the adapter from the reply's "list" array
	 * inside the callbacks.
	 */
	private void myBankCardList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myBankCardList");
		params.put("token", token);
		if (is_refresh) {
			// Only the key matters here; the value is empty.
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								// Rows are cleared before parsing, so a reply whose entries fail
								// part way leaves only the rows added before the failure.
								adapter.clear();
								// Ending the refresh before parsing means a missing "list" key or
								// field still stops the animation.
								if (is_refresh) {
									is_refresh = false;
									list.onRefreshComplete();
								}
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								// Every entry must carry all nine keys; getString throws on a
								// missing one, which ends the loop and is logged below.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									item.bank_info = jo.getString("bank_info");
									item.bank_name = jo.getString("bank_name");
									item.bank_pic = jo.getString("bank_pic");
									item.bank_id = jo.getString("bank_id");
									item.bank_type = jo.getString("bank_type");
									item.bank_bind_mobile = jo
											.getString("bank_bind_mobile");
									item.bank_account = jo
											.getString("bank_account");
									item.bank_username = jo
											.getString("bank_username");
									item.id = jo.getString("id");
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
						// A failed load also ends a pending refresh, otherwise the header would
						// keep spinning.
						if (is_refresh) {
							is_refresh = false;
							list.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bangding) {
			Intent intent = new Intent();
			intent.setClass(this, BingDingActivity.class);
			// Request code 1 matches the check in onActivityResult, which reloads the list when
			// this screen returns data.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onRefresh() {
		// Set before the call so the request carries the loading flag and the callback completes
		// the refresh.
		is_refresh = true;
		myBankCardList();
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yinhangka_list_item, null);
			}
			// recycle rebinds the shared AQuery to this row so the id lookups below search only
			// inside it.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			if (TextUtils.isEmpty(item.bank_pic)) {
				aq.id(R.id.head).image(R.drawable.default_pic_bg);
			} else {
				// Loads the remote bank logo with memory and file caching both enabled.
				aq.id(R.id.head).image(item.bank_pic, true, true);
			}
			aq.id(R.id.title).text(item.bank_name);
			aq.id(R.id.desc).text(item.bank_info + " " + item.bank_type);
			return convertView;
		}

	}

	private class Item {

		private String bank_info;
		private String bank_name;
		private String bank_pic;
		private String id;
		private String bank_bind_mobile;
		private String bank_account;
		private String bank_username;
		private String bank_id;
		private String bank_type;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent for request 1 reloads the list, whatever the result code; is_refresh
		// is cleared so no loading flag is sent and no refresh animation is ended.
		if (data != null && requestCode == 1) {
			is_refresh = false;
			myBankCardList();
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenuLayout menu, int index) {
		// Returns true after only opening the dialog; the cancel button closes the swiped row
		// itself.
		createAlert(position, menu);
		return true;
	}

	private void createAlert(final int position, final SwipeMenuLayout menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteBankCard(position);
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

	private void deleteBankCard(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteBankCard");
		params.put("token", token);
		// The card id is taken from the adapter at the position exactly as passed in.
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(YinhangkaActivity.this, "删除成功！");
						is_refresh = false;
						// After a delete the whole list is fetched again instead of removing the
						// row locally.
						myBankCardList();
					}

					@Override
					public void OnFail(int status) {

					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the list position, so list position 1 opens the first
		// card (adapter index 0).
		Item item = adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.putExtra("id", item.id);
		intent.putExtra("bank_name", item.bank_name);
		intent.putExtra("bank_account", item.bank_account);
		intent.putExtra("bank_bind_mobile", item.bank_bind_mobile);
		intent.putExtra("bank_username", item.bank_username);
		intent.putExtra("bank_id", item.bank_id);
		// Same screen as the bind button, but here with the card's fields and "update" set to
		// true; the bind button sends no extras.
		intent.putExtra("update", true);
		intent.setClass(this, BingDingActivity.class);
		startActivityForResult(intent, 1);
	}

}
