/*
 * Shows a paged list of records with pull-to-refresh, load-more and swipe-to-delete, and keeps an
 * unread-count badge up to date. initViews sets up the list, its one-item delete menu and the
 * adapter, then calls getMsgList for the first page. getMsgList sends the current `page` and the
 * stored token. Its callback clears the adapter when `is_refresh` is set, appends the parsed rows
 * and decides whether more pages may load. `TAG` records what started the request, so the callback
 * ends the matching list animation. Deleting a row or tapping the empty or error view reloads from
 * page 1.
 */
package com.obtenex.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortaren.activity.NewAddNumActivity;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.R;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.RequestMethodUtils;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;
import com.obtenex.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心-加号
 */
public class NewPatientPlusSignFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, MyRefreshAndSwipteListView.OnRefreshListener,
        MyRefreshAndSwipteListView.OnLoadMoreListener, SwipeMenuListView.OnMenuItemClickListener {
	
	/**
	 * REFRESH and LOAD_MORE are the values stored in TAG. With -1 (initial load, retry, reload
	 * after delete) the callback makes no completion call.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Page numbers start at 1. Every full reload sets this back to 1, and onLoadMore increments it
	 * before requesting.
	 */
	private int page = 1;
	private MyRefreshAndSwipteListView list;
	private MyAdapter adapter;
	private SharedPreferences setting;
	private View net_disabled;
	private TextView empty;
	private MyProgressDialog mDialog;
	/**
	 * When true, the next successful response clears the adapter before appending and then resets
	 * the flag. Old rows therefore stay visible until new data arrives.
	 */
	private boolean is_refresh;
	public TextView index;
	private int TAG = -1;
	private int shouye_width_height;
	private SwipeMenuCreator creator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog is shown here and again in onActivityCreated. Whichever request callback
		// returns first dismisses it.
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		return inflater.inflate(R.layout.activity_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDialog.show();
		index = aQuery.id(R.id.index).getTextView();
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.title).text("留言");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visibility(View.GONE);

		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		list = (MyRefreshAndSwipteListView) getActivity().findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		shouye_width_height = getResources().getDimensionPixelSize(R.dimen.shouye_width_height);
		// Each row gets a single delete item, shouye_width_height pixels wide. Clicks on it reach
		// onMenuItemClick.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
			    SwipeMenuItem item = new SwipeMenuItem(getActivity());
			    item.setIcon(R.drawable.doctor_delete);
			    item.setWidth(shouye_width_height);
			    menu.addMenuItem(item);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		// Only the refresh listener is set here. The load-more listener is attached in getMsgList
		// once a response shows more pages exist.
		getMsgList();
	}

	private TextView getIndex() {
		return index;
	}

	/**
	 * Sends the "getuserinfo" request and stores new_msg_num in Constant.userInfo. A non-zero
	 * count is shown on the badge and an empty one hides it. "0" leaves the badge as it was. Parse
	 * errors are only logged.
	 */
	private void getUserinfo() {
		HashMap<String ,String> params = new HashMap<String ,String>();
		params.put("token", token);
		params.put("show_loading", "");
		params.put("a", "getuserinfo");
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if (mDialog!= null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				try {
					JSONObject obj = (JSONObject) json;
					Constant.userInfo.setNew_msg_num(obj.getString("new_msg_num"));
		           if (!TextUtils.isEmpty(Constant.userInfo.getNew_msg_num())) {
		        	   if (Constant.userInfo.getNew_msg_num().equals("0")) {
					} else {
						getIndex().setVisibility(View.VISIBLE);
						getIndex().setText(Constant.userInfo.getNew_msg_num());
					
					}	
				} else {
					getIndex().setVisibility(View.GONE);
				}
				} catch (Exception e) {
					AQUtility.debug(e);
				}

			}
			
			@Override
			public void OnFail(int status) {
				if (mDialog!= null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}
		});
		
	}
	
	private void getMsgList() {
		
		 // The token is re-read from preferences on each call, so a value saved after the fragment
		 // started is used. It defaults to an empty string.
		 token = setting.getString("token", "");
		
		// Sends the current page as a string, the fixed value "1" and the token.
		RequestMethodUtils.getmyAddnumMlogs(String.valueOf(page), "1", token, new RequestMethodUtils.CallBack() {
			
			
			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("==================="+  response.toString());
				Log.e("加号数据.toString()", "" +  response.toString());
				if (mDialog!=null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				
				try {
					// Completion is signalled before parsing, so the list's header or footer state
					// is reset even if parsing throws below.
					if (TAG == REFRESH) {
						list.onRefreshComplete();
					} else if (TAG == LOAD_MORE) {
						list.onLoadMoreComplete();
					}
					if (response != null) {
						net_disabled.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						if (response instanceof JSONObject) {
							if (is_refresh) {
								// Notification is paused while rows are removed and added. The
								// single notifyDataSetChanged after the loop redraws once.
								adapter.setNotifyOnChange(false);
								adapter.clear();
								is_refresh = false;
							}
							JSONObject data = response.getJSONObject("data");
							System.out.println("JSONObject===="+data.toString());
							// A missing or null page_count or pagesize stays 0, which feeds into
							// the last-page test below.
							int page_count = 0;
							if (!data.isNull("page_count")) {
								page_count = data.getInt("page_count");
							}
							int pagesize = 0;
							if (!data.isNull("pagesize")) {
								pagesize = data.getInt("pagesize");
							}
							JSONArray arr = new JSONArray();
							// An empty "list" string leaves arr empty. A missing key makes
							// getString throw, and the catch below swallows it.
							if (!TextUtils.isEmpty(data.getString("list"))) {
								arr = data.getJSONArray("list");
							}
							int length = arr.length();
							// The toast and empty view are set for any empty page, load-more pages
							// included.
							if (length == 0) {
								Util.ShowToast(getActivity(), "暂时没有数据");
								list.setEmptyView(empty);
								String empty_data = getResources().getString(
										R.string.empty_data);
								empty.setText(Util.getString(
										empty_data,
										getResources().getColor(
												R.color.rb_text_p_color), empty_data
												.indexOf("\n"), empty_data
												.length()));
							}
							// Detects the last page. Example with page_count 3 and pagesize 10:
							// page 1 with 10 rows gives 10 >= 30, false, so loading continues;
							// page 3 with 4 rows gives 30 >= 24, true, so it stops. With pagesize
							// 0 the test is true only when the page is empty.
							if (page * pagesize >= (page_count - 1) * pagesize
									+ length) {
								list.setAutoLoadMore(false);
								list.setCanLoadMore(false);
							} else {
								list.setCanLoadMore(true);
								list.setAutoLoadMore(true);
								list.setOnLoadListener(NewPatientPlusSignFragment.this);								
							}							
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// Only the fields below are filled, so type, content, is_read and
								// member_id stay null for loaded rows.
								Item item = new Item();
								item.add_time = obj.getString("addtime");
								item.title = obj.getString("m_name");
								// optString turns a missing picture into "", which shows the
								// default avatar. The other fields use getString, so a missing key
								// throws and the remaining rows of the page are skipped.
								item.m_pic = obj.optString("m_pic");
								item.id = obj.getString("id");
								item.sex = obj.getString("sex");
								item.age = obj.getString("age");
								System.out.println(item.toString());
								adapter.add(item);
								
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
					
				}

			@Override
			public void onFailure() {
				if (mDialog!=null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				Util.ShowToast(getActivity(), "暂时没有数据");
				// On failure the error view replaces the list's empty view. Tapping it restarts
				// from page 1 with TAG -1.
				list.setEmptyView(net_disabled);
				net_disabled.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						is_refresh = true;
						page = 1;
						TAG = -1;
						getMsgList();
					}
				});
				
				
			}
		});
		
	}	

	@Override
	public void onClick(View v) {
		// Tapping the empty view reloads page 1 and refreshes the badge count.
		if (v.getId() == R.id.empty) {
			mDialog.dismiss();
			is_refresh = true;
			TAG = -1;
			page = 1;
			getMsgList();
			getUserinfo();
		} else if(v.getId()==R.id.left){
			getActivity().finish();
		}

	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		TAG = REFRESH;
		page = 1;
		getMsgList();
		getUserinfo();
	}

	// 查看消息
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indices, so list position 1 maps to adapter item
		// 0.
		Item item = adapter.getItem(position - 1);
		Intent intent= new Intent();
		Bundle bundle= new Bundle();
		bundle.putString("id", item.id);
		bundle.putString("status", "1");
		bundle.putString("type", "2");
		bundle.putString("typego", "myAddnumDetails");
		bundle.putString("huifu", "processAddnum");
		bundle.putString("typename", "ADDNUM");
		bundle.putString("statusName", "-1");
		intent.putExtra("bundle",bundle);
		intent.setClass(getActivity(), NewAddNumActivity.class);
		// Request code 1 matches the check in onActivityResult.
		getActivity().startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh listener is set again each time a result comes back.
		list.setOnRefreshListener(this);
		if (data!=null&&requestCode==1) {
			// The returned position is used as an adapter index directly. Only an item whose
			// is_read is "0" is marked read, and then the badge count is reloaded.
			int position = data.getIntExtra("position", -1);
			if (position!=-1) {
				if ("0".equals(adapter.getItem(position).is_read)) {
					adapter.getItem(position).is_read = "1";
					adapter.notifyDataSetChanged();
					getUserinfo();
				}
			}
		}
		
	}

	@Override
	public void onLoadMore() {
		TAG = LOAD_MORE;
		page++;
		getMsgList();
	}

	/**
	 * Row model built from one entry of the response's "list" array. toString is used only for
	 * console logging.
	 */
	private class Item {
		private String id;
		private String type;
		private String add_time;
		private String content;
		private String is_read;
		private String m_pic;
		private String title;
		protected String member_id;
		protected String sex;
		protected String age;

		@Override
		public String toString() {
			return "Item [id=" + id + ", type=" + type + ", m_pic=" + m_pic
					+ ", title=" + title + ", content=" + content
					+ ", is_read=" + is_read + ", add_time=" + add_time
					+ ", member_id=" + member_id + ", sex=" + sex + ", age="
					+ age + "]";
		}

	}

	@Override
	public boolean onMenuItemClick(final int position, final SwipeMenuLayout menu, int index) {
		createAlert(position, menu);
		return true;
	}
	private void createAlert(final int position, final SwipeMenuLayout menu) {
		// The builder uses the loading_dialog style through a ContextThemeWrapper around the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				   deleteAddnum(position);
				}
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	menu.smoothCloseMenu();
	        }
	    });
	    builder.create().show();
	}
	/**
	 * Deletes by the item's id, with position used directly as an adapter index. On success the
	 * whole list is reloaded from page 1; a failure is ignored.
	 */
	private void deleteAddnum(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteAddnum");
		params.put("token", setting.getString("token", ""));
		params.put("id",  adapter.getItem(position).id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(getActivity(), "删除成功！");
				is_refresh = true;
				page = 1;
				TAG = -1;
				getMsgList();
			}

			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	/**
	 * The adapter passes resource 0 because getView inflates its own row layout.
	 */
	class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.xiaoxi_item_layout, null);
			}
			// recycle rebinds the shared AQuery to this row, so the id lookups below find views
			// inside it.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);

			aq.id(R.id.title).text(item.title);
			aq.id(R.id.addtime).text(item.add_time);

			if (TextUtils.isEmpty(item.m_pic)) {
				aq.id(R.id.head).image(R.drawable.doctordefault);
			} else {
				// The two true flags turn on AQuery's memory and file caches for the avatar.
				aq.id(R.id.head).image(item.m_pic, true, true);
			}

			aq.id(R.id.sex).text(item.sex);
			aq.id(R.id.age).text(item.age);

			return convertView;
		}

	}
}
