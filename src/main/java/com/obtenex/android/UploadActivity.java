/*
 * Uploads a case picture for the patient in the intent's "id". A bottom dialog starts the gallery
 * (request 1) or the camera (request 2). onActivityResult decodes the picture at a reduced size
 * into bitmap. Submit uploads bitmap on a worker thread, and the result comes back through handler
 * on the main thread to report and close.
 */
package com.obtenex.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加患者住院病例图片（患者 id），上传后在 BinglisActivity 中显示
 */
public class UploadActivity extends BaseActivity {
	/**
	 * The last image decoded successfully; submit is refused while it is null.
	 */
	private Bitmap bitmap;
	/**
	 * The camera's output file; it is set only when the camera is started.
	 */
	private File file;

	/**
	 * Created during activity construction, so messages are handled on the main thread where the
	 * views can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The button is enabled again whatever the outcome, undoing upload().
			aQuery.id(R.id.tijiao).enabled(true);
			try {
				// A null result from DataListener.upload is reported as a failed upload.
				if (msg.obj != null) {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("status").equalsIgnoreCase("1")) {
						Util.ShowToast(UploadActivity.this, "上传成功");
						// With the flag extra, returning to BinglisActivity with CLEAR_TOP and
						// SINGLE_TOP reuses the existing list screen, drops the screens above it,
						// and passes the patient id again.
						if (getIntent().getBooleanExtra("flag", false)) {
							// 回到病例列表并刷新
							Intent intent = new Intent();
							intent.putExtra("id", getIntent().getStringExtra("id"));
							intent.setClass(UploadActivity.this, BinglisActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
						finish();
					} else {
						// Any status other than "1" shows the server's info text and keeps the
						// screen open for another try.
						Util.ShowToast(UploadActivity.this, json.getString("info"));
					}
				} else {
					Util.ShowToast(UploadActivity.this, "上传失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjiabingli_layout);
		aQuery.id(R.id.title).text("添加病例");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.pic).clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.pic) {
			createAlert();
		} else if (v.getId() == R.id.tijiao) {
			if (bitmap == null) {
				Util.ShowToast(this, "请选择病例图片！");
			} else {
				upload();
			}
		}
	}

	private void upload() {
		// The button stays disabled until handler gets a reply, which blocks double submission.
		aQuery.id(R.id.tijiao).enabled(false);
		new Thread() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// The patient id is sent as form field mid.
				params.put("mid", getIntent().getStringExtra("id"));
				Message msg = new Message();
				// The token rides in the query string and falls back to "0" when none is saved.
				msg.obj = DataListener.upload(bitmap,
						"https://api.example/dapi.php?a=uploadPatienDoctorLogpic&token="
								+ setting.getString("token", "0"), params);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// resultCode is not checked for the gallery; a cancelled pick returns no data, so nothing
		// changes.
		if (requestCode == 1 && data != null) {
			uri = data.getData();
		} else if (requestCode == 2 && resultCode == RESULT_OK && file != null) {
			uri = Uri.fromFile(file);
		}
		if (uri != null) {
			Bitmap b = loadBitmap(uri);
			// A failed decode keeps the previous picture.
			if (b != null) {
				bitmap = b;
				aQuery.id(R.id.pic).image(bitmap);
			}
		}
	}

	// 缩小到边长不超过 1024 像素
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size. The stream is then used up, so it is opened
			// again for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// inSampleSize doubles until the longer side fits: 4000x3000 gives 4000, 2000, then
			// 1000 at size 4, so about 1000x750 is decoded. If the size pass fails, outWidth is -1
			// and the size stays 1.
			while (Math.max(options.outWidth, options.outHeight)
					/ options.inSampleSize > 1024) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void createAlert() {
		// A dialog anchored at the bottom of the screen with three actions: cancel, gallery and
		// camera.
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
						if (Environment.getExternalStorageState()
								.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
							// The same file name is reused, so each photo overwrites the last.
							file = new File(Environment.getExternalStorageDirectory(),
									"bingli.png");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// "output" is the key of MediaStore.EXTRA_OUTPUT, which tells the
							// camera where to write.
							intent.putExtra("output", Uri.fromFile(file));
							startActivityForResult(intent, 2);
						} else {
							Util.ShowToast(UploadActivity.this, "sd卡不存在");
						}
						dialog.dismiss();
					}
				});
		dialog.getWindow().setWindowAnimations(R.style.my_dialog_style);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}
}
