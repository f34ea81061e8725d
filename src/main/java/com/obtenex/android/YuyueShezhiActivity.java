/*
 * Shows a month calendar grid for setting appointments; the calendar field picks the month, and
 * the add and minus buttons move it. initGrid fills the adapter with seven-column rows. It pads
 * the first and last weeks with disabled days from the neighbouring months, and it disables days
 * before today. getMouthEvents then fetches the month's per-date flags into the items map and
 * redraws. getView and onItemClick both turn a cell back into a "yyyy-MM-dd" key through
 * getDatesByPosition and look that key up in items, so a cell only shows a badge or reacts to taps
 * after the fetch has filled its entry.
 */
package com.obtenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueShezhiActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Pixel gap between grid cells, both across and down, and also the unit in the cell-size
	 * calculation.
	 */
	private int line_height;
	/**
	 * The month being displayed. onClick shifts its month by one, and initGrid moves its day of
	 * month and leaves it on the month's last day.
	 */
	private Calendar calendar;
	private TextView date;
	private NoScrollGridView grid_list;
	private int enable_color;
	private int grid_height;
	/**
	 * One layout params object shared by every cell, giving each cell the height computed in
	 * onCreate.
	 */
	private android.widget.AbsListView.LayoutParams params;
	/**
	 * Fixed at creation; used to decide which days are past and which day is today.
	 */
	private Calendar now;
	private int today_color;
	private MyGridAdapter adapter;
	private int normal_color;
	private LinearLayout infos_layout;
	/**
	 * Today's date as "yyyy-MM-dd", the same form as the keys built by getDatesByPosition.
	 */
	private String today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyueshezhi_layout);

		aQuery.id(R.id.title).text("预约设置");
		aQuery.id(R.id.left).visible().clicked(this);
		grid_list = (NoScrollGridView) findViewById(R.id.grid_list);

		aQuery.id(R.id.add).clicked(this);
		aQuery.id(R.id.minus).clicked(this);
		date = aQuery.id(R.id.date).getTextView();

		calendar = Calendar.getInstance(Locale.getDefault());
		now = Calendar.getInstance(Locale.getDefault());
		line_height = getResources().getDimensionPixelSize(R.dimen.line_height);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		today = format.format(now.getTime());

		grid_list.setHorizontalSpacing(line_height);
		grid_list.setVerticalSpacing(line_height);

		// 格子的宽高设置
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Seven columns share the width with six gaps, so each cell is made as tall as a column is
		// wide: a 1080 px screen with 2 px gaps gives (1080 - 12) / 7 = 152 px.
		grid_height = (dm.widthPixels - 6 * line_height) / 7;

		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);

		date.setText(new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("年")
				.append(calendar.get(Calendar.MONTH) + 1).append("月").toString());

		adapter = new MyGridAdapter(this);

		today_color = getResources().getColor(R.color.text_normal_color);
		// initGrid only fills adapter items and draws nothing, so the colors set below are in
		// place before getView first runs after setAdapter.
		initGrid();
		normal_color = getResources().getColor(R.color.text_normal_color);
		enable_color = getResources().getColor(R.color.select_stroke_color);
		grid_list.setOnItemClickListener(this);
		infos_layout = (LinearLayout) findViewById(R.id.infos);

		grid_list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// is_first is inherited from the base class. The month is fetched once, on the first
		// window focus; onClick fetches later months.
		if (hasFocus && is_first) {
			is_first = false;
			getMouthEvents();
		}
	}

	private void getMouthEvents() {
		HashMap<String, String> params2 = new HashMap<String, String>();
		params2.put("a", "getMouthEvents");
		params2.put("show_loading", "");
		// The month is sent unpadded as year-month, for example "2024-3", unlike the zero-padded
		// date keys the reply is matched against.
		params2.put("date_m",
				new StringBuilder().append(calendar.get(Calendar.YEAR))
						.append("-").append(calendar.get(Calendar.MONTH) + 1)
						.toString());
		params2.put("token", token);

		DataListener.getDataFromUrl(this, params2, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;

								// The reply's "list" object maps date keys to per-day flags; each
								// becomes a Dates entry, replacing the previous month's entries.
								JSONObject list = obj.getJSONObject("list");
								JSONArray names = list.names();
								items.clear();
								if (names != null) {
									for (int i = 0; i < names.length(); i++) {
										String date = names.getString(i);
										JSONObject es = list
												.getJSONObject(date);
										Dates d = new Dates();

										d.has_meet = es.getString("has_meet");
										d.pre_order_num = es
												.getString("pre_order_num");
										d.after_day = es
												.getString("after_today");
										d.has_event = es.getString("has_event");

										items.put(date, d);
									}
								}

								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// A missing field or a parse error is only logged, and OnFail does
							// nothing, so the grid keeps what it showed.
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	/**
	 * Per-date flags from the last fetch, keyed by the server's date strings, which lookups expect
	 * in "yyyy-MM-dd" form.
	 */
	private HashMap<String, Dates> items = new HashMap<String, YuyueShezhiActivity.Dates>();

	/**
	 * Cells are added in row order so that position maps to weekday. DAY_OF_WEEK runs from 1
	 * (Sunday) to 7 (Saturday), so a month starting on weekday w gets w - 1 leading cells, and a
	 * month ending on weekday w gets 7 - w trailing cells.
	 */
	private void initGrid() {
		adapter.clear();
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 本月的
																	// 最大值
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH); // 最小值

		// When the displayed month is the current month (is_now), days before today are disabled.
		// When it is an earlier month (is_last), every day is disabled. Otherwise every day is
		// enabled.
		boolean is_now = (calendar.get(Calendar.YEAR) == now
				.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == now
				.get(Calendar.MONTH)) ? true : false;
		boolean is_last = (calendar.get(Calendar.YEAR) < now
				.get(Calendar.YEAR) || (calendar.get(Calendar.YEAR) == now
				.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) < now
				.get(Calendar.MONTH))) ? true : false;

		// The weekday of day 1 decides the leading padding; staying on day 1 also keeps the month
		// steps below from clamping the day.
		calendar.set(Calendar.DAY_OF_MONTH, min);

		int week = calendar.get(Calendar.DAY_OF_WEEK);

		if (week > 1) {
			calendar.add(Calendar.MONTH, -1);
			int lastMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Adds the previous month's last week - 1 days: a month starting on Wednesday (4)
			// after a 30-day month gets 28, 29 and 30.
			for (int i = lastMax - week + 2; i <= lastMax; i++) {
				Item item = new Item();
				item.is_enable = false;
				item.day = String.valueOf(i);
				adapter.add(item);
			}
			// Steps back to the displayed month before adding its own days.
			calendar.add(Calendar.MONTH, 1);

			if (is_now) {
				int now_ = now.get(Calendar.DAY_OF_MONTH);
				// In the current month, today and later days stay enabled; earlier days are
				// disabled.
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

			// The weekday of the last day decides the trailing padding: a month ending on Thursday
			// (5) gets the next month's 1 and 2 to complete the row. This also leaves calendar on
			// the last day.
			calendar.set(Calendar.DAY_OF_MONTH, max);
			week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week < 7) {
				for (int i = 1; i <= (7 - week); i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
		} else {
			// The month starts on Sunday, so no leading cells are added; the rest matches the
			// branch above.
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

			calendar.set(Calendar.DAY_OF_MONTH, max);
			week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week < 7) {
				for (int i = 1; i <= (7 - week); i++) {
					Item item = new Item();
					item.is_enable = false;
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
		}
	}

	/**
	 * One grid cell: the day number shown as text, and whether the cell reacts to taps. Padding
	 * days and past days are disabled.
	 */
	private class Item {
		private String day;
		private boolean is_enable = true;
	}

	private class MyGridAdapter extends ArrayAdapter<Item> {

		public MyGridAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.caledar_item_list, null);
			}
			// recycle rebinds the shared AQuery to this cell's view, so the id lookups below
			// search only inside this cell.
			AQuery aq = aQuery.recycle(convertView);
			TextView grid = aq.id(R.id.grid).getTextView();
			Item item = getItem(position);
			grid.setText(item.day);
			grid.setEnabled(item.is_enable);
			convertView.setLayoutParams(params);

			// Only enabled cells get a date key, the today highlight and the server flags, and
			// every enabled cell lies in the displayed month.
			if (item.is_enable) {
				String dates = getDatesByPosition(position,
						Integer.valueOf(item.day));
				// 现在时间
				if (dates.equals(today)) {
					convertView.setBackgroundResource(R.drawable.activity_bg_color);
					grid.setTextColor(today_color);
				} else {
					convertView.setBackgroundResource(R.drawable.list_back);
					grid.setTextColor(normal_color);
				}

				Dates da = items.get(dates);

				// A date with an entry hides shijian and yysl, and shows yuyue only when has_meet
				// is "1". A date without an entry only hides yuyue.
				if (da != null) {
					AQuery text = aq.id(R.id.shijian);
					text.gone();
					if (da.has_meet.equals("1")) {
						text = aq.id(R.id.yuyue);
						text.visible();

						aq.id(R.id.yysl).gone();
					} else {
						aq.id(R.id.yuyue).gone();
						aq.id(R.id.yysl).gone();
					}
				} else {
					aq.id(R.id.yuyue).gone();
				}
			} else {
				grid.setTextColor(enable_color);
				convertView.setBackgroundResource(R.drawable.list_back);

				aq.id(R.id.shijian).gone();
				aq.id(R.id.yysl).gone();
				aq.id(R.id.yuyue).gone();
			}
			return convertView;
		}
	}

	/**
	 * Turns a cell back into a "yyyy-MM-dd" date by comparing its day number with its 1-based
	 * position. A leading padding cell has a day larger than its position, such as day 28 at
	 * position 0. A trailing padding cell sits at least 7 past its day. Any other cell is in the
	 * displayed month. Working on a clone leaves calendar unchanged. The month is zero-padded when
	 * MONTH is below 9, so March (2) gives "03".
	 */
	private String getDatesByPosition(int position, int date) {
		int pos = position + 1;
		Calendar c = (Calendar) calendar.clone();
		if (date > pos) {
			// 前面时间
			c.add(Calendar.MONTH, -1);
			return new StringBuilder()
					.append(c.get(Calendar.YEAR))
					.append("-")
					.append(c.get(Calendar.MONTH) < 9 ? ("0" + (c
							.get(Calendar.MONTH) + 1)) : calendar
							.get(Calendar.MONTH) + 1)
					.append("-")
					.append(date < 10 ? ("0" + date)
							: date).toString();
		} else if (pos - date >= 7) {
			// 后面时间
			c.add(Calendar.MONTH, 1);
			return new StringBuilder()
					.append(c.get(Calendar.YEAR))
					.append("-")
					.append(c.get(Calendar.MONTH) < 9 ? ("0" + (c
							.get(Calendar.MONTH) + 1)) : (c
							.get(Calendar.MONTH) + 1))
					.append("-")
					.append(date < 10 ? ("0" + date) : date)
					.toString();
		} else {
			// 当月时间
			return new StringBuilder()
					.append(c.get(Calendar.YEAR))
					.append("-")
					.append(c.get(Calendar.MONTH) < 9 ? ("0" + (c
							.get(Calendar.MONTH) + 1)) : (c
							.get(Calendar.MONTH) + 1))
					.append("-")
					.append(date < 10 ? ("0" + date)
							: date).toString();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the add-time screen and request 2 from AddYuyueActivity; either one
		// refetches the month when an Intent comes back.
		if (data != null) {
			if (requestCode == 1 || requestCode == 2) {
				getMouthEvents();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add) {
			calendar.add(Calendar.MONTH, 1);
			date.setText(new StringBuilder()
					.append(calendar.get(Calendar.YEAR)).append("年")
					.append(calendar.get(Calendar.MONTH) + 1).append("月")
					.toString());

			// Clears the info rows, rebuilds the cells from the new month, then refetches, because
			// items still holds the old month's dates.
			infos_layout.removeAllViews();
			initGrid();
			getMouthEvents();
		} else if (v.getId() == R.id.minus) {
			calendar.add(Calendar.MONTH, -1);
			date.setText(new StringBuilder()
					.append(calendar.get(Calendar.YEAR)).append("年")
					.append(calendar.get(Calendar.MONTH) + 1).append("月")
					.toString());

			infos_layout.removeAllViews();
			initGrid();
			getMouthEvents();
		} else if (v.getId() == R.id.tianjia) {
			startActivityForResult(
					new Intent(this, TianjiashijianActivity.class), 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Item item = adapter.getItem(position);
		// Disabled cells and dates with no fetched entry ignore taps. When has_meet is "0",
		// AddYuyueActivity opens with request 2, so coming back refreshes the month. Otherwise the
		// time-slot screen opens with flag "shezhi" and no result is expected.
		if (item.is_enable) {
			int date = Integer.valueOf(item.day);

			String dates = getDatesByPosition(position, date);
			Intent intent = new Intent();

			Dates da = items.get(dates);

			if (da != null) {
				if (da.has_meet.equals("0")) {
					intent.putExtra("has_meet", true);
					intent.putExtra("date", dates);
					intent.setClass(this, AddYuyueActivity.class);
					startActivityForResult(intent, 2);
				} else {
					intent.putExtra("date", dates);
					intent.putExtra("flag", "shezhi");
					intent.setClass(this, ShijianDuanActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Server flags for one date, kept as the strings the reply sent. has_meet decides the cell
	 * badge and where a tap goes.
	 */
	private class Dates {
		private String has_meet = "0";
		private String pre_order_num = "0";
		private String after_day;
		private String has_event = "0";
	}

}
