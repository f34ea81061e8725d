/*
 * Stand-in for the VoIP demo's CCPHelper. There is no VoIP service here:
 * registerCCP answers its RegistCallBack on the main thread as registered
 * (code REGISTERED, the first code MainActivity.onRegistResult handles);
 * makeCall only records the number dialled, for a call screen to show,
 * and releaseCall forgets it.
 */
package com.voice.demo.ui;

import android.os.Handler;
import android.os.Looper;

public class CCPHelper {

	public interface RegistCallBack {
		void onRegistResult(int errorcode, String msg);
	}

	public static final int REGISTERED = 8192;

	private static CCPHelper instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile RegistCallBack registCallback;
	private volatile String callNumber;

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

	/** Records the number dialled; no call is made. */
	public void makeCall(String number) {
		callNumber = number;
	}

	/** The number of the call in progress, or null. */
	public String getCallNumber() {
		return callNumber;
	}

	public void releaseCall() {
		callNumber = null;
	}
}
