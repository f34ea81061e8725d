/*
 * Builds one drug entry and posts it to the server. The drug name is typed or returned by
 * AddYaowuActivity, four fields are filled from single-choice pickers in bottom dialogs, and dose
 * times come from a multi-value time picker. onClick sends each tapped row to its dialog builder.
 * Each builder makes its Dialog on first use, keeps it in a field and reuses it, so picker state
 * survives reopening. The right title button checks the required fields, then addDiagnosisDrug
 * posts them with the intent's mlog_id and typename through DataListener and finishes with
 * RESULT_OK on success.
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

import com.ai.android.picker.CommonPicker;
import com.ai.android.picker.TimeDatePicker;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.HashMap;

/**
 * 
 * name :添加药物
 */
public class YaowuDetailsActivity extends BaseActivity {

	private EditText drug_name;
	/**
	 * Each Dialog field starts null and is built at most once by its creat or create method, then
	 * kept for the activity's life.
	 */
	private Dialog level_dialog;

	private Dialog user_method_dialog;

	private Dialog freq_dialog;

	private Dialog time_dialog;

	private TextView drug_use_method;

	private TextView drug_use_freq;

	private TextView drug_use_time;

	private TextView drug_use_level;
	
	private TextView drug_time;
	
	private Dialog drug_time_dialog;
	
