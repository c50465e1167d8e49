package com.galtenor.kxqp.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stubs the services created in the layer's side processes: installs ServiceHookCallback on the
 * ActivityThread handler of the process it is called in, except the game's main process.
 */
final class ServiceManager {
	private static final String TAG = "LBServiceManager";

	/** Real class name of each stubbed service, by its token. */
	static final Map<Object, String> originalServiceNames = new HashMap<Object, String>();

	static void install(Context context) {
		String process = null;
		List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo p : list) {
				if (p.pid == android.os.Process.myPid()) {
					process = p.processName;
				}
			}
		}
		if (process == null || process.equals(context.getPackageName())) {
			return;
		}
		try {
			Class<?> at = Class.forName("android.app.ActivityThread");
			Object thread = at.getMethod("currentActivityThread").invoke(null);
			Field fh = at.getDeclaredField("mH");
			fh.setAccessible(true);
			Handler mH = (Handler) fh.get(thread);
			Field fc = Handler.class.getDeclaredField("mCallback");
			fc.setAccessible(true);
			fc.set(mH, new ServiceHookCallback(new ServiceManager(), mH));
			Log.d(TAG, "service hook in " + process);
		} catch (Exception e) {
			Log.e(TAG, "service hook failed", e);
		}
	}

	/** Stands in for a stubbed service: does nothing. */
	public static class StubService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
	}
}
