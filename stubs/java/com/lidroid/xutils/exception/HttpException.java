/*
 * Small replacement for xUtils 2's HttpException: the failure handed to
 * RequestCallBack.onFailure (an HTTP error status or an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
