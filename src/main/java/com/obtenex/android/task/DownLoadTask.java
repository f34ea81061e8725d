package com.obtenex.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.obtenex.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，完成后打开安装界面
 */
public class DownLoadTask extends AsyncTask<String, Integer, File> {

	private String url;
	private Context context;
	private ProgressDialog dialog;

	public DownLoadTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载新版本...");
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			File dir = context.getExternalFilesDir(null);
			dir.mkdirs();
			// The name is the text after the last slash, e.g. a url ending "/app-2.apk" saves as
			// app-2.apk, overwriting any earlier copy.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 yields null and so the failure toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			long done = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The length is -1 when the server omits it, so progress is only published when
				// known; 8192 of 16384 bytes gives 8192*100/16384 = 50, with long arithmetic
				// avoiding overflow on large files.
				if (total > 0) {
					publishProgress((int) (done * 100 / total));
				}
			}
			out.flush();
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (file == null) {
			Util.ShowToast(context, "下载失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start even when context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
