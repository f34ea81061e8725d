/*
 * Stand-in for the VoIP SDK's Log4Util: d(tag, msg) goes to android.util.Log.
 */
package com.hisun.phone.core.voice.util;

import android.util.Log;

public class Log4Util {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
