/*
 * Fills three wheels on the date_picker layout with five fixed labels each and starts every wheel
 * on its middle entry, index 2. The wheels reuse the layout's day, month and year ids for these
 * three label lists. The class defines no listeners or getters, so nothing here reads the choices
 * back.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obtenex.android.R;

public class DatePicker extends FrameLayout
{
	private Context mContext;
	private NumberPicker shixiang;
	private NumberPicker shijian;
	private NumberPicker pinglv;
	private String[] shixiangs=new String[]{"早餐","会议","运动","服药","饮水"};
	private String[] shijians=new String[]{"05:05","06:10","07:15","08:20","09:25"};
	private String[] pinglvs=new String[]{"从不","每天","一次","两次","三次"};
	 public DatePicker(Context context, AttributeSet attrs)
	 {
		  super(context, attrs);
		  mContext = context;
		  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  inflater.inflate(R.layout.date_picker, this, true);
		  shixiang = (NumberPicker) findViewById(R.id.date_day);
		  shijian = (NumberPicker) findViewById(R.id.date_month);
		  pinglv = (NumberPicker) findViewById(R.id.date_year);
		  // Each 0..4 range matches its array's five labels, so the arrays must keep that length.
		  shixiang.setMinValue(0);
		  shixiang.setMaxValue(4);
		  shixiang.setValue(2);
		  shixiang.setDisplayedValues(shixiangs);
		  shijian.setMinValue(0);
		  shijian.setMaxValue(4);
		  shijian.setValue(2);
		  shijian.setDisplayedValues(shijians);
		  pinglv.setMinValue(0);
		  pinglv.setMaxValue(4);
		  pinglv.setValue(2);
		  pinglv.setDisplayedValues(pinglvs);
	 }
}
