/*
 * Stand-in for the Umeng social SDK's Log: e(tag, msg) goes to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
