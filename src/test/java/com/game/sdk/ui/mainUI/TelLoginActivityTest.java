package com.game.sdk.ui.mainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.game.sdk.YXFAppService;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.server.SdkServer;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.Tip;
import com.zenvovel.YiJie.R;

/**
 * Tests phone-code login from the login screen's phone link. sendCode opens TelLoginActivity and
 * requests a code for a fixed number. It then waits for the countdown, checks the success toast
 * and the locked send button, and types the code the server issued. From there each test clicks
 * login. A phone bound to an existing account logs into it. An unknown phone gets a new account
 * whose credentials appear in a dialog. A wrong code is refused and creates no account.
 */
public class TelLoginActivityTest extends LoginTestBase {
	private static final String PHONE = "13800000001";

	/** LoginActivity -> TelLoginActivity; a code sent to the phone (countdown shown) and typed in. */
	private TelLoginActivity sendCode() throws Exception {
		LoginActivity login = showLogin(false);
		click(login, R.id.ll_tellogin_back);
		TelLoginActivity tel = next(login, TelLoginActivity.class);
		type(tel, R.id.et_username, PHONE);
		click(tel, R.id.btn_sendcode);
		waitFor(() -> text(tel, R.id.btn_sendcode).endsWith("秒"));
		assertEquals(Tip.SEND_SMS_CODE_SUCCESS, lastToast());
		// During the countdown the send button is not clickable, so no second code can be
		// requested.
		assertFalse(tel.findViewById(R.id.btn_sendcode).isClickable());
		type(tel, R.id.et_sendcode, server.smsCode(PHONE));
		return tel;
	}

	@Test
	public void logsInThePhonesAccount() throws Exception {
		SdkServer.Account account = server.addAccount("player01", "secret01");
		account.phone = PHONE;
		TelLoginActivity tel = sendCode();
		click(tel, R.id.btn_login);
		// Waits for both the login callback and the screen finishing, since the asserts below read
		// both.
		waitFor(() -> success != null && tel.isFinishing());

		assertEquals("player01", success.username);
		assertEquals(account.userid, success.userId);
		// The account's password is saved locally even though the user only typed a code.
		assertEquals("secret01", UserLoginInfodao.getInstance(tel).getUserInfoLast().password);
		assertTrue(YXFAppService.isLogin);
	}

	@Test
	public void newPhoneGetsAnAccountAndSeesItsCredentials() throws Exception {
		TelLoginActivity tel = sendCode();
		click(tel, R.id.btn_login);
		// Waits until the latest dialog has btn_goin, so an earlier dialog without that view does
		// not end the wait.
		waitFor(() -> success != null && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_goin) != null);

		// The new account is found by its phone, since its name and password were generated.
		SdkServer.Account account = server.byPhone(PHONE);
		assertEquals(account.username, success.username);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(account.username, text(dialog, R.id.username));
		assertEquals(account.password, text(dialog, R.id.password));
		assertEquals(PHONE, text(dialog, R.id.phone));
		dialog.findViewById(R.id.btn_goin).performClick();
		settle();
		assertTrue(tel.isFinishing());
		assertTrue(floatBallShown());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		TelLoginActivity tel = sendCode();
		// Chooses a code that cannot match the one sent, in the same way as in the password reset
		// test.
		type(tel, R.id.et_sendcode, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
		click(tel, R.id.btn_login);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertEquals("验证码错误", lastToast());
		// After the refusal, no DialogUtil dialog may be left showing.
		assertFalse(DialogUtil.isShowing());
		assertNull(success);
		// A refused code must not create an account for this phone.
		assertNull(server.byPhone(PHONE));
	}
}
