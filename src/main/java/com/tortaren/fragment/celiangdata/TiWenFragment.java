/*
 * Draws one month of a patient's body temperature readings as a line chart, with a spinner for
 * choosing the month. initView requests the current month when the view is created, and picking a
 * spinner item requests that month of the current year. Each success callback turns the JSON array
 * into TiWenItem objects. setData then finds the chart and builds a LineData through getData, and
 * showChart applies the axis and legend settings and redraws. The spinner lists months in reverse,
 * so position p means month 12 - p, and getData uses the same rule to label the x axis.
 */
package com.tortaren.fragment.celiangdata;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiWenFragment extends BaseFragment{
	
	/**
	 * Index 0 is December and index 11 is January; every position-to-month conversion in this
	 * class is 12 - position.
	 */
	private final static String month[]={"12月","11月","10月","9月","8月","7月","6月","5月","4月","3月","2月","1月"};
	private YAxis yAxis;
	private LineChart mCharts;
	private Typeface mTf;
	private XAxis xAxis;
	private Spinner select_mouth;
	private Calendar calendar;
	private Calendar calendar1;
	private String mid;
	private MyProgressDialog mDialog;//对话框
	private ArrayAdapter<String> adapter;
	/**
	 * Only the first colour is used, as the chart background.
	 */
	private int[] mColors = new int[] {
            Color.rgb(255, 255, 255)};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_celiang_tiwen, container, false);
		Bundle args = getArguments();
		mid = args.getString("mid");
		
		calendar1 = Calendar.getInstance(Locale.getDefault());
		select_mouth = (Spinner) view.findViewById(R.id.fragment_celiang_selectmonths);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_select, month);
		adapter.setDropDownViewResource(R.layout.spinner_select);
		select_mouth.setAdapter(adapter);
		
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. For March, i = 3 and the
		// selection is 12 - 3 = 9, which is the "3月" entry.
		int i = calendar1.get(Calendar.MONTH)+1;
		select_mouth.setSelection(12-i);

		select_mouth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Builds "year-month" with no zero padding, so position 9 sends month 3 as "-3".
				// The year is always the current one, so only months of this year can be
				// requested.
				String time = calendar1.get(Calendar.YEAR)+ "-"+(12-position);
				// mDialog is created in initView during onViewCreated, so this depends on the
				// selection callback arriving after that.
				mDialog.show();
				myPatientBodyT(time);
			
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	
	private void initView(){
		
		mDialog=new MyProgressDialog(getActivity());
		mDialog.show();
		
		calendar = Calendar.getInstance(Locale.getDefault());
		// Same "year-month" format as the spinner callback, here for the current month.
		String time = calendar.get(Calendar.YEAR)+ "-"+(calendar.get(Calendar.MONTH)+1);
		myPatientBodyT(time);
	}
	
	public static BaseFragment getFragment(String mid){
		BaseFragment fragment = new TiWenFragment();
		Bundle args = new Bundle();
		args.putString("mid", mid);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void myPatientBodyT(String time){
		HashMap<String, String> entity = new HashMap<String, String>();
		entity.put("token", token);
		entity.put("show_loading", "");
		entity.put("a", "myPatientBodyT");	
		entity.put("mid", mid);
		entity.put("time", time);
		Log.e("mid", mid);
		Log.e("time", time);
		
		DataListener.getDataListTWFromUrl(getActivity(), entity, aQuery,
				new DataListener.OnDateRecieceListener() {
					
					@Override
					public void OnSuccess(Object json) {
						if (mDialog !=null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
				
						Log.e("温度数据", ""+json);
						// A fresh list for each response, so readings from a previously chosen
						// month never mix in.
						List<TiWenItem> wendu = new ArrayList<TiWenFragment.TiWenItem>();
						if (wendu.size() != 0) {
							wendu.clear();
						}
						// Only a JSONArray payload is charted; any other payload leaves the chart
						// as it was.
						if (json instanceof JSONArray && json !=null) {
							
							JSONArray jsArray = (JSONArray)json;
							for (int i = 0; i < jsArray.length(); i++) {
								// A bad element is logged and skipped, and the remaining readings
								// still reach the chart.
								try {
									JSONObject jsObject = jsArray.getJSONObject(i);
									String body_t = jsObject.optString("body_t");
									String addtime = jsObject.optString("addtime");
									TiWenItem wenItem = new TiWenItem();
									wenItem.body_t = body_t;
									wenItem.addtime = addtime;
									wendu.add(wenItem);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							 setData(wendu);
						}
						
						
					}
					
					@Override
					public void OnFail(int status) {
						if (mDialog !=null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
	}
	
	
	private void setData(List<TiWenItem> wd) {
		
		 // Looks the chart up in the activity's view tree each time data arrives. The axes are
		 // read from it below so that showChart can style them.
		 mCharts = (LineChart)getActivity().findViewById(R.id.fragment_celiang_chart);
		 
		 mCharts.setFocusable(true);
		 mCharts.setFocusableInTouchMode(true);
		 mCharts.requestFocus();
		 mCharts.requestFocusFromTouch();
		 
		 // Loads the font from the app's assets on every call; the name must match a file there.
		 mTf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");
		 
		 xAxis = mCharts.getXAxis();
	     yAxis = mCharts.getAxisLeft();
	     
	     LineData data = getData(wd);
	     
	     showChart(mCharts, data, mColors[0]);
	}
	
	@SuppressWarnings({ "deprecation" })
	private void showChart(LineChart chart, LineData data, int color) {
		
		chart.setDescription("天");
		chart.setNoDataTextDescription("You need to provide data for the chart.");

		// enable / disable grid background
		chart.setDrawGridBackground(false);

		chart.setDoubleTapToZoomEnabled(true);

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(false);

		chart.setBackgroundColor(color);
	
		// add data
		chart.setData(data);
	
		LineData dataSets = chart.getData();
		
		Log.e("y轴的min值", dataSets.getYMin()+"");
		Log.e("y轴的max值", dataSets.getYMax()+"");
		
		List<String> xlab = dataSets.getXVals();

		for (String xvalues : xlab) {
			Log.e("X轴的值", xvalues);
		}
		
		String dt = xlab.get(2);
		String[] s1=dt.split("/");
		
		// get the legend (only possible after setting data)
		Legend mLegend = chart.getLegend();
		
		// modify the legend ...
		mLegend.setEnabled(true);
		mLegend.setTextColor(getActivity().getResources().getColor(R.color.chartgrid_color));
		mLegend.setTextSize(15f);
		mLegend.setTypeface(mTf);
		// The legend is styled above and below, but this call leaves it hidden.
		mLegend.setEnabled(false);
		
		chart.setHardwareAccelerationEnabled(true);

		mLegend.setWordWrapEnabled(true);
		mLegend.setMaxSizePercent(0.95f);

		mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		mLegend.setForm(Legend.LegendForm.CIRCLE);

		mLegend.setFormSize(10f);
		mLegend.setXEntrySpace(40f);
		mLegend.setYEntrySpace(20f);
		mLegend.setFormToTextSpace(20f);
          
        // Fixes the visible y range at 35 to 42 whatever the readings are, so values outside it
        // fall beyond the drawn range.
        yAxis.setAxisMaxValue(42);
        yAxis.setAxisMinValue(35);

		yAxis.setInverted(false);
        yAxis.setSpaceTop(5);
        yAxis.setSpaceBottom(8);
        
        yAxis.setShowOnlyMinMax(false);

		// With force set to true, the six labels are spaced evenly from 35 to 42, a step of (42 -
		// 35) / 5 = 1.4.
		yAxis.setLabelCount(6, true);
		yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yAxis.setStartAtZero(false);
		
		yAxis.setDrawGridLines(true);
		yAxis.setDrawAxisLine(true);
		yAxis.setGridColor(getActivity().getResources().getColor(R.color.chartgrid_color));

        // The right axis is hidden, so only the left axis shows labels and grid lines.
        YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawAxisLine(false);
		
		// Draws one label and then skips four, so with 31 slots the labels read day 1, 6, 11, 16,
		// 21, 26 and 31.
		xAxis.setLabelsToSkip(4);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setAxisLineWidth(2);
	    xAxis.setDrawGridLines(true);
	    xAxis.setGridColor(getActivity().getResources().getColor(R.color.chartgrid_color));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

	
		chart.notifyDataSetChanged();
		
		chart.invalidate();
		
	}


	private LineData getData(List<TiWenItem> wd) {

		ArrayList<String> xValues = new ArrayList<String>();

		// The x axis always has at least 31 slots, so a month with few readings still spans a
		// whole month; with 31 or more readings it gets one slot per reading.
		if (wd.size() < 31) {
			for (int i = 1; i <= 31; i++) {
				// Each label is "month/day" from the spinner's current position, so position 9
				// gives "3/1" through "3/31".
				xValues.add((12 - select_mouth.getSelectedItemPosition()) + "/" + i);
			}
		}else{
			for (int i = 1; i <= wd.size(); i++) {
				xValues.add((12 - select_mouth.getSelectedItemPosition()) + "/" + i);
			}
		}

		ArrayList<Entry> yValues = new ArrayList<Entry>();
		
		for (int i = 0; i < wd.size(); i++) {
			// body_t must parse as a float, and addtime must hold the day of the month from index
			// 8 onward, as in a "yyyy-MM-dd" string.
			float value = Float.parseFloat(wd.get(i).body_t);
			int num = Integer.parseInt(wd.get(i).addtime.substring(8));
			String mns = wd.get(i).addtime.substring(5, 7);
			Log.e("月份", mns);
			// The x index is day - 1, so a reading on day 7 lands in slot 6 under the "/7" label.
			// Readings are placed by their date, not by their order in the array.
			yValues.add(new Entry(value, num - 1));
		}
		LineDataSet lineDataSet = new LineDataSet(yValues, "一个月的温度折线图");
		lineDataSet.setLineWidth(1.75f);// 线的大小
		lineDataSet.setCircleSize(3f);// 圆的大小

		lineDataSet.setColor(Color.rgb(251, 176, 213));// 线的颜色
		lineDataSet.setCircleColor(Color.rgb(248, 129, 187));// 圆的颜色
		lineDataSet.setHighLightColor(Color.rgb(251, 176, 213));

		lineDataSet.setDrawCircles(true);
		lineDataSet.setDrawValues(true);
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();// 增加线条数据集
		lineDataSets.add(lineDataSet);

		// Combines the label list and the single data set into what the chart draws.
		return new LineData(xValues, lineDataSets);
	}
	
	//体温
	private static class TiWenItem {
		private String body_t;	//体温
		private String addtime;	//体温时间
	}
	

}
