package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class YXFSDKManagerTest extends SdkTestBase {
	@Test
	public void initialiseFillsSessionAndReportsFirstStart() throws Exception {
		server.addNotice("2001", "公告", "欢迎", true);
		YXFSDKManager.getInstance(game);
		assertEquals(YXFAppService.class.getName(),
				shadowOf(game).getNextStartedService().getComponent().getClassName());
		assertEquals("1001", YXFAppService.appid);
		assertEquals("2001", YXFAppService.gameid);
		waitFor(() -> YXFAppService.proclation != null && !server.roleEvents.isEmpty());
		assertEquals("欢迎", YXFAppService.proclation.content);
		assertEquals(8, server.roleEvents.get(0).getInt("tracking_id"));
	}
}
