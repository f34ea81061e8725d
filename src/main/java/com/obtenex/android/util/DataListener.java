/*
 * Wraps the app's API calls. getDataFromUrl posts a parameter map to one fixed endpoint through
 * AQuery, decodes the {status, info, data} reply and reports through OnDateRecieceListener. upload
 * sends a bitmap as multipart form data synchronously. A status of 1 passes data to the listener,
 * and every other outcome calls OnFail with a code, -1 standing for no network or an unreadable
 * reply. A code of -99 also removes the token from the "setting" preferences and opens the login
 * screen.
 */
package com.obtenex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.widget.MyProgressDialog;
import com.tortaren.netutils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生端接口请求：POST 参数到 dapi.php，返回 {status, info, data}
 * status 为 1 时回调 data，否则回调状态码（-99 未登录，-1 网络不可用）
 */
public class DataListener {

	/**
	 * Every request posts here; an "m" parameter is moved into the query string instead of the
	 * body.
	 */
	private static final String URL = "https://app.example/dapi.php";

	/**
	 * Each getDataFromUrl call ends in exactly one of these two calls.
	 */
	public interface OnDateRecieceListener {
		void OnSuccess(Object json);

		void OnFail(int status);
	}

	/**
	 * 体温数据列表
	 */
	public static void getDataListTWFromUrl(Context context, Map<String, String> params,
			AQuery aQuery, OnDateRecieceListener listener) {
		getDataFromUrl(context, params, aQuery, listener);
	}

	public static void getDataFromUrl(final Context context, Map<String, String> params,
			AQuery aQuery, final OnDateRecieceListener listener) {
		// Without a network a toast shows and OnFail(-1) runs before this method returns.
		if (!NetUtils.hasNetwork(context)) {
			Util.ShowToast(context, "没有网络！");
			listener.OnFail(-1);
			return;
		}
		Map<String, Object> body = new HashMap<String, Object>();
		// Working on a copy lets the control keys be removed without touching the caller's map.
		body.putAll(params);
		// show_loading: 不显示加载框，不发送
		boolean show_loading = !body.containsKey("show_loading");
		body.remove("show_loading");
		String url = URL;
		if (body.containsKey("m")) {
			// remove returns the value, e.g. m "user" posts to the endpoint with "?m=user" and
			// leaves m out of the body.
			url = URL + "?m=" + body.remove("m");
		}
		final MyProgressDialog dialog = show_loading ? new MyProgressDialog(context) : null;
		if (dialog != null) {
			dialog.show();
		}
		aQuery.ajax(url, body, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result == null) {
					int code = status.getCode();
					// A null body with HTTP 200 becomes -1; any other code, e.g. 500, is passed
					// through unchanged.
					listener.OnFail(code == 200 ? -1 : code);
					return;
				}
				JSONObject jo;
				try {
					jo = new JSONObject(result);
				} catch (Exception e) {
					listener.OnFail(-1);
					return;
				}
				String state = jo.optString("status");
				if ("1".equals(state)) {
					Object data = jo.opt("data");
					// A JSON null data field reaches the listener as Java null, so callers that
					// test instanceof simply skip it.
					listener.OnSuccess(data == JSONObject.NULL ? null : data);
					return;
				}
				int code;
				try {
					// A status such as "-99" parses to -99; an empty or non-numeric status becomes
					// -1.
					code = Integer.parseInt(state.trim());
				} catch (NumberFormatException e) {
					code = -1;
				}
				String info = jo.optString("info");
				if (!TextUtils.isEmpty(info)) {
					Util.ShowToast(context, info);
				}
				// The listener runs before the token is cleared and the login screen is started.
				listener.OnFail(code);
				if (code == -99) {
					// 未登录或token失效：清除token，进入登录
					context.getSharedPreferences("setting", Context.MODE_PRIVATE)
							.edit().remove("token").commit();
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Starting an activity from a non-activity context requires NEW_TASK.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 同步上传图片（multipart，文件字段 file），返回服务器原始结果，失败返回null
	 */
	public static String upload(Bitmap bitmap, String url, Map<String, String> params) {
		// Blocks on network I/O, so callers must run it off the main thread; the timestamp varies
		// the boundary from call to call.
		String boundary = "----yiliao" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each parameter becomes its own part with a UTF-8 value; a null value is sent as the
			// text "null".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"face.png\"\r\n");
			out.writeBytes("Content-Type: image/png\r\n\r\n");
			out.write(image.toByteArray());
			// The boundary with trailing dashes closes the multipart body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
