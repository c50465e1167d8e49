/*
 * Stand-in for xUtils' com.lidroid.xutils.util.LogUtils (an outside library no registry serves):
 * only the forms the code calls, written through android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "LogUtils";

	public static void d(String content) {
		Log.d(TAG, String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(TAG, String.valueOf(content));
	}

	public static void i(String content, Throwable tr) {
		Log.i(TAG, String.valueOf(content), tr);
	}
}
