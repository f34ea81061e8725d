/*
 * Hands out one lazily created HttpUtils and one BitmapUtils, both held in public static fields.
 */
package com.tortaren.netutils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

public class XUtilsManager {
	public static HttpUtils httpUtils = null;
	public static BitmapUtils bitmapUtils;

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public synchronized static HttpUtils getHttpUtilsInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public static BitmapUtils getBitmapUtilsInstance(Context context) {

		// The context from the first call is kept, and later ones are ignored.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
		return bitmapUtils;
	}
}
