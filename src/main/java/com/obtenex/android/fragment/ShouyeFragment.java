/*
 * Shows a month calendar grid and, beneath it, a list of one day's entries, both filled from
 * server responses fetched through DataListener. The displayed month lives in the shared calendar
 * field. initGrid lays out its day cells, then getMouthEventLists fetches per-day summaries into
 * items. The grid adapter and the click handler look up items by a date string built in
 * getDatesByPosition. Each month response also triggers getDayEventLists for the current day, and
 * createItem turns that result into clickable rows that fetch details and open other activities.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.activity.NewAddNumActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.obtenex.android.CalendarDetailsActivity;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.R;
import com.obtenex.android.ShijianDetailsActivity;
import com.obtenex.android.TianjiashijianActivity;
import com.obtenex.android.YuyueXiaoxi2Activity;
import com.obtenex.android.YuyueXiaoxiActivity;
import com.obtenex.android.adapter.MyFragmentAdapter;
import com.obtenex.android.entity.Yitem;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.DataListener.OnDateRecieceListener;
import com.obtenex.android.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles grid clicks through onItemClick; the title buttons go through onClick, which hands the
 * view to the base class first.
 */
public class ShouyeFragment extends BaseFragment implements OnItemClickListener {
	private NoScrollGridView grid_list;
	private MyGridAdapter adapter;
	/**
	 * The month shown in the grid. initGrid moves its day field to the first and then the last day
	 * of the month, so other code relies only on its year and month.
	 */
	private Calendar calendar;
	/**
	 * Fixed at view creation. It decides which days count as past and whose entries load below the
	 * grid.
	 */
	private Calendar now;
	private ViewPager pager;
	private LinearLayout parent;
	private int normal_color;
	private int enable_color;
	private int line_height;
	/**
	 * Cell height in pixels, chosen so seven cells plus six gaps fill the screen width.
	 */
	private int grid_height;
	private LayoutParams params;
	private TextView date;
	private CirclePageIndicator indicator;
	private LinearLayout infos_layout;
	/**
	 * Set in onCreateView each time a view is created, so getInstance returns the last such
	 * fragment, or null before any view exists.
	 */
	private static ShouyeFragment instance;
	/**
	 * Per-day summaries of the displayed month, keyed by the date strings the server returns. The
	 * month response clears and refills it, and the grid adapter and onItemClick read it.
	 */
	private HashMap<String, Dates> items = new HashMap<String, ShouyeFragment.Dates>();
	/**
	 * Today as yyyy-MM-dd, passed as the date extra to the detail activities.
	 */
	private String today;
	private int today_color;
	private MyFragmentAdapter fAdapter;

	public static ShouyeFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		return inflater.inflate(R.layout.shouye_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.title).text(R.string.shouye);
		aQuery.id(R.id.setting).clicked(this);
		grid_list = (NoScrollGridView) view.findViewById(R.id.grid_list);
		calendar = Calendar.getInstance(Locale.getDefault());
		now = Calendar.getInstance(Locale.getDefault());
		today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
		aQuery.id(R.id.add).clicked(this);
		aQuery.id(R.id.minus).clicked(this);
		date = aQuery.id(R.id.date).getTextView();
		parent = (LinearLayout) view.findViewById(R.id.parent);
		line_height = getResources().getDimensionPixelSize(R.dimen.line_height);
		grid_list.setHorizontalSpacing(line_height);
		grid_list.setVerticalSpacing(line_height);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Seven columns share the width left after six gaps of line_height. With a width of 1080
		// and a gap of 2, (1080 - 12) / 7 = 152 after integer division.
		grid_height = (dm.widthPixels - line_height * 6) / 7;
		params = new LayoutParams(LayoutParams.MATCH_PARENT, grid_height);
		// The title shows calendar's year and its 1-based month, each followed by a fixed
		// character; onClick repeats this whenever the month changes.
		date.setText(calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月");
		adapter = new MyGridAdapter(getActivity());
		normal_color = getResources().getColor(R.color.rb_text_color);
		enable_color = getResources().getColor(R.color.select_stroke_color);
		today_color = getResources().getColor(R.color.text_normal_color);
		grid_list.setOnItemClickListener(this);
		infos_layout = (LinearLayout) view.findViewById(R.id.infos);
		// initGrid runs before the adapter is attached and before onRefresh, since month data only
		// decorates cells already in the adapter.
		initGrid();
		grid_list.setAdapter(adapter);
		onRefresh();
	}

