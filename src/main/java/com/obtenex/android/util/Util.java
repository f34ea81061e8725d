/*
 * Static helpers for toasts, coloured text, logging, push registration, list deduplication and
 * version comparison, sharing no state beyond the log tag.
 */
package com.obtenex.android.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 常用工具
 */
public class Util {

	private static final String TAG = "yiliao";

	public static void ShowToast(Context context, String msg) {
		// A null context or empty message shows nothing rather than an empty toast.
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 文字中 [start, end) 部分显示为指定颜色
	 */
	public static CharSequence getString(String text, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// An out-of-range span is skipped and the plain text returned; for "abc" with start 1 and
		// end 3, "bc" is coloured.
		if (start >= 0 && start <= end && end <= text.length()) {
			builder.setSpan(new ForegroundColorSpan(color), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static void Log(String msg) {
		// Appending "" turns a null message into the text "null".
		android.util.Log.d(TAG, msg + "");
	}

	/**
	 * 注册信鸽推送
	 */
	public static void regsiterPush(Context context) {
		XGPushManager.registerPush(context);
	}

	/**
	 * 去掉重复项，保持原有顺序
	 */
	public static void removeDuplicate(List<String> list) {
		Set<String> set = new HashSet<String>();
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			// add returns false for a value already seen, so later copies go: ["a","b","a"]
			// becomes ["a","b"].
			if (!set.add(it.next())) {
				it.remove();
			}
		}
	}

	/**
	 * 按数字逐段比较版本号（1.10 比 1.9 新）：大于 0 表示 a 更新
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// Missing segments count as 0, so "1.0" equals "1"; "1.10" against "1.9" gives 10-9=1.
			// A non-numeric segment throws NumberFormatException.
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
