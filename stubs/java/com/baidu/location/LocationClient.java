/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no location service
 * or device here: the client never reports a position, so its calls do nothing.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}
}
