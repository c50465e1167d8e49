package com.game.sdk.ui.mainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
		type(login, R.id.et_username, "Player01");
		type(login, R.id.et_pwd, "secret01");
		click(login, R.id.btn_login);
		waitFor(() -> success != null && login.isFinishing());

		assertEquals("player01", success.username);
		assertEquals(account.userid, success.userId);
		assertEquals(account.memkey, success.sign);
		assertTrue(success.logintime > 0);
		assertTrue(loginResult, loginResult.contains("username=player01"));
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
		assertEquals("密码错误", lastToast());
		assertNull(success);
		assertFalse(login.isFinishing());
	}

	@Test
	public void checksFieldsBeforeAnyRequest() throws Exception {
		LoginActivity login = showLogin(false);
		String[][] cases = { { "", "secret01", Tip.USERNAME_EMPTY }, { "play", "secret01", Tip.USERNAME_OR_PASSWORD_FALSE },
				{ "player_01", "secret01", Tip.USERNAME_OR_PASSWORD_FALSE }, { "player01", "", Tip.PASSWORD_EMPTY },
				{ "player01", "se cret", Tip.USERNAME_OR_PASSWORD_FALSE } };
		for (String[] c : cases) {
			type(login, R.id.et_username, c[0]);
			type(login, R.id.et_pwd, c[1]);
			click(login, R.id.btn_login);
			assertEquals(c[2], lastToast());
			assertFalse(DialogUtil.isShowing());
		}
	}
}
