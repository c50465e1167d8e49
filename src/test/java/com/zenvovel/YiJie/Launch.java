/*
 * Runs the app from its launcher under Robolectric on a landscape 640x360 dp screen with native
 * graphics. Before that it starts SdkServer and GaltenorServer and grants every permission the
 * manifest requests. It then acts as the aggregator: it drives FanActivityStub through init,
 * create and resume with the game activity, sets a login listener that prints each outcome, and
 * calls login. The activity that login starts is rebuilt from its intent and shown. show idles the
 * main looper, draws the window into a bitmap, saves it as a numbered PNG under target/screens and
 * prints which activity is in front.
 */
package com.zenvovel.YiJie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.belsanex.cn.ganga.fan.stub.FanActivityStub;
import com.belsanex.cn.ganga.fan.stub.FanUserManager;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.game.sdk.server.SdkServer;

/** The start run: launches the app's launcher under Robolectric, prints what is in front and saves screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch {
	/**
	 * Numbers the screenshots in the order they are taken. It is pre-incremented, so the first
	 * file is 1-launcher.png.
	 */
	private int step;

	@Test
	public void start() throws Exception {
		SdkServer.start();
		com.galtenor.server.GaltenorServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the package requests, so runtime permission checks do not stop
		// the flow.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		show(game, "launcher");

		// The aggregator's part: it loads the channel adapter and drives it with the game's activity.
		FanActivityStub stub = new FanActivityStub();
		stub.applicationInit(game);
		stub.onCreate(game);
		stub.onResume(game);
		FanUserManager users = new FanUserManager();
		users.setUserListener(game, new SFOnlineLoginListener() {
			public void onLoginSuccess(SFOnlineUser user, Object appParams) {
				System.out.println("Aggregator: logged in as " + user.userName);
			}

			public void onLoginFailed(String failMsg, Object appParams) {
				System.out.println("Aggregator: login failed: " + failMsg);
			}

			public void onLogout(Object appParams) {
				System.out.println("Aggregator: logged out");
			}
		});
		users.login(game, null);
		// login started an activity on the game's shadow. Its intent names the class, which is
		// loaded by name and built with that same intent so it gets the same extras.
		Intent login = shadowOf(game).getNextStartedActivity();
		show(Robolectric.buildActivity(Class.forName(login.getComponent().getClassName())
				.asSubclass(Activity.class), login).setup().get(), "login");
	}

	/** Prints the activity in front and saves a screenshot of it to target/screens/. */
	void show(Activity activity, String name) throws Exception {
		// Runs pending main-thread work so that layout and posted updates are done before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// A decor view that has not been laid out reports a size of 0, and createBitmap rejects a
		// width or height of 0, so each side is at least 1 pixel.
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The relative path resolves against the working directory, and an existing directory is
		// left as it is.
		dir.mkdirs();
		File file = new File(dir, (++step) + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("In front: " + activity.getClass().getName() + " -> " + file);
	}
}
