package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Starts the layer in the app: the intent hook on the ActivityManager, the service hook in the
 * side processes, and the update check whose packages are downloaded by DownloadThreads.
 */
public final class GameSdk {
	private static final String TAG = "LBGameSdk";

	/** The SDK's entry activity (the target of its launcher shortcut). */
	static String sGameSdkEntryActivityClassName = "com.galtenor.open.KXQP";
	/** The game's own entry activity. */
	static String sOrginEntryActivityClassName;

	private GameSdk() {
	}

	/** Called once when the app launches. */
	public static void start(Context context) {
		final Context app = context.getApplicationContext();
		GameUtilBuild.getIntance().mContext = app;
		SdkUpdater.getInstance().context = app;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch != null && launch.getComponent() != null) {
			sOrginEntryActivityClassName = launch.getComponent().getClassName();
		}
		hookActivityManager();
		ServiceManager.install(app);
		new Thread() {
			@Override
			public void run() {
				checkUpdate(app);
			}
		}.start();
	}

	/** Wraps the system's IActivityManager in a proxy handled by IntentInterceptHandler. */
	private static void hookActivityManager() {
		try {
			Field f;
			try {
				f = Class.forName("android.app.ActivityManager").getDeclaredField("IActivityManagerSingleton");
			} catch (NoSuchFieldException e) {
				f = Class.forName("android.app.ActivityManagerNative").getDeclaredField("gDefault");
			}
			f.setAccessible(true);
			Object singleton = f.get(null);
			Class<?> singletonCls = Class.forName("android.util.Singleton");
			Object am = singletonCls.getMethod("get").invoke(singleton);
			if (am == null || (Proxy.isProxyClass(am.getClass()) && Proxy.getInvocationHandler(am) instanceof IntentInterceptHandler)) {
				return;
			}
			Class<?> iam = Class.forName("android.app.IActivityManager");
			Object proxy = Proxy.newProxyInstance(iam.getClassLoader(), new Class<?>[] { iam }, new IntentInterceptHandler(am));
			Field instance = singletonCls.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(singleton, proxy);
		} catch (Throwable e) {
			Log.e(TAG, "hook ActivityManager failed", e);
		}
	}

	/** Asks the server for packages and downloads each one. */
	static void checkUpdate(Context context) {
		List tasks = SdkUpdater.getInstance().queryUpdateInfo(null);
		String dir = context.getFilesDir() + File.separator + "lbdownload";
		for (Object o : tasks) {
			DownloadTask t = (DownloadTask) o;
			String fileName = t.type.equals("zip") ? "vm.zip" : t.type.equals("main") ? "main.zip" : t.url.substring(t.url.lastIndexOf('/') + 1);
			new DownloadThread(context, t.url, fileName, dir, t.md5, t.type, t.version, t.force, t.size).start();
		}
	}
}
