/*
 * Shows the user's Addnum records in a pull-to-refresh, load-more list where each row can be
 * swiped to reveal a delete button. getMsgList fetches the page held in the page field and appends
 * its rows to the adapter, first clearing it when is_refresh is set. Refresh, retry, empty-view
 * taps and deletes reset page to 1 and set is_refresh before calling it, while load more only
 * advances page. TAG records which list action started a request, so that the reply ends the
 * matching animation. getUserinfo updates the unread-count badge, and the progress dialog opened
 * at start is dismissed by whichever reply comes back.
 */
package com.tortaren.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.tortaren.activity.OldAddnumActivity;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.RequestMethodUtils;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;
import com.obtenex.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewPatientPlusSignFragment extends BaseFragment implements
	AdapterView.OnItemClickListener, MyRefreshAndSwipteListView.OnRefreshListener, MyRefreshAndSwipteListView.OnLoadMoreListener,
		SwipeMenuListView.OnMenuItemClickListener {
		/**
		 * Values of TAG telling the reply handler which list callback to complete; -1 completes
		 * neither.
		 */
		private static final int REFRESH = 0;
		private static final int LOAD_MORE = 1;
	
		private MyRefreshAndSwipteListView list;
		private MyAdapter adapter;
		/**
		 * 1-based page to request next; reset to 1 for a full reload and incremented by
		 * onLoadMore.
		 */
		private int page = 1;
		/**
		 * Set before a full reload so the next successful reply clears the old rows before adding
		 * new ones; the reply then clears the flag.
		 */
		private boolean is_refresh;
		private View net_disabled;
		private TextView empty;
		private SwipeMenuCreator creator;
		private SharedPreferences setting;
		public TextView index;
		private int TAG = -1;
		private int shouye_width_height;
		private MyProgressDialog mDialog;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Opened before the layout is inflated so the first fetch is covered; replies from
			// getMsgList or getUserinfo dismiss it.
			mDialog = new MyProgressDialog(getActivity());//显示第一个Fragment的Dialog
			mDialog.show();
			
			return inflater.inflate(R.layout.activity_message, container, false);
		}
	
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mDialog.show();
			index=aQuery.id(R.id.index).getTextView();
			initViews();
		}
	
		private void initViews()
		{
			// Holds the login token read by getMsgList and deleteAddnum.
			setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
			// Found among the activity's views by the platform list id, so the inflated layout
			// must give the list that id.
			list = (MyRefreshAndSwipteListView)getActivity().findViewById(android.R.id.list);
			net_disabled =aQuery.id(R.id.net_disabled).getView();
			empty = aQuery.id(R.id.empty).getTextView();
			// Tapping the empty-state text reloads from page 1 through onClick.
			empty.setOnClickListener(this);
			list.setFooterDividerEnabled(true);
			shouye_width_height=getResources().getDimensionPixelSize(R.dimen.shouye_width_height);
			
			// Every row gets the same single delete item, as wide as the shouye_width_height
			// dimension; taps on it reach onMenuItemClick.
			creator = new SwipeMenuCreator() {
			        @Override
			        public void create(SwipeMenu menu) {
//			        	删除按钮
			            SwipeMenuItem deleteItem = new SwipeMenuItem( getActivity());
			            deleteItem.setIcon(R.drawable.doctor_delete);
			            deleteItem.setWidth(shouye_width_height);
			            menu.addMenuItem(deleteItem);
			        }
			    };
			    
			list.setMenuCreator(creator);
			list.setOnMenuItemClickListener(this);
		    
			adapter = new MyAdapter(getActivity());
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			// Load more is not enabled here; getMsgList turns it on or off after each reply based
			// on the page counts.
			list.setCanRefresh(true);
			list.setOnRefreshListener(this);
			getMsgList();
		}
		
		private TextView getIndex() {
			return index;
		}

	//小红点
		private void getUserinfo() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("show_loading", "");
			params.put("a","getuserinfo");
			DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

				@Override
				public void OnSuccess(Object json) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					try {
						JSONObject obj = (JSONObject) json;
						Constant.userInfo.setNew_msg_num(obj.getString("new_msg_num"));
						// Shows the count when it is non-empty and not "0", and hides the badge
						// when it is empty; a "0" count leaves the badge's visibility unchanged.
						if (!TextUtils.isEmpty(Constant.userInfo.getNew_msg_num()))
						{	if (!Constant.userInfo.getNew_msg_num().equals("0"))
						{		getIndex().setVisibility(View.VISIBLE);
								getIndex().setText(Constant.userInfo.getNew_msg_num());
						}
						}else
						{getIndex().setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// A parse error such as a missing new_msg_num key is logged and leaves the
						// badge untouched.
						AQUtility.debug(e);
					}
				}
				@Override
				public void OnFail(int status) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
				}

			});
		}
		private void getMsgList() {
			// The token is read again on each call, so a token saved since the last request is
			// used.
			token = setting.getString("token", "");
			Log.e("token--", token);
			RequestMethodUtils.getmyAddnumMlogs(String.valueOf(page), "2", token,new RequestMethodUtils.CallBack() {
				
				@Override
				public void onSuccess(JSONObject response) {
					System.out.println("==================="+response.toString());
					if (mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
						
					try {
						// Ends whichever list animation started this request; with TAG at -1
						// (first load, retry, delete) neither is ended.
						if (TAG == REFRESH)
							list.onRefreshComplete();
						else if (TAG == LOAD_MORE)
							list.onLoadMoreComplete();
						
						if (response != null){
							net_disabled.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							if (response instanceof JSONObject) {
								// Clearing waits for the reply, so old rows stay visible during a
								// refresh; setNotifyOnChange(false) keeps clear from redrawing
								// until the single notifyDataSetChanged below, which turns
								// notification back on.
								if (is_refresh) {
									adapter.setNotifyOnChange(false);
									adapter.clear();
									is_refresh = false;
								}
								
								JSONObject jo = response.getJSONObject("data");
								System.out.println("JSONObject===="+jo.toString());
								int page_count = 0, pagesize = 0;
								// Counts that are missing or null stay 0.
								if (!jo.isNull("page_count"))
									page_count = jo.getInt("page_count");
								if (!jo.isNull("pagesize"))
									pagesize = jo.getInt("pagesize");
								
								JSONArray arr = new JSONArray();
		                        // An empty "list" string leaves arr empty instead of failing in
		                        // getJSONArray.
		                        if(!TextUtils.isEmpty(jo.getString("list")))
		                        	arr = jo.getJSONArray("list");
								int length = arr.length();
								// An empty page makes the empty-state text the list's empty view,
								// styled by Util.getString from its first line break to the end.
								if(length == 0){
									list.setEmptyView(empty);
									String empty_data = getResources().getString(R.string.empty_data);
									empty.setText(Util.getString(empty_data, getResources().getColor(R.color.rb_text_p_color), 
											empty_data.indexOf("\n"), empty_data.length()));
								}
								
								// Decides whether more pages remain by comparing against the total
								// row count, assuming every earlier page was full. With pagesize
								// 10 and page_count 3, page 3 with 4 rows gives 30 >= 24, so load
								// more is switched off; page 2 with 10 rows gives 20 >= 30, which
								// is false, so it stays on.
								if (page * pagesize >= (page_count - 1) * pagesize + length) {
									list.setAutoLoadMore(false);
									list.setCanLoadMore(false);
								} else {
									list.setCanLoadMore(true);
									list.setAutoLoadMore(true);
									// The load-more listener is registered only when more pages
									// are known to exist.
									list.setOnLoadListener(AddNewPatientPlusSignFragment.this);
								}
								// Every field comes from a required key, so a missing key throws
								// into the catch below and the remaining rows of that page are not
								// added.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Item item = new Item();
									item.add_time = obj.getString("addtime");
									item.title=obj.getString("m_name");
									item.m_pic=obj.getString("m_pic");
									item.id = obj.getString("id");
									item.sex=obj.getString("sex");
									item.age=obj.getString("age");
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
					if (mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					// On failure the network-error view becomes the list's empty view, and tapping
					// it retries a full reload from page 1.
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
			// Besides reloading from page 1, the empty-state tap also refreshes the badge.
			if (v.getId() == R.id.empty){
				mDialog.show();
				is_refresh = true;
				TAG = -1;
				page = 1;
				getMsgList();
				getUserinfo();
			}else if (v.getId() == R.id.left){
				getActivity().finish();
			}
		}
        @Override
        public void onRefresh() {
        	// Same reset as a retry, but TAG is REFRESH so that the reply ends the pull-to-refresh
        	// animation.
        	is_refresh = true;
    		TAG = REFRESH;
    		page = 1;
    		getMsgList();
    		getUserinfo();
        }
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracting 1 assumes the list's row positions sit one past the adapter indexes.
			Item item = adapter.getItem(position - 1);
			
			Intent intent = new Intent();
			 Bundle bundle = new Bundle();
			 bundle.putString("id", item.id);
			 // These fixed string extras are passed as they are to OldAddnumActivity; request code
			 // 1 ties its result to onActivityResult.
			 bundle.putString("status", "2");
			 bundle.putString("type", "2");
			 bundle.putString("typego", "myAddnumDetails");
			 bundle.putString("statusName", "-1");
			 bundle.putString("typename", "ADDNUM");
			  intent.putExtra("bundle", bundle);
			 intent.setClass(getActivity(),OldAddnumActivity.class);
			 startActivityForResult(intent, 1);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result that carries no data Intent is ignored.
			if (data == null)
				return;
			if (requestCode == 1)
			{	int positon = data.getIntExtra("position", -1);
				if (positon != -1)
				{if (adapter.getItem(positon).is_read.equals("0"))
					{	adapter.getItem(positon).is_read = "1";
						adapter.notifyDataSetChanged();
						getUserinfo();
					}
				}
			}
		}
		
		/**
		 * One list row, filled from the reply's addtime, m_name, m_pic, id, sex and age keys;
		 * toString feeds the console output in getMsgList.
		 */
		private class Item {
			private String id;
			private String type;
			private String title;
			private String content;
			private String is_read;
			private String add_time;
			private String m_pic;
 		    protected String member_id;
		    protected String sex;
			protected String age;
			
			@Override
			public String toString() {
				return "Item [id=" + id + ", type=" + type + ", title=" + title
						+ ", content=" + content + ", is_read=" + is_read
						+ ", add_time=" + add_time + "]";
			}
		}
	
		/**
		 * Rows live in ArrayAdapter's own storage, which getMsgList fills with add and empties
		 * with clear; the resource id 0 is never inflated because getView inflates
		 * xiaoxi_item_layout itself.
		 */
		class MyAdapter extends ArrayAdapter<Item> {
	
			public MyAdapter(Context context) {
				super(context, 0);
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.xiaoxi_item_layout, null);
				// recycle points the shared AQuery at this row so the id lookups below search
				// inside it.
				AQuery aq = aQuery.recycle(convertView);
				Item item = getItem(position);
				
				aq.id(R.id.title).text(item.title);
				aq.id(R.id.addtime).text(item.add_time);
				aq.id(R.id.sex).text(item.sex);
				aq.id(R.id.age).text(item.age);
				// Rows without a picture get the xiaoxi_03 drawable.
				if(TextUtils.isEmpty(item.m_pic)){
					aq.id(R.id.head).image(R.drawable.xiaoxi_03);
				}else
				aQuery.id(R.id.head).image(item.m_pic, true, true);
				return convertView;
			}
		}
	
		@Override
		public void onLoadMore() {
			// Only page moves forward and is_refresh stays false, so the reply appends to the
			// existing rows.
			TAG = LOAD_MORE;
			page++;
			getMsgList();
		}

		@Override
		public boolean onMenuItemClick(final int position, SwipeMenuLayout menu, int index) {
			
			// The swipe position is passed on to the confirm dialog, whose cancel button closes
			// the swiped menu through smoothCloseMenu.
			createAlert(position,menu);
			return true;
		}
		//是否删除弹窗
		private void createAlert(final int position,final SwipeMenuLayout menu) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.loading_dialog));
	        builder.setTitle("确认删除？");
	        builder.setMessage("您确定要删除这条记录吗？");
	        builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                    	// Confirming sends the delete for the record at that position.
	                    	deleteAddnum(position);
	                    }

	                });
	        builder.setNegativeButton("取消",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                    	menu.smoothCloseMenu();
	                    }
	                });
	        builder.create().show();
		}
		
		//删除记录后重新加载列表
		private void deleteAddnum(final int position) {
			Map<String, String> params = new HashMap<String, String>();
			// Sends the row's id with the deleteAddnum action; a failed request shows nothing and
			// does not reload.
			params.put("a", "deleteAddnum");
			params.put("token", setting.getString("token", ""));
			params.put("id", adapter.getItem(position).id);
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
	}
