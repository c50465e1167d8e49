package com.game.sdk.domain;

/**
 * 设备信息
 */
public class DeviceMsg {
	public String imeil;// 设备号
	public String deviceinfo;// 手机号||android版本
	public String userua;
	public String mac;
	public String android_id;

	@Override
	public String toString() {
		return "DeviceMsg [imeil=" + imeil + ", deviceinfo=" + deviceinfo
				+ ", userua=" + userua + ", mac=" + mac + ", android_id="
				+ android_id + "]";
	}
}
