/*
 * Keeps a single static progress dialog: showing a new one dismisses the last. A 20-second timeout
 * posted on the main looper closes the dialog and sets timedOut, so callers can tell a timeout
 * from a normal finish.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lidroid.xutils.util.LogUtils;

/**
 * 进度框（同一时间只有一个）；超时后关闭并置 timedOut
 */
public class DialogUtil {

	private static final String TAG = "-----DialogUtil-----";
	private static final int TIME_OUT = 20000;
	/** 是否已超时 */
	public static boolean timedOut = false;
	private static ProgressDialog dialog;
	private static Handler handler;
	/**
	 * Checks isShowing because the dialog may already be gone when the delayed run fires.
	 */
	private static final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			if (isShowing()) {
				LogUtils.i(TAG + "超时");
				timedOut = true;
				dismissDialog();
			}
		}
	};

	public static void showDialog(Activity activity, String msg) {
		showDialog(activity, false, msg);
	}

	/**
	 * @param cancelOutside
	 *            点击框外是否关闭
	 */
	public static void showDialog(Activity activity, boolean cancelOutside,
			String msg) {
		// Clears the old dialog and its pending timeout first, so a stale timeout cannot close the
		// new dialog early.
		dismissDialog();
		timedOut = false;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.show();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.postDelayed(timeout, TIME_OUT);
	}

	public static void dismissDialog() {
		if (handler != null) {
			handler.removeCallbacks(timeout);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** 旋转动画 */
	public static Animation rotaAnimation() {
		// Spins around the view's own centre once per second, forever, at constant speed.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}
}
