/*
 * Drives the forgot-password flow from the login screen against the test server. The user enters
 * an account, picks phone or email recovery, and then either resets the password with an SMS code
 * or has a mail sent. find and started wait until the current activity has started another one and
 * then take it, so each step depends on the click made on the screen before. The tests check
 * masked contact details, error toasts, the stored password and sent mail, and a login with the
 * new password.
 */
package com.game.sdk.ui.mainUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.zenvovel.YiJie.R;

public class PasswordRecoveryTest extends LoginTestBase {

	/** Types the account into ForgetPasActivity and waits for the way-to-recover screen. */
	private ForgetPasChooseActivity find(ForgetPasActivity forget, String username) throws Exception {
		type(forget, R.id.username, username);
		click(forget, R.id.submit);
		// The next screen starts only after the lookup answers, so this waits for a started intent
		// before next takes it.
		waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		return next(forget, ForgetPasChooseActivity.class);
	}

	/**
	 * The same wait as in find, for screens started by a later click.
	 */
	private static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	@Test
	public void resetsByPhoneCodeThenLogsInWithTheNewPassword() throws Exception {
		server.addAccount("player01", "secret01").phone = "13800000003";
		LoginActivity login = showLogin(false);
		click(login, R.id.btn_forget);
		// The typed name "Player01" differs in case from the stored "player01", so this expects
		// the lookup to ignore case.
		ForgetPasChooseActivity choose = find(next(login, ForgetPasActivity.class), "Player01");
		click(choose, R.id.phone_bound);
		FPPhoneActivity phone = next(choose, FPPhoneActivity.class);
		// The bound phone is shown masked with its first three and last four digits kept:
		// 13800000003 is shown as 138****0003.
		assertEquals("138****0003", text(phone, R.id.phone));

		click(phone, R.id.get_code);
		// Waits for the button's countdown label, which ends in 秒, before the code the server
		// issued is read.
		waitFor(() -> text(phone, R.id.get_code).endsWith("秒"));
		// Picks a code that is sure to differ from the one sent (111111 if the server sent 000000,
		// otherwise 000000), so the first submit must be refused.
		type(phone, R.id.code, "000000".equals(server.smsCode("13800000003")) ? "111111" : "000000");
		type(phone, R.id.new_pas, "newpass01");
		click(phone, R.id.submit);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertEquals("验证码错误", lastToast());
		type(phone, R.id.code, server.smsCode("13800000003"));
		click(phone, R.id.submit);
		LoginActivity again = started(phone, LoginActivity.class);
		assertEquals("newpass01", server.accounts.get("player01").password);
		// After the reset, the locally stored last login must hold an empty password.
		assertEquals("", UserLoginInfodao.getInstance(phone).getUserInfoLast().password);

		// Lets the restarted login screen finish its pending work before anything is typed into
		// it.
		settle();
		type(again, R.id.et_username, "player01");
		type(again, R.id.et_pwd, "newpass01");
		click(again, R.id.btn_login);
		waitFor(() -> success != null);
		assertEquals("player01", success.username);
	}

	@Test
	public void sendsTheResetMailOrSaysNothingIsBound() throws Exception {
		server.addAccount("player01", "secret01").email = "fan@example.com";
		LoginActivity login = showLogin(false);
		click(login, R.id.btn_forget);
		ForgetPasActivity forget = next(login, ForgetPasActivity.class);
		type(forget, R.id.username, "nobody01");
		click(forget, R.id.submit);
		// An unknown account keeps the user on this screen with a toast, so find can reuse the
		// same ForgetPasActivity.
		waitFor(() -> "账号不存在".equals(lastToast()));
		assertEquals("账号不存在", lastToast());

		ForgetPasChooseActivity choose = find(forget, "player01");
		click(choose, R.id.phone_bound);
		// With no phone bound, choosing phone recovery leads to the result screen with a message
		// instead of to FPPhoneActivity.
		FPResultActivity result = next(choose, FPResultActivity.class);
		assertEquals("账号未绑定手机，请联系客服", text(result, R.id.fasle_text));

		// Cancel goes back to ForgetPasActivity, and the email route is tried from there.
		click(result, R.id.title_cancel);
		choose = find(next(result, ForgetPasActivity.class), "player01");
		click(choose, R.id.email_bound);
		FPEmailActivity email = next(choose, FPEmailActivity.class);
		assertEquals("fan****@example.com", text(email, R.id.email));
		click(email, R.id.send_email);
		result = started(email, FPResultActivity.class);
		assertEquals("邮件发送成功，请登录邮箱查看", text(result, R.id.fasle_text));
		// The server records each sent mail as an array whose first element is the recipient.
		assertEquals("fan@example.com", server.login.mails.get(0)[0]);
	}
}
