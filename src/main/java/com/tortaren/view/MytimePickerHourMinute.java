/*
 * Lays out two hour-and-minute picker pairs, a from time and a to time, with confirm and cancel
 * buttons that the caller wires up. setCalendar stores the calendar and resets the range of every
 * picker to 0–23 hours or 0–59 minutes. It must be called before the user turns the first pair,
 * whose listeners write hour and minute into that calendar. The second pair never touches the
 * calendar and is read back only through getDate.
 */
package com.tortaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ai.android.picker.NumberPicker;
import com.obtenex.android.R;

import java.util.Calendar;
import java.util.Locale;

public class MytimePickerHourMinute extends FrameLayout {
	private Button queding;
	private Button cancle;

	private Context mContext;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;

	private NumberPicker m2HourPicker;
	private NumberPicker m2MinutePicker;

	/**
	 * Null until setCalendar is called. The object is shared with the caller rather than copied,
	 * so edits made through the first pair show up in the caller's object.
	 */
	private Calendar calendar;

	boolean is24Hour = true;

	public MytimePickerHourMinute(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Calendar time = Calendar.getInstance(Locale.getDefault());

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_timepicker_hourminute, this, true);

		mHourPicker = (NumberPicker) findViewById(R.id.date_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.date_minute);

		m2HourPicker = (NumberPicker) findViewById(R.id.date2_hour);
		m2MinutePicker = (NumberPicker) findViewById(R.id.date2_minute);

		queding = (Button) findViewById(R.id.queding);
		cancle = (Button) findViewById(R.id.cancle);

		mHourPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker view, int oldVal,
							int newVal) {
						// A changed hour writes HOUR_OF_DAY and rebuilds the minute range as 0–59
						// again.
						if (oldVal != newVal) {
							calendar.set(Calendar.HOUR_OF_DAY, newVal);
							setMinute();
						}
					}
				});
		mMinutePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker view, int oldVal,
							int newVal) {
						if (oldVal != newVal) {
							calendar.set(Calendar.MINUTE, newVal);
						}
					}
				});

		// A changed end hour rebuilds the end-minute range.
		m2HourPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker view, int oldVal,
							int newVal) {
						if (oldVal != newVal) {
							setM2inute();
						}
					}
				});
		m2MinutePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker view, int oldVal,
							int newVal) {
						if (oldVal != newVal) {
						}
					}
				});
	}

	/**
	 * Callers attach their own click listeners to these buttons.
	 */
	public Button getQueding() {
		return queding;
	}

	public Button getCancle() {
		return cancle;
	}

	/**
	 * Sets the range 0–59 and labels each slot with its plain number, so index i-s holds i; with
	 * s=0, entry 5 reads "5" and carries no padding.
	 */
	private void setMinute() {
		int a = 59;
		int s = 0;
		mMinutePicker.setMaxValue(a);
		mMinutePicker.setMinValue(s);
		String[] lString = new String[a - s + 1];
		for (int i = s; i <= a; i++) {
			lString[i - s] = i + "";
		}
		mMinutePicker.setDisplayedValues(lString);
	}

	/**
	 * Uses the same scheme as setMinute for a day, giving 24 labels from 0 to 23.
	 */
	private void setHour() {
		int a = 23;
		int s = 0;
		mHourPicker.setMaxValue(a);
		mHourPicker.setMinValue(s);
		String[] lString = new String[a - s + 1];
		for (int i = s; i <= a; i++) {
			lString[i - s] = i + "";
		}
		mHourPicker.setDisplayedValues(lString);
	}

	private void setM2inute() {
		int a = 59;
		int s = 0;
		m2MinutePicker.setMaxValue(a);
		m2MinutePicker.setMinValue(s);
		String[] lString = new String[a - s + 1];
		for (int i = s; i <= a; i++) {
			lString[i - s] = i + "";
		}
		m2MinutePicker.setDisplayedValues(lString);
	}

	private void setH2our() {
		int a = 23;
		int min = 0;
		m2HourPicker.setMaxValue(a);
		m2HourPicker.setMinValue(min);
		String[] lString = new String[a - min + 1];
		for (int i = min; i <= a; i++) {
			lString[i - min] = i + "";
		}
		m2HourPicker.setDisplayedValues(lString);
	}

	/**
	 * 更新所有选择器
	 */
	private void updateDate() {

		setHour();
		setMinute();

		setH2our();
		setM2inute();
	}

	/**
	 * Builds "HH:mm-HH:mm" from the four pickers, zero-padding values below 10; hours 9 and 17
	 * with minutes 5 and 30 give 09:05-17:30.
	 */
	public String getDate() {
		String date = (mHourPicker.getValue() < 10 ? "0"
				+ mHourPicker.getValue() : mHourPicker.getValue())
				+ ":"
				+ (mMinutePicker.getValue() < 10 ? "0"
						+ mMinutePicker.getValue() : mMinutePicker.getValue())
				+ "-"
				+ (m2HourPicker.getValue() < 10 ? "0" + m2HourPicker.getValue()
						: m2HourPicker.getValue())
				+ ":"
				+ (m2MinutePicker.getValue() < 10 ? "0"
						+ m2MinutePicker.getValue() : m2MinutePicker.getValue());
		return date;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Stores the reference, then reapplies ranges and labels to all four pickers.
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		updateDate();
	}

}
