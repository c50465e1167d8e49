/*
 * Stand-in for Unity's engine view com.unity3d.player.UnityPlayer (the engine is not rebuilt):
 * a plain view that shows the game is running, the static currentActivity, and the calls
 * UnityPlayerNativeActivity makes on it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	private boolean running;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setBackgroundColor(Color.BLACK);
		TextView label = new TextView(activity);
		label.setText("Unity");
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void resume() {
		running = true;
	}

	public void pause() {
		running = false;
	}

	public void quit() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public boolean injectEvent(KeyEvent event) {
		return true;
	}
}
