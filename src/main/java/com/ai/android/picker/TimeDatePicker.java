/*
 * Lets the user choose from one to four whole-hour times of day, each on its own NumberPicker
 * labelled from the yyzqs table. The counter times decides how many pickers are visible: it starts
 * at 1 with only time1 shown, the jia and jian views step it within 1 to 4, and setValue sets it
 * from an input array. getValue returns the labels of the first times pickers, so hidden pickers
 * keep their values but are not reported.
 */
package com.ai.android.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.android.R;

public class TimeDatePicker extends FrameLayout {
	private NumberPicker time1;  
    private NumberPicker time2;
    private NumberPicker time3;
    private NumberPicker time4;
    private TextView time;
    private Button queding;
    private Context mContext;
    /**
     * Index equals hour, so picker value 6 maps to the label 6:00 both on screen and in getValue.
     */
    private String[] yyzqs={"0:00","1:00","2:00","3:00","4:00","5:00","6:00","7:00","8:00","9:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00"};
	/**
	 * Number of visible pickers; starts at 1 to match time2 to time4 being hidden below.
	 */
	private int  times=1;  
	public TimeDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
        final LayoutInflater inflater = (LayoutInflater) mContext  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.time_date_picker, this, true); 
		time1 = (NumberPicker) findViewById(R.id.time1); 
        time1.setMinValue(0);
        time1.setMaxValue(23);
        // Default hours for the four slots are 6, 12, 18 and 0; they survive hiding and come back
        // when the count grows.
        time1.setValue(6);
        time1.setDisplayedValues(yyzqs);

        time2 = (NumberPicker) findViewById(R.id.time2); 
        time2.setMinValue(0);
        time2.setMaxValue(23);
        time2.setValue(12);
        time2.setDisplayedValues(yyzqs);
        
        time3 = (NumberPicker) findViewById(R.id.time3); 
        time3.setMinValue(0);
        time3.setMaxValue(23);
        time3.setValue(18);
        time3.setDisplayedValues(yyzqs);
     
        time4 = (NumberPicker) findViewById(R.id.time4); 
        time4.setMinValue(0);
        time4.setMaxValue(23);
        time4.setValue(0);
        time4.setDisplayedValues(yyzqs);
        queding = (Button) findViewById(R.id.queding);
        
        time = (TextView) findViewById(R.id.times);
        
        // Only time1 is visible at start, matching times = 1.
        time2.setVisibility(GONE);
        
        time3.setVisibility(GONE);
        
        time4.setVisibility(GONE);
        
        // Increase the number of times per day (up to 4)
        findViewById(R.id.jia).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Caps the count at 4. After incrementing, the first times pickers are shown and
				// the rest hidden, and the text view shows the count followed by a suffix
				// character.
				if (times<4) {
					times++;
					time.setText(times+"次");
					if (times == 1) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.GONE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}
					else if (times == 2) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}
					else if (times == 3) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.GONE);
					}
					else {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.VISIBLE);
					}
						
				}
			}
		});
        // Decrease the number of times per day (down to 1)
        findViewById(R.id.jian).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Never goes below 1, so time1 stays visible; a hidden picker keeps its hour for
				// when it is shown again.
				if (times>1) {
					times--;
					time.setText(times+"次");
					if (times == 1) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.GONE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}
					else if (times == 2) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}
					else if (times == 3) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.GONE);
					}
					else {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.VISIBLE);
					}
						
				}
			}
		});
	}
	
	// Each entry is "H:mm"; only the hour part is used
	public void setValue(String[] s) { 
		// A null array is ignored, and the current count and hours are kept.
		if (s != null) {
			// Length picks the branch. A length above 4 takes the four-picker branch and uses only
			// the first four entries, though times keeps the full length.
			times =s.length;
			time.setText(times+"次");
			if (times == 1) {
				time1.setVisibility(View.VISIBLE);
				// Only the text before the first colon is parsed: 8:30 gives 8, and :30 gives an
				// empty part and so 0. A non-numeric hour makes Integer.parseInt throw
				// NumberFormatException.
				if(!TextUtils.isEmpty(s[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(s[0].split(":")[0]));
				}
				else
					time1.setValue(0);
				time2.setVisibility(View.GONE);
				time3.setVisibility(View.GONE);
				time4.setVisibility(View.GONE);
			}
			else if (times == 2) {
				time1.setVisibility(View.VISIBLE);
				time2.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(s[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(s[0].split(":")[0]));
				}
				else
					time1.setValue(0);
				if (!TextUtils.isEmpty(s[1].split(":")[0])) {
					time2.setValue(Integer.parseInt(s[1].split(":")[0]));
				}
				else
					time2.setValue(0);
				time3.setVisibility(View.GONE);
				time4.setVisibility(View.GONE);
			}
			else if (times == 3) {
				time1.setVisibility(View.VISIBLE);
				time2.setVisibility(View.VISIBLE);
				time3.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(s[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(s[0].split(":")[0]));
				}
				else
					time1.setValue(0);
				if (!TextUtils.isEmpty(s[1].split(":")[0])) {
					time2.setValue(Integer.parseInt(s[1].split(":")[0]));
				}
				else
					time2.setValue(0);
				if (!TextUtils.isEmpty(s[2].split(":")[0])) {
					time3.setValue(Integer.parseInt(s[2].split(":")[0]));
				}
				else
					time3.setValue(0);
				time4.setVisibility(View.GONE);
			}
			else {
				time1.setVisibility(View.VISIBLE);
				time2.setVisibility(View.VISIBLE);
				time3.setVisibility(View.VISIBLE);
				time4.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(s[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(s[0].split(":")[0]));
				}
				else
					time1.setValue(0);
				if (!TextUtils.isEmpty(s[1].split(":")[0])) {
					time2.setValue(Integer.parseInt(s[1].split(":")[0]));
				}
				else
					time2.setValue(0);
				if (!TextUtils.isEmpty(s[2].split(":")[0])) {
					time3.setValue(Integer.parseInt(s[2].split(":")[0]));
				}
				else
					time3.setValue(0);

				if (!TextUtils.isEmpty(s[3].split(":")[0])) {
					time4.setValue(Integer.parseInt(s[3].split(":")[0]));
				}
				else
					time4.setValue(0);
			}
				
		}
		
    } 
	
	public String[] getValue() {  
        // Entries come from yyzqs, so the minutes are always 00. Any count other than 1 to 3
        // returns all four labels.
        if (times == 1) {
			return new String[]{yyzqs[time1.getValue()]};
		}
        else if (times == 2) {
			return new String[]{yyzqs[time1.getValue()],yyzqs[time2.getValue()]};
		}
        else if (times == 3) {
			return new String[]{yyzqs[time1.getValue()],yyzqs[time2.getValue()],yyzqs[time3.getValue()]};
		}
		else 
			return new String[]{yyzqs[time1.getValue()],yyzqs[time2.getValue()],yyzqs[time3.getValue()],yyzqs[time4.getValue()]};
		
    } 
	
	public Button getQueding(){
		return queding;
	}

}
