/*
 * Shows a screen-wide dialog holding a time picker, anchored to the bottom of the screen, and
 * records the confirmed start time plus an end time one hour later. The dialog and its confirm
 * listener are built on the first creatStartTimeSelect call and reused afterwards, so calendar,
 * end_calendar and is_start_select carry over between showings. setStart_time must supply the
 * label before confirm is pressed, because the click handler writes the picked text into it.
 */
package com.tortaren.netutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ai.android.picker.MytimePicker;
import com.obtenex.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimerSelecterUtils {
	private TextView start_time;

	public void setStart_time(TextView start_time) {
		this.start_time = start_time;
	}

	private Calendar calendar;
	private Calendar end_calendar;

	@SuppressLint("SimpleDateFormat")
	private Calendar getCalendar(String time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00");
		Calendar c = null;
		try {
			Date date = dateFormat.parse(time);
			c = Calendar.getInstance(Locale.getDefault());
			c.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return c;
	}
private Dialog start_dialog;
private boolean is_start_select;
	public void creatStartTimeSelect(Activity activity, String starttime,
			String endtime) {

		// Builds the dialog once; later calls only show the existing dialog.
		if (start_dialog == null) {

			Date date2 = new Date(System.currentTimeMillis() + 60 * 60 * 1000);

			Date date3 = new Date(System.currentTimeMillis() + 2 * 60 * 60
					* 1000);

			calendar = Calendar.getInstance(Locale.getDefault());
			// The start defaults to one hour from now.
			calendar.add(Calendar.HOUR_OF_DAY, 1);

			end_calendar = Calendar.getInstance(Locale.getDefault());
			end_calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);

			start_dialog = new Dialog(activity, R.style.MyDialog);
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
					// The end is a copy of the chosen start moved one hour on. Calendar is lenient
					// by default, so hour 23 becomes 24 and rolls over to midnight of the next
					// day.
					end_calendar = (Calendar) calendar.clone();
					end_calendar.set(Calendar.HOUR_OF_DAY,
							calendar.get(Calendar.HOUR_OF_DAY) + 1);
				}
			});
			Window window = start_dialog.getWindow();
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Matches the display width and pins the dialog to the bottom edge.
			params.width = metrics.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);

		}
		start_dialog.show();
	}
}
