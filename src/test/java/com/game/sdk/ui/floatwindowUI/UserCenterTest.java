package com.game.sdk.ui.floatwindowUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.game.sdk.SdkTestBase;
import com.game.sdk.YXFAppService;
import com.game.sdk.server.SdkServer;
import com.game.sdk.util.Util;
import com.zenvovel.YiJie.R;

/** The user center's pages, reached as the float menu opens them for a logged-in user. */
public class UserCenterTest extends SdkTestBase {

	/** UserCenterActivity as FloatActivity (page 0) or a bind screen (page 4) starts it. */
	static UserCenterActivity open(int page) throws Exception {
		Intent intent = new Intent().putExtra("page", page);
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
		waitFor(() -> page(uc, page) != null);
		return uc;
	}

	/** The view of one pager page (FragmentPagerAdapter tags its fragments by pager id and position). */
	static View page(UserCenterActivity uc, int position) {
		Fragment f = uc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		return f == null ? null : f.getView();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void overviewShowsAccountBalancesAndMaskedContacts() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		a.ptb = 50;
		a.yxb.put("2001", 7);
		YXFAppService.userinfo.phone = a.phone = "13800138000";
		YXFAppService.userinfo.email = a.email = "player@example.com";
		Util.refreshTTB(game); // as FloatActivity does before it opens the user center
		Util.refreshYXB(game);
		waitFor(() -> YXFAppService.ttb == 50 && YXFAppService.yxb == 7);

		View p = page(open(0), 0);
		assertEquals("player01", text(p, R.id.user_center));
		assertEquals("50", text(p, R.id.ttb_balance));
		assertEquals("7", text(p, R.id.yxb_balance));
		assertEquals("138****8000", text(p, R.id.yxb_phone));
		assertEquals("pla****@example.com", text(p, R.id.yxb_email));
	}

	@Test
	public void overviewHidesUnboundContactsAndShowsDefaultAvatar() throws Exception {
		loginAs("player01", "abc123");
		View p = page(open(0), 0);
		assertEquals(View.GONE, p.findViewById(R.id.yxf_phone_ll).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.yxf_email_ll).getVisibility());
		ImageView avatar = (ImageView) p.findViewById(R.id.circle_img);
		assertEquals(R.drawable.yxf_touxiang_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}
}
