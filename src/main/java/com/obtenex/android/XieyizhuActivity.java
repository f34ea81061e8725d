/*
 * Builds a doctor's order from consultation notes, advice text and a start and end time, then
 * posts it with writeDiagnosis. mlog_id and typename come from the launching intent and are also
 * forwarded to TianjiaYaowuActivity for adding medicines or checks. The times are chosen in two
 * bottom dialogs holding a FuturePicker. The end picker is seeded from start_calendar, so the
 * start time must be confirmed first. On success the screen finishes and, unless the "flag" extra
 * is true, reports RESULT_OK.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.FuturePicker;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** 写医嘱 */
public class XieyizhuActivity extends BaseActivity{

	private TextView tianjia;//添加药物，检查，体征
	private EditText wenzhen,jianyi;//问诊，医嘱建议
	private Dialog start_dialog,end_dialog;
	/**
	 * calendar is the current time when the screen is created and seeds the start picker;
	 * start_calendar stays null until a start time is confirmed.
	 */
	private Calendar calendar,start_calendar;
	private TextView start_time,end_time;//开始结束时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyizhu_layout);
		aQuery.id(R.id.title).text("写医嘱");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("完成").clicked(this);
		aQuery.id(R.id.tj).clicked(this);
		aQuery.id(R.id.ks).clicked(this);
		aQuery.id(R.id.js).clicked(this);
		wenzhen = aQuery.id(R.id.wenzhen).getEditText();
		jianyi = aQuery.id(R.id.jianyi).getEditText();
		start_time = aQuery.id(R.id.start_time).getTextView();
		end_time = aQuery.id(R.id.end_time).getTextView();
		tianjia = aQuery.id(R.id.tianjia).getTextView();
		calendar = Calendar.getInstance(Locale.getDefault());
	}
	
	/** 创建开始时间选择器 */
	private void createStarttimeSelect(){
		// The dialog is built on first use and then reused, so later opens keep the picker's last
		// position.
		if(start_dialog == null){
			start_dialog = new Dialog(XieyizhuActivity.this, R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_future_picker_layout);

			final FuturePicker picker = (FuturePicker)start_dialog.findViewById(R.id.datepicker);
			picker.setTitle("选择开始时间");
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					start_time.setText(picker.getDate());
					// Cloned so that later scrolling in the picker does not change the stored
					// start time.
					start_calendar = (Calendar)picker.getCalendar().clone();
					start_dialog.dismiss();
				}
			});
			
			Window window = start_dialog.getWindow();

			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Full screen width plus bottom gravity makes the dialog a sheet along the bottom
			// edge.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}
	
	/** 创建结束时间选择器 */
	private void createEndtimeSelect(){
		if(end_dialog == null){
			end_dialog = new Dialog(XieyizhuActivity.this, R.style.MyDialog);
			end_dialog.setContentView(R.layout.my_future_picker_layout);

			final FuturePicker picker = (FuturePicker)end_dialog.findViewById(R.id.datepicker);
			picker.setTitle("选择结束时间");
			// Seeded with the start time held when this dialog is first built; later opens reuse
			// the same picker and do not seed it again.
			picker.setCalendar(start_calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					end_time.setText(picker.getDate());
					end_dialog.dismiss();
				}
			});

			Window window = end_dialog.getWindow();

			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		end_dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// Any returned intent for request 1 only switches the label to "已添加"; its extras are
			// not read.
			if(requestCode == 1){
				tianjia.setText("已添加");
			}
		}
	}
	
	private void writeDiagnosis(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "writeDiagnosis");
		params.put("m", "Doctormsg");
		params.put("token", token);
		params.put("mlog_id", getIntent().getStringExtra("mlog_id"));
		params.put("tel_memo", wenzhen.getText().toString());
		params.put("suggest_memo", jianyi.getText().toString());
		params.put("start_time", start_time.getText().toString());
		params.put("end_time", end_time.getText().toString());
		// The order type is the typename extra from the launching intent, the same value passed to
		// the add-items screen.
		params.put("type", getIntent().getStringExtra("typename"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(XieyizhuActivity.this, "医嘱发表成功！");
				// A missing flag extra counts as false, so RESULT_OK is set; when flag is true the
				// screen finishes with the default result.
				if(!getIntent().getBooleanExtra("flag", false)){
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			
			@Override
			public void OnFail(int result_code) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.tj){//添加药物，检查，体征
			Intent intent = new Intent();
			intent.putExtra("mlog_id", getIntent().getStringExtra("mlog_id"));
			intent.putExtra("typename", getIntent().getStringExtra("typename"));
			intent.setClass(this, TianjiaYaowuActivity.class);
			startActivityForResult(intent, 1);
		}else if(v.getId() == R.id.right){//完成
			// Checks run in order (notes, advice, start, end), and the first empty field shows a
			// toast and stops the submit.
			if(TextUtils.isEmpty(wenzhen.getText().toString())){
				Util.ShowToast(this, "写一些问诊情况吧！");
				return;
			}
			if(TextUtils.isEmpty(jianyi.getText().toString())){
				Util.ShowToast(this, "写一些建议吧！");
				return;
			}
			
			if(TextUtils.isEmpty(start_time.getText().toString())){
				Util.ShowToast(this, "请选择开始时间");
				return;
			}
			
			if(TextUtils.isEmpty(end_time.getText().toString())){
				Util.ShowToast(this, "请选择结束时间");
				return;
			}
			
			writeDiagnosis();
		}else if(v.getId() == R.id.ks){//开始时间
			createStarttimeSelect();
		}else if(v.getId() == R.id.js){//结束时间
			// start_calendar is non-null only after a start time has been confirmed, and the end
			// picker is seeded from it.
			if(start_calendar == null){
				Util.ShowToast(this, "请先选择开始时间！");
				return;
			}
			createEndtimeSelect();
		}
	}
	
}
