/*
 * Routes asynchronous POSTs through one shared AsyncHttpClient created when the class loads;
 * replies arrive through the given handler.
 */
package com.obtenex.android.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步网络请求（android-async-http）
 */
public class HttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
