/*
 * Application object that other classes reach through getInstance. It records activities in two
 * lists so groups of screens can be finished together: the plus-number flow in someActivities and
 * the rest in activities. It also creates a single FinalBitmap and a single LocationClient on
 * first use.
 */
package com.obtenex.android;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class YiliaoApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static YiliaoApplication instance;
	// 退出登录或退出应用时要关闭的界面
	private List<Activity> activities = new ArrayList<Activity>();
	// 加号流程中的界面，处理完成后关闭回到主界面
	private List<Activity> someActivities = new ArrayList<Activity>();
	private FinalBitmap finalBitmap;
	private LocationClient locationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static YiliaoApplication getInstance() {
		return instance;
	}

	public void addInstance(Activity activity) {
		activities.add(activity);
	}

	public void addSomeActivity(Activity activity) {
		someActivities.add(activity);
	}

	/**
	 * 退出登录：关闭记录的界面
	 */
	public void exitLogin() {
		finishAll(activities);
	}

	/**
	 * 退出应用：关闭所有记录的界面
	 */
	public void exit() {
		// Exit finishes the flow screens, then the others; exitLogin leaves the flow list
		// untouched.
		finishAll(someActivities);
		finishAll(activities);
	}

	/**
	 * 关闭加号流程中的界面，回到主界面
	 */
	public void exittoMain() {
		finishAll(someActivities);
	}

	private void finishAll(List<Activity> list) {
		for (Activity activity : list) {
			// Screens that are already finishing are skipped. The list is cleared afterwards, so
			// each call starts empty.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}

	public FinalBitmap getBitmapConfig() {
		// Created on first request and shared after that.
		if (finalBitmap == null) {
			finalBitmap = FinalBitmap.create(this);
		}
		return finalBitmap;
	}

	private LocationClient getLocationClient() {
		// One client serves every listener and every start and stop, so stopping it stops updates
		// for all registered listeners.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
		}
		return locationClient;
	}

	public void registerLocationListener(BDLocationListener listener) {
		getLocationClient().registerLocationListener(listener);
	}

	public void unregisterLocationListener(BDLocationListener listener) {
		getLocationClient().unRegisterLocationListener(listener);
	}

	public void startLocation() {
		getLocationClient().start();
	}

	public void stopLocation() {
		getLocationClient().stop();
	}
}
