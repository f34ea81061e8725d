/*
 * Reports whether the device currently has a connected network, using the system connectivity
 * service.
 */
package com.tortaren.netutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is none, so this returns false.
		return info != null && info.isConnected();
	}
}
