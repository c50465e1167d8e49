/*
 * Robolectric tests that drive YXFSDKManager against the SdkServer fake: first-start setup, role
 * events sent through code or through GetInfoActivity's buttons, the three ways to log out, and
 * logging in and out when the server returns nothing. Both listeners append one string per
 * callback to the shared `heard` list, in the order the callbacks arrive. Tests wait on the size
 * of that list and then read its entries. Each test takes the manager from getInstance(game) and
 * sets its listener before logging in, so callbacks raised during login are captured.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.game.sdk.domain.LoginResult;
import com.game.sdk.domain.PayResult;
import com.game.sdk.domain.RegisterResult;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.YXFSDKListener;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.GetInfoActivity;
import com.game.sdk.util.MResource;

public class YXFSDKManagerTest extends SdkTestBase {
	/**
	 * Filled by both listeners below; tests wait for its size to reach a count, so each callback
	 * must add exactly one entry.
	 */
	private final List<String> heard = new ArrayList<>();

	private final YXFSDKListener listener = new YXFSDKListener() {
		public void onLoginResult(LoginResult result) {
			heard.add("login");
		}

		public void onRegitserResult(RegisterResult result) {
			heard.add("register");
		}

		public void onPayResult(PayResult result) {
			heard.add("pay");
		}

		public void onRoleResult(RoleResult result) {
			// The result is appended through its toString, so a test can look for the returned
			// code in the text.
			heard.add("role " + result);
		}

		public void onSwitchResult() {
			heard.add("switch");
		}

		public void onLoginOut() {
			heard.add("logout");
		}
	};

	private final onRoleListener roleListener = new onRoleListener() {
		public void onSuccess(RolecallBack back) {
			// Code and message are joined with spaces, so a successful submit reads "success 1
			// 提交成功".
			heard.add("success " + back.code + " " + back.msg);
		}

		public void onError(RolecallBack back) {
			heard.add("error " + back.code + " " + back.msg);
		}
	};

	/**
	 * The float ball is the parent of FloatManager's have_content view; tests treat a non-null
	 * parent of the ball as "shown" and a null parent as "removed".
	 */
	private View ball() {
		return (View) FloatManager.getInstance(game).have_content.getParent();
	}

	/**
	 * A new RoleInfo on each call; its role name "剑客" is what the server's last role event is
	 * checked against.
	 */
	private static RoleInfo role() {
		RoleInfo info = new RoleInfo();
		info.setRoleName("剑客");
		info.setRoleLevel("10");
		info.setRoleVIP("1");
		info.setServerID("s1");
		info.setServerName("一服");
		return info;
	}

	@Test
	public void initialiseFillsSessionAndReportsFirstStartOnce() throws Exception {
		// Registers a notice for game id 2001, which the manager's start-up is expected to fetch
		// into YXFAppService.proclation.
		server.addNotice("2001", "公告", "欢迎", true);
		// The first getInstance starts YXFAppService and copies the app, game and agent ids into
		// its static fields.
		YXFSDKManager.getInstance(game);
		assertEquals(YXFAppService.class.getName(),
				shadowOf(game).getNextStartedService().getComponent().getClassName());
		assertEquals("1001", YXFAppService.appid);
		assertEquals("2001", YXFAppService.gameid);
		assertEquals("3001", YXFAppService.agentid);
		waitFor(() -> YXFAppService.proclation != null && !server.roleEvents.isEmpty());
		assertEquals("欢迎", YXFAppService.proclation.content);
		// The first start reports one role event with tracking_id 8.
		assertEquals(8, server.roleEvents.get(0).getInt("tracking_id"));
		// "isinit" defaults to true here, so a missing key counts as not yet initialised; the wait
		// ends only once the code writes false.
		waitFor(() -> !game.getSharedPreferences("config", 0).getBoolean("isinit", true));

		// Clearing the singleton makes the next getInstance run set-up again; because "isinit" is
		// now false, no second first-start event may be sent, so the count stays at 1.
		setStatic(YXFSDKManager.class, "instance", null);
		YXFSDKManager.getInstance(game);
		settle();
		assertEquals(1, server.roleEvents.size());
	}

	@Test
	public void roleEventsReachTheirListeners() throws Exception {
		YXFSDKManager sdk = YXFSDKManager.getInstance(game);
		sdk.setSDKListener(listener);
		loginAs("player1", "secret1");
		// Without a role listener, the result of event type 3 comes back through the SDK
		// listener's onRoleResult.
		sdk.getRoleInfo(game, role(), 3);
		waitFor(() -> heard.size() == 1);
		assertTrue(heard.get(0), heard.get(0).startsWith("role ") && heard.get(0).contains("1"));
		// With a role listener, the result goes to its onSuccess instead of onRoleResult.
		sdk.getRoleInfo(game, role(), 1, roleListener);
		waitFor(() -> heard.size() == 2);
		assertEquals("success 1 提交成功", heard.get(1));
		SdkServer.Account user = server.accounts.get("player1");
		assertEquals("剑客", server.roleEvents.get(server.roleEvents.size() - 1).getString("rolename"));
		// The event carries the logged-in account's userid, taken from the session and not from
		// RoleInfo.
		assertEquals(user.userid, server.roleEvents.get(server.roleEvents.size() - 1).getString("userid"));

		// A userid of "0" makes the server answer code -1 "用户不存在", which arrives through onError.
		YXFAppService.userinfo.userid = "0";
		sdk.getRoleInfo(game, role(), 4, roleListener);
		waitFor(() -> heard.size() == 3);
		assertEquals("error -1 用户不存在", heard.get(2));
	}

	@Test
	public void roleEventScreenSendsEachEventAndShowsTheResult() throws Exception {
		YXFSDKManager.getInstance(game);
		GetInfoActivity screen = Robolectric.buildActivity(GetInfoActivity.class).setup().get();
		((EditText) screen.findViewById(MResource.getIdByName(screen, "id", "role_name"))).setText("法师");
		((EditText) screen.findViewById(MResource.getIdByName(screen, "id", "service_name"))).setText("二服");
		// Buttons one to five send tracking ids 1 to 5. Index 0 of roleEvents already holds the
		// first-start event from getInstance, so click i lands at index i+1; for example, button
		// "three" is checked at index 3.
		String[] buttons = { "one", "two", "three", "four", "five" };
		for (int i = 0; i < buttons.length; i++) {
			final int sent = i + 1;
			((Button) screen.findViewById(MResource.getIdByName(screen, "id", buttons[i]))).performClick();
			waitFor(() -> server.roleEvents.size() > sent);
			assertEquals(sent, server.roleEvents.get(sent).getInt("tracking_id"));
			assertEquals("法师", server.roleEvents.get(sent).getString("rolename"));
		}
		// The info view first shows the sent parameters and adds "返回结果" once the answer arrives,
		// so the test waits for that word before it reads the text.
		waitFor(() -> ((TextView) screen.findViewById(MResource.getIdByName(screen, "id", "info")))
				.getText().toString().contains("返回结果"));
		String shown = ((TextView) screen.findViewById(MResource.getIdByName(screen, "id", "info"))).getText().toString();
		assertTrue(shown, shown.contains("传递参数") && shown.contains("二服") && shown.contains("提交成功"));
	}

	@Test
	public void logOutInEachFormTellsTheServerAndTheGame() throws Exception {
		YXFSDKManager sdk = YXFSDKManager.getInstance(game);
		sdk.setSDKListener(listener);
		final SdkServer.Account user = loginAs("player2", "secret2");
		settle();
		int before = server.roleEvents.size();
		// Form 0 is LoginOut with a role listener, form 1 is LoginOut without one, and form 2 is
		// recycle. Each form must take the account offline, send one tracking_id-5 event, remove
		// the ball, stop YXFAppService and call onLoginOut once.
		for (int form = 0; form < 3; form++) {
			// Putting the account back online and clearing the started services at the start of
			// each round makes each round's checks see only that round's effects.
			user.online = true;
			shadowOf(game).clearStartedServices();
			sdk.showFloatView();
			settle();
			assertTrue(ball().getParent() != null);
			if (form == 0) {
				sdk.LoginOut(role(), 5, roleListener);
			} else if (form == 1) {
				sdk.LoginOut(role(), 5);
			} else {
				sdk.recycle();
			}
			// Each round adds one event: with before = 4, form 2 expects 4 + 2 + 1 = 7 events, the
			// last at index 6.
			final int events = before + form + 1;
			waitFor(() -> !user.online && server.roleEvents.size() == events);
			assertFalse(user.online);
			assertEquals(5, server.roleEvents.get(events - 1).getInt("tracking_id"));
			assertNull("the float view goes", ball().getParent());
			assertEquals(YXFAppService.class.getName(),
					shadowOf(game).getNextStoppedService().getComponent().getClassName());
			// The "logout" count grows by one per round, so it reads 1, 2 and then 3.
			assertEquals(form + 1, heard.stream().filter("logout"::equals).count());
		}
	}

	@Test
	public void loginAndLogOutGoOnWhenTheServerGivesNoAnswer() throws Exception {
		YXFSDKManager sdk = YXFSDKManager.getInstance(game);
		sdk.setSDKListener(listener);
		loginAs("player3", "secret3");
		// A one-element array, so the lambda below can record that it ran.
		boolean[] asked = { false };
		// The original handlers are kept so the finally block can restore the fake's normal
		// answers even if a step throws.
		SdkServer.Action logout = server.paths.get("/sdk/logout.php"), red = server.actions.get("redNotices");
		server.paths.put("/sdk/logout.php", in -> null); // answered 404: the request gives null
		// A redNotices handler that returns null, standing for a request that got no answer.
		server.actions.put("redNotices", in -> {
			asked[0] = true;
			return null;
		});
		try {
			// LoginSuccess asks for redNotices; waiting until it has been asked makes sure the
			// null answer is handled before the logouts run.
			sdk.LoginSuccess(Robolectric.buildActivity(Activity.class).setup().get(), false);
			waitFor(() -> asked[0]);
			sdk.LoginOut(role(), 5, roleListener);
			sdk.LoginOut(role(), 5);
			settle();
		} finally {
			server.paths.put("/sdk/logout.php", logout);
			server.actions.put("redNotices", red);
		}
		// Both LoginOut forms still reach onLoginOut although each logout request returned null.
		assertEquals(2, heard.stream().filter("logout"::equals).count());
		// File.list returns null when the path is not a directory, so this asserts that no crash
		// directory was created.
		assertNull("no crash report", new File(game.getFilesDir(), "crash").list());
	}
}
