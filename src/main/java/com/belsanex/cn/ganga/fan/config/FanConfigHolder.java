package com.belsanex.cn.ganga.fan.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FanConfigHolder {
	private static final FanConfigHolder config = new FanConfigHolder();
	/** 0: landscape, else portrait. */
	public int orientation;
	/** 0: auto-login with the last account, else the login screen. */
	public int loginMode;
	private FanRoleData roleData;

	public static FanConfigHolder getConfig() {
		return config;
	}

	/** Reads the channel settings from the app's manifest meta-data. */
	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData == null ? new Bundle() : info.metaData;
			config.orientation = meta.getInt("fan_orientation", 0);
			config.loginMode = meta.getInt("fan_login_mode", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public FanRoleData getRoleData() {
		return roleData;
	}

	public void setRoleData(FanRoleData roleData) {
		this.roleData = roleData;
	}
}
