/*
 * Tests registration from the login screen's register link through RegisterActivity's three tabs:
 * phone with SMS code, user name, and one-key registration with generated credentials. open clicks
 * a tab and finds that tab's page fragment by the tag the pager gives it. The local type and text
 * helpers work on that page view rather than on an activity. registered waits for both the login
 * listener and the SDK's register result, then checks the login state and the last role event the
 * server recorded. Other tests cover refused names and a recreated screen.
 */
package com.game.sdk.ui.mainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.game.sdk.YXFAppService;
import com.game.sdk.server.SdkServer;
import com.zenvovel.YiJie.R;

public class RegisterActivityTest extends LoginTestBase {
	/**
	 * Set by open or by the recreation test; later asserts read isFinishing from it.
	 */
	private RegisterActivity register;

	/** LoginActivity -> RegisterActivity, on the tab given; the view of that tab's page. */
	private View open(int tab, int position) {
		LoginActivity login = showLogin(false);
		click(login, R.id.ll_telregister_back);
		register = next(login, RegisterActivity.class);
		click(register, tab);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
		// position must match the clicked tab: 0 is phone, 1 is user name, 2 is one-key.
		return register.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/**
	 * These overloads take a page View instead of an Activity, since the fields sit inside the
	 * tab's fragment.
	 */
	private static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void registered(String username) throws Exception {
		// Both callbacks must have fired: the game's OnLoginListener and the SDK listener's
		// register result.
		waitFor(() -> success != null && registerResult != null);
		assertEquals(username, success.username);
		assertTrue(registerResult, registerResult.contains("username=" + username));
		assertTrue(YXFAppService.isLogin);
		// The newest role event the server received must carry tracking_id 7. Callers wait for
		// more than one event before calling this.
		assertEquals(7, server.roleEvents.get(server.roleEvents.size() - 1).getInt("tracking_id"));
	}

	@Test
	public void registersAPhoneWithItsCode() throws Exception {
		View page = open(R.id.phone_register, 0);
		type(page, R.id.et_username, "13900000002");
		page.findViewById(R.id.btn_send_code).performClick();
		waitFor(() -> text(page, R.id.btn_send_code).endsWith("秒"));
		type(page, R.id.et_code, server.smsCode("13900000002"));
		type(page, R.id.et_pwd, "secret01");
		page.findViewById(R.id.btn_game_in).performClick();
		// Registration counts as done only once the server holds more than one role event, so that
		// is the wait before the checks.
		waitFor(() -> server.roleEvents.size() > 1);
		registered("13900000002");
		assertEquals("13900000002", server.accounts.get("13900000002").phone);
		assertTrue(register.isFinishing());
	}

	@Test
	public void registersAUserName() throws Exception {
		View page = open(R.id.user_register, 1);
		type(page, R.id.et_username, "NewPlayer");
		type(page, R.id.et_pwd, "secret01");
		page.findViewById(R.id.btn_game_in).performClick();
		waitFor(() -> server.roleEvents.size() > 1);
		// The name typed as "NewPlayer" is stored and reported in lower case as "newplayer".
		registered("newplayer");
		assertEquals("secret01", server.accounts.get("newplayer").password);
	}

	@Test
	public void oneKeyRegistrationShowsTheMadeUpCredentials() throws Exception {
		View page = open(R.id.one_register, 2);
		// One-key registration pre-fills a generated name and password; both are read before
		// submitting so they can be compared afterwards.
		String name = text(page, R.id.et_username), pwd = text(page, R.id.et_pwd);
		page.findViewById(R.id.btn_game_in).performClick();
		waitFor(() -> server.roleEvents.size() > 1);
		registered(name);
		assertEquals(pwd, server.accounts.get(name).password);
		// The dialog that shows the credentials is the most recent dialog opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(name, text(dialog, R.id.username));
		assertEquals(pwd, text(dialog, R.id.password));
		dialog.findViewById(R.id.btn_goin).performClick();
		settle();
		// the screenshot of the credentials is kept where no other app reads it
		assertTrue(new File(register.getFilesDir(), "YXF_user_info.JPEG").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "YXF_user_info.JPEG").exists());
		assertTrue(register.isFinishing());
		// Entering the game from the dialog finishes the register screen and shows the float ball.
		assertTrue(floatBallShown());
	}

	@Test
	public void refusesBadOrTakenUserNames() throws Exception {
		server.addAccount("player01", "secret01");
		View page = open(R.id.user_register, 1);
		// "ab" breaks the rule of 6 to 16 letters or digits, so the toast appears at once with no
		// wait. The taken name must be checked by the server, which is why that case waits.
		type(page, R.id.et_username, "ab");
		type(page, R.id.et_pwd, "secret01");
		page.findViewById(R.id.btn_game_in).performClick();
		assertEquals("用户名只能由6至16位英文或数字组成，请重新输入", lastToast());
		type(page, R.id.et_username, "player01");
		page.findViewById(R.id.btn_game_in).performClick();
		waitFor(() -> "用户名已存在".equals(lastToast()));
		assertEquals("用户名已存在", lastToast());
		assertNull(success);
	}

	@Test
	public void registersAfterTheScreenIsRecreated() throws Exception {
		LoginActivity login = showLogin(false);
		click(login, R.id.ll_telregister_back);
		// Builds the started activity by hand so it can be recreated before use. Registration must
		// still work on pages rebuilt after the configuration change.
		register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().recreate().get();
		click(register, R.id.user_register);
		View page = register.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		type(page, R.id.et_username, "NewPlayer");
		type(page, R.id.et_pwd, "secret01");
		page.findViewById(R.id.btn_game_in).performClick();
		waitFor(() -> server.roleEvents.size() > 1);
		registered("newplayer");
		assertTrue(register.isFinishing());
	}
}
