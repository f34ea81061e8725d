/*
 * Small replacement for xUtils 2's HttpHandler: one form POST run with
 * HttpURLConnection on a background thread, its State, and cancel().
 * The callback is called on the main thread; a cancelled request calls back nothing.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one request as a form POST on a background thread and passes the result back through the
 * main-thread looper. This is less than the xUtils 2 handler does: it has no start or progress
 * callbacks.
 */
public class HttpHandler<T> {

	public enum State {
		WAITING, FAILURE, CANCELLED, SUCCESS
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

	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;

	public HttpHandler(String url, RequestParams params, RequestCallBack<T> callBack) {
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	/**
	 * In this stub, only the state changes. The connection keeps running, and the posted callbacks
	 * see CANCELLED and return without calling back.
	 */
	public void cancel() {
		state = State.CANCELLED;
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
		HttpURLConnection c = null;
		try {
			byte[] body = params.toFormString().getBytes("UTF-8");
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestMethod("POST");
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
			if (c.getResponseCode() >= 300) {
				String msg = c.getResponseMessage();
				deliverFailure(new HttpException(msg), msg);
				return;
			}
			String text = readText(c.getInputStream());
			@SuppressWarnings("unchecked")
			T result = (T) text; // responses are handed on as text
			deliverSuccess(new ResponseInfo<T>(result));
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
				callBack.onSuccess(info);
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
				callBack.onFailure(error, msg);
			}
		});
	}
}
