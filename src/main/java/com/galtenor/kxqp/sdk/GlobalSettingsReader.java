/*
 * Reads static fields of com.galtenor.open.GlobalSettings by reflection through the application's
 * class loader, falling back to a default on any failure.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Read settings from com.galtenor.open.GlobalSettings
 *
 */
public final class GlobalSettingsReader {
	
    /**
     * Returns the named static int field, or 0 if the class or field is missing, is not static, or
     * cannot be read as an int.
     */
    public static int getIntSetting(Context ctx,String name){
        int defaultValue = 0; 
        try
        {
        	Class<?> clazz = Class.forName("com.galtenor.open.GlobalSettings", false, ctx.getApplicationContext().getClassLoader());
        	Field f = clazz.getDeclaredField(name);
        	defaultValue = f.getInt(null);
        }
        catch(Exception e)
        {
        	
        }
        return defaultValue;
    }
    
    /**
     * Does the same lookup for a boolean field; any exception returns the caller's defaultValue
     * unchanged.
     */
    public static boolean getBooleanSetting(Context ctx,String name, boolean defaultValue){
              
        try
        {
        	Class<?> clazz = Class.forName("com.galtenor.open.GlobalSettings", false, ctx.getApplicationContext().getClassLoader());
        	Field f = clazz.getDeclaredField(name);
        	defaultValue = f.getBoolean(null);
        }
        catch(Exception e)
        {
        	
        }
        return defaultValue;
    }
}
