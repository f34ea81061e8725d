/*
 * Lets the user fill in a new calendar event and posts it to the server. onCreate seeds the start
 * and end text and the two Calendars, either from a "date" extra or from the next hour. It also
 * starts a location lookup whose first fix fills the address field. The start picker writes
 * calendar and resets end_calendar one hour later, the end picker opens only after that, and the
 * repeat picker sets repeatType. Saving checks the three text fields and then sends all values in
 * one request.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.MytimePicker;
import com.ai.android.picker.MytimePicker2;
import com.ai.android.picker.RepeatPicker;
import com.androidquery.util.AQUtility;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 添加事件页面
 */
public class TianjiashijianActivity extends BaseActivity implements BDLocationListener {
	private TextView start_time, end_time, repeat;
	private EditText title, info, location;
	/**
	 * calendar seeds the start picker; end_calendar seeds the end picker and is reset from
	 * calendar each time a start time is confirmed.
	 */
	private Calendar calendar, end_calendar;
	private String tipMinutes = "5";
	private Dialog start_dialog, end_dialog, repeat_dialog;
	/**
	 * shixiangs and repeats are parallel arrays: the label at index i is shown and the code at the
	 * same i is sent, so both must keep the same length and order.
	 */
	private String[] shixiangs = { "不重复", "每天", "每周", "每月" };
	private String[] repeats = { "NONE", "DAY", "WEEK", "MONTH" };
	/**
	 * Set only once a start time is confirmed; the end picker stays locked until then.
	 */
	private boolean is_start_select = false;
	private int index = 0;
	private String repeatType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjiashijian_layout);
		aQuery.id(R.id.title).text("添加事件");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		aQuery.id(R.id.start).clicked(this);
		aQuery.id(R.id.end).clicked(this);
		aQuery.id(R.id.repeats).clicked(this);

		start_time = aQuery.id(R.id.start_time).getTextView();
		end_time = aQuery.id(R.id.end_time).getTextView();
		repeat = aQuery.id(R.id.repeat).getTextView();

		title = aQuery.id(R.id.title_).getEditText();
		info = aQuery.id(R.id.info).getEditText();
		location = aQuery.id(R.id.location).getEditText();

		// The value is appended below with " 00:00", so the extra is expected to be a yyyy-MM-dd
		// day.
		String date = getIntent().getStringExtra("date");

		// The minutes in this pattern are a literal "00", so formatting always writes whole hours
		// and parsing accepts only text ending in ":00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
		if (date != null) {
			try {
				// A passed day becomes a 00:00 to 01:00 slot, and the text is parsed back so both
				// Calendars match what is shown. If parsing throws, the exception is only logged
				// and both Calendars keep their previous values.
				start_time.setText(date + " 00:00");
				end_time.setText(date + " 01:00");
				Date start = sdf.parse(start_time.getText().toString());
				Date end = sdf.parse(end_time.getText().toString());
				calendar = Calendar.getInstance(Locale.getDefault());
				calendar.setTime(start);
				end_calendar = Calendar.getInstance(Locale.getDefault());
				end_calendar.setTime(end);
			} catch (Exception e) {
				AQUtility.debug(e);
			}
		} else {
			// Without a day, the slot starts one hour from now: at 14:37 the fields read 15:00 and
			// 16:00, while calendar holds 15:37.
			Date start = new Date(System.currentTimeMillis() + 60 * 60 * 1000);
			Date end = new Date(System.currentTimeMillis() + 2 * 60 * 60 * 1000);
			start_time.setText(sdf.format(start));
			end_time.setText(sdf.format(end));
			calendar = Calendar.getInstance(Locale.getDefault());
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			end_calendar = Calendar.getInstance(Locale.getDefault());
			// In that example this sets the hour to 16, so end_calendar holds 16:37; a lenient
			// Calendar carries an hour of 24 into the next day.
			end_calendar.set(Calendar.HOUR_OF_DAY,
					calendar.get(Calendar.HOUR_OF_DAY) + 1);
		}

		// Index 0 matches the first label, so the default shown and the default sent agree.
		repeatType = repeats[0];

		// Location updates arrive in onReceiveLocation, which unregisters after the first non-null
		// one.
		YiliaoApplication.getInstance().registerLocationListener(this);
		YiliaoApplication.getInstance().startLocation();
	}

	private void creatStartTimeSelect() {
		// The dialog is built once and reused, so the picker keeps the last confirmed value
		// between openings.
		if (start_dialog == null) {
			start_dialog = new Dialog(this, R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_time_picker_layout);
			final MytimePicker picker = (MytimePicker) start_dialog
					.findViewById(R.id.datepicker);
			picker.setCalendar(calendar);

			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start_time.setText(picker.getDate());
					calendar = picker.getCalendar();
					start_dialog.dismiss();
					is_start_select = true;
					// 重置结束时间
					end_calendar = (Calendar) calendar.clone();
					end_calendar.set(Calendar.HOUR_OF_DAY,
							calendar.get(Calendar.HOUR_OF_DAY) + 1);
				}
			});
			// Widens the dialog to the full screen width and anchors it to the bottom with the
			// dialog animation style.
			Window dialogWindow = start_dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
			lp.width = d.widthPixels; // 宽度
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}

	private void creatEndTimeSelect() {
		// Rebuilt on every opening so the picker always starts from the end_calendar set by the
		// latest start choice.
		end_dialog = new Dialog(this, R.style.MyDialog);
		end_dialog.setContentView(R.layout.my_time_picker2_layout);
		final MytimePicker2 picker = (MytimePicker2) end_dialog
				.findViewById(R.id.datepicker);
		picker.setCalendar(end_calendar);
		picker.getQueding().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the text view is updated here; end_calendar itself is not written back.
				end_time.setText(picker.getTime());
				end_dialog.dismiss();
			}
		});
		Window dialogWindow = end_dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
		lp.width = d.widthPixels; // 宽度
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.my_dialog_style);
		end_dialog.show();
	}

	private void creatRepeatSelect() {
		if (repeat_dialog == null) {
			repeat_dialog = new Dialog(this, R.style.MyDialog);
			repeat_dialog.setContentView(R.layout.my_repeat_picker_layout);
			final RepeatPicker picker = (RepeatPicker) repeat_dialog
					.findViewById(R.id.datepicker);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getValue() indexes both arrays, so it must stay within 0..3.
					repeat.setText(shixiangs[picker.getValue()]);
					repeatType = repeats[picker.getValue()];
					repeat_dialog.dismiss();
				}
			});
			Window dialogWindow = repeat_dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
			lp.width = d.widthPixels; // 宽度
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.my_dialog_style);
		}
		repeat_dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.start) {// 选择开始时间
			creatStartTimeSelect();
		} else if (v.getId() == R.id.end) {// 选择结束时间
			// end_calendar is derived from the chosen start, so the end picker waits until a start
			// has been confirmed.
			if (is_start_select) {
				creatEndTimeSelect();
			} else {
				Util.ShowToast(this, "请先选择开始时间！");
			}
		} else if (v.getId() == R.id.repeats) {// 选择重复时效
			creatRepeatSelect();
		} else if (v.getId() == R.id.right) {// 保存数据
			// The checks run in the order title, description, address; the first empty field shows
			// its toast and nothing is sent.
			if (TextUtils.isEmpty(title.getText().toString())) {
				Util.ShowToast(this, "请填写标题！");
			} else if (TextUtils.isEmpty(info.getText().toString())) {
				Util.ShowToast(this, "请填写事件描述！");
			} else if (TextUtils.isEmpty(location.getText().toString())) {
				Util.ShowToast(this, "请填写地址！");
			} else {
				addDayEvent();
			}
		}
	}

	/**
	 * 添加事件到服务器
	 */
	private void addDayEvent() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		// The "a" key names the server action. Times are sent as the shown text, not taken from
		// the Calendars.
		parmas.put("a", "addDayEvent");
		parmas.put("title", title.getText().toString());
		parmas.put("info", info.getText().toString());
		parmas.put("location", location.getText().toString());
		parmas.put("start_time", start_time.getText().toString());
		parmas.put("end_time", end_time.getText().toString());
		parmas.put("repeat", repeatType);
		parmas.put("tip_minutes", tipMinutes);
		// The color is sent as the number held in index.
		parmas.put("color", String.valueOf(index));
		parmas.put("token", token);
		DataListener.getDataFromUrl(this, parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(TianjiashijianActivity.this, "添加成功！");
						Intent intent = new Intent();
						intent.setClass(TianjiashijianActivity.this,
								MainActivity.class);
						// CLEAR_TOP returns to an existing MainActivity by closing the activities
						// above it, and finish() removes this page as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

					// Nothing happens here on failure; the page stays open with the input intact.
					@Override
					public void OnFail(int status) {
					}
				});
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A null fix is ignored and listening continues. The first non-null fix fills the address
		// and stops updates, so later fixes no longer overwrite the field.
		if (bdLocation != null) {
			location.setText(bdLocation.getAddrStr());
			YiliaoApplication.getInstance().unregisterLocationListener(this);
			YiliaoApplication.getInstance().stopLocation();
		}
	}
}
