/*
 * Plain stand-in for Umeng analytics' MobclickAgent. The real SDK reports page views to
 * Umeng's servers, which can't be reached here; this one reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
