/*
 * Small replacement for xUtils 2's BitmapUtils: the app only constructs it
 * (XUtilsManager.getBitmapUtilsInstance), so only the constructor is here.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}
