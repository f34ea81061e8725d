/*
 * Shows one patient's consultation record to a doctor and sends the doctor's decision back to the
 * server. onCreate reads ids and mode strings from the launching intent's "bundle" extra. initView
 * uses them to choose which controls are visible and what the two action buttons do, and
 * getDataFromNet posts to the action named by typego and fills the views from the reply. Button
 * taps then go through onClick to retnAgree, retnRejectionpatients, complete, a call screen or the
 * advice screen, depending on status, statusName and types. All requests share one httpHandler, so
 * each new request first cancels an unfinished earlier one, and a successful action finishes the
 * screen with RESULT_OK.
 */
package com.obtenex.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.android.picker.MytimePicker;
import com.tortaren.activity.AdjuseCheckActivity;
import com.tortaren.activity.SeeBsActivity;
import com.tortaren.activity.SeeViewPictureActivity;
import com.tortaren.bean.AddDetailBean;
import com.tortaren.bean.Data;
import com.tortaren.json.GsonManager;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.tortaren.utils.PreferenceUtil;
import com.tortaren.view.MytimePickerHourMinute;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.android.util.Util;
import com.obtenex.android.voip.CallOutActivity;
import com.obtenex.android.widget.MyProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 查看患者信息  < 按状态同意、拒绝、完成出诊、写医嘱或打电话 >
 */
public class HuanzheZixunActvitiy extends BaseActivity implements View.OnClickListener {
	private CircleImageView headImg;
	private TextView name, sex, age;
	private Button seebs;
	private Button seephotos;
	private TextView plusNum;
	private TextView cancleNum;
	private TextView orderNum;
	private TextView huanzSource;
	private EditText edittextWsay;
	private TextView textviewWsay;
	private Button btnSend;
	private Button jjuebtnSend;
	/**
	 * Record id from the intent; it is posted as id when loading, as mlog_id, member_id or id in
	 * the reply requests, and is passed to the advice screen as mlog_id.
	 */
	private String id;
	/**
	 * Server action name appended to the request URL by getDataFromNet when loading details.
	 */
	private String typego;
	/**
	 * Server action name appended to the URL by both retnAgree and retnRejectionpatients, so agree
	 * and reject post to the same action and differ only by do_val and their parameters.
	 */
	private String huifutype;
	private TextView selectTime;
	/**
	 * Picture URLs from the reply's pics array; set to null when that array is empty, and the
	 * photo button treats null the same as an empty list.
	 */
	private ArrayList<String> imgStrs;
	private ImageButton left;
	private TextView title;
	private TextView zxResponde;
	private Dialog start_dialog;
	/**
	 * Seed for the date picker; on confirm it is replaced by the picker's calendar, and
	 * end_calendar becomes a copy one hour later.
	 */
	private Calendar calendar;
	private Calendar end_calendar;
	/**
	 * Seed for the hour-minute picker; on confirm endtime_endcalendar becomes a copy advanced by
	 * one on the 12-hour HOUR field.
	 */
	private Calendar endtime_calendar;
	/**
	 * Mode from the intent; "2" makes the screen read-only with the advice button, and the value
	 * is also posted when loading details.
	 */
	private String status;
	/**
	 * Consultation kind from the intent; "1" uses the serviceItems selection and "2" uses the
	 * start and end times built from the two time views.
	 */
	private String types;
	private Dialog end_dialog;
	private Calendar endtime_endcalendar;
	/**
	 * Record from the last successful load; it is null until then, and both the call action and
	 * complete check it before using it.
	 */
	private Data data;
	private Button right;
	private MyProgressDialog mDialog;
	private TextView selectendTime;
	/**
	 * Built in onClick from the two time texts just before agree or reject; if either text was
	 * empty it keeps its previous value, which is null on a first attempt.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Intent flag checked before status in onClick; "1" turns the two buttons into complete-visit
	 * and call-patient.
	 */
	private String statusName;
	/**
	 * Created in onClick only on the types "1" paths; retnAgree and retnRejectionpatients read
	 * serviceItems from it outside their types "2" branch.
	 */
	private PreferenceUtil preferenceUtil;
	private String typename;
	
