package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.robolectric.Robolectric;

import com.game.sdk.ui.floatwindowUI.FloatActivity;
import com.game.sdk.util.MResource;

/** Helpers for the float-menu screens. */
public abstract class FloatTestBase extends SdkTestBase {

	/** A session as the login leaves it, then the float menu as a tap on the ball opens it. */
	protected FloatActivity menu() {
		loginAs("zhangsan", "abc123");
		return Robolectric.buildActivity(FloatActivity.class).setup().get();
	}

	protected static <T extends View> T v(View root, String id) {
		return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
	}

	protected static void click(Activity a, String id) {
		v(a, id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String clip(Context c) {
		ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The first list (or grid) under root whose adapter is of the given class, or null. */
	protected static AdapterView<?> list(View root, Class<?> adapter) {
		if (root instanceof AdapterView && adapter.isInstance(((AdapterView<?>) root).getAdapter())) {
			return (AdapterView<?>) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				AdapterView<?> found = list(((ViewGroup) root).getChildAt(i), adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Row i of a list, bound by its adapter. */
	protected static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}
}