	/**
	 * Holds the values last confirmed in the time dialog and stays null until the first confirm;
	 * addDiagnosisDrug sends them as numbered drug_time keys.
	 */
	private String[] drug_times;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any aQuery lookup, or the ids below would find no views.
		setContentView(R.layout.yaowu_details_layout);
		aQuery.id(R.id.title).text("添加药物");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("完成").clicked(this);
		aQuery.id(R.id.fyfs).clicked(this);
		aQuery.id(R.id.fycs).clicked(this);
		aQuery.id(R.id.yysjd).clicked(this);
		aQuery.id(R.id.fysj).clicked(this);
		aQuery.id(R.id.jl).clicked(this);
		aQuery.id(R.id.yaowu).clicked(this);
		// The views are captured once here; addDiagnosisDrug and the picker listeners read and
		// write these same references.
		drug_name = aQuery.id(R.id.drug_name).getEditText();
		drug_use_method = aQuery.id(R.id.drug_use_method).getTextView();
		drug_use_freq = aQuery.id(R.id.drug_use_freq).getTextView();
		drug_use_time = aQuery.id(R.id.drug_use_time).getTextView();
		drug_use_level = aQuery.id(R.id.drug_use_level).getTextView();
		drug_time = aQuery.id(R.id.drug_time).getTextView();
	}
	/**
	 * name: 添加用药信息 
	 * @return void
	 */
	private void addDiagnosisDrug() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("m", "Doctormsg");
		params.put("a", "addDiagnosisDrug");
		// Both extras come from the launching intent; if the caller left one out, getStringExtra
		// yields null and that null is put into the map as it is.
		params.put("mlog_id", getIntent().getStringExtra("mlog_id"));
		params.put("drug_name", drug_name.getText().toString());
		params.put("drug_use_method", drug_use_method.getText().toString());
		params.put("drug_use_freq", drug_use_freq.getText().toString());
		params.put("drug_use_time", drug_use_time.getText().toString());
		params.put("drug_use_level", drug_use_level.getText().toString());
		params.put("type", getIntent().getStringExtra("typename"));
		// drug times are only set once the time picker has been confirmed
		if (drug_times != null) {
			// Keys count from 1: for confirmed values {"a","b"} this adds drug_time_1=a and
			// drug_time_2=b.
			for(int i = 0 ; i < drug_times.length ; i++){
				params.put("drug_time_"+(i+1), drug_times[i]);
			}
		}
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(YaowuDetailsActivity.this, "添加成功！");
						Intent intent = new Intent();
						// The result intent carries no extras, so the caller learns only that a
						// drug was added.
						setResult(RESULT_OK, intent);
						finish();
					}
					
					@Override
					public void OnFail(int status) {
						
					}
				});
		
	}

	/**
	 * name 创建用法Dialog
	 * @return void
	 */
	private void creatMethodSelect() {
		// Only the first call builds the dialog; later calls just show the cached one, which keeps
		// the last picker position.
		if (user_method_dialog == null) {
			user_method_dialog = new Dialog(this, R.style.MyDialog);
			user_method_dialog.setContentView(R.layout.common_picker_layout);
			// Every single-choice dialog inflates common_picker_layout and finds its CommonPicker
			// under the id datepicker.
			final CommonPicker picker = (CommonPicker)user_method_dialog.findViewById(R.id.datepicker);
			picker.setTitle("选择服用方式");
			picker.setData(getResources().getStringArray(R.array.fyfs));
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the confirm button writes back; closing the dialog any other way leaves
					// the field as it was.
					drug_use_method.setText(picker.getValue());
					user_method_dialog.dismiss();
				}
			});
			

			Window window = user_method_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Sizing the window to the full screen width in pixels and anchoring it to the bottom
			// makes the dialog a full-width sheet along the lower edge; this is done after
			// setContentView.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		user_method_dialog.show();
	}

	/**
	 * name 创建服用次数Dialog
	 * @return void
	 */
	private void creatFreqSelect() {
		// Same lazy build as creatMethodSelect, but it reads the fycs array and writes
		// drug_use_freq.
		if (freq_dialog == null) {
			freq_dialog = new Dialog(this, R.style.MyDialog);
			freq_dialog.setContentView(R.layout.common_picker_layout);
			final CommonPicker picker = (CommonPicker)freq_dialog.findViewById(R.id.datepicker);
			picker.setTitle("选择服务次数");
			picker.setData(getResources().getStringArray(R.array.fycs));
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					drug_use_freq.setText(picker.getValue());
					freq_dialog.dismiss();
				}
			});
			

			Window window = freq_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		freq_dialog.show();
	}

	/**
	 * name 创建服用时间Dialog
	 * @return void
	 */
	private void creatTimeSelect() {
		// Same lazy build again, fed from the fysj array and writing drug_use_time.
		if (time_dialog == null) {
			time_dialog = new Dialog(this, R.style.MyDialog);
			time_dialog.setContentView(R.layout.common_picker_layout);
			final CommonPicker picker = (CommonPicker)time_dialog.findViewById(R.id.datepicker);
			picker.setTitle("选择服用时间");
			picker.setData(getResources().getStringArray(R.array.fysj));
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					drug_use_time.setText(picker.getValue());
					time_dialog.dismiss();
				}
			});
			

			Window window = time_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		time_dialog.show();
	}
	/**
	 * name 创建吃药剂量Dialog
	 * @return void
	 */
	private void creatLevelSelect() {
		// Same lazy build, fed from the jl array and writing drug_use_level.
		if (level_dialog == null) {
			level_dialog = new Dialog(this, R.style.MyDialog);
			level_dialog.setContentView(R.layout.common_picker_layout);
			final CommonPicker picker = (CommonPicker)level_dialog.findViewById(R.id.datepicker);
			picker.setTitle("选择剂量");
			picker.setData(getResources().getStringArray(R.array.jl));
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					drug_use_level.setText(picker.getValue());
					level_dialog.dismiss();
				}
			});
			

			Window window = level_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		level_dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent leaves nothing to copy. resultCode is not checked, so any returned intent
		// fills the name, and if it has no drug_name extra the field is cleared.
		if(data == null){
			return;
		}
		switch (requestCode) {
		// Request code 1 is the one onClick uses to start AddYaowuActivity.
		case 1:
			drug_name.setText(data.getStringExtra("drug_name"));
			break;

		default:
			break;
		}
	}

	/**
	 * name 创建吃药时间diaog
	 * @return void
	 */
	private void createTimeAlert() {
		if (drug_time_dialog == null) {
			drug_time_dialog = new Dialog(this, R.style.MyDialog);
			drug_time_dialog.setContentView(R.layout.my_time_dialog_layout);
			final TimeDatePicker datePicker = (TimeDatePicker)drug_time_dialog.findViewById(R.id.datepicker);
			// This runs only on the first build, before any confirm has set drug_times, so later
			// opens show whatever the picker itself kept.
			datePicker.setValue(drug_times);
			datePicker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] times = datePicker.getValue();
					// The time values are stored before the label is built, so addDiagnosisDrug
					// sends exactly what was last confirmed.
					drug_times = times;
					StringBuffer sb = new StringBuffer();
					for(int i=0 ;i < times.length ; i++){
						sb.append(times[i]).append(" ");
					}
					// Each value is appended with a space, and the final character is then removed
					// to drop the trailing one: {"a","b"} becomes "a b " and then "a b".
					sb = sb.deleteCharAt(sb.length()-1);
					drug_time.setText(sb.toString());
					drug_time_dialog.dismiss();
				}
			});

			
			Window window = drug_time_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		drug_time_dialog.show();
	}
	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; after that, the view id chooses the action.
		super.onClick(v);
		if (v.getId() == R.id.fyfs) {
			creatMethodSelect();
		} else if (v.getId() == R.id.fycs) {
			creatFreqSelect();
		} else if (v.getId() == R.id.fysj) {
			creatTimeSelect();
		} else if (v.getId() == R.id.jl) {
			creatLevelSelect();
		} else if (v.getId() == R.id.right) {
			// Only the name is trimmed, so a name of spaces alone counts as empty. The picker
			// fields are only tested for emptiness, and dose times are not required before
			// submitting.
			if(TextUtils.isEmpty(drug_name.getText().toString().trim())){
				Util.ShowToast(YaowuDetailsActivity.this, "请选择药物名称！");
				return;
			}
			if(TextUtils.isEmpty(drug_use_method.getText().toString())){
				Util.ShowToast(YaowuDetailsActivity.this, "请选择用药方式！");
				return;
			}
			if(TextUtils.isEmpty(drug_use_freq.getText().toString())){
				Util.ShowToast(YaowuDetailsActivity.this, "请选择服用次数！");
				return;
			}
			if(TextUtils.isEmpty(drug_use_time.getText().toString())){
				Util.ShowToast(YaowuDetailsActivity.this, "请选择服用时间！");
				return;
			}
			if(TextUtils.isEmpty(drug_use_level.getText().toString())){
				Util.ShowToast(YaowuDetailsActivity.this, "请选择服药剂量！");
				return;
			}
			addDiagnosisDrug();
		}else if(v.getId() == R.id.yysjd){
			 createTimeAlert();
		}else if(v.getId() == R.id.yaowu){
			// The chosen name comes back through onActivityResult under request code 1.
			startActivityForResult(new Intent(this, AddYaowuActivity.class), 1);
		}
	}
}
