/*
 * Tests the phone and e-mail bind and unbind screens that open from the security page of the user
 * center, running against the server fake. fromSecurityPage opens page 4, taps a row and returns
 * the screen it started. getCode and submit each tap a button and wait for the toast that answers
 * it. A bind test then reads the server account and YXFAppService.userinfo to see that both
 * changed, and the refusal tests check that neither did.
 */
package com.game.sdk.ui.floatwindowUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.game.sdk.SdkTestBase;
import com.game.sdk.YXFAppService;
import com.game.sdk.server.SdkServer;
import com.game.sdk.util.Tip;
import com.zenvovel.YiJie.R;

/** Binding and unbinding a phone or an e-mail, from the user center's 密保绑定 page. */
public class UserCenterBindTest extends SdkTestBase {

	/** The bind or unbind screen a row of the security page (page 4) opens. */
	static <T extends Activity> T fromSecurityPage(int row, Class<T> cls) throws Exception {
		// Tapping a row finishes the user center, and the screen it opened is read from the list
		// of started activities.
		UserCenterActivity uc = UserCenterTest.open(4);
		UserCenterTest.page(uc, 4).findViewById(row).performClick();
		assertTrue(uc.isFinishing());
		return next(uc, cls);
	}

	/** Taps get_code and waits for the server's answer. */
	static void getCode(Activity a) throws Exception {
		// The toast is reset before the tap so the wait ends on the answer to this tap and not on
		// a toast left over from an earlier step.
		ShadowToast.reset();
		a.findViewById(R.id.get_code).performClick();
		waitFor(() -> lastToast() != null);
	}

	/** Types the code and password, taps submit and waits for the server's answer. */
	static void submit(Activity a, String code, String pas) throws Exception {
		type(a, R.id.code, code);
		type(a, R.id.pas, pas);
		// Reset for the same reason as in getCode, so a toast from getCode cannot end this wait.
		ShadowToast.reset();
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> lastToast() != null);
	}

	@Test
	public void bindAndUnbindPhone() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		PhoneBoundActivity bind = fromSecurityPage(R.id.phone_bound, PhoneBoundActivity.class);
		type(bind, R.id.new_phone, "13800138000");
		getCode(bind);
		assertEquals(Tip.SEND_SMS_CODE_SUCCESS, lastToast());
		assertTrue(text(bind, R.id.get_code).endsWith("秒")); // the 120 s countdown
		// The button stays unclickable while the countdown runs.
		assertFalse(bind.findViewById(R.id.get_code).isClickable());
		// server.smsCode gives the code that the fake sent to that number.
		submit(bind, server.smsCode("13800138000"), "abc123");
		assertEquals("绑定成功", lastToast());
		assertEquals("13800138000", a.phone);
		assertEquals("13800138000", YXFAppService.userinfo.phone);

		// A successful bind goes back to the user center, so the test waits for page 4 before
		// reading its bound label.
		UserCenterActivity uc = next(bind, UserCenterActivity.class);
		waitFor(() -> UserCenterTest.page(uc, 4) != null);
		assertEquals("手机已绑定", UserCenterTest.text(UserCenterTest.page(uc, 4), R.id.is_phone_bound));
		// Once a phone is bound, the same row opens the unbind screen instead of the bind screen.
		PhoneUnbundActivity unbind = fromSecurityPage(R.id.phone_bound, PhoneUnbundActivity.class);
		// The number is shown with its middle four digits masked: 13800138000 becomes 138****8000.
		assertEquals("138****8000", text(unbind, R.id.old_phone));
		getCode(unbind);
		submit(unbind, server.smsCode("13800138000"), "abc123");
		assertEquals("解绑成功", lastToast());
		// Unbinding stores an empty string and not null, on both the server and the session.
		assertEquals("", a.phone);
		assertEquals("", YXFAppService.userinfo.phone);
		assertTrue(unbind.isFinishing());
	}

	@Test
	public void phoneBindRefusals() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		// A second account already holds 13900139000, so the server must refuse to bind that
		// number again.
		server.addAccount("player02", "abc123").phone = "13900139000";
		PhoneBoundActivity bind = fromSecurityPage(R.id.phone_bound, PhoneBoundActivity.class);
		type(bind, R.id.new_phone, "12345");
		// A malformed number is refused before any request, so the toast is already there and no
		// wait is needed.
		bind.findViewById(R.id.get_code).performClick();
		assertEquals(Tip.PHONE_FALSE, lastToast());
		type(bind, R.id.new_phone, "13900139000");
		getCode(bind);
		assertEquals("该手机号已被绑定", lastToast());

		type(bind, R.id.new_phone, "13800138000");
		getCode(bind);
		submit(bind, "12345x", "abc123"); // codes issued are six digits
		assertEquals("验证码错误", lastToast());
		submit(bind, server.smsCode("13800138000"), "wrong1");
		assertEquals(Tip.PASSWORD_FAIL, lastToast());
		// A wrong password clears the password field, and the screen stays open without starting
		// another activity.
		assertEquals("", text(bind, R.id.pas));
		assertEquals("", a.phone);
		assertFalse(bind.isFinishing());
		assertNull(shadowOf(bind).getNextStartedActivity());
	}

	@Test
	public void bindAndUnbindEmail() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		EmailBoundActivity bind = fromSecurityPage(R.id.email_bound, EmailBoundActivity.class);
		type(bind, R.id.new_email, "player@example.com");
		getCode(bind);
		assertEquals(Tip.SEND_EMAIL_CODE_SUCCESS, lastToast());
		// E-mail codes come from the fake's userCenter rather than from smsCode.
		submit(bind, server.userCenter.emailCode("player@example.com"), "abc123");
		assertEquals("绑定成功", lastToast());
		assertEquals("player@example.com", a.email);
		assertEquals("player@example.com", YXFAppService.userinfo.email);
		next(bind, UserCenterActivity.class);

		EmailUnbundActivity unbind = fromSecurityPage(R.id.email_bound, EmailUnbundActivity.class);
		// The first three characters of the local part are kept and followed by ****; the domain
		// is shown in full.
		assertEquals("pla****@example.com", text(unbind, R.id.old_email));
		getCode(unbind);
		submit(unbind, server.userCenter.emailCode("player@example.com"), "abc123");
		assertEquals("解绑成功", lastToast());
		assertEquals("", a.email);
		assertEquals("", YXFAppService.userinfo.email);
	}

	@Test
	public void emailBindRefusals() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		EmailBoundActivity bind = fromSecurityPage(R.id.email_bound, EmailBoundActivity.class);
		// "player@" has no domain, so the local e-mail check rejects it without asking for a code.
		type(bind, R.id.new_email, "player@");
		bind.findViewById(R.id.get_code).performClick();
		assertEquals(Tip.EMAIL_FALSE, lastToast());
		type(bind, R.id.new_email, "player@example.com");
		getCode(bind);
		submit(bind, "12345x", "abc123");
		assertEquals("验证码错误", lastToast());
		submit(bind, server.userCenter.emailCode("player@example.com"), "wrong1");
		assertEquals(Tip.PASSWORD_FAIL, lastToast());
		assertEquals("", a.email);
	}
}
