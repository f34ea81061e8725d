/*
 * Hour-of-day chooser whose layout is inflated only inside setCalendar. Until setCalendar runs
 * there is no wheel and getQueding returns null. The wheel offers whole hours from the given
 * calendar's hour through 23. Moving the wheel writes the hour straight into that same Calendar,
 * which getCalendar then returns.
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

public class MyHourPicker extends FrameLayout
{
	private Context mContext;
	private NumberPicker shixiang;
	private Button queding;
	private Calendar calendar;
	private Calendar mCalendar;
	 public MyHourPicker(Context context, AttributeSet attrs)
	 {
		  super(context, attrs);
		  mContext = context;
		  mCalendar = Calendar.getInstance(Locale.getDefault());
	 }
	 
	 /**
	  * Stores the caller's Calendar without copying, so the wheel edits the caller's object.
	  */
	 public void setCalendar(Calendar calendar)
	 {
		 this.calendar=calendar;
		 // Refreshed to the current time on each call, so the year-and-month comparison below uses
		 // the present moment.
		 mCalendar = Calendar.getInstance(Locale.getDefault());
			  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  inflater.inflate(R.layout.repeat_picker, this, true);
			  shixiang = (NumberPicker) findViewById(R.id.date_year);
			  
			  // Both branches set the range from the calendar's own hour to 23 and start there.
			  // For example, hour 20 yields four labels, 20:00 through 23:00.
			  if (calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH))
			  {
			   int minHour = calendar.get(Calendar.HOUR_OF_DAY);
			   shixiang.setMinValue(minHour);
			   shixiang.setMaxValue(23);
			   shixiang.setValue(minHour);
			   // The array size is the count of hours from minHour to 23 inclusive, and each label
			   // sits at index i-minHour.
			   String[] values = new String[23-minHour+1];
			   for (int i = minHour; i <= 23; i++)
			   {
			    values[i-minHour] = i + ":00";
			   }
			   shixiang.setDisplayedValues(values);
			  }
			  else
			  {
			   int minHour = calendar.get(Calendar.HOUR_OF_DAY);
			   shixiang.setMinValue(minHour);
			   shixiang.setMaxValue(23);
			   shixiang.setValue(calendar.get(Calendar.HOUR_OF_DAY));
			   String[] values = new String[23-minHour+1];
			   for (int i =minHour; i <= 23; i++)
			   {
			    values[i-minHour] = i + ":00";
			   }
			   shixiang.setDisplayedValues(values);
			  }
		  // The button is found only after inflation, which is why it stays null until this method
		  // has run.
		  queding=(Button)findViewById(R.id.queding);
		  
		  shixiang.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		  {
			   public void onValueChange(NumberPicker view, int oldValue, int newValue)
			   {
				    if (oldValue != newValue)
				    {
				    	// The wheel values are hours, so newValue is written directly. The field
				    	// is named explicitly, though it holds the same object as the parameter.
				    	MyHourPicker.this.calendar.set(Calendar.HOUR_OF_DAY, newValue);
				    }
			   }
		  });
		  
	 }
	 
	 public Calendar getCalendar()
	 {
		 return calendar;
	 }
	
	 public Button getQueding()
	 {
		 return queding;
	 }
}
