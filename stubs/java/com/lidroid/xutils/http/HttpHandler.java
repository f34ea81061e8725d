/*
 * Small replacement for xUtils 2's HttpHandler: one HTTP request run with
 * HttpURLConnection on a background thread, its State, and cancel().
 * The callback is called on the main thread; a cancelled request calls back nothing.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final int TIMEOUT = 15000;

	private static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "xutils-http");
					t.setDaemon(true);
					return t;
				}
			});

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile HttpURLConnection connection;

	public HttpHandler(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public void cancel() {
		state = State.CANCELLED;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	/** Starts the request on a background thread (HttpUtils.send calls it). */
	public void start() {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request();
			}
		});
	}

	private void request() {
		if (state == State.CANCELLED) {
			return;
		}
		state = State.STARTED;
		String form = params == null ? "" : params.toFormString();
		boolean post = method == HttpRequest.HttpMethod.POST;
		HttpURLConnection c = null;
		try {
			String target = url;
			if (!post && form.length() > 0) {
				target = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			c = (HttpURLConnection) new URL(target).openConnection();
			connection = c;
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				byte[] body = form.getBytes("UTF-8");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = c.getResponseCode();
			state = State.LOADING;
			if (code >= 300) {
				String msg = c.getResponseMessage();
				deliverFailure(new HttpException(code, msg), msg);
				return;
			}
			String text = readText(c.getInputStream());
			@SuppressWarnings("unchecked")
			T result = (T) text; // responses are handed on as text
			deliverSuccess(new ResponseInfo<T>(result, code));
		} catch (Exception e) {
			deliverFailure(new HttpException(e), String.valueOf(e.getMessage()));
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private void deliverSuccess(final ResponseInfo<T> info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state == State.CANCELLED) {
					return;
				}
				state = State.SUCCESS;
				if (callBack != null) {
					callBack.onSuccess(info);
				}
			}
		});
	}

	private void deliverFailure(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state == State.CANCELLED) {
					return;
				}
				state = State.FAILURE;
				if (callBack != null) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
