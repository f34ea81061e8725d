/*
 * Lets the user pick a year, month and day no earlier than today on three NumberPickers inflated
 * from my_time_picker, and keeps a caller-supplied Calendar in step with them. setCalendar stores
 * that Calendar and calls updateDate, which sets the year range from the clock read at
 * construction and then narrows the month and day ranges so the earliest choice is today. The
 * value listeners write each change back into the stored Calendar and refresh the pickers that
 * depend on it, so setCalendar must run before the user can scroll. getDate reads the pickers
 * themselves, not the Calendar.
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

public class MytimePicker extends FrameLayout {
	private NumberPicker mYearPicker;  
    private NumberPicker mMonthPicker;  
    private NumberPicker mDayPicker;  
    /**
     * Read once at construction; setYear, setMonth and setDay measure their lower bounds against
     * it, so those bounds do not advance while the view lives.
     */
    private Calendar mCalendar;  
    /**
     * The Calendar being edited, owned by the caller; null until setCalendar, then changed in
     * place by the listeners and returned as is by getCalendar.
     */
    private Calendar  calendar;
    private NumberPicker hourPicker; 
    private Button queding;
    private Button cancle;
    private Context mContext;
    boolean is24Hour = true;
	public MytimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;  
        mCalendar=Calendar.getInstance(Locale.getDefault());
        final LayoutInflater inflater = (LayoutInflater) mContext  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.my_time_picker, this, true);  
        mDayPicker = (NumberPicker) findViewById(R.id.date_day);  
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);  
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);  
        
        queding = (Button) findViewById(R.id.queding);
        cancle = (Button) findViewById(R.id.mytimer_cancle);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal,  
                    int newVal) { 
            	if(oldVal != newVal){  
                    // Shifting by the difference keeps the other fields. Month must be refreshed
                    // before day, because setMonth may move the month forward, which changes both
                    // the day count and whether the today bound applies.
                    calendar.add(Calendar.YEAR, newVal - calendar.get(Calendar.YEAR)); 
                    setMonth();  
                    setDay();  
            	}
            }  
        });
        
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal,  
                    int newVal) {  
            	if(oldVal != newVal){
            		// Calendar.add clamps the day of month, so moving from the 31st into a 30-day
            		// month lands on the 30th; setDay then rebuilds the day range for the new
            		// month.
            		calendar.add(Calendar.MONTH, newVal - calendar.get(Calendar.MONTH));  
            		setDay();  
            	}
            }  
        });
        
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal,  
                    int newVal) {
            	if(oldVal != newVal){  
                    calendar.set(Calendar.DAY_OF_MONTH, newVal);  
            	}
            }  
            
        });
	}
	
	public Button getQueding(){
		return queding;
	}
	
	public Button getCancle() {
		return cancle;
	}
	
	// Selectable years: the current one and the next five
	private void setYear(){
    	mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR));  
        mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR)+5); 
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
    }
    
    private void setDay(){  
        // Today's date becomes the lower bound only when the selected year and month are the
        // current ones; otherwise every day of the month is offered.
        if(mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)){  
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);  
            int min = mCalendar.get(Calendar.DAY_OF_MONTH);
            // Pulls the stored day up to today if it is earlier: with today the 20th and the 5th
            // selected, the stored day becomes the 20th, keeping the picker value inside min..max.
            calendar.set(Calendar.DAY_OF_MONTH, Math.max(min, calendar.get(Calendar.DAY_OF_MONTH)));
            mDayPicker.setMaxValue(max);  
            mDayPicker.setMinValue(min);
            mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
            // One label per value at index i-min; with min 20 in a 31-day month that is 12 labels,
            // 20 to 31.
            String[] str = new String[max-min+1];  
            for(int i=min;i<=max;i++){  
                str[i-min] = i+"";  
            }  
            mDayPicker.setDisplayedValues(str);  
            return ;  
        }
        
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);  
        int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);  
        mDayPicker.setMaxValue(max);  
        mDayPicker.setMinValue(min); 
        String[] str = new String[max-min+1];  
        for(int i=min;i<=max;i++){  
            str[i-min] = i+"";  
        }  
        mDayPicker.setDisplayedValues(str);
    }  
    
    // Month values are 0-based, displayed 1-based
    private void setMonth(){  
        // In the current year, earlier months are removed and the stored Calendar is moved forward
        // if it sits before the current month.
        if(mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)){
        	int min = mCalendar.get(Calendar.MONTH);
            // Adds only a non-negative step: with current month index 5 and stored index 2 it adds
            // 3, while a later stored month adds 0.
            calendar.add(Calendar.MONTH, Math.max(min - calendar.get(Calendar.MONTH), 0));
            mMonthPicker.setMaxValue(11);
            mMonthPicker.setMinValue(min);
            mMonthPicker.setValue(calendar.get(Calendar.MONTH));
            // Labels are one-based: for min 5 the array has 7 entries, 6 to 12, matching indices 5
            // to 11.
            String[] str = new String[11-min+1];  
            for(int i=min+1;i<=12;i++){  
                str[i-min-1] = String.valueOf(i)+"";  
            }  
            mMonthPicker.setDisplayedValues(str);
        }  
        else{
	        // In later years all twelve indices 0..11 are offered, labelled 1 to 12.
	        int max = 11;  
	        int min = 0;  
	        mMonthPicker.setMaxValue(max);  
	        mMonthPicker.setMinValue(min);  
	        String[] str = new String[12];
	        for(int i=1;i<=12;i++){  
	            str[i-1] = String.valueOf(i)+"";  
	        }  
	        mMonthPicker.setDisplayedValues(str);

        }
    } 
    
    private void setHour(){
    	if(mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && mCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
    	{
    		int max = 23;  
            int min = calendar.get(Calendar.HOUR_OF_DAY);
            hourPicker.setMaxValue(max);  
            hourPicker.setMinValue(min);
            hourPicker.setValue(min);
            String[] str = new String[max-min+1];  
            for(int i=min;i<=max;i++){  
                str[i-min] = i+":00";  
            }  
            hourPicker.setDisplayedValues(str);  
            return ;
    	}
    	else
    	{
            int max = 23;  
            int min = 0;  
            hourPicker.setMaxValue(max);  
            hourPicker.setMinValue(min); 
            String[] str = new String[max-min+1];  
            for(int i=min;i<=max;i++){  
                str[i-min] = i+":00";  
            }  
            hourPicker.setDisplayedValues(str);  
			
		}
    }
        
    /**
     * setMonth can move the stored month, and setDay reads that month to choose its range and
     * today bound, so month must come before day.
     */
    private void updateDate(){  
    	setYear();
        setMonth();  
        setDay();
    } 
    
    // Returns the selected date as yyyy-MM-dd
    public String getDate(){
    	// The month picker holds a zero-based index, so 1 is added. Month and day below 10 get a
    	// leading zero: month value 2 and day 7 print as 03 and 07.
    	String date = mYearPicker.getValue()+"-"+(mMonthPicker.getValue()+1 < 10?"0" + (mMonthPicker.getValue()+1):mMonthPicker.getValue()+1) +"-"+(mDayPicker.getValue() < 10 ? "0" + mDayPicker.getValue() : mDayPicker.getValue());
    	return date;
    }
    
	public Calendar getCalendar() {  
        return calendar;  
    }  
  
	/**
	 * Must run before the user scrolls the pickers, since the listeners, setMonth and setDay all
	 * read this Calendar.
	 */
	public void setCalendar(Calendar calendar) {  
        this.calendar = calendar;  
        updateDate(); 
    }

}
