/*
 * Tests LoginActivity as opened by showLogin: a login that succeeds, a wrong password, field
 * checks made before any request, auto-login as the last account, the remember-password switch,
 * picking and deleting saved accounts, and the login notice. The listener fields success, error
 * and loginResult are filled when the SDK reports back. Tests wait on these fields and on the
 * screen finishing, then check the session, the saved login data and the float ball.
 */
package com.game.sdk.ui.mainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.game.sdk.YXFAppService;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.server.SdkServer;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.Tip;
import com.zenvovel.YiJie.R;

public class LoginActivityTest extends LoginTestBase {

	@Test
	public void logsInWithAccountAndPassword() throws Exception {
		SdkServer.Account account = server.addAccount("player01", "secret01");
		LoginActivity login = showLogin(false);
		// The typed name is capitalised, but the reported username is "player01", so the name is
		// matched regardless of case.
		type(login, R.id.et_username, "Player01");
		type(login, R.id.et_pwd, "secret01");
		click(login, R.id.btn_login);
		waitFor(() -> success != null && login.isFinishing());

		assertEquals("player01", success.username);
		assertEquals(account.userid, success.userId);
		// The session sign is the account's memkey as the server holds it.
		assertEquals(account.memkey, success.sign);
		assertTrue(success.logintime > 0);
		assertTrue(loginResult, loginResult.contains("username=player01"));
		// By default the password is remembered in the local login store.
		assertEquals("secret01", UserLoginInfodao.getInstance(login).getUserInfoLast().password);
		assertTrue(YXFAppService.isLogin);
		assertTrue(floatBallShown());
	}

	@Test
	public void wrongPasswordGivesLoginError() throws Exception {
		server.addAccount("player01", "secret01");
		LoginActivity login = showLogin(false);
		type(login, R.id.et_username, "player01");
		type(login, R.id.et_pwd, "secret02");
		click(login, R.id.btn_login);
		waitFor(() -> error != null);

		assertEquals("密码错误", error.msg);
		// The server's message is both passed to the error callback and shown as a toast, and the
		// screen stays open.
		assertEquals("密码错误", lastToast());
		assertNull(success);
		assertFalse(login.isFinishing());
	}

	@Test
	public void checksFieldsBeforeAnyRequest() throws Exception {
		LoginActivity login = showLogin(false);
		// Empty name, a name that is too short ("play"), a name with an underscore, an empty
		// password and a password with a space are each refused.
		String[][] cases = { { "", "secret01", Tip.USERNAME_EMPTY }, { "play", "secret01", Tip.USERNAME_OR_PASSWORD_FALSE },
				{ "player_01", "secret01", Tip.USERNAME_OR_PASSWORD_FALSE }, { "player01", "", Tip.PASSWORD_EMPTY },
				{ "player01", "se cret", Tip.USERNAME_OR_PASSWORD_FALSE } };
		for (String[] c : cases) {
			type(login, R.id.et_username, c[0]);
			type(login, R.id.et_pwd, c[1]);
			click(login, R.id.btn_login);
			assertEquals(c[2], lastToast());
			// No progress dialog is showing, so each refusal happens before a request is made.
			assertFalse(DialogUtil.isShowing());
		}
	}

	/** The first login turns auto-login on: the next showLogin logs in as that account after 2.5 s, unless changed. */
	@Test
	public void autoLogsInAsLastAccountUnlessChanged() throws Exception {
		server.addAccount("player01", "secret01");
		LoginActivity login = showLogin(false);
		type(login, R.id.et_username, "player01");
		type(login, R.id.et_pwd, "secret01");
		click(login, R.id.ll_is_quick_login);
		click(login, R.id.btn_login);
		waitFor(() -> success != null);
		SharedPreferences sp = login.getSharedPreferences("config", Context.MODE_PRIVATE);
		// After this login the quick-login preference reads true.
		assertTrue(sp.getBoolean("is_show_quik_login", false));

		// Cleared so the next wait can end only on the automatic login.
		success = null;
		LoginActivity again = showLogin(false);
		waitFor(() -> again.findViewById(R.id.ll_quick_login).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.rl_login).getVisibility());
		assertEquals("player01", text(again, R.id.tv_quick_username));
		// The second screen logs in by itself without any tap, and finishes.
		waitFor(() -> success != null && again.isFinishing());
		assertEquals("player01", success.username);

