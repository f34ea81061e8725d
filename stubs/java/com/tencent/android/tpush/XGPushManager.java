/*
 * Stand-in for the Tencent XG push SDK's XGPushManager. There is no push service
 * here: registering and unregistering only write a line to the log.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
	private static final String TAG = "XGPushManager";

	public static void registerPush(Context context) {
		Log.i(TAG, "registerPush: no push service in this build");
	}

	public static void unregisterPush(Context context) {
		Log.i(TAG, "unregisterPush: no push service in this build");
	}
}
