/*
 * Renders the logged-in user's id as a square QR code sized to the screen, shown beside the user's
 * picture, name and job position from Constant.userInfo. The QR bitmap is then written as a JPEG
 * to external storage on a background thread, which stores the file's uri. The right-hand share
 * button sends that uri through a share chooser.
 */
package com.obtenex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtenex.android.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/** 我的二维码 */
public class ErweimaActivity extends BaseActivity{
	private ImageView qr_image;
	/**
	 * Kept in a field so the background save thread compresses the same bitmap that is on screen.
	 */
	private Bitmap bitmap;
	private int QR_WIDTH, QR_HEIGHT;
	/**
	 * Set by the save thread only after the JPEG is written; until then it is null.
	 */
	private Uri uri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erweima_layout);
		
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("分享").clicked(this);
		aQuery.id(R.id.title).text("我的二维码");
		qr_image = aQuery.id(R.id.qr_image).getImageView();
		
		if(!TextUtils.isEmpty(Constant.userInfo.getPic())){
			aQuery.id(R.id.pic).image(Constant.userInfo.getPic(),true,true);
		}
		aQuery.id(R.id.name).text(Constant.userInfo.getTruename());
		aQuery.id(R.id.job_pos).text(Constant.userInfo.getJob_pos());
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int default_margin_padding = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// The code is as wide as the screen minus four margins; e.g. width 1080 and margin 20 give
		// a 1000 by 1000 image.
		QR_WIDTH = dm.widthPixels-default_margin_padding*4;
		QR_HEIGHT = QR_WIDTH;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(QR_WIDTH, QR_HEIGHT);
		qr_image.setLayoutParams(params);
		
		createImage(Constant.userInfo.getId());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The right button shares the saved JPEG as an image stream with a title and text.
		if(v.getId()==R.id.right){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TITLE, "直通良医二维码分享");
			intent.putExtra(Intent.EXTRA_TEXT, "我的二维码");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_erweima)));
		}
	}
	
	private void createImage(String urlText) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// A null or empty id yields no code and no saved file, so uri stays null.
			if (urlText == null || "".equals(urlText) || urlText.length() < 1) {
				return;
			}
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(urlText, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer1 = new QRCodeWriter();
			// This encode passes a UTF-8 character set hint, so non-ASCII text is encoded as
			// UTF-8; its matrix is the one drawn.
			BitMatrix bitMatrix = writer1.encode(urlText, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			// Pixels are stored row-major at index y*QR_WIDTH+x; set modules become opaque black
			// and unset ones opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			qr_image.setImageBitmap(bitmap);

			new Thread(){
				@Override
				public void run() {
					try {
						// The myimage folder is created on first use; the file name is fixed, so
						// each run overwrites the previous image.
						File file1 = new File(Environment.getExternalStorageDirectory().getPath()+"/myimage/");
				        if(!file1.exists()){
				            file1.mkdir();
				        }
				        
						File file2 = new File(Environment.getExternalStorageDirectory().getPath()+"/myimage/", "我的直通良医二维码.jpg");
						if (!file2.exists())
							file2.createNewFile();
						FileOutputStream fos = new FileOutputStream(file2);
						// Quality 100 keeps the JPEG as close to the bitmap as the format allows;
						// any failure here is only logged and leaves uri unset.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						uri = Uri.fromFile(file2);
					} catch (Exception e) {
						AQUtility.debug(e);
					}
				}
			}.start();
			
		} catch (WriterException e1) {
			e1.printStackTrace();
		}
	}
}
