/*
 * Offers one NumberPicker over four fixed repeat options and keeps the selected index for callers,
 * who read it through getValue and attach their own handler to the queding button.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.android.R;

public class RepeatPicker extends FrameLayout {
	private NumberPicker shixiang;
	/**
	 * Label order defines the index that getValue returns, 0 to 3.
	 */
	private String[] shixiangs = { "不重复", "每天","每周","每月" };
	private int repeat;
	private Context mContext;
	private Button queding;
	public RepeatPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
        final LayoutInflater inflater = (LayoutInflater) mContext  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.repeat_picker, this, true); 
		shixiang = (NumberPicker) findViewById(R.id.date_year); 
        shixiang.setMinValue(0);
        shixiang.setMaxValue(3);
        shixiang.setValue(0);
        // Set explicitly to match the picker's starting value, because the listener fires only on
        // changes.
        repeat=0;
        shixiang.setDisplayedValues(shixiangs);
        queding = (Button) findViewById(R.id.queding);
        shixiang.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
			@Override  
			public void onValueChange(NumberPicker picker, int oldVal,  
			        int newVal) { 
				if(oldVal != newVal){
			    	// Picker values equal label indices, so the stored index always falls within 0
			    	// to 3.
			    	repeat = newVal;
			}
		}
		});
	}
	
	// Index into the repeat options
	public int getValue() {  
        return repeat;  
    } 
	
	public Button getQueding(){
		return queding;
	}

}
