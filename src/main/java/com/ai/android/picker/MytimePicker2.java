/*
 * Shows one fixed date taken from a caller's Calendar and lets only the hour be picked, writing
 * the chosen hour back into that Calendar. The constructors only store the Context; setCalendar
 * stores the Calendar and calls init, which inflates my_time_picker2 and configures all four
 * pickers, so the views and the queding button exist only after setCalendar. When the date is
 * today, hours before the Calendar's own hour are left out. getTime formats the Calendar, not the
 * pickers.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MytimePicker2 extends FrameLayout {
	private NumberPicker mYearPicker;  
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    private NumberPicker mHourPicker;
     
    private Calendar mCalendar;  
    /**
     * Caller's Calendar, edited in place by the hour listener and read by getTime.
     */
    private Calendar  calendar;
    private Button queding;
    private Context mContext;
	public MytimePicker2(Context context) {
		super(context);
		mContext = context;
	}

	public MytimePicker2(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
	}
	
	// Year, month and day are fixed to the given calendar; only the hour can be picked
	private void init(Context context){
		this.mContext = context;
        mCalendar=Calendar.getInstance(Locale.getDefault());
        final LayoutInflater inflater = (LayoutInflater) mContext  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.my_time_picker2, this, true); 
        
        mYearPicker = (NumberPicker) findViewById(R.id.date_year); 
        int year=calendar.get(Calendar.YEAR);
        // Equal min and max pin the year, month and day pickers to one value each, so they only
        // display the date.
        mYearPicker.setMinValue(year);
        mYearPicker.setMaxValue(year);
        mYearPicker.setValue(year); 
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month); 
        mMonthPicker.setMinValue(calendar.get(Calendar.MONTH));
        mMonthPicker.setMaxValue(calendar.get(Calendar.MONTH));
        mMonthPicker.setValue(calendar.get(Calendar.MONTH));
        // The label is the one-based month followed by a suffix character; the picker value stays
        // zero-based.
        mMonthPicker.setDisplayedValues(new String[]{(calendar.get(Calendar.MONTH)+1)+"月"});
        mDayPicker = (NumberPicker) findViewById(R.id.date_day); 
        mDayPicker.setMinValue(calendar.get(Calendar.DAY_OF_MONTH));
        mDayPicker.setMaxValue(calendar.get(Calendar.DAY_OF_MONTH));
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        mDayPicker.setDisplayedValues(new String[]{calendar.get(Calendar.DAY_OF_MONTH)+"日"});
        mHourPicker = (NumberPicker) findViewById(R.id.hour); 
        // Compares date fields only, so the date counts as today when year, month and day match
        // the clock read at init.
        if(mCalendar.get(Calendar.DAY_OF_MONTH)==calendar.get(Calendar.DAY_OF_MONTH)&&mCalendar.get(Calendar.YEAR)==calendar.get(Calendar.YEAR)&&mCalendar.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)){
        	mCalendar.add(Calendar.HOUR_OF_DAY, 1);
        	// The lower bound is the Calendar's own hour: 14 gives 10 labels, 14:00 to 23:00.
        	int hour=calendar.get(Calendar.HOUR_OF_DAY);
            mHourPicker.setMinValue(hour);
            mHourPicker.setMaxValue(23);
            mHourPicker.setValue(hour);
        	String[] str = new String[23-hour+1];  
            for(int i=hour;i<=23;i++){  
                str[i-hour] = i+":00";  
                
            }
            mHourPicker.setDisplayedValues(str); 
        }
        else{
        	int hour=0;
            mHourPicker.setMinValue(hour);
            mHourPicker.setMaxValue(23);
            // On other days all 24 hours are offered, starting at the Calendar's current hour.
            mHourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        	String[] str = new String[23-hour+1];  
            for(int i=hour;i<=23;i++){  
               str[i-hour] = i+":00"; 
            }
            mHourPicker.setDisplayedValues(str); 
        }
        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
			@Override  
			public void onValueChange(NumberPicker picker, int oldVal,  
			        int newVal) { 
				if(oldVal != newVal){
			    	// Only the hour changes; the Calendar's minutes and seconds stay as they were.
			    	calendar.set(Calendar.HOUR_OF_DAY, newVal);  
			}
		}
		});
        queding = (Button) findViewById(R.id.queding);
	}
	
	public void setCalendar(Calendar calendar) {  
        this.calendar = calendar;
        init(mContext);  
    } 
	
	public Button getQueding(){
		return queding;
	}
	
	public String getTime(){
		// Hour plus a literal :00, so minutes always print as 00 whatever the Calendar holds; the
		// default locale applies.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:00");
		Date date = calendar.getTime();
		return format.format(date);
	}

}
