package com.belsanex.cn.ganga.fan.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.fan.config.FanConfigHolder;
import com.belsanex.cn.ganga.fan.config.FanRoleData;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.game.sdk.SdkTestBase;
import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.ChargeActivity;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.ui.mainUI.NowPayActivity;
import com.game.sdk.util.MResource;

/** The channel adapter, called as the aggregator calls it. */
public class FanAdapterTest extends SdkTestBase {
	private final List<String> aggregator = new ArrayList<>();
	private final FanActivityStub stub = new FanActivityStub();
	private final FanUserManager users = new FanUserManager();

	@Before
	public void loadAdapter() {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		LoginActivity.loginListener = null;
		YXFAppService.wechat_key = null;
		FanRoleData role = new FanRoleData();
		role.userId = "u1";
		role.roleName = "剑客";
		role.roleLevel = "9";
		role.roleVip = "2";
		role.serverId = "s1";
		role.serverName = "一服";
		FanConfigHolder.getConfig().setRoleData(role);
		stub.applicationInit(game);
		stub.onCreate(game);
		users.setUserListener(game, new SFOnlineLoginListener() {
			public void onLoginSuccess(SFOnlineUser user, Object appParams) {
				aggregator.add("login " + user.userName + " " + user.channelUserId + " " + user.token);
			}

			public void onLoginFailed(String failMsg, Object appParams) {
				aggregator.add("failed " + failMsg);
			}

			public void onLogout(Object appParams) {
				aggregator.add("logout");
			}
		});
	}

	private boolean ballShown() {
		View root = (View) FloatManager.getInstance(game).have_content.getParent();
		return root.getParent() != null;
	}

	private LoginActivity login(String name, String password) {
		users.login(game, null);
		LoginActivity login = next(game, LoginActivity.class);
		((TextView) login.findViewById(MResource.getIdByName(login, "id", "et_username"))).setText(name);
		((TextView) login.findViewById(MResource.getIdByName(login, "id", "et_pwd"))).setText(password);
		login.findViewById(MResource.getIdByName(login, "id", "btn_login")).performClick();
		return login;
	}

	@Test
	public void lifecycleDrivesTheSdk() throws Exception {
		assertSame(YXFSDKManager.getInstance(game), FanActivityStub.sdkManager);
		assertTrue("orientation 0 in the settings is landscape", FanActivityStub.sdkManager.isLandscape());
		SdkServer.Account user = loginAs("player1", "pass123");
		stub.onResume(game);
		settle();
		assertFalse("the adapter has not logged in", ballShown());
		FanUserManager.setLoggedIn(true);
		stub.onResume(game);
		settle();
		assertTrue(ballShown());
		stub.onStop(game);
		settle();
		assertFalse(ballShown());

		user.online = true;
		stub.onDestroy(game);
		waitFor(() -> !user.online && !FanUserManager.isLoggedIn());
		assertFalse(user.online);
		assertEquals(5, server.roleEvents.get(server.roleEvents.size() - 1).getInt("tracking_id"));
		assertEquals("剑客", server.roleEvents.get(server.roleEvents.size() - 1).getString("rolename"));
		assertEquals(YXFAppService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void loginReachesTheAggregatorOrFails() throws Exception {
		SdkServer.Account user = server.addAccount("player1", "pass123");
		login("player1", "wrong12");
		waitFor(() -> !aggregator.isEmpty());
		assertEquals("failed 密码错误", aggregator.get(0));
		assertFalse(FanUserManager.isLoggedIn());

		LoginActivity screen = login("player1", "pass123");
		waitFor(() -> aggregator.size() == 2 && screen.isFinishing());
		assertEquals("login player1 " + user.userid + " " + user.memkey, aggregator.get(1));
		assertTrue(FanUserManager.isLoggedIn());
	}

	@Test
	public void logoutTellsTheAggregatorAndRemovesTheBall() throws Exception {
		loginAs("player1", "pass123");
		FanUserManager.setLoggedIn(true);
		stub.onResume(game);
		settle();
		users.logout(game, null);
		settle();
		assertEquals("logout", aggregator.get(0));
		assertFalse(FanUserManager.isLoggedIn());
		assertFalse(ballShown());
	}

	@Test
	public void payOpensTheSdkPayScreenAndReportsTheResult() throws Exception {
		loginAs("player1", "pass123");
		PayInfo pay = new PayInfo();
		pay.unitPrice = 300;
		pay.defaultCount = 2;
		pay.itemName = "钻石";
		pay.payCallback = new PayInfo.PayCallback() {
			public void onSuccess(String msg) {
				aggregator.add("paid " + msg);
			}

			public void onFailed(String msg) {
				aggregator.add("unpaid " + msg);
			}
		};
		new FanPayStub().pay(game, pay);
		Intent intent = shadowOf(game).peekNextStartedActivity();
		assertEquals(6, intent.getIntExtra("money", 0));
		assertEquals("u1", intent.getStringExtra("roleid"));
		assertEquals("s1", intent.getStringExtra("serverid"));
		assertTrue(intent.getStringExtra("attach").endsWith("P600"));
		ChargeActivity charge = next(game, ChargeActivity.class);
		waitFor(() -> YXFAppService.wechat_key != null);
		charge.findViewById(MResource.getIdByName(charge, "id", "wechat")).performClick();
		charge.findViewById(MResource.getIdByName(charge, "id", "btn_goto_pay")).performClick();
		next(charge, NowPayActivity.class);
		waitFor(() -> !aggregator.isEmpty());
		assertEquals("unpaid 支付取消", aggregator.get(0));
		assertFalse(pay.isCharge);

		new FanPayStub().charge(game, pay);
		assertTrue(pay.isCharge);
		assertTrue(next(game, ChargeActivity.class) != null);
		pay.unitPrice = 0;
		new FanPayStub().pay(game, pay);
		assertNull("no order, no pay screen", shadowOf(game).getNextStartedActivity());
		assertTrue(aggregator.get(1), aggregator.get(1).startsWith("unpaid "));
	}
}
