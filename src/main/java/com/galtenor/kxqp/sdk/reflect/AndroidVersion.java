package com.galtenor.kxqp.sdk.reflect;

import android.os.Build;

import java.lang.reflect.Field;

/**
 * The platform version and reflective field access for the hooks.
 */
public class AndroidVersion {
	public static int sdkInt = Build.VERSION.SDK_INT;

	/** Value of the field fieldName of obj (searched up its classes), or null. */
	public static Object getFieldValue(Object obj, String fieldName) {
		if (obj == null) {
			return null;
		}
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
