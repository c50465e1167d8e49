/*
 * Turns accelerometer readings into shake callbacks. For each event, the magnitude minus gravity
 * is compared with the threshold, and a hit that comes sooner than the interval after the last one
 * is dropped.
 */
package com.game.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.lidroid.xutils.util.LogUtils;

/**
 * 摇一摇监听：监听加速度传感器，加速度超出重力一定幅度即视为摇动，回调 OnShakeListener.onShake()
 * （1 秒内只回调一次）。构造时即开始监听，stop() 停止。
 */
public class ShakeListener implements SensorEventListener {
	private static final String TAG = "-----ShakeListener-----";
	/** 超出重力加速度多少（m/s²）算摇动 */
	private static final float SHAKE_THRESHOLD = 8f;
	/** 两次回调的最短间隔（毫秒） */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Starts one interval in the past so that the very first qualifying reading fires: now minus
	 * -1000 is always at least 1000.
	 */
	private long lastShakeTime = -SHAKE_INTERVAL;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	/** 开始监听 */
	private void start() {
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			LogUtils.i(TAG + "没有加速度传感器");
		}
	}

	/** 停止监听 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the magnitude is about gravity, so force is near 0. A reading of (15, 8, 6)
		// gives √325 ≈ 18.03, and minus 9.81 that is ≈ 8.22, which meets the threshold.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (force < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (now - lastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		// This is updated even when no listener is set, so a shake before setOnShakeListener also
		// mutes the following second.
		lastShakeTime = now;
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** 摇动回调 */
	public interface OnShakeListener {
		void onShake();
	}
}
