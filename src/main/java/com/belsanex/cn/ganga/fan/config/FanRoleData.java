package com.belsanex.cn.ganga.fan.config;

/** The game's current role, as the host hands it in. */
public class FanRoleData {
	public String userId;
	public String roleName;
	public String roleVip;
	public String roleLevel;
	public String serverId;
	public String serverName;
}
