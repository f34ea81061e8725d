/*
 * Small replacement for xUtils 2's ResponseInfo: the response body the app reads as `result`.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
