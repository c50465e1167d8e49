/*
 * Looks up resource ids by type and name in the app's own package at runtime; the lookup returns 0
 * if the resource is absent.
 */
package com.game.sdk.util;

import android.content.Context;

public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
