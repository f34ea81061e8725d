/*
 * Lets the user set a time slot for the date passed in the "date" extra: a start hour, end hour,
 * duration in minutes and a fee, each chosen in a bottom dialog or typed in. onCreate seeds the
 * two calendars from that date, and the picker dialogs update the calendars, labels and duration.
 * The confirm button checks the fee, then addTimeItems posts everything and opens
 * ShijianDuanActivity for the same date.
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

import com.ai.android.picker.AlarmPicker2;
import com.ai.android.picker.MyHourPicker;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AddYuyueActivity extends BaseActivity {
	private EditText fee;
	private TextView start, end, duration;
	private Dialog start_dialog, duration_dialog;
	/**
	 * calendar holds the start hour and end_calendar the end hour; the labels show only their
	 * hour, as "H:00".
	 */
	private Calendar calendar, end_calendar;
	private SimpleDateFormat format;
	private String du;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addyuyue_layout);
		aQuery.id(R.id.title).text("预约设置");
		aQuery.id(R.id.right).visible().text("确定").clicked(this);
		aQuery.id(R.id.left).visible().clicked(this);

		start = aQuery.id(R.id.start).getTextView();
		end = aQuery.id(R.id.end).getTextView();
		duration = aQuery.id(R.id.duration).getTextView();
		fee = aQuery.id(R.id.fee).getEditText();
		// The "date" extra is compared against and parsed with this pattern, so it must be written
		// like 2024-05-09 to match.
		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = Calendar.getInstance(Locale.getDefault());
		end_calendar = Calendar.getInstance(Locale.getDefault());

		try {
			// For today the slot starts one hour ahead, so at 14:35 the labels read 15:00 and
			// 16:00. For other days the parsed date is midnight, giving 0:00 and 1:00.
			if (format.format(new Date()).equals(
					getIntent().getStringExtra("date"))) {
				// add rolls over the day, so at 23:10 the end becomes 1:00 on the next day.
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				end_calendar.add(Calendar.HOUR_OF_DAY, 2);
			} else {
				calendar.setTime(format.parse(getIntent()
						.getStringExtra("date")));
				end_calendar.setTime(format.parse(getIntent().getStringExtra(
						"date")));
				end_calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		aQuery.id(R.id.ks).clicked(this);
		aQuery.id(R.id.js).clicked(this);
		aQuery.id(R.id.sc).clicked(this);
		aQuery.id(R.id.sf).clicked(this);
		aQuery.id(R.id.date).text(getIntent().getStringExtra("date"));
		start.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
		end.setText(end_calendar.get(Calendar.HOUR_OF_DAY) + ":00");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (is_first) {
				is_first = false;
				if (getIntent().getBooleanExtra("has_meet", false)) {
				}
			}
		}
	}

	/**
	 * Sends the labels' text as shown, such as "15:00", together with the date, fee and the
	 * minutes chosen in the duration dialog.
	 */
	private void addTimeItems() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addTimeItems");
		params.put("token", token);
		params.put("date", getIntent().getStringExtra("date"));
		params.put("start_time", start.getText().toString());
		params.put("end_time", end.getText().toString());
		params.put("price", fee.getText().toString());
		params.put("minutes", du);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(AddYuyueActivity.this, "设置成功！");
						Intent intent = new Intent();
						intent.putExtra("date", getIntent().getStringExtra(
								"date"));
						intent.setClass(AddYuyueActivity.this,
								ShijianDuanActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * The dialog is built once and reused, so its picker keeps the last chosen hour between
	 * openings.
	 */
	private void creatStartTimeSelect() {
		if (null == start_dialog) {
			start_dialog = new Dialog(this, R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_hour_picker_layout);
			final MyHourPicker picker = (MyHourPicker) start_dialog
					.findViewById(R.id.datepicker);
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					calendar = picker.getCalendar();
					start.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
					start_dialog.dismiss();
					// Moves the end one hour past the new start, so the end picker opens there.
					// The calendar is lenient, so hour 23 becomes 0:00 on the next day.
					end_calendar = (Calendar) calendar.clone();
					end_calendar.set(Calendar.HOUR_OF_DAY,
							calendar.get(Calendar.HOUR_OF_DAY) + 1);
				}
			});
			Window window = start_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Full-width dialog anchored to the bottom of the screen. The same window setup is
			// repeated in the other two pickers.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);// 添加动画

		}
		start_dialog.show();
	}

	private void creatDurationSelect() {
		if (null == duration_dialog) {
			duration_dialog = new Dialog(this, R.style.MyDialog);
			duration_dialog.setContentView(R.layout.my_alarm_picker2_layout);
			final AlarmPicker2 picker = (AlarmPicker2) duration_dialog
					.findViewById(R.id.datepicker);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					duration.setText(picker.getValue() + "分钟");
					// du stays unset until this button is pressed.
					du = String.valueOf(picker.getValue());
					duration_dialog.dismiss();
				}
			});
			Window window = duration_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);// 添加动画

		}
		duration_dialog.show();
	}

	/**
	 * A new dialog is built on every call, so its picker always starts from the current
	 * end_calendar, including the value the start picker set.
	 */
	private void creatEndTimeSelect() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.my_hour_picker_layout);
		final MyHourPicker picker = (MyHourPicker) dialog
				.findViewById(R.id.datepicker);
		picker.setCalendar(end_calendar);
		picker.getQueding().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				end_calendar = picker.getCalendar();
				end.setText(end_calendar.get(Calendar.HOUR_OF_DAY) + ":00");
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.my_dialog_style);// 添加动画

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ks) {
			creatStartTimeSelect();
		} else if (v.getId() == R.id.js) {
			creatEndTimeSelect();
		} else if (v.getId() == R.id.sc) {
			creatDurationSelect();
		} else if (v.getId() == R.id.right) {
			// Only the fee is checked before submitting.
			if (TextUtils.isEmpty(fee.getText().toString())) {
				Util.ShowToast(this, "请填写费用！");
			} else {
				addTimeItems();
			}
		}
	}

}