	/**
	 * Handle of the request started most recently; each sender and onDestroy cancel it first
	 * unless it already failed, succeeded or was cancelled, so at most one request started here is
	 * left running.
	 */
	private HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_huanzhe_zixun);
		
		// The extras must be read first, because initView branches on status, statusName and
		// types, and getDataFromNet posts status and id.
		if(getIntent() != null)
		{
			Bundle bundle = getIntent().getBundleExtra("bundle");
			 id = bundle.getString("id");
			 status = bundle.getString("status");
			 types = bundle.getString("type");
			 typego = bundle.getString("typego");
			 huifutype = bundle.getString("huifu");
			 statusName = bundle.getString("statusName");
			 typename = bundle.getString("typename");
			
		}
		// Created before the load so the success callback has a list to append picture URLs to.
		imgStrs = new ArrayList<String>();
		// Must run before the other two calls: it finds the views and creates and shows mDialog,
		// which the load's callbacks dismiss and eventClick wires up.
		initView();
		getDataFromNet();
		eventClick();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same cleanup as the title-bar button and the back key, so it runs however the screen
		// closes.
		PreferenceUtil.destroyFile(HuanzheZixunActvitiy.this);	
		// Only a request that is still pending or running is cancelled; a finished one is left
		// alone.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
	}

	/**
	 * Makes this activity the click handler for all seven interactive views; onClick dispatches on
	 * the view id.
	 */
	private void eventClick() {
		selectTime.setOnClickListener(HuanzheZixunActvitiy.this);
		selectendTime.setOnClickListener(HuanzheZixunActvitiy.this);
		left.setOnClickListener(HuanzheZixunActvitiy.this);
		seebs.setOnClickListener(HuanzheZixunActvitiy.this);
		seephotos.setOnClickListener(HuanzheZixunActvitiy.this);
		btnSend.setOnClickListener(HuanzheZixunActvitiy.this);
		jjuebtnSend.setOnClickListener(HuanzheZixunActvitiy.this);

	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		right = (Button) findViewById(R.id.right);
		name = (TextView) findViewById(R.id.activity_huanzhezx_name);
		sex = (TextView) findViewById(R.id.activity_huanzhezx_sex);
		age = (TextView) findViewById(R.id.activity_huanzhezx_age);
		seebs = (Button) findViewById(R.id.activity_huanzhezx_seebs);
		seephotos = (Button) findViewById(R.id.activity_huanzhezx_seephotos);
		plusNum = (TextView) findViewById(R.id.activity_huanzhezx_plusNum);
		cancleNum = (TextView) findViewById(R.id.activity_huanzhezx_cancleNum);
		orderNum = (TextView) findViewById(R.id.activity_huanzhezx_orderNum);
		huanzSource = (TextView) findViewById(R.id.activity_huanzhezx_huanzSource);
		zxResponde = (TextView) findViewById(R.id.activity_huanzhezx_zxResponde);
		selectTime = (TextView) findViewById(R.id.activity_huanzhezx_selectTime);
		selectendTime = (TextView) findViewById(R.id.activity_huanzhezx_selectendTime);
		textviewWsay = (TextView) findViewById(R.id.activity_huanzhezx_textviewWsay);
		headImg = (CircleImageView) findViewById(R.id.activity_huanzhezx_head);
		edittextWsay = (EditText) findViewById(R.id.activity_huanzhezx_edittextWsay);
		btnSend = (Button) findViewById(R.id.activity_huanzhezx_btnSend);
		jjuebtnSend = (Button) findViewById(R.id.activity_huanzhezx_jjuebtnSend);
		
		// Shown before getDataFromNet starts; that request's callbacks or its no-network branch
		// dismiss it.
		mDialog = new MyProgressDialog(HuanzheZixunActvitiy.this);
		mDialog.show();
		
		
		Log.e("type.equals(",""+types);
		
		// Three layouts follow. Status "2" hides both time selectors and the reply box, shows the
		// stored reply, and makes btnSend the advice button. Otherwise, statusName "1" keeps the
		// reply read-only and makes the buttons complete-visit and call. Any other case shows an
		// editable reply and the date selector, plus the time-range selector unless types is "1".
		if(status.equals("2"))//已诊断的病人
		{
			selectTime.setVisibility(View.GONE);
			selectendTime.setVisibility(View.GONE);
			btnSend.setText("写医嘱");
			edittextWsay.setVisibility(View.GONE);
			textviewWsay.setVisibility(View.VISIBLE);
			jjuebtnSend.setVisibility(View.GONE);
			title.setText("已诊断过的患者");
			
			
		}else{
			edittextWsay.setVisibility(View.VISIBLE);
			textviewWsay.setVisibility(View.GONE);
			jjuebtnSend.setVisibility(View.VISIBLE);
			if(statusName.equals("1"))//预约过的病人
			{
				btnSend.setText("完成出诊");
				jjuebtnSend.setText("给患者打电话");
				selectTime.setVisibility(View.GONE);
				selectendTime.setVisibility(View.GONE);
				edittextWsay.setVisibility(View.GONE);
				textviewWsay.setVisibility(View.VISIBLE);
			
			}else{//咨询过的病人
				selectTime.setVisibility(View.VISIBLE);
				edittextWsay.setVisibility(View.VISIBLE);
				textviewWsay.setVisibility(View.GONE);
				if(types.equals("1"))//快速问诊
				{
					selectendTime.setVisibility(View.GONE);
					
				}else//普通问诊
				{
					selectendTime.setVisibility(View.VISIBLE);
				
				}
			}
			title.setText("查看病人详情");
		}


	}

	/**
	 * Copies the loaded record into the views; for object values the + "" concatenation prints a
	 * null as the text "null" instead of throwing.
	 */
	private void setViewValue(Data data) {
		// 为View设置值
		name.setText(data.getM_name() + "");
		sex.setText(data.getSex() + "");
		age.setText(data.getAge() + "");
		// Only the add count has a fallback to 0; the order and message counts are printed as
		// returned.
		if (data.getAddnum_num() != null)
			plusNum.setText("加号:" + data.getAddnum_num() + "次");
		else
			plusNum.setText("加号:0次");
		orderNum.setText("预约:" + data.getPreorder_num() + "次");
		cancleNum.setText("咨询:" + data.getMsg_num() + "次");
		huanzSource.setText(data.getContent() + "");
		// addtime is cut by position. Characters 0–10 (a "yyyy-MM-dd " prefix with its space) go
		// to the date view, and characters 11–15 go to the time view followed by "-"; if those are
		// "09:30", the view shows "09:30-". The value must be at least 16 characters long.
		if (!TextUtils.isEmpty(data.getAddtime()))
		{
			selectTime.setText(data.getAddtime().substring(0, 11) + "");
			selectendTime.setText(data.getAddtime().substring(11, 16) + "-");
		}else{
			// This prompt text is non-empty, so the time-building code in onClick will still treat
			// it as the date part.
			selectTime.setText("建议检查项目");
		}
			
		if (data.getRecontent() != null)
			textviewWsay.setText(data.getRecontent() + "");
		// aQuery is inherited from BaseActivity; an empty picture URL falls back to a bundled
		// drawable.
		if (TextUtils.isEmpty(data.getM_pic())) {
			aQuery.id(R.id.activity_huanzhezx_head).image(
					R.drawable.xiaoxi_03);
		} else {
			aQuery.id(R.id.activity_huanzhezx_head).image(data.getM_pic(),
					true, true);
		}
	}

	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" string, read in the default time zone, to epoch seconds as
	 * text, or returns an empty string when it cannot be parsed. For example, a value parsing to
	 * 1,500,000 ms returns "1500". The 12-hour "hh" formatter below only feeds the log.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTimestamp(String time) {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = dateformat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			// Clearing time records the failure; the checks below test time rather than date, so a
			// failed parse never reaches date.getTime().
			time = "";
		}
		long timeSimple = 0;
		if (!TextUtils.isEmpty(time))
			timeSimple = date.getTime();
		Log.e("转化为的时间戳---", timeSimple + "");
		Date date1 = new Date(timeSimple);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String strs = sdf.format(date1);
		Log.e("转换后的时间", strs + "");
		// Integer division drops the milliseconds, so the seconds value is truncated, not rounded.
		return TextUtils.isEmpty(time) ? "" : timeSimple / 1000 + "";
	}

	/**
	 * For the two action buttons, statusName is checked before status and types, so a statusName
	 * "1" record always completes or calls whatever its consultation kind.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left:
			PreferenceUtil.destroyFile(HuanzheZixunActvitiy.this);
			finish();
			break;
		case R.id.activity_huanzhezx_seebs:

			Intent	intentbs = new Intent();
			Bundle bundle1 = new Bundle();
			// The whole loaded record goes to the record screen as a Serializable; it is null if
			// the load has not finished.
			bundle1.putSerializable("databean", data);
			bundle1.putString("typename", typename);
			intentbs.putExtra("bundle", bundle1);
			intentbs.setClass(HuanzheZixunActvitiy.this, SeeBsActivity.class);
			startActivity(intentbs);
			
			
			break;
		case R.id.activity_huanzhezx_seephotos:
			// Null is checked because the load sets imgStrs to null when the server's pics array
			// is empty.
			if (imgStrs == null || imgStrs.size() == 0) {
				Util.ShowToast(HuanzheZixunActvitiy.this, "用户没有上传图片");
				return;
			}
			intent = new Intent(HuanzheZixunActvitiy.this,
					SeeViewPictureActivity.class);
			intent.putStringArrayListExtra("imgs", imgStrs);
			startActivity(intent);

			break;
		case R.id.activity_huanzhezx_selectTime://选择时间
			// For types "1", the date view opens the check-item screen instead of a picker; the
			// agree and reject paths later read a serviceItems preference.
			if(types.equalsIgnoreCase("1"))//快速问诊 
			{
				Intent in= new Intent(HuanzheZixunActvitiy.this,AdjuseCheckActivity.class);
				startActivity(in);
			}else{//普通问诊

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

				Date d = null;
				Date d2 = null;
				try {
					// Fixed seed values for the starting day and the day after it; a parse failure
					// only logs and skips opening the dialog.
					d = format.parse("2015-12-13");
					d2 = format.parse("2015-12-14");
					calendar = Calendar.getInstance(Locale.getDefault());
					calendar.setTime(d);
					// 设置结束时间
					end_calendar = Calendar.getInstance(Locale.getDefault());
					end_calendar.setTime(d2);
					creatStartTimeSelect();
				} catch (ParseException e) {
					e.printStackTrace();
				}
		
			}

			break;
		case R.id.activity_huanzhezx_selectendTime://选择结束时间（普通问诊）
			
			SimpleDateFormat formathour = new SimpleDateFormat("HH:mm");

			Date dhour = null;
			Date d2hour = null;
			try {
				// Fixed seed values for the hour-minute picker; they only take effect the first
				// time, because the dialog is built once and reused.
				dhour = formathour.parse("00:12");
				d2hour = formathour.parse("00:13");
				endtime_calendar = Calendar.getInstance(Locale.getDefault());
				endtime_calendar.setTime(dhour);
				// 设置结束时间
				endtime_endcalendar = Calendar.getInstance(Locale.getDefault());
				endtime_endcalendar.setTime(d2hour);
				creatHourMinuteTimeSelect();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.activity_huanzhezx_jjuebtnSend:
			// Places a call through CallOutActivity with the patient's mobile number in
			// direct_talk mode; nothing happens if the record or its number is missing.
			if(statusName.equals("1"))//拨打电话
			{
				if (data != null && !TextUtils.isEmpty(data.getMobile())) {
					intent = new Intent();
					intent.setClass(HuanzheZixunActvitiy.this,
							CallOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("VoIPInput", data.getMobile());
					bundle.putString("mode", "direct_talk");
					intent.putExtras(bundle);
					startActivity(intent);
				} 
				
			}else{
				
				// Time building for types "2": the trimmed date text plus a space is joined with
				// characters 0–4 of the range text for the start, and with everything from index 6
				// for the end. For example, "09:30-10:30" gives a start ending in "09:30" and an
				// end ending in "10:30".
				if(types.equalsIgnoreCase("2"))
				{//普通问诊
					
					// 选择出诊时间
					if (!TextUtils.isEmpty(selectTime.getText().toString()) && !TextUtils.isEmpty(selectendTime.getText().toString())) {
						startTime = selectTime.getText()
								.toString().trim() + " " +selectendTime.getText()
										.toString().trim().substring(0, 5);
						endTime = selectTime.getText().toString().trim()
								+ " " + selectendTime.getText().toString().trim().substring(6);
						Log.e("开始时间", "" + startTime);
						Log.e("结束时间", "" + endTime);
						
					} 
					// retnRejectionpatients dismisses this dialog on each early exit and in both
					// of its callbacks.
					mDialog.show();
					retnRejectionpatients();//拒绝病人
				}else if(types.equalsIgnoreCase("1"))//快速问诊
				{
					// Created here so retnRejectionpatients reads the same serviceItems value;
					// without a selection only a toast is shown and no request is sent.
					preferenceUtil = new PreferenceUtil(HuanzheZixunActvitiy.this);
					if(preferenceUtil.getString("serviceItems")!=null)
					{
						Log.e("同意患者的选中几项",preferenceUtil.getString("serviceItems"));
						mDialog.show();
						retnRejectionpatients();//拒绝病人
					}else{
						Util.ShowToast(HuanzheZixunActvitiy.this, "还没有选择建议检查项目");
					}
					
					
				}
			}

			break;
		case R.id.activity_huanzhezx_btnSend:
			
			// complete dismisses the dialog itself and stops early if the details never loaded.
			if(statusName.equals("1"))//预约过的病人(完成出诊)
			{
				mDialog.show();
				complete();//完成出诊
				
			}else{
				
				if(status.equalsIgnoreCase("2"))
				{//已诊断，写医嘱
					// Opens the advice screen with the record id as mlog_id and starts it for a
					// result with request code 1.
					intent = new Intent(HuanzheZixunActvitiy.this,XieyizhuActivity.class);
					intent.putExtra("mlog_id", id);
					Log.e("id",id);
					intent.putExtra("typename",typename);
					
					startActivityForResult(intent,1);
					
				}else{
					
					// Same start and end building as the reject path; if either text is empty,
					// startTime and endTime keep their earlier values.
					if(types.equalsIgnoreCase("2"))
					{//普通问诊
						
						// 选择出诊时间
						if (!TextUtils.isEmpty(selectTime.getText().toString()) && !TextUtils.isEmpty(selectendTime.getText().toString())) {
							startTime = selectTime.getText()
							.toString().trim() + " " +selectendTime.getText()
									.toString().trim().substring(0, 5);
							endTime = selectTime.getText().toString().trim()
							+ " " + selectendTime.getText().toString().trim().substring(6);
					Log.e("开始时间", "" + startTime);
					Log.e("结束时间", "" + endTime);
						} 
						mDialog.show();
						retnAgree();//同意病人
					}else if(types.equalsIgnoreCase("1"))//快速问诊
					{
			
						// preferenceUtil must exist before retnAgree runs, because its types "1"
						// branch reads serviceItems and shows a prompt instead of sending when the
						// value is null.
						preferenceUtil = new PreferenceUtil(HuanzheZixunActvitiy.this);
							mDialog.show();
							retnAgree();//同意病人
					}
				}
			}

			break;
		default:
			break;
		}
	}
	 /**
	  * Only the first event of a back press (repeat count 0) runs the cleanup and finishes;
	  * repeated events from a held key, and all other keys, go to the default handling.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 boolean flag = false;
	 if (keyCode == KeyEvent.KEYCODE_BACK
	 && event.getRepeatCount() == 0) 
	 {
		 PreferenceUtil.destroyFile(HuanzheZixunActvitiy.this);
	 finish();
	 flag = true;
	 } else {
	 flag = super.onKeyDown(keyCode, event);
	 }
	 return flag;
	 }

	/**
	 * Builds the full-width, bottom-aligned date dialog on first use and shows it. Later calls
	 * reuse it, so setCalendar runs once and the picker keeps its own last state.
	 */
	private void creatStartTimeSelect() {
		if (start_dialog == null) {
			start_dialog = new Dialog(HuanzheZixunActvitiy.this,
					R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_time_picker_layout);
			final MytimePicker picker = (MytimePicker) start_dialog
					.findViewById(R.id.datepicker);
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picked date text becomes the date part that onClick joins with the time
					// range. end_calendar is set one hour past the picked hour; with the default
					// lenient Calendar, hour 23 + 1 rolls into the next day.
					selectTime.setText(picker.getDate());
					calendar = picker.getCalendar();
					start_dialog.dismiss();
					end_calendar = (Calendar) calendar.clone();
					end_calendar.set(Calendar.HOUR_OF_DAY,
							calendar.get(Calendar.HOUR_OF_DAY) + 1);
				}
			});
			picker.getCancle().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start_dialog.dismiss();
				}
			});
			Window window = start_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Full screen width plus bottom gravity places the dialog as a sheet along the bottom
			// edge.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}

	/**
	 * Same lazy build-once pattern as the date dialog, for the time-range text that onClick later
	 * slices into start and end.
	 */
	private void creatHourMinuteTimeSelect() {
		if (end_dialog == null) {
			end_dialog = new Dialog(HuanzheZixunActvitiy.this, R.style.MyDialog);
			end_dialog.setContentView(R.layout.my_time_hourminute);
			final MytimePickerHourMinute picker = (MytimePickerHourMinute) end_dialog
					.findViewById(R.id.datepicker_hourminute);
			picker.setCalendar(endtime_calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onClick reads characters 0–4 of this text as the start and from index 6 as
					// the end, so the picker's text needs that "HH:mm-HH:mm" shape.
					selectendTime.setText(picker.getDate());
					endtime_calendar = picker.getCalendar();
					end_dialog.dismiss();
					endtime_endcalendar = (Calendar) endtime_calendar.clone();
					// HOUR is the 12-hour field, so leniency carries 11 + 1 into the other half of
					// the day.
					endtime_endcalendar.set(Calendar.HOUR,
							endtime_calendar.get(Calendar.HOUR) + 1);
				}
			});
			picker.getCancle().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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

	/**
	 * Posts token (inherited from BaseActivity), status and id to the typego action. A "1" reply
	 * fills the views and the image list, "-99" opens LoginActivity, and any other code shows the
	 * server's info text.
	 */
	private void getDataFromNet() {
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		// 传入参数
		params.addBodyParameter("status", status);
		params.addBodyParameter("id", id);// 就诊者id
		Log.e("id----?>", id);
		Log.e("status----?>", status);
		// 回调内部类
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			// 请求成功
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取网络的数据.result", "" + responseInfo.result);
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				AddDetailBean addBean = null;
				// This local status shadows the field of the same name, so the reply never changes
				// the mode that initView and onClick use.
				String status = null;
				String info = null;
				String dataString = null;
				// 由json转换成的bean
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject != null) {
							// status and info are read before the nested parsing, so they survive
							// a JSONException thrown further down. optString returns an empty
							// string for a missing key, so status stays null only when the reply
							// is not a JSON object.
							dataString = jsonObject.optString("data");
							status = jsonObject.optString("status");
							info = jsonObject.optString("info");
							if (!TextUtils.isEmpty(dataString)) {
								Log.e("dataString", dataString);
								// A "[]" data value skips bean parsing, leaving addBean null. The
								// JSONObject constructor below then throws on the array, so no
								// pictures are collected either.
								if (!dataString.equals("[]")) {
									// Gson parses the whole reply, not only dataString, into
									// AddDetailBean, whose getData supplies the record.
									addBean = GsonManager.getTbean(
											AddDetailBean.class,
											responseInfo.result);
								}
								// A missing or non-array pics key throws here after addBean is
								// set, so the views are still filled but imgStrs stays empty.
								JSONObject jsObj = new JSONObject(dataString);
								JSONArray jsArray = jsObj
										.getJSONArray("pics");
								
								// Each entry is stored as its string form; a JSON null entry
								// becomes the text "null".
								if(jsArray.length() != 0) {
									for (int i = 0; i < jsArray.length(); i++) {
										imgStrs.add(jsArray.opt(i) + "");
										// 传入图片
									}
								} else {
									imgStrs = null;
								}
						
							}

						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// On "-99", LoginActivity is started while this screen stays open; on any
					// other code except "1", info is shown as a toast.
					if (status == null) {
						return;
					}
					if (status.equalsIgnoreCase("1")) {
						if (addBean != null) {
							data = addBean.getData();

							if (data != null) {
								// 给View设置值
								setViewValue(data);
							}
						}

					} else if (status.equalsIgnoreCase("-99")) {
						Intent intent = new Intent();
						intent.setClass(HuanzheZixunActvitiy.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						Util.ShowToast(HuanzheZixunActvitiy.this, info);
					}

				}
			}

			// 请求失败
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A transport failure only closes the dialog and shows a generic toast; the views
				// keep their layout defaults.
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				Util.ShowToast(HuanzheZixunActvitiy.this, "获取数据失败");
			}
		};

		// 判断是否有网络
		if (NetUtils.hasNetwork(HuanzheZixunActvitiy.this) && params != null
				&& callBack != null) {
			// 获取网络数据
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/dapi.php?m=Doctormsg&a="+ typego,
					params, callBack);

		} else {
			// With no network, no request is made, httpHandler keeps its previous value, and the
			// dialog shown by initView is closed here.
			Util.ShowToast(HuanzheZixunActvitiy.this, "没有网络！");
			mDialog.dismiss();
		}
	}
	/**
	 * Sends a reject (do_val "2") to the huifutype action once the reply text is non-empty. Types
	 * "2" adds start_time, end_time, mlog_id and recontent; other types send member_id and
	 * content, plus a test list when serviceItems exists.
	 */
	private void retnRejectionpatients() {
		
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
		// An empty reply only shows a toast and closes the dialog; no request is built.
		if(TextUtils.isEmpty(edittextWsay.getText().toString()))
		{
			Util.ShowToast(HuanzheZixunActvitiy.this, "回复内容不能为空");
			mDialog.dismiss();
		}else{
		
	
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("do_val", "2");// 1同意 2拒绝 
		if(types.equalsIgnoreCase("2"))//普通拒绝参数
		{
			// startTime and endTime stop at the minutes, so ":00" supplies the seconds that
			// getTimestamp's pattern needs.
			params.addBodyParameter("start_time", getTimestamp(startTime+":00"));
			params.addBodyParameter("mlog_id", id);
			params.addBodyParameter("recontent", edittextWsay.getText().toString());
			params.addBodyParameter("end_time", getTimestamp(endTime+":00"));
		}else if (preferenceUtil.getString("serviceItems")!=null){//快速问诊拒绝参数
		// Splits the comma-separated selection and passes the list through Util.removeDuplicate
		// before quoting. For example, "a,b" is sent in test as {"a","b"}.
		String[] servs = preferenceUtil.getString("serviceItems").split(",");
		List<String> listItem =new ArrayList<String>();
		for(int i=0;i<servs.length;i++){
			listItem.add(servs[i]);
		}
		Util.removeDuplicate(listItem);
		// srvs starts with an opening quote; each item except the last adds its text, a closing
		// quote, a comma and a new opening quote, and the last adds only its text and a closing
		// quote.
		String srvs ="\"";
		for(int i=0;i<listItem.size();i++){
			if(i == listItem.size()-1)
			{
				srvs = srvs + listItem.get(i) +"\"";
			}else{
				srvs = srvs + listItem.get(i)+"\""+","+"\"";
			}
			
		}
		params.addBodyParameter("member_id", id);
		// The braces wrap the quoted items into a single string value for the test parameter.
		params.addBodyParameter("test", "{"+srvs+"}");
		params.addBodyParameter("content", edittextWsay.getText().toString());
		Log.e("上传json","{"+srvs+"}");
		}else{
			//无服务项目
			params.addBodyParameter("member_id", id);
			// In this branch only member_id and this content are sent, with no test list.
			params.addBodyParameter("content", edittextWsay.getText().toString());
		}
		
		// 回调内部类
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			// 请求成功
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result", "" + responseInfo.result);
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				String status = null;
				String info = null;
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsobj;
					try {
						jsobj = new JSONObject(responseInfo.result);
						 status = jsobj.optString("status");
						 info = jsobj.optString("info");
						// "1" reports RESULT_OK to the caller and closes the screen, and "-99"
						// opens LoginActivity. info is shown as a toast in every parsed case,
						// including after finish.
						if(status.equalsIgnoreCase("1"))
						{
							setResult(RESULT_OK, new Intent());
							finish();
						}else if(status.equalsIgnoreCase("-99"))
						{
							startActivity(new Intent(HuanzheZixunActvitiy.this
									,LoginActivity.class));
						}
						Util.ShowToast(HuanzheZixunActvitiy.this, info);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

			}

			// 请求失败
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				Util.ShowToast(HuanzheZixunActvitiy.this, "获取数据失败");
			}
		};

		// 判断是否有网络
		if (NetUtils.hasNetwork(HuanzheZixunActvitiy.this) && params != null
				&& callBack != null) {
			
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/dapi.php?m=Doctormsg&a="+ huifutype,
					params, callBack);

		} else {
			// With no network, nothing is sent and the dialog shown by onClick is closed.
			Util.ShowToast(HuanzheZixunActvitiy.this, "没有网络！");
			mDialog.dismiss();
		}
		}
	}

	private void complete() {
		
		// complete needs the record from the initial load for its oid; without it, only the dialog
		// is closed.
		if (data == null) {
			mDialog.dismiss();
			return;
		}
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		// Only the token and the record's oid are posted, to a fixed end-order action rather than
		// one from the intent.
		params.addBodyParameter("oid", data.getOid());
		// 回调内部类
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			// 请求成功
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result同意并回复", "" + responseInfo.result);
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				String status = null;
				String info = null;
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsobj;
					try {
						jsobj = new JSONObject(responseInfo.result);
						 status = jsobj.optString("status");
						 info = jsobj.optString("info");
						// Same reply handling as the agree and reject requests: "1" finishes with
						// RESULT_OK, "-99" opens LoginActivity, and info is always shown.
						if(status.equalsIgnoreCase("1"))
						{
							
							setResult(RESULT_OK, new Intent());
							finish();
						}else if(status.equalsIgnoreCase("-99"))
						{
							startActivity(new Intent(HuanzheZixunActvitiy.this
									,LoginActivity.class));
						}
						Util.ShowToast(HuanzheZixunActvitiy.this, info);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			}

			// 请求失败
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				Util.ShowToast(HuanzheZixunActvitiy.this, "获取数据失败");
			}
		};

		// 判断是否有网络
		if (NetUtils.hasNetwork(HuanzheZixunActvitiy.this) && params != null
				&& callBack != null) {
			
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/dapi.php?m=Doctormsg&a=endOrder",
					params, callBack);

		} else {
			Util.ShowToast(HuanzheZixunActvitiy.this, "没有网络！");
			mDialog.dismiss();
		}
	}
	/**
	 * Sends an agree (do_val "1") to the same huifutype action used for rejecting. Unlike the
	 * reject path, it refuses to send when either timestamp is empty, and in the types "1" branch
	 * it sends id rather than member_id and quotes the items without the duplicate pass.
	 */
	private void retnAgree() {
		
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
		if(TextUtils.isEmpty(edittextWsay.getText().toString()))
		{
			Util.ShowToast(HuanzheZixunActvitiy.this, "回复内容不能为空");
			mDialog.dismiss();
		}else{
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("do_val", "1");// 1同意 2拒绝
		if(types.equalsIgnoreCase("2"))//同意普通问诊参数
		{
			// If the range text was empty on a first attempt, startTime is null, "null:00" fails
			// to parse, and the time prompt is shown. The same happens when the date view still
			// holds its placeholder prompt.
			String start = getTimestamp(startTime+":00"), end = getTimestamp(endTime+":00");
			if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end))
			{
				Util.ShowToast(HuanzheZixunActvitiy.this, "请选择时间");
				mDialog.dismiss();
				return;
			}
			params.addBodyParameter("start_time", start);
			params.addBodyParameter("end_time", end);
			params.addBodyParameter("recontent", edittextWsay.getText().toString());
			params.addBodyParameter("mlog_id", id);
		}else{//同意快速问诊
			if(preferenceUtil.getString("serviceItems")!=null)
			{
				// Same quoting loop as the reject path but without Util.removeDuplicate, so "a,a"
				// is sent as {"a","a"}.
				String[] servs = preferenceUtil.getString("serviceItems").split(",");
				String srvs ="\"";
				for(int i=0;i<servs.length;i++){
					if(i == servs.length-1)
					{
						srvs = srvs + servs[i] +"\"";
					}else{
						srvs = srvs + servs[i]+"\""+","+"\"" ;
					}
					
				}
				params.addBodyParameter("id", id);
				params.addBodyParameter("test", "{"+srvs+"}");
				params.addBodyParameter("content", edittextWsay.getText().toString());
				Log.e("上传json-----","{"+srvs+"}");
			}else{
				// With no serviceItems value, the method prompts and returns before any request is
				// built.
				Util.ShowToast(HuanzheZixunActvitiy.this, "请先选择服务项目");
				mDialog.dismiss();
				return;
			}
		}
		
		// 回调内部类
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			// 请求成功
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result同意并回复", "" + responseInfo.result);
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				String status = null;
				String info = null;
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsobj;
					try {
						jsobj = new JSONObject(responseInfo.result);
						 status = jsobj.optString("status");
						 info = jsobj.optString("info");
						// "1" finishes with RESULT_OK and "-99" opens LoginActivity; the server's
						// info text is toasted either way.
						if(status.equalsIgnoreCase("1"))
						{
							setResult(RESULT_OK, new Intent());
							finish();
						}else if(status.equalsIgnoreCase("-99"))
						{
							startActivity(new Intent(HuanzheZixunActvitiy.this
									,LoginActivity.class));
						}
						Util.ShowToast(HuanzheZixunActvitiy.this, info);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			}

			// 请求失败
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A transport failure leaves the screen open with the reply text intact, so the
				// doctor can tap again.
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				Util.ShowToast(HuanzheZixunActvitiy.this, "获取数据失败");
			}
		};

		// 判断是否有网络
		if (NetUtils.hasNetwork(HuanzheZixunActvitiy.this) && params != null
				&& callBack != null) {
		
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/dapi.php?m=Doctormsg&a="+ huifutype,
					params, callBack);

		} else {
			// With no network, no agree request is sent and the progress dialog is closed.
			Util.ShowToast(HuanzheZixunActvitiy.this, "没有网络！");
			mDialog.dismiss();
		}
		}
	}
}
