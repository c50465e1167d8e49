/*
 * A login with an e-mail address that two accounts share opens ChooseUserActivity instead of
 * logging in. The test picks the second account from its list and confirms the choice. It then
 * checks that the login listener reports that account and that the session counts as logged in.
 */
package com.game.sdk.ui.mainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import com.game.sdk.YXFAppService;
import com.zenvovel.YiJie.R;

public class ChooseUserActivityTest extends LoginTestBase {

	@Test
	public void choosesOneOfTheAccountsBoundToAnEmail() throws Exception {
		server.addAccount("player01", "secret01").email = "fan@example.com";
		server.addAccount("player02", "secret02").email = "fan@example.com";
		LoginActivity login = showLogin(false);
		// The address is typed with a capital F and still finds both accounts, which are stored in
		// lower case.
		type(login, R.id.et_username, "Fan@example.com");
		type(login, R.id.et_pwd, "secret02");
		click(login, R.id.btn_login);
		// The wait is for the chooser to start and not for a login, since two accounts match and
		// none is picked yet.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		ChooseUserActivity choose = next(login, ChooseUserActivity.class);

		ListView list = (ListView) choose.findViewById(R.id.choose_user_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is player02, whose password secret02 is the one that was typed.
		list.performItemClick(null, 1, 1);
		click(choose, R.id.btn_goin);
		waitFor(() -> success != null && choose.isFinishing());
		assertEquals("player02", success.username);
		assertTrue(YXFAppService.isLogin);
	}
}
