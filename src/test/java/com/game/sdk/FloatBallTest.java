package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.floatView.RocketLauncher;
import com.game.sdk.ui.floatwindowUI.FloatActivity;
import com.game.sdk.util.DimensionUtil;

/** The float ball (FloatManager), its launcher, tip dialog and shake. */
public class FloatBallTest extends FloatTestBase {
	private YXFSDKManager sdk;

	/** Logs in and shows the ball as a game does; returns its view (iv_float). */
	private View showBall() {
		loginAs("zhangsan", "abc123");
		sdk = YXFSDKManager.getInstance(game);
		sdk.showFloatView();
		settle();
		return v(root(), "iv_float");
	}

	private View root() {
		return (View) FloatManager.getInstance(game).have_content.getParent();
	}

	private static void touch(View ball, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		ball.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** Presses the ball at (1,1) and drags it so that its corner lands at (x, y). */
	private static void drag(View ball, int x, int y) {
		touch(ball, MotionEvent.ACTION_DOWN, 1, 1);
		touch(ball, MotionEvent.ACTION_MOVE, 2, 2);
		touch(ball, MotionEvent.ACTION_MOVE, x + 1, y + 1);
		touch(ball, MotionEvent.ACTION_UP, x + 1, y + 1);
	}

	@Test
	public void ballShowsWhenLoggedInAndTapOpensMenu() throws Exception {
		YXFSDKManager.getInstance(game).showFloatView();
		settle();
		assertNull("not logged in: no ball", getStatic());
		View ball = showBall();
		assertNotNull(root().getParent());
		assertEquals(View.VISIBLE, ball.getVisibility());
		sdk.removeFloatView();
		settle();
		assertNull(root().getParent());
		sdk.showFloatView();
		settle();
		touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
		touch(ball, MotionEvent.ACTION_UP, 5, 5);
		assertNull("a tap takes the ball away", root().getParent());
		next(game, FloatActivity.class);
	}

	private static Object getStatic() throws Exception {
		java.lang.reflect.Field f = FloatManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void dragDocksAtNearerEdge() {
		View ball = showBall();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root().getLayoutParams();
		int width = DimensionUtil.getWidth(game);
		drag(ball, width * 3 / 4, 200);
		assertEquals(width, lp.x);
		assertEquals(200, lp.y);
		drag(ball, width / 4, 100);
		assertEquals(0, lp.x);
		assertNotNull("still shown", root().getParent());
	}

	@Test
	public void dropOnLauncherHidesBallShowsTipAndShakeBringsItBack() {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		View ball = showBall();
		Display display = game.getWindowManager().getDefaultDisplay();
		touch(ball, MotionEvent.ACTION_DOWN, 1, 1);
		touch(ball, MotionEvent.ACTION_MOVE, 2, 2); // the launcher shows while the ball is held
		View launcher = null;
		for (View w : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			launcher = w instanceof RocketLauncher ? w : launcher;
		}
		assertEquals("no overlay permission needed", WindowManager.LayoutParams.TYPE_TOAST,
				((WindowManager.LayoutParams) launcher.getLayoutParams()).type);
		int x = display.getWidth() / 2 - RocketLauncher.width / 2 + 10;
		int y = display.getHeight() - RocketLauncher.height + 10;
		touch(ball, MotionEvent.ACTION_MOVE, x + 1, y + 1);
		touch(ball, MotionEvent.ACTION_UP, x + 1, y + 1);
		assertNull(root().getParent());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());

		// "don't show again" is kept in the preferences and no tip shows on the next drop
		v(tip.getWindow().getDecorView(), "is_tip_ll").performClick();
		assertFalse(game.getSharedPreferences("config", 0).getBoolean("is_show_float_tip", true));
		v(tip.getWindow().getDecorView(), "title_cancel").performClick();

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 20, 20, 20 }).build());
		settle();
		assertNotNull("shaking brings the ball back", root().getParent());
		int shown = ShadowDialog.getShownDialogs().size();
		drag(ball, x, y);
		assertNull(root().getParent());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
