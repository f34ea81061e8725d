/*
 * Stand-in for the VoIP demo's CCPHelper. There is no VoIP service here:
 * registerCCP answers its RegistCallBack on the main thread as registered
 * (code REGISTERED, the first code MainActivity.onRegistResult handles);
 * makeCall and releaseCall place and end no call.
 */
package com.voice.demo.ui;

import android.os.Handler;
import android.os.Looper;

public class CCPHelper {

	public interface RegistCallBack {
		void onRegistResult(int errorcode, String msg);
	}

	private static final int REGISTERED = 8192;

	private static CCPHelper instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile RegistCallBack registCallback;

	private CCPHelper() {
	}

	public static synchronized CCPHelper getInstance() {
		if (instance == null) {
			instance = new CCPHelper();
		}
		return instance;
	}

	public void registerCCP(RegistCallBack callback) {
		registCallback = callback;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				RegistCallBack c = registCallback;
				if (c != null) {
					c.onRegistResult(REGISTERED, "registered");
				}
			}
		});
	}

	public void setRegistCallback(RegistCallBack callback) {
		registCallback = callback;
	}

	public void makeCall(String number) {
	}

	public void releaseCall() {
	}
}
