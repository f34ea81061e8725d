/*
 * Small replacement for xUtils 2's ResponseInfo: the response body the app reads as `result`.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
