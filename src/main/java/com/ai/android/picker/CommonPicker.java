/*
 * Single-wheel chooser over a caller-supplied string list, with a settable title. setData must be
 * called before getValue, because it supplies both the wheel range and the array that getValue
 * indexes into.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.android.R;

public class CommonPicker extends FrameLayout
{
	private Context mContext;
	private NumberPicker shixiang;
	private String[] data;
	private Button queding;
	private TextView title;
	 public CommonPicker(Context context, AttributeSet attrs)
	 {
		  super(context, attrs);
		  mContext = context;
		  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  inflater.inflate(R.layout.repeat_picker, this, true);
		  shixiang = (NumberPicker) findViewById(R.id.date_year);
		  queding=(Button)findViewById(R.id.queding);
		  title=(TextView)this.findViewById(R.id.title);
		 }
	
	 public void setData(String[] data)
	 {
		 this.data=data;
		 shixiang.setMinValue(0);
		 // The range 0..length-1 makes each wheel value an index into data.
		 shixiang.setMaxValue(data.length-1);
		 shixiang.setValue(0);
		 // Setting the displayed labels after the range keeps labels and values aligned one to
		 // one.
		 shixiang.setDisplayedValues(data);
	 }
	 
	 public void setTitle(String t)
	 {
		 title.setText(t);
	 }
	 
	 public String getValue()
	 {
		// Returns the chosen label itself, not its index.
		return data[shixiang.getValue()];
	 }
	 
	 public Button getQueding()
	 {
		 return queding;
	 }
}
