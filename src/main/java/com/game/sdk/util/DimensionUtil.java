/*
 * Converts dp to pixels using the screen density, and reads the default display's size in pixels.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具：dp 转 px，屏幕宽高（像素）
 */
public class DimensionUtil {

	/** dp 转 px（四舍五入） */
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 5 dp at density 2.75 is 13.75, plus 0.5
		// is 14.25, which truncates to 14. Negative inputs truncate toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
