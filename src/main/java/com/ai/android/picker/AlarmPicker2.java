/*
 * Same single-wheel minute chooser as AlarmPicker, but with three choices whose labels map by
 * index to the minute counts in values. The listener keeps value in step with the wheel, and
 * getValue returns it as a string. The confirm button is exposed through getQueding.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.android.R;

public class AlarmPicker2 extends FrameLayout
{
	private Context mContext;
	private NumberPicker shixiang;
	private String[] shixiangs=new String[]{"15分钟","20分钟","30分钟"};
	/**
	 * Must stay parallel to shixiangs and match the 0..2 wheel range set below.
	 */
	private int[] values=new int[]{15,20,30};
	private Button queding;
	private int value;
	 public AlarmPicker2(Context context, AttributeSet attrs)
	 {
		  super(context, attrs);
		  mContext = context;
		  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  inflater.inflate(R.layout.repeat_picker, this, true);
		  shixiang = (NumberPicker) findViewById(R.id.date_year);
		  shixiang.setMinValue(0);
		  shixiang.setMaxValue(2);
		  shixiang.setValue(0);
		  shixiang.setDisplayedValues(shixiangs);
		  queding=(Button)findViewById(R.id.queding);
		  // Matches values[0], the preselected index, since value only changes inside the
		  // listener.
		  value=15;
		  shixiang.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		  {
			   public void onValueChange(NumberPicker view, int oldValue, int newValue)
			   {
				    if (oldValue != newValue)
				    {
				    	// Maps the wheel index to minutes; for example, index 2 stores 30.
				    	value=values[newValue];
				    }
			   }
		  });
		  
		 }
	
	 public String getValue()
	 {
		return String.valueOf(value);
	 }
	 
	 public Button getQueding()
	 {
		 return queding;
	 }
}
