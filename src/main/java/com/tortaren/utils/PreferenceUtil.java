/*
 * Wraps one private SharedPreferences file that holds string values. Instances read and write
 * single keys. The static destroyFile empties the same file without needing an instance.
 */
package com.tortaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 临时保存所选服务项目等数据，使用独立的配置文件
 */
public class PreferenceUtil {

	private static final String FILE_NAME = "tortaren_items";

	private SharedPreferences preferences;

	public PreferenceUtil(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setString(String key, String value) {
		// commit writes synchronously, so the value is on disk by the time this returns.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过时返回null
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * 清空本文件中保存的数据
	 */
	public static void destroyFile(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.clear().commit();
	}
}