		success = null;
		LoginActivity changed = showLogin(false);
		waitFor(() -> changed.findViewById(R.id.ll_quick_login).getVisibility() == View.VISIBLE);
		click(changed, R.id.change_user);
		// change_user cancels the pending auto-login. Sleeping 3 s, past the 2.5 s delay, and then
		// settling lets any task that survived run, and the check shows none did.
		Thread.sleep(3000);
		settle();
		assertEquals(View.VISIBLE, changed.findViewById(R.id.rl_login).getVisibility());
		assertNull(success);
	}

	@Test
	public void rememberPasswordOffIsKept() throws Exception {
		server.addAccount("player01", "secret01");
		// Both switches are turned off before login, so the password is saved as an empty string.
		LoginActivity login = showLogin(true);
		type(login, R.id.et_username, "player01");
		type(login, R.id.et_pwd, "secret01");
		click(login, R.id.ll_is_quick_login);
		click(login, R.id.ll_is_remeber_pas);
		click(login, R.id.btn_login);
		waitFor(() -> success != null);
		assertEquals("", UserLoginInfodao.getInstance(login).getUserInfoLast().password);

		LoginActivity again = showLogin(true);
		settle();
		// These flags are static, so they carry the off setting into the next LoginActivity, which
		// opens on the full login form.
		assertFalse(LoginActivity.isRemeberPas);
		assertFalse(LoginActivity.isShowQuikLogin);
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_login).getVisibility());
	}

	@Test
	public void savedAccountsCanBePickedAndDeleted() throws Exception {
		UserLoginInfodao dao = UserLoginInfodao.getInstance(game);
		dao.saveUserLoginInfo("player01", "secret01");
		dao.saveUserLoginInfo("player02", "secret02");
		LoginActivity login = showLogin(false);
		// The form opens filled with the most recently saved account, player02.
		waitFor(() -> "player02".equals(text(login, R.id.et_username)));

		click(login, R.id.iv_userselect);
		// The account picker is a popup window, found through the application's shadow.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_pw);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is player01, and picking it fills both the name and its saved password.
		list.performItemClick(null, 1, 1);
		assertEquals("player01", text(login, R.id.et_username));
		assertEquals("secret01", text(login, R.id.et_pwd));

		// Deleting row 1 removes player01 from the popup and from the store, and clears the name
		// field.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ib_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", text(login, R.id.et_username));
		assertFalse(dao.findUserLoginInfoByName("player01"));
		assertTrue(dao.findUserLoginInfoByName("player02"));
	}

	@Test
	public void showsTheLoginNoticeThenTheFloatBall() throws Exception {
		server.addNotice("2001", "停服公告", "今晚22点停服维护", true);
		server.addAccount("player01", "secret01");
		LoginActivity login = showLogin(false);
		// The notice is fetched when the screen opens, so the test waits for it before logging in,
		// so that it is there to show afterwards.
		waitFor(() -> YXFAppService.proclation != null);
		type(login, R.id.et_username, "player01");
		type(login, R.id.et_pwd, "secret01");
		click(login, R.id.btn_login);
		waitFor(() -> success != null && ShadowDialog.getLatestDialog() != null);

		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("停服公告", text(notice, R.id.tv_notic_title));
		assertEquals("今晚22点停服维护", text(notice, R.id.tv_notice_content));
		// While the notice dialog shows, the login screen stays open; closing the dialog finishes
		// the screen and shows the float ball.
		assertFalse(login.isFinishing());
		notice.findViewById(R.id.title_cancel).performClick();
		settle();
		assertFalse(notice.isShowing());
		assertTrue(login.isFinishing());
		assertTrue(YXFAppService.isLogin);
		assertTrue(floatBallShown());
	}
}
