/*
 * Turns the NumberPicker from the repeat_picker layout into a fixed five-choice minute chooser.
 * Each label in shixiangs maps by index to the minute count in values. The change listener keeps
 * value in step with the wheel, and getValue returns it as a decimal string. The confirm button is
 * exposed through getQueding so the host can attach its own click handling.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.android.R;

public class AlarmPicker extends FrameLayout
{
	private Context mContext;
	private NumberPicker shixiang;
	private String[] shixiangs=new String[]{"1分钟","3分钟","5分钟","10分钟","30分钟"};
	/**
	 * Parallel to shixiangs: wheel index i selects values[i], so both arrays must keep the same
	 * length and order as the 0..4 wheel range.
	 */
	private int[] values=new int[]{1,3,5,10,30};
	private Button queding;
	private int value;
	 public AlarmPicker(Context context, AttributeSet attrs)
	 {
		  super(context, attrs);
		  mContext = context;
		  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  inflater.inflate(R.layout.repeat_picker, this, true);
		  shixiang = (NumberPicker) findViewById(R.id.date_year);
		  shixiang.setMinValue(0);
		  shixiang.setMaxValue(4);
		  shixiang.setValue(2);
		  shixiang.setDisplayedValues(shixiangs);
		  queding=(Button)findViewById(R.id.queding);
		  // Seeded by hand to match values[2], the entry preselected above, because value is
		  // otherwise only updated in the listener below.
		  value=5;
		  
		  shixiang.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		  {
			   public void onValueChange(NumberPicker view, int oldValue, int newValue)
			   {
				    if (oldValue != newValue)
				    {
				    	// newValue is the wheel index, not minutes; for example, index 3 stores
				    	// 10.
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
