/*
 * Shows a reply screen for one consultation, appointment or extra-slot request and sends the
 * doctor's agreement with a reply text to the server. On creation it reads the kind, record id and
 * two server action names from the launching intent, sets up the header by kind, and fetches the
 * record's details to prefill the time buttons. A start date and an hour-minute range are picked
 * through two bottom dialogs that are built once and then reused. On send, consultation replies
 * attach service items stored in preferences, while any other kind turns the chosen range into
 * Unix-second timestamps. Both requests share one HttpHandler field, so each new request first
 * cancels one still running.
 */
package com.tortaren.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.android.picker.MytimePicker;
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
import com.obtenex.android.BaseActivity;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.MainActivity;
import com.obtenex.android.R;
import com.obtenex.android.YiliaoApplication;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddAgreeActivity extends BaseActivity implements OnClickListener{

	/** 图标ICON**/
	private ImageView icon;
	
	/** 类型**/
	private TextView typenameTv;
	
	/** 回复人**/
	private TextView hintname;
	
	/**接收传入的类型**/
	private String typename;
	
	/** 接收传入的ID**/
	private String id;
	
	/** 回复内容**/
	private EditText replyText;
	
	/** 请求得到数据**/
	private String typego;
	
	/**选择时间**/
	private Button selectTime;
	
	/**选择结束时间**/
	private Button selectendTime;
	
	/**去服务项目**/
	private PreferenceUtil preferenceUtil;
	
	/**日历**/
	private Calendar calendar;
	
	/**
	 * Copy of the confirmed start date set one hour later in the start picker; onClick also seeds
	 * it with a fixed date each time the start button is tapped.
	 */
	private Calendar end_calendar;
	
	/** 选择的开始时间和结束时间**/
	private String startTime, endTime;
	
	/** 回复的方式**/
	private String huifutype;
	
	/** 请求**/
	private HttpHandler<String> httpHandler;
	
	/**加载等待窗口**/
	private MyProgressDialog mDialog;
	
	/**
	 * Record details from the fetch; assigned only when the response status is "1" and the parsed
	 * bean holds non-null data.
	 */
	private Data data;
	
	/**
	 * Built on the first tap of the start button and reused afterwards, so its picker keeps the
	 * calendar it was first given.
	 */
	private Dialog start_dialog;
	
	private Dialog end_dialog;
	
	/**
	 * Calendar for the hour-minute picker; onClick resets it to a fixed time on each tap, and the
	 * picker's calendar replaces it on confirm.
	 */
	private Calendar endtime_calendar;
	
	private Calendar endtime_endcalendar;
	
	private String types;
	
	/**按钮**/
	private Button sendbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newagree);
		YiliaoApplication.getInstance().addSomeActivity(this);
		mDialog = new MyProgressDialog(this);
		if (getIntent() != null) {
			// The "type" extra must be present: initView switches on typename, and a switch on a
			// null String throws NullPointerException, as do the later typename.equals calls.
			typename = getIntent().getStringExtra("type");
			id = getIntent().getStringExtra("id");
			// typego and huifu become the "a" action in the request URL: typego for the detail
			// fetch and huifu for the reply submission.
			typego = getIntent().getStringExtra("typego");
			huifutype = getIntent().getStringExtra("huifu");
		}
		initView();
	} 
	
	private void setViewValue(Data data){
		// Expects the date in the first 11 characters and the time at positions 11 to 16: for
		// "2015-12-13 08:30:00" the start button shows "2015-12-13 " and the end button "08:30-".
		// A shorter string throws StringIndexOutOfBoundsException.
		if(!TextUtils.isEmpty(data.getAddtime())){
			selectTime.setText(data.getAddtime().substring(0,11)+"");
			selectendTime.setText(data.getAddtime().substring(11, 16)+"-");
		}else{
			// With no time, only the start button gets placeholder text; the end button keeps its
			// current text.
			selectTime.setText("建议检查项目");
		}
	}
	
	/**
	* 
	* 方法说明：界面的布局找对应
	 */
	private void initView() {
		icon = (ImageView) findViewById(R.id.activity_reply_icon);
		typenameTv = (TextView) findViewById(R.id.activity_reply_typename);
		hintname = (TextView) findViewById(R.id.activity_reply_hintname);
		selectTime = (Button) findViewById(R.id.activity_reply_selectTime);
		selectendTime = (Button) findViewById(R.id.activity_reply_selectendTime);
		replyText = (EditText) findViewById(R.id.activity_reply_replyText);
		sendbtn = (Button) findViewById(R.id.activity_reply_sendbtn);
		// Unknown kinds fall to default and keep the layout's own texts and icon, but still fetch
		// details and wire the clicks.
		switch (typename) {
		case "MSG":
			// Consultation replies send service items instead of a time range, so the hour-minute
			// button is hidden.
			selectendTime.setVisibility(View.GONE);
			typenameTv.setText("咨询回复");
			hintname.setText("请选择检查项目");
			icon.setImageResource(R.drawable.zixunhuifu);
			break;
		case "ORDER":
			typenameTv.setText("预约回复");
			hintname.setText("请选择预约时间");
			selectendTime.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.yuyuehuifu);
			break;
		case "ADDNUM":
			typenameTv.setText("加号回复");
			hintname.setText("请选择加号时间");
			selectendTime.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.jiahaohuifu);
			break;
		default:
			break;
		}
		// The progress dialog is shown before the fetch; both callbacks and the no-network branch
		// dismiss it.
		mDialog.show();
		getDataFromNet();
		sendbtn.setOnClickListener(this);
		//设置时间的监听事件
		selectTime.setOnClickListener(this);
		selectendTime.setOnClickListener(this);
	}
	
	
	private void creatStartTimeSelect(){
		if(start_dialog == null){
			start_dialog = new Dialog(this,R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_time_picker_layout);
			final MytimePicker picker = (MytimePicker)start_dialog.findViewById(R.id.datepicker);
			// The calendar is handed to the picker only here, at first build; later opens show the
			// same dialog, so new values that onClick assigns to calendar do not reach it.
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					selectTime.setText(picker.getDate());
					calendar = picker.getCalendar();
					start_dialog.dismiss();
					// Cloning keeps the end time a separate object. Because Calendar is lenient by
					// default, setting HOUR_OF_DAY past 23 rolls over: a start of 09:00 gives
					// 10:00 the same day, and 23:00 gives 00:00 the next day.
					end_calendar = (Calendar)calendar.clone();
					end_calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)+1);
				}
			});
			
			picker.getCancle().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					start_dialog.dismiss();
				}
			});
			// Stretches the dialog to the full screen width, anchors it at the bottom and applies
			// the my_dialog_style window animations.
			Window window = start_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}
	
	
	private void creatHourMinuteTimeSelect(){
		if(end_dialog == null){
			end_dialog = new Dialog(this,R.style.MyDialog);
			end_dialog.setContentView(R.layout.my_time_hourminute);
			final MytimePickerHourMinute picker = (MytimePickerHourMinute)end_dialog.findViewById(R.id.datepicker_hourminute);
			// Like the start picker, this one receives endtime_calendar only when the dialog is
			// first built.
			picker.setCalendar(endtime_calendar);
			picker.getQueding().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					selectendTime.setText(picker.getDate());
					endtime_calendar = picker.getCalendar();
					end_dialog.dismiss();
					endtime_endcalendar = (Calendar)endtime_calendar.clone();
					// Adds one to the 12-hour HOUR field; the lenient Calendar carries 11 + 1 into
					// the next AM/PM half, so 11 AM becomes 12 PM.
					endtime_endcalendar.set(Calendar.HOUR, endtime_calendar.get(Calendar.HOUR)+1);
				}
			});
			
			picker.getCancle().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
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
	* 
	* 方法说明：请求数据
	 */
	private void retnAgree() {
		// A handler not yet in FAILURE, SUCCESS or CANCELLED is still running; cancelling it
		// before the field is reassigned below keeps only one request in flight.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE 
				&& httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		// An empty reply is rejected before any parameter is built; the dialog shown by onClick is
		// closed here because no callback will run.
		if(TextUtils.isEmpty(replyText.getText().toString())){
			Util.ShowToast(NewAddAgreeActivity.this, "回复内容不能为空");
			mDialog.dismiss();
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("do_val", "1");
			if(typename.equals("MSG")){
				
				// serviceItems holds a comma-separated list in preferences; null means none has
				// been chosen yet.
				if(preferenceUtil.getString("serviceItems") == null){
					Util.ShowToast(this, "请先选择服务项目");
					mDialog.dismiss();
					return;
				}
				String [] servs = preferenceUtil.getString("serviceItems").split(",");
				String quotedServs = "\"";
				// Wraps each item in quotes so the test parameter is a JSON string array: "a,b"
				// becomes ["a","b"], and an empty stored string gives [""].
				for(int i=0;i<servs.length;i++){
					if(i==servs.length-1){
						quotedServs+= servs[i]+"\""; 
					}else{
						quotedServs+=servs[i]+"\""+","+"\"";
					}
				}
				params.addBodyParameter("id", id);
				params.addBodyParameter("test", "["+quotedServs+"]");
				params.addBodyParameter("content", replyText.getText().toString());
				Log.e("上传json","{"+quotedServs+"}");
				Log.e("member_id", id);
				Log.e("huifutype", huifutype);
				Log.e("content", replyText.getText().toString());
				
			}else{
				// startTime and endTime come from onClick as "yyyy-MM-dd HH:mm", so appending
				// ":00" matches getTimestamp's pattern. If they were never set, "null:00" fails to
				// parse, the result is empty, and the prompt below shows.
				String start = getTimestamp(startTime+":00"), end = getTimestamp(endTime+":00");
				if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end)){
					Util.ShowToast(this, "请选择时间");
					mDialog.dismiss();
					return;
				}
				params.addBodyParameter("start_time", start);
				params.addBodyParameter("end_time", end);
				params.addBodyParameter("recontent", replyText.getText().toString());
				params.addBodyParameter("mlog_id", id);
			}		
			RequestCallBack<String> callBack = new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                	Log.e("responseInfo.result同意并回复", responseInfo.result+"");
                	if(mDialog != null && mDialog.isShowing()) {
                    	mDialog.dismiss();
                    }
                	if(!TextUtils.isEmpty(responseInfo.result)) {
                		try {
                			JSONObject jsobj = new JSONObject(responseInfo.result);
        					String status = jsobj.optString("status");
        					String info = jsobj.optString("info");
        					// Status "1" goes to the main screen and "-99" goes to login; the
        					// server's info is toasted for every parsed response, other statuses
        					// included.
        					if (status.equalsIgnoreCase("1")) {
        						startActivity(new Intent(NewAddAgreeActivity.this, MainActivity.class));
        						YiliaoApplication.getInstance().exittoMain();
        					} else if (status.equalsIgnoreCase("-99")) {
        						startActivity(new Intent(NewAddAgreeActivity.this, LoginActivity.class));
        					}
        					Util.ShowToast(NewAddAgreeActivity.this, info);
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
                	}
                    
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                	if(mDialog != null && mDialog.isShowing()) {
                    	mDialog.dismiss();
                    }
                	Util.ShowToast(NewAddAgreeActivity.this, "获取数据失败");
                }
            };
    		// params and callBack were just created, so only the network check decides which
    		// branch runs.
    		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
    			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://app.clinic.example/dapi.php?m=Doctormsg&a=" + huifutype, params, callBack);
    		} else {
    			Util.ShowToast(this, "没有网络！");
    			mDialog.dismiss();
    		}
		}
		
	}
	
	
	private void getDataFromNet() {
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		// Asks the typego action for the record named by id, with status fixed at "1".
		params.addBodyParameter("status", "1");
		params.addBodyParameter("id", id);
		Log.e("id----?>", id);
		Log.e("status----?>", "1");
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Util.ShowToast(NewAddAgreeActivity.this, "获取数据失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Log.e("获取网络的数据.result", result.result + "");
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if(!TextUtils.isEmpty(result.result)){
					AddDetailBean addBean = null;
					try {
						JSONObject jsonObject = new JSONObject(result.result);
						if (jsonObject != null) {
							String dataString = jsonObject.optString("data");
							String status = jsonObject.optString("status");
							String info = jsonObject.optString("info");
							// A data value of "[]" means no details, so addBean stays null and a
							// status of "1" leaves the buttons unchanged. Otherwise the whole
							// response, not only data, is mapped to AddDetailBean.
							if (!TextUtils.isEmpty(dataString)) {
								Log.e("dataString", dataString);
								if(!dataString.equals("[]")) {
									addBean = GsonManager.getTbean(AddDetailBean.class, result.result);
								}
								
							}
							
							if (status.equalsIgnoreCase("1")) {
								if(addBean != null){
									
									data = addBean.getData();
									
									if(data != null){
										setViewValue(data);
									}
									
								}
							} else if (status.equalsIgnoreCase("-99")) {
								// Status "-99" opens login and leaves this screen on the back
								// stack.
								Intent intent = new Intent();
								intent.setClass(NewAddAgreeActivity.this,	LoginActivity.class);
								startActivity(intent);						
							}else {
								Util.ShowToast(NewAddAgreeActivity.this, info);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}

		};
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST, "https://app.clinic.example/dapi.php?m=Doctormsg&a=" + typego,
					params, callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}
	}
	
	/**
	 * 
	 * 方法说明：把时间转化成时间戳
	 * 传入参数：
	 *         <li><b>time</b></li> 传入的时间， selectTime.getText().toString()
	 * 传出参数：
	 * <li><b>@return</b></li>
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTimestamp(String time) {
		// Parses in the default time zone, so the same text yields different stamps on devices in
		// different zones.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long timeSimple = 0;
		Date date = null;
		try {
			date = dateformat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			// Clearing time marks the failure, so the check below skips the null date and the
			// method returns "".
			time = "";
		}
		if (!TextUtils.isEmpty(time)) {
			timeSimple = date.getTime();
		} else {
			timeSimple = 0;
		}
		Log.e("转化为的时间戳---", timeSimple + "");
		// Formats the stamp back into a 12-hour string for the log only; it does not affect the
		// return value, and after a failed parse it formats epoch 0.
		Date date1 = new Date(timeSimple);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String formatted = sdf.format(date1);
		Log.e("转换后的时间", formatted);
		// Dividing milliseconds by 1000 gives Unix seconds as a string; for example, 1449995400000
		// becomes "1449995400".
		return TextUtils.isEmpty(time) ? "" : timeSimple / 1000 + "";
	}
	
	@Override
	public void onClick(View v) {
		/**
		 * 同意并且回复传入的参数
		 */
		super.onClick(v);
		switch (v.getId()) {
		
		//选择时间。
		case R.id.activity_reply_selectTime:
			// For any kind other than consultation, both calendars get a fixed date before the
			// start picker opens; consultation replies instead go to a separate screen to choose
			// check items.
			if (!typename.equals("MSG")) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d = format.parse("2015-12-13");
					Date d2 = format.parse("2015-12-14");
					calendar = Calendar.getInstance(Locale.getDefault());
					calendar.setTime(d);
					end_calendar = Calendar.getInstance(Locale.getDefault());
					end_calendar.setTime(d2);
					creatStartTimeSelect();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				Intent intent = new Intent(this, AdjuseCheckActivity.class);
				startActivity(intent);
			}	
			break;
		//选择开始和结束预约时间
		case R.id.activity_reply_selectendTime:
			SimpleDateFormat formathour = new SimpleDateFormat("HH:mm");
			try {
				// Parsing "HH:mm" alone gives times on 1 January 1970 in the default zone; only
				// the hour and minute matter for this picker.
				Date dhour = formathour.parse("00:12");
				Date d2hour = formathour.parse("00:13");
				endtime_calendar = Calendar.getInstance(Locale.getDefault());
				endtime_calendar.setTime(dhour);
				endtime_endcalendar = Calendar.getInstance(Locale.getDefault());
				endtime_endcalendar.setTime(d2hour);
				creatHourMinuteTimeSelect();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		//同意并回复。
		case R.id.activity_reply_sendbtn:
			if(typename.equals("MSG")){
				// preferenceUtil is created only here, which covers its single use in retnAgree's
				// consultation branch.
				preferenceUtil = new PreferenceUtil(this);
				mDialog.show();
				retnAgree();
			}else{
				//判断是否为空。
				if(!TextUtils.isEmpty(selectTime.getText().toString()) && !TextUtils.isEmpty(selectendTime.getText().toString())){
					// Expects end-button text "HH:mm-HH:mm": for "08:30-09:30", substring(0, 5)
					// gives "08:30" and substring(6) gives "09:30", so with the date "2015-12-13"
					// startTime becomes "2015-12-13 08:30". Text such as "08:30-" leaves an empty
					// end time, which then fails to parse.
					startTime = selectTime.getText().toString().trim() + " " + selectendTime.getText().toString().trim().substring(0, 5);
					endTime = selectTime.getText().toString().trim() + " " + selectendTime.getText().toString().trim().substring(6);
					Log.e("开始时间", startTime+"");
					Log.e("结束时间", endTime+"");
				}
				mDialog.show();
				retnAgree();
			}
			break;
		default:
			break;
		}
	}
}
