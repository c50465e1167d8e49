package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatView.FloatManager;
import com.zenvovel.YiJie.UnityPlayerActivity;

/** Starts the SDK server stand-in and the game's activity, as the app runs them; helpers for screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected SdkServer server;
	protected Activity game;

	@Before
	public void startApp() throws Exception {
		server = SdkServer.start();
		server.reset();
		// Robolectric keeps static state between tests: begin each with none.
		setStatic(YXFSDKManager.class, "instance", null);
		setStatic(FloatManager.class, "instance", null);
		YXFAppService.isLogin = false;
		YXFAppService.userinfo = null;
		YXFAppService.logincallBack = null;
		YXFAppService.ttb = YXFAppService.yxb = 0;
		grantManifestPermissions();
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/**
	 * A logged-in session as LoginActivity leaves it (account on the server, YXFAppService filled),
	 * for tests of screens reached after a login.
	 */
	protected SdkServer.Account loginAs(String username, String password) {
		YXFSDKManager.getInstance(game);
		SdkServer.Account account = server.addAccount(username, password);
		com.game.sdk.domain.UserInfo user = new com.game.sdk.domain.UserInfo();
		user.username = username;
		user.password = password;
		user.userid = account.userid;
		user.agent = YXFAppService.agentid;
		user.phone = account.phone;
		user.email = account.email;
		user.userIcon = "";
		YXFAppService.userinfo = user;
		com.game.sdk.domain.LogincallBack callBack = new com.game.sdk.domain.LogincallBack();
		callBack.username = username;
		callBack.userId = account.userid;
		callBack.sign = account.memkey;
		callBack.logintime = System.currentTimeMillis() / 1000;
		YXFAppService.logincallBack = callBack;
		YXFAppService.ptbkey = account.memkey;
		YXFAppService.isLogin = true;
		return account;
	}

	/** Permissions are granted as the device grants them at install for the manifest's target. */
	private static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until background work (AsyncTasks, pool threads, HTTP) has answered. */
	protected static void settle() {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits (up to 10 s) for a condition that background work makes true, running the main looper. */
	protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends android.view.View> T v(Activity a, String id) {
		return a.findViewById(com.game.sdk.util.MResource.getIdByName(a, "id", id));
	}

	protected static String text(Activity a, String id) {
		return ((android.widget.TextView) v(a, id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((android.widget.TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the given one started last, launched the way the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getName() + " but got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

}