	/**
	 * Fetches month data only when a token is stored. With none, the grid has no markers and the
	 * day list stays empty.
	 */
	public void onRefresh() {
		String token = setting.getString("token", "");
		if (!TextUtils.isEmpty(token)) {
			getMouthEventLists();
		}

	}

	/**
	 * Replaces everything in parent with a pager holding one YuyueItemFragment per returned entry,
	 * a circle indicator and two divider lines, then requests the month data.
	 */
	private void myLatestOrderMlogs(String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myLatestOrderMlogs");
		params.put("token", token);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONArray list = obj.getJSONArray("list");
								// Cleared even when the list is empty, so an empty response
								// removes an earlier pager.
								parent.removeAllViews();
								if (list.length() > 0) {
									pager = new ViewPager(getActivity());
									pager.setId(65536);
									// The limit equals the page count, so every page stays alive.
									pager.setOffscreenPageLimit(list.length());
									int margin  = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
									LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											getResources().getDimensionPixelSize(
													R.dimen.viewpager_height));
									layoutParam.setMargins(
											margin,
											margin,
											margin,
											0);
									pager.setLayoutParams(layoutParam);
									ArrayList<Fragment> framents = new ArrayList<Fragment>();
									for (int i = 0; i < list.length(); i++) {
										JSONObject jo = list.getJSONObject(i);
										Yitem it = new Yitem();
										it.setAge(jo.getString("age"));
										it.setId(jo.getString("id"));
										it.setOid(jo.getString("oid"));
										it.setStart_time(jo
												.getString("start_time"));
										it.setSick(jo.getString("sick"));
										it.setM_name(jo.getString("m_name"));
										it.setM_pic(jo.getString("m_pic"));
										it.setSex(jo.getString("sex"));
										it.setStatus(jo.getString("status"));
										it.setStatus_name(jo
												.getString("status_name"));
										framents.add(new YuyueItemFragment(it));
									}
									fAdapter = new MyFragmentAdapter(getChildFragmentManager(), framents);
									pager.setAdapter(fAdapter);
									
									
									// Inserted at indexes 0 to 3 in order: pager, indicator, then
									// the two lines.
									parent.addView(pager, 0);
									indicator = new CirclePageIndicator(getActivity());
									LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									
									int padding = getResources().getDimensionPixelSize(R.dimen.indicator_padding);
									indicator.setPadding(padding, padding, padding, padding);
									indicator.setStrokeWidth(0);
									indicator.setPageColor(getResources().getColor(R.color.rb_text_p_color));
									indicator.setFillColor(getResources().getColor(R.color.title_bar_bg));
									indicator.setLayoutParams(lParams);
									parent.addView(indicator, 1);
									indicator.setViewPager(pager);
									LinearLayout.LayoutParams lineP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_height));
									TextView view = new TextView(getActivity());
									view.setBackgroundColor(getResources().getColor(R.color.select_stroke_color));
									view.setLayoutParams(lineP);
									parent.addView(view, 2);
									TextView view2 = new TextView(getActivity());
									view2.setBackgroundColor(getResources().getColor(R.color.select_stroke_color));
									view2.setLayoutParams(lineP);
									parent.addView(view2, 3);
								}
								// Chained here so the month request follows the pager response.
								getMouthEventLists();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// A status of -99 drops the stored token, so later onRefresh calls skip
						// the network.
						if (status == -99) {
							Editor edit = setting.edit();
							edit.remove("token");
							edit.commit();
						}
					}

				});
	}

	/**
	 * Requests per-day summaries for the displayed month. date_m is year-month without zero
	 * padding, so March sends a month part of 3, not 03.
	 */
	private void getMouthEventLists() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMouthEventLists");
		params.put("show_loading", "");
		params.put("date_m",
				new StringBuilder().append(calendar.get(Calendar.YEAR))
						.append("-").append(calendar.get(Calendar.MONTH) + 1)
						.toString());
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Log.e("首页的数据", "" + json);
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONObject list = obj.getJSONObject("list");
								JSONArray names = list.names();
								// Cleared before filling so the previous month's days do not
								// linger. getString throws on any missing field, which ends the
								// loop in the catch before the grid is redrawn.
								items.clear();
								if (names != null) {
									for (int i = 0; i < names.length(); i++) {
										String date = names.getString(i);
										JSONObject es = list
												.getJSONObject(date);
										Dates d = new Dates();
										d.all_num = es.getString("all_num");
										d.is_all_fix = es
												.getString("is_all_fix");
										d.has_event = es.getString("has_event");
										d.has_meet = es.getString("has_meet");
										d.after_today = es
												.getString("after_today");
										d.pre_order_num = es
												.getString("pre_order_num");
										d.pre_msg_num = es
												.getString("pre_msg_num");
										d.pre_addnum_num = es
												.getString("pre_addnum_num");
										items.put(date, d);
									}
								}
								// Redraws the grid so getView picks up the new items.
								adapter.notifyDataSetChanged();
								// getJSONArray throws if today_es is missing, and the catch then
								// skips the day request below.
								JSONArray today_es = obj
										.getJSONArray("today_es");
								Log.e("今天日期", now.get(Calendar.YEAR)
										+ "-" + now.get(Calendar.MONTH) + "-"
										+ now.get(Calendar.DAY_OF_MONTH));
								// Always loads the entries of the real current day from now, not
								// the displayed month. onClick has cleared infos_layout, so this
								// refills it. The date is unpadded, so the fifth of March ends in
								// -3-5.
								getDayEventLists(now.get(Calendar.YEAR) + "-"
										+ (now.get(Calendar.MONTH) + 1) + "-"
										+ now.get(Calendar.DAY_OF_MONTH));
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

	/**
	 * Rebuilds the list under the grid from one day's response. Pre-order rows come first, then
	 * add-number rows, then event rows, each freshly inflated and appended in array order.
	 * optString makes a missing field show as empty text instead of throwing.
	 */
	private void createItem(JSONArray preorders, JSONArray todayevents,
			JSONArray preaddnums) {
		infos_layout.removeAllViews();
		for (int i = 0; i < preorders.length(); i++) {
			final JSONObject preorderobj = preorders.optJSONObject(i);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.yuyue_shezhi_layout, null);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			TextView sta = (TextView) view.findViewById(R.id.status);
			final String id = preorderobj.optString("mlog_id");
			final String status = preorderobj.optString("preorder_status");
			final String oid = preorderobj.optString("oid");
			final String type = preorderobj.optString("type");
			// Any status other than "0", including an empty one, gets the second label.
			if (status.equals("0")) {
				sta.setText("未处理");
			} else {
				sta.setText("已处理");
			}
			// Starts NewAddNumActivity through the activity, so its result goes to the host
			// activity's onActivityResult, not this fragment's. Only id and statusName come from
			// the row; the other extras are fixed.
			view.findViewById(R.id.item).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("status", "1");
					bundle.putString("type", "2");
					bundle.putString("huifu", "processOrder");
					bundle.putString("typename", "ORDER");
					bundle.putString("typego", "myOrderMlogsDetails");
					// statusName is "1" only for status "1"; any other value sends "0".
					if(status.equals("1"))
						bundle.putString("statusName", "1");
					else
						bundle.putString("statusName", "0");
					intent.putExtra("bundle", bundle);
					intent.setClass(getActivity(), NewAddNumActivity.class);
					getActivity().startActivityForResult(intent , 1);
				}
			});
			desc.setText(preorderobj.optString("title"));
			time.setText(preorderobj.optString("info"));
			infos_layout.addView(view);
		}
		for (int i = 0; i < preaddnums.length(); i++) {
			final JSONObject preorderobj = preaddnums.optJSONObject(i);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.yuyue_shezhi_layout, null);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			TextView sta = (TextView) view.findViewById(R.id.status);
			final String id = preorderobj.optString("mlog_id");
			final String status = preorderobj.optString("preorder_status");
			final String oid = preorderobj.optString("oid");
			sta.setText(preorderobj.optString("status_name"));
			if(status.equals("0")){
				sta.setText("未处理");
			}else{
				sta.setText("已处理");
			}
			// Add-number rows go through myOrderMlogsDetails, which fetches details before
			// choosing an activity by status.
			view.findViewById(R.id.item).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myOrderMlogsDetails(status,id,oid);
				}
			});
			time.setText(preorderobj.optString("info"));
			desc.setText(preorderobj.optString("title"));
			infos_layout.addView(view);
		}
		for (int i = 0; i < todayevents.length(); i++) {
			final JSONObject preorderobj = todayevents.optJSONObject(i);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.info_layout, null);
			TextView time = (TextView) view.findViewById(R.id.time);
			Button desc = (Button) view.findViewById(R.id.desc);
			final String id = preorderobj.optString("id");
			final String status = preorderobj.optString("preorder_status");
			final String type = preorderobj.optString("type");
			final String mlog_id = preorderobj.optString("mlog_id");
			final String oid = preorderobj.optString("oid");
			// A row with an empty type is a plain event opened by id through getEventInfo. Any
			// other type is handled as an order and uses mlog_id and oid instead.
			desc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(type)) {
						getEventInfo(id);
					} else {
						myOrderMlogsDetails(status, mlog_id, oid);
					}
				}
			});
			time.setText("日程");
			// Builds title(info), a newline, then start--end. getString colors everything from the
			// newline on, so the time line shows in a second color.
			desc.setText(getString(preorderobj.optString("title") + "("
					+ preorderobj.optString("info") + ")\n"
					+ preorderobj.optString("start_t") + "--"
					+ preorderobj.optString("end_t")));
			infos_layout.addView(view);
		}
	}

	/**
	 * Fetches order details and opens one of two activities by status. "0" opens
	 * YuyueXiaoxiActivity with the id read from the response, and "1" opens YuyueXiaoxi2Activity
	 * with the row's oid. Any other status fetches but opens nothing.
	 */
	private void myOrderMlogsDetails(final String status ,final String id , final String oid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogsDetails");
		params.put("token", token);
		params.put("id", id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (status.equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("json", json.toString());
								intent.putExtra("date", today);
								// Casts the response to JSONObject. If it is not one, or has no
								// id, the catch swallows the error and nothing opens.
								intent.putExtra("id", ((JSONObject)json).getString("id"));
								intent.setClass(getActivity(),
										YuyueXiaoxiActivity.class);
								startActivity(intent);
							} else if (status.equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("json", json.toString());
								intent.putExtra("oid", oid);
								intent.putExtra("date", today);
								intent.setClass(getActivity(),
										YuyueXiaoxi2Activity.class);
								startActivity(intent);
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

	/**
	 * Fetches one event and hands its raw JSON, the event id and today's date to
	 * ShijianDetailsActivity.
	 */
	private void getEventInfo(final String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getEventInfo");
		params.put("token", setting.getString("token", ""));
		params.put("id", id);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Intent intent = new Intent();
						intent.putExtra("json", json.toString());
						intent.putExtra("id", id);
						intent.putExtra("date", today);
						intent.setClass(getActivity(),
								ShijianDetailsActivity.class);
						startActivity(intent);
					}

					@Override
					public void OnFail(int status) {
					}

				});
	}

	/**
	 * Colors from the first newline to the end. For "Talk(room)\n09:00--10:00" the newline is at
	 * index 10, so the span covers 10 through the end and only the time line changes color. Text
	 * without a newline is returned unstyled.
	 */
	private SpannableStringBuilder getString(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		int index = text.indexOf("\n");
		if (index != -1) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.rb_text_p_color));
			// SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text appended at its end.
			builder.setSpan(colorSpan, index, text.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}

	/**
	 * Fills the adapter with whole weeks for the displayed month. Disabled days of the previous
	 * month pad back to Sunday, then come the month's own days, then disabled days numbered from 1
	 * pad forward to Saturday. Earlier months are fully disabled; in the current month only days
	 * before today are. Later months are fully enabled, and calendar is left on the month's last
	 * day.
	 */
	private void initGrid() {
		adapter.clear();
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		boolean is_now = false;
		// Both flags compare year first, so is_last holds for any month of an earlier year, even a
		// later-numbered one.
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH))
			is_now = true;
		boolean is_last = false;
		if (calendar.get(Calendar.YEAR) < now.get(Calendar.YEAR)
				|| (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) < now.get(Calendar.MONTH)))
			is_last = true;

		calendar.set(Calendar.DAY_OF_MONTH, min);
		// 获取当月1号是星期几, 默认一周从星期天开始， 值为1到7
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (week > 1) {
			// Steps back to read the previous month's length; the add after the loop returns to
			// the displayed month.
			calendar.add(Calendar.MONTH, -1);
			int lastMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Fills week - 1 cells. If the 1st is a Wednesday (week 4) and the previous month has
			// 30 days, start is 28 and the cells show 28, 29 and 30.
			int start = lastMax - week + 2;
			for (int i = start; i <= lastMax; i++) {
				Item item = new Item();
				item.is_enable = false;
				item.day = String.valueOf(i);
				adapter.add(item);
			}
			calendar.add(Calendar.MONTH, 1);
			// Today itself stays enabled; only earlier days of the current month are disabled.
			if (is_now) {
				int now_ = now.get(Calendar.DAY_OF_MONTH);
				for (int i = min; i < now_; i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
				for (int i = now_; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			} else if (is_last) {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			} else {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
			// Pads to a full week with 7 - week disabled cells; a month ending on Saturday (7)
			// gets none.
			calendar.set(Calendar.DAY_OF_MONTH,max);
			week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week < 7) {
				for (int i = 1; i <= 7 - week; i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
		} else {
			// The 1st falls on Sunday, so no previous-month cells are added; the month and
			// trailing cells follow the same rules as above.
			if (is_now) {
				int now_ = now.get(Calendar.DAY_OF_MONTH);
				for (int i = min; i < now_; i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
				for (int i = now_; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			} else if (is_last) {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			} else {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
			calendar.set(Calendar.DAY_OF_MONTH,max);
			week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week < 7) {
				for (int i = 1; i <= 7 - week; i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
		}
	}

	/**
	 * Turns a grid position and its shown day number into a zero-padded yyyy-MM-dd key for items,
	 * using calendar's month, the one before or the one after. A day larger than position + 1 can
	 * only be a leading cell, and a gap of 7 or more means a trailing cell. With three leading
	 * cells, position 0 showing 28 is the previous month. Position 3 showing 1 gives 4 - 1 = 3 and
	 * stays in this month. In a 31-day month, position 34 showing 1 gives a gap of 34 and moves to
	 * the next month.
	 */
	private String getDatesByPosition(int position, int date) {
		String d = "";
		int i = position + 1;
		// Works on a clone so the shared calendar keeps its month. Moving a clone that sits on day
		// 31 clamps the day, which is harmless because only year and month are read.
		Calendar c = (Calendar) calendar.clone();
		if (date > i) {
			c.add(Calendar.MONTH, -1);
			// Calendar months count from 0, so values under 9 are months 1 to 9 and get a leading
			// zero.
			d = new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
					.append(c.get(Calendar.MONTH) < 9 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1))
					.append("-").append(date < 10 ? "0" + date : date)
					.toString();
		} else if (i - date < 7) {
			d = new StringBuilder()
					.append(c.get(Calendar.YEAR))
					.append("-")
					.append(c.get(Calendar.MONTH) < 9 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1))
					.append("-").append(date < 10 ? "0" + date : date)
					.toString();
		} else {
			c.add(Calendar.MONTH, 1);
			d = new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
					.append(c.get(Calendar.MONTH) < 9 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1))
					.append("-").append(date < 10 ? "0" + date : date)
					.toString();
		}
		return d;
	}

	/**
	 * The month buttons move calendar by one month, and Calendar carries the year over, so
	 * December plus one is January of the next year. Each button then clears the day list,
	 * rebuilds the grid and refetches.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add) {
			calendar.add(Calendar.MONTH, 1);
			date.setText(calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月");
			// Emptied so the list stays blank until the month response triggers today's day
			// request again.
			infos_layout.removeAllViews();
			initGrid();
			getMouthEventLists();
		} else if (v.getId() == R.id.minus) {
			calendar.add(Calendar.MONTH, -1);
			date.setText(calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月");
			infos_layout.removeAllViews();
			initGrid();
			getMouthEventLists();
		} else if (v.getId() == R.id.setting) {
			// Without user info this opens login. Otherwise TianjiashijianActivity starts for a
			// result delivered to this fragment.
			if(Constant.userInfo == null){
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			}else{
				startActivityForResult(new Intent(getActivity(), TianjiashijianActivity.class), 1);
			}
		}
	}

	/**
	 * Fetches one day's pre-orders, add-number entries and events. If any of the three arrays is
	 * missing, getJSONArray throws and the previous list stays.
	 */
	private void getDayEventLists(String date) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDayEventLists");
		params.put("token", setting.getString("token", ""));
		params.put("date", date);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							Log.e("默认项", "" + json);
							JSONArray preorders = obj
									.getJSONArray("preorders");
							JSONArray preaddnums = obj.getJSONArray("preaddnums");
							JSONArray todayevent = obj.getJSONArray("events");
							createItem(preorders, todayevent, preaddnums);
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
					}

				});
	}

	/**
	 * Every cell, enabled or not, is handled. Without user info it opens login. Otherwise it opens
	 * CalendarDetailsActivity only when items has an entry for the clicked date, so other days do
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(Constant.userInfo == null){
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}else{
			Item item = adapter.getItem(position);
			// initGrid always stores a number string in day, so this parse succeeds.
			int date = Integer.valueOf(item.day);
			String dates = getDatesByPosition(position, date);
			Dates da = items.get(dates);
			if (da != null) {
				Intent intent = new Intent();
				intent.putExtra("date", dates);
				intent.putExtra("after_day", da.after_today);
				intent.putExtra("has_meet", da.has_meet);
				intent.setClass(getActivity(), CalendarDetailsActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * One day's summary from the month response, kept as raw strings. The grid reads has_event and
	 * all_num, and the click handler reads after_today and has_meet.
	 */
	private class Dates {
		private String all_num;
		private String is_all_fix;
		private String has_event;
		private String has_meet;
		private String after_today;
		private String pre_order_num;
		private String pre_msg_num;
		private String pre_addnum_num;
	}

	/**
	 * One grid cell: the shown day number and whether it is drawn as selectable. Cells start
	 * enabled unless initGrid clears the flag.
	 */
	private class Item {
		private String day;
		private boolean is_enable = true;
	}

	/**
	 * Draws each cell and its markers from items. Because views are recycled, every branch sets
	 * the text color and both marker views' visibility, so a reused cell never keeps another day's
	 * markers.
	 */
	private class MyGridAdapter extends ArrayAdapter<Item> {

		public MyGridAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.caledar_item_list, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			TextView grid = aq.id(R.id.grid).getTextView();
			Item item = getItem(position);
			grid.setText(item.day);
			grid.setEnabled(item.is_enable);
			// Gives every cell the grid_height computed from the screen width.
			convertView.setLayoutParams(params);
			// Computes the date key for this cell, so leading and trailing cells also show markers
			// when items holds their dates.
			String dates = getDatesByPosition(position,
					Integer.valueOf(item.day));
			// Enabled days use normal_color and a colored event dot, while disabled days use
			// enable_color and a grey dot. An enabled day without data is also drawn in
			// enable_color.
			if (item.is_enable) {
				convertView.setBackgroundResource(R.drawable.list_back);
				grid.setTextColor(normal_color);
				Dates da = items.get(dates);
				if (da != null) {
					if (da.has_event.equals("1")) {
						aq.id(R.id.shijian)
								.background(R.drawable.xiao_oval)
								.visible();
						// The count badge shows all_num unless it is "0" or empty.
						if (da.all_num.equals("0")
								|| TextUtils.isEmpty(da.all_num))
							aq.id(R.id.yysl).gone();
						else
							aq.id(R.id.yysl).visible()
									.background(R.drawable.title_bar_oval)
									.text(da.all_num);
					} else {
						aq.id(R.id.shijian).gone();
						aq.id(R.id.yysl).gone();
					}
				}else{
					grid.setTextColor(enable_color);
					convertView.setBackgroundResource(R.drawable.list_back);
					aq.id(R.id.shijian).gone();
					aq.id(R.id.yysl).gone();
				}
			} else {
				grid.setTextColor(enable_color);
				convertView.setBackgroundResource(R.drawable.list_back);
				Dates da = items.get(dates);
				if (da != null) {
					if (da.has_event.equals("1")) {
						aq.id(R.id.shijian)
								.background(R.drawable.xiao_grey_oval).visible();
						if (da.all_num.equals("0")
								|| TextUtils.isEmpty(da.all_num))
							aq.id(R.id.yysl).gone();
						else
							aq.id(R.id.yysl).visible()
									.background(R.drawable.title_bar_oval)
									.text(da.all_num);
					} else {
						aq.id(R.id.shijian).gone();
						aq.id(R.id.yysl).gone();
					}
				}else{
					grid.setTextColor(enable_color);
					convertView.setBackgroundResource(R.drawable.list_back);
					aq.id(R.id.shijian).gone();
					aq.id(R.id.yysl).gone();
				}
			}
			return convertView;
		}
	}

}
