/*
 * Lets the signed-in user view and edit their profile. onCreate fills the fields from the shared
 * Constant.userInfo. Taps open dialogs or other selection activities, and their results come back
 * through onActivityResult by request code. The avatar flow goes from gallery pick (1) or camera
 * (2) to crop (3); setPicToView then uploads the crop on a worker thread, and the handler reports
 * the result on the main thread. Confirming posts every field, then getuserinfo re-fetches the
 * profile, replaces Constant.userInfo and closes the screen.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.BirthdayPicker;
import com.obtenex.android.entity.UserInfo;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity {
	private Dialog birthday_dialog;
	private TextView sex,birthday,city,hospital,keshi,zhicheng;
	private EditText username;
	private MyProgressDialog myProgressDialog;
	private InputMethodManager imm;
	/**
	 * area_ids holds comma-separated region ids that are sent on save; pid is the last of those
	 * ids and is passed to the hospital picker, which is refused while pid is empty.
	 */
	private String area_ids="",pid;
	/**
	 * file is the fixed scratch image on external storage used as camera output and crop output;
	 * temp_ is the file behind the image picked from the gallery.
	 */
	private File file,temp_;
	private Bitmap temp_map;
	private EditText tel;
	private SimpleDateFormat format;
	/**
	 * Parsed birthday handed to the birthday picker; stays null when no stored birthday could be
	 * parsed.
	 */
	private Calendar cale;
	private String date;

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it is bound
	 * to the main thread's Looper and can touch views; it receives the upload response posted by
	 * setPicToView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			try {
				// A null obj means the upload returned nothing. Status is compared as the string
				// "1", and any other status shows the server's info text.
				if (msg.obj != null) {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("status").equalsIgnoreCase("1")) {
						Util.ShowToast(UserinfoActivity.this, "上传成功");
						// Shows the freshly uploaded avatar from the savename the server returns.
						aQuery.id(R.id.pic).image(json.getJSONObject("data").getString("savename"));
						if (temp_map != null && !temp_map.isRecycled()) {
							FileOutputStream fos = new FileOutputStream(temp_);
							temp_map.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
							temp_map.recycle();
							temp_map = null;
						}
					} else {
						Util.ShowToast(UserinfoActivity.this, json.getString("info"));
					}
				} else {
					Util.ShowToast(UserinfoActivity.this, "上传失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		aQuery.id(R.id.title).text("个人资料");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.head).clicked(this);
		aQuery.id(R.id.xm).clicked(this);
		aQuery.id(R.id.xb).clicked(this);
		aQuery.id(R.id.sr).clicked(this);
		aQuery.id(R.id.szcs).clicked(this);
		aQuery.id(R.id.gzyy).clicked(this);
		aQuery.id(R.id.gzks).clicked(this);
		aQuery.id(R.id.zc).clicked(this);
		sex = aQuery.id(R.id.sex).getTextView();
		birthday = aQuery.id(R.id.birthday).getTextView();
		city = aQuery.id(R.id.city).getTextView();
		hospital = aQuery.id(R.id.hospital).getTextView();
		keshi = aQuery.id(R.id.keshi).getTextView();
		zhicheng = aQuery.id(R.id.zhicheng).getTextView();
		tel = aQuery.id(R.id.tel).getEditText();

		aQuery.id(R.id.right).visible().text("确定").clicked(this);
		username = (EditText) findViewById(R.id.username);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		username.setText(Constant.userInfo.getTruename());
		myProgressDialog = new MyProgressDialog(this);
		sex.setText("男");
		format = new SimpleDateFormat("yyyy-MM-dd");

		if (!TextUtils.isEmpty(Constant.userInfo.getPic())) {
			aQuery.id(R.id.pic).image(Constant.userInfo.getPic(),true,true);
		}

		// Replaces the default set above with the stored value.
		sex.setText(Constant.userInfo.getSex());
		birthday.setText(Constant.userInfo.getBirthday());
		if (!TextUtils.isEmpty(Constant.userInfo.getBirthday())) {
			try {
				// For example, "1990-05-12" parsed with yyyy-MM-dd sets cale to 12 May 1990; a
				// parse failure leaves cale as it was.
				cale = Calendar.getInstance(Locale.getDefault());
				cale.setTime(format.parse(Constant.userInfo.getBirthday()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		city.setText(Constant.userInfo.getArea_names());
		area_ids = Constant.userInfo.getArea_ids();
		// Derives pid from the stored ids so the hospital picker works without choosing the city
		// again.
		pid = getPid();
		hospital.setText(Constant.userInfo.getCompany());
		keshi.setText(Constant.userInfo.getDepartment());
		tel.setText(Constant.userInfo.getWork_tel());
		zhicheng.setText(Constant.userInfo.getJob_pos());
		// Puts the caret after the existing phone number.
		Selection.setSelection(tel.getText(), tel.getText().length());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard on leaving so it does not stay up over the next screen.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					username.getWindowToken(), 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 4–7 are the picker screens, and each returns its choice under a different extra
		// key. Code 4 also refreshes pid, so the hospital picker then uses the new region. A
		// result without data leaves the fields unchanged.
		if (data != null) {
			if (requestCode == 4) {
				area_ids = data.getStringExtra("area_ids");
				city.setText(data.getStringExtra("area_names"));
				pid = data.getStringExtra("pid");
			}else if (requestCode==5) {
				hospital.setText(data.getStringExtra("data"));
			}else if (requestCode==6) {
				keshi.setText(data.getStringExtra("areaname"));
			}else if (requestCode==7) {
				zhicheng.setText(data.getStringExtra("data"));
			}
		}
		// Codes 1–3 drive the avatar flow. resultCode is not checked; the presence of data decides
		// what happens.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// Resolves the picked content URI to a file path through the DATA column of the
				// first row.
				String myImageUrl = data.getData().toString();
				Uri uri = Uri.parse(myImageUrl);
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				temp_ = new File(img_path);
				// Sets the scratch file so the crop step has somewhere to write.
				file = new File(Environment.getExternalStorageDirectory(), "superspace.png");
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			// The camera was given an output file, so it returns no data intent. A non-empty file
			// is taken to mean a photo was written.
			if (data == null) {
				if (file.length() > 0) {
					startPhotoZoom(Uri.fromFile(file));
				}
			}
			break;
		case 3:
			if (null != data) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a square 1:1 crop scaled to 250×250. return-data makes the bitmap
	 * come back in the "data" extra that setPicToView reads. The result arrives as request code 3.
	 */
	private void startPhotoZoom(Uri fromFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fromFile, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 3);
	}

	/**
	 * The upload runs on a new thread because it is network work. The response reaches the main
	 * thread only through handler, and nothing happens when the result carries no extras.
	 */
	private void setPicToView(final Intent data) {
		final Bundle extras = data.getExtras();
		if (extras != null) {
			new Thread() {
				public void run() {
					try {
						Bitmap photo = extras.getParcelable("data");
						HashMap<String, String> params = new HashMap<String, String>();
						Message msg = new Message();
						msg.obj = DataListener.upload(
								photo,
								"https://api.example/dapi.php?a=uploadface&token="
										+ setting.getString("token", "0"),
								params);
						// Removes the scratch image once the upload has returned.
						if (file != null) {
							file.delete();
						}
						if (temp_map != null) {
							FileOutputStream fos = new FileOutputStream(temp_);
							temp_map.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
							temp_map.recycle();
						}
						// Reached only if nothing above threw. Otherwise no message is sent and
						// the user gets no feedback.
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

		}
	}

	/**
	 * Sends the current text of every field plus the raw area_ids. Success chains into
	 * getuserinfo, and a failed request is silently ignored.
	 */
	private void updateUserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateUserinfo");
		params.put("token", token);
		params.put("truename", username.getText().toString());
		params.put("sex", sex.getText().toString());
		params.put("birthday", birthday.getText().toString());
		params.put("area_ids", area_ids);
		params.put("company", hospital.getText().toString());
		params.put("department", keshi.getText().toString());
		params.put("work_tel", tel.getText().toString());
		params.put("job_pos", zhicheng.getText().toString());

		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				getuserinfo();
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}

	/**
	 * Rebuilds Constant.userInfo from scratch with optString, so keys missing from the response
	 * become empty strings. The screen closes only when the response is a JSONObject.
	 */
	private void getuserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("token", token);

		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						Constant.userInfo = new UserInfo();
						Constant.userInfo.setBirthday(obj.optString("birthday"));
						Constant.userInfo.setPic(obj.optString("pic"));
						Constant.userInfo.setTruename(obj.optString("truename"));
						Constant.userInfo.setSex(obj.optString("sex"));
						Constant.userInfo.setArea_ids(obj.optString("area_ids"));
						Constant.userInfo.setId(obj.optString("id"));
						Constant.userInfo.setArea_names(obj.optString("area_names"));
						Constant.userInfo.setReq_num(obj.optString("req_num"));
						Constant.userInfo.setDesc(obj.optString("desc"));
						Constant.userInfo.setGoodat(obj.optString("goodat"));
						Constant.userInfo.setNew_msg_num(obj.optString("new_msg_num"));
						Constant.userInfo.setCompany(obj.optString("company"));
						Constant.userInfo.setDepartment(obj.optString("department"));
						Constant.userInfo.setInvite_code(obj.optString("invite_code"));
						Constant.userInfo.setInvite_from(obj.optString("invite_from"));
						Constant.userInfo.setJob_pos(obj.optString("job_pos"));
						Constant.userInfo.setLicence_code(obj.optString("licence_code"));
						Constant.userInfo.setStreet(obj.optString("street"));
						Constant.userInfo.setWork_tel(obj.optString("work_tel"));
						
						Util.ShowToast(UserinfoActivity.this, "资料修改成功");
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}
	/**
	 * The dialog is built on the first call and reused afterwards, so cale is read only once. The
	 * picker's confirm button copies its date into the birthday field.
	 */
	private void creatBirthdaySelect() {
		if (birthday_dialog == null) {
			birthday_dialog = new Dialog(this, R.style.MyDialog);
			birthday_dialog.setContentView(R.layout.my_birthday_picker_layout);
			final BirthdayPicker picker = (BirthdayPicker) birthday_dialog.findViewById(R.id.datepicker);
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					birthday.setText(picker.getDate());
					birthday_dialog.dismiss();
				}
			});
			Window window = birthday_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Makes the dialog span the full screen width, anchored to the bottom.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		birthday_dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; the chain below dispatches by view id.
		super.onClick(v);
		if (v.getId()==R.id.head) {
			createAlert();
		}else if (v.getId()==R.id.xm) {
			username.requestFocus();
			imm.showSoftInput(username, InputMethodManager.SHOW_FORCED);
			// Forces the soft keyboard open for the name field after focusing it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}else if (v.getId()==R.id.right) {
			updateUserinfo();
		}else if (v.getId()==R.id.xb) {
			// Flips between the two sex labels; any text other than the first label becomes the
			// first label.
			sex.setText(sex.getText().equals("男")?"女":"男");
		}else if (v.getId()==R.id.sr) {
			creatBirthdaySelect();
		}else if (v.getId()==R.id.szcs) {
			Intent cs = new Intent();
			// Region picker with is_select_all set; its choice returns as request code 4.
			cs.putExtra("is_select_all", true);
			cs.setClass(this,SelectDiquActivity.class);
			startActivityForResult(cs, 4);
		}else if (v.getId()==R.id.gzyy) {
			// The hospital list depends on the region, so it needs pid first.
			if (!TextUtils.isEmpty(pid)) {
				Intent cs = new Intent();
				cs.putExtra("flag", "hos");
				cs.putExtra("pid", pid);
				cs.putExtra("title", "选择医院");
				cs.setClass(this,SelectYYActivity.class);
				startActivityForResult(cs, 5);
			}else {
				Util.ShowToast(this, "请先选择医院所在地");
			}
		}else if (v.getId()==R.id.gzks) {
			// A department can be picked only after a hospital is chosen.
			if (TextUtils.isEmpty(hospital.getText().toString())) {
				Util.ShowToast(this, "请先选择医院！");
			}else {
				Intent cs = new Intent();
				cs.setClass(this,SelectKeshiActivity.class);
				startActivityForResult(cs, 6);
			}
		}else if (v.getId()==R.id.zc) {
			Intent cs = new Intent();
			// Reuses the hospital list screen with the jobpos flag to pick a title, returned as
			// request code 7.
			cs.putExtra("flag", "jobpos");
			cs.putExtra("title", "选择职称");
			cs.setClass(this,SelectYYActivity.class);
			startActivityForResult(cs, 7);
		}
	}

	/**
	 * Returns the last id; for example "1,23,456" gives "456", and empty area_ids gives "".
	 */
	private String getPid() {
		if (TextUtils.isEmpty(area_ids)) {
			return "";
		}
		String[] pids = area_ids.split(",");
		return pids[pids.length-1];
	}

	/**
	 * Bottom dialog offering gallery, camera or cancel for the avatar.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.bendi).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the gallery for images, with the result as request code 1.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera is offered only when external storage is mounted. The scratch
						// file is created and passed as the output, with the result as request
						// code 2.
						if (Environment.getExternalStorageState()
								.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							file = new File(Environment
									.getExternalStorageDirectory(),
									"superspace.png");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							intent.putExtra("output", Uri.fromFile(file));
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							startActivityForResult(intent, 2);

						} else {
							Util.ShowToast(UserinfoActivity.this, "sd卡不存在");
						}

						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.default_margin_padding);
		// Leaves the default margin on each side, e.g. 1080 px screen with a 16 px margin gives
		// 1080 − 32 = 1048 px.
		params.width = dm.widthPixels - 2 * margin;
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}
}
