/*
 * Builds the intent that opens this app's page in an app store, and judge lets callers skip
 * starting it when nothing can handle it.
 */
package com.obtenex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用市场评分
 */
public class GetUri {

	/**
	 * 打开应用市场中本应用页面的Intent
	 */
	public static Intent getIntent(Context context) {
		// The installed package name fills in the details id.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 没有能打开该Intent的应用时返回true
	 */
	public static boolean judge(Context context, Intent intent) {
		// An empty match list means no app handles market links; a toast says so and true is
		// returned.
		if (context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			Util.ShowToast(context, "没有找到应用市场");
			return true;
		}
		return false;
	}
}
