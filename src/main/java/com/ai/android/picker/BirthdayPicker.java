/*
 * Three-wheel year, month and day picker for dates up to today. Years run from 61 years back to
 * the current year, and in the current year the months, and in the current month the days, stop at
 * today. mCalendar holds the construction moment and bounds the ranges, while calendar is the
 * selected date that the listeners edit and getCalendar returns. setCalendar must run before any
 * wheel moves, because it assigns calendar and builds every range through updateDate. A year
 * change rebuilds the month and day wheels, and a month change rebuilds the day wheel.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.android.R;

import java.util.Calendar;
import java.util.Locale;

public class BirthdayPicker extends FrameLayout
{
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	private NumberPicker mYearPicker;
	private Calendar calendar;
	private Button queding;
	private Calendar mCalendar;
	private Context mContext;
	boolean is24Hour = true;

	public BirthdayPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mCalendar = Calendar.getInstance(Locale.getDefault());
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_birthday_picker, this, true);

		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		queding=(Button)findViewById(R.id.queding);
		

		

		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange(NumberPicker view, int oldValue, int newValue)
			{
				if (oldValue != newValue)
				{
					// Adding the difference lands on newValue; for example, going from 1999 to
					// 2001 adds 2. Calendar.add clamps the day when it no longer exists, so 29 Feb
					// becomes 28 Feb.
					calendar.add(Calendar.YEAR, newValue - calendar.get(Calendar.YEAR));
					setMonth();
					setDay();
				}
			}
		});

		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange(NumberPicker view, int oldValue, int newValue)
			{
				if (oldValue != newValue)
				{
					// MONTH is zero-based like the wheel values 0..11. Using add keeps the day
					// within the new month, so 31 Jan moved to month 1 becomes the last day of
					// Feb.
					calendar.add(Calendar.MONTH, newValue - calendar.get(Calendar.MONTH));
					setDay();
				}
			}
		});

		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange(NumberPicker view, int oldValue, int newValue)
			{
				if (oldValue != newValue)
				{
					// The day wheel's value is the day of month itself, because its range starts
					// at the month's actual minimum.
					calendar.set(Calendar.DAY_OF_MONTH, newValue);
				}
			}
		});

	}
	public Button getQueding()
	{
		return queding;
	}

	

	private void setYear()
	{
		mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR));
		// This gives 62 selectable years, from 61 years ago up to this year.
		mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR) - 61);
		mYearPicker.setValue(calendar.get(Calendar.YEAR));
		
	}

	private void setDay()
	{
		// When the selection is in today's year and month, days run from the month's first day to
		// today, and the selection resets to that first day.
		if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
		{
			int max = mCalendar.get(Calendar.DAY_OF_MONTH);
			int min = mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
			mDayPicker.setMaxValue(max);
			mDayPicker.setMinValue(min);
			mDayPicker.setValue(min);
			calendar.set(Calendar.DAY_OF_MONTH, min);
			// Labels are indexed from 0 while days start at min, hence i - min.
			String[] days = new String[max - min + 1];
			for (int i = min; i <= max; i++)
			{
				days[i - min] = i + "日";
			}
			mDayPicker.setDisplayedValues(days);
			return;
		}
		else
		{
			// Any other month offers its full length, for example 1..30 for April, and keeps the
			// current day.
			int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
			mDayPicker.setMaxValue(max);
			mDayPicker.setMinValue(min);
			mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
			String[] days = new String[max - min + 1];
			for (int i = min; i <= max; i++)
			{
				days[i - min] = i + "日";
			}
			mDayPicker.setDisplayedValues(days);
			return;
		}
	}

	private void setMonth()
	{
		if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
		{
			// In the current year the wheel stops at the current month. For example, in May (MONTH
			// 4) there are 5 labels, and both the wheel and calendar reset to January.
			int max = mCalendar.get(Calendar.MONTH);
			mMonthPicker.setMaxValue(max);
			mMonthPicker.setMinValue(0);
			mMonthPicker.setValue(0);
			calendar.set(Calendar.MONTH, 0);
			String[] months = new String[max + 1];
			for (int i = 1; i <= max + 1; i++)
			{
				months[i - 1] = i + "月";
			}
			mMonthPicker.setDisplayedValues(months);
		}
		else
		{
			mMonthPicker.setMaxValue(11);
			mMonthPicker.setMinValue(0);
			// Other years show all twelve months and keep calendar's month.
			mMonthPicker.setValue(calendar.get(Calendar.MONTH));
			String[] months = new String[12];
			for (int i = 1; i <= 12; i++)
			{
				months[i - 1] = i + "月";
			}
			mMonthPicker.setDisplayedValues(months);
		}
	}

	private void updateDate()
	{
		// Order matters: month bounds depend on the selected year, and day bounds on the month,
		// which setMonth may reset before setDay reads it.
		setYear();
		setMonth();
		setDay();
	}

	/**
	 * 得到日期
	 */
	public String getDate()
	{
		// Reads the wheels rather than calendar, adds 1 to the zero-based month, and zero-pads
		// month and day below 10. For example, year 1990, month 2, day 7 gives 1990-03-07.
		String date = mYearPicker.getValue() + "-" + 
				(mMonthPicker.getValue() + 1 < 10 ? "0" + (mMonthPicker.getValue() + 1) :  (mMonthPicker.getValue() + 1))
				+ "-" + (mDayPicker.getValue() <10?"0"+mDayPicker.getValue():mDayPicker.getValue());
		
		
		return date;
	}
	
	public Calendar getCalendar()
	{
		return calendar;
	}

	public void setCalendar(Calendar calendar)
	{
		Calendar defaultCalendar = Calendar.getInstance(Locale.getDefault());
		// With a null argument the selection defaults to 25 years before now.
		defaultCalendar.add(Calendar.YEAR, -25);
		if (calendar != null)
		{
			// The caller's Calendar object is kept as is, so later wheel moves mutate that same
			// object.
			defaultCalendar = calendar;
		}
		this.calendar = defaultCalendar;
		updateDate();
	}

}
