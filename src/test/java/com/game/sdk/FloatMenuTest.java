/*
 * Exercises the float menu and the pages it leads to: sharing to four platforms, customer service,
 * top-up and forum web pages. Tests log in with loginAs and, where needed, call loginSuccess,
 * which runs the post-login requests. Those requests fill YXFAppService's share flag, service
 * contacts and forum URL, and YXFSDKManager.redNoticesCount, from the server. Each such test first
 * sets these statics to values only the reply can change, then waits for them before building
 * FloatActivity and checking its views. Server switches, such as a game's share flag or the notice
 * list, are set before loginSuccess so the reply reflects them.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.floatwindowUI.ChargeWebActivity;
import com.game.sdk.ui.floatwindowUI.CustomerServiceActivity;
import com.game.sdk.ui.floatwindowUI.FloatActivity;
import com.game.sdk.ui.floatwindowUI.ForumActivity;
import com.game.sdk.ui.floatwindowUI.ShareActivity;
import com.game.sdk.util.Tip;

/** The float menu, sharing, customer service, top-up and forum pages. */
public class FloatMenuTest extends FloatTestBase {

	/** What LoginActivity runs after a login (share flag, red dot, service contacts). */
	private void loginSuccess() {
		YXFAppService.proclation = null;
		// A plain, freshly set-up Activity is passed as the context in place of the login screen.
		YXFSDKManager.getInstance(game).LoginSuccess(Robolectric.buildActivity(Activity.class).setup().get(), false);
	}

	@Test
	public void menuShowsUserBalancesRedDotShareAndCloseBringsBallBack() throws Exception {
		SdkServer.Account a = loginAs("zhangsan", "abc123");
		a.ptb = 30;
		a.yxb.put("2001", 5);
		// Starting from share false and a count of -1 means the wait below passes only once the
		// server's answers have arrived.
		YXFAppService.share = false;
		YXFSDKManager.redNoticesCount = -1;
		loginSuccess();
		// 12 is the unread-notice count the server reports for this user.
		waitFor(() -> YXFAppService.share && YXFSDKManager.redNoticesCount == 12);
		FloatActivity menu = Robolectric.buildActivity(FloatActivity.class).setup().get();
		assertEquals("zhangsan", text(menu, "user_center"));
		assertEquals(View.VISIBLE, v(menu, "share").getVisibility());
		assertEquals(View.VISIBLE, v(menu, "have_content").getVisibility());
		assertNotNull(((android.widget.ImageView) v(menu, "circle_img")).getDrawable());
		// The balances 30 and 5 come from the account's ptb and its yxb entry for game 2001.
		waitFor(() -> YXFAppService.ttb == 30 && YXFAppService.yxb == 5); // refreshed on open
		click(menu, "float_cancel");
		assertTrue(menu.isFinishing());
		// have_content sits inside the ball's layout, so a non-null parent of that layout shows
		// the ball is attached again.
		assertNotNull("the ball is back", ((View) FloatManager.getInstance(game).have_content.getParent()).getParent());
		// A second menu must show the balances fetched while the first one was open, because they
		// are now held in YXFAppService.
		menu = Robolectric.buildActivity(FloatActivity.class).setup().get();
		assertEquals("30", text(menu, "ttb_balance"));
		assertEquals("5", text(menu, "yxb_balance"));
	}

	@Test
	public void noShareNoRedDotWhenServerSaysSoAndEntriesNeedNetwork() throws Exception {
		// Sharing is turned off and the notices are removed on the server before login, so
		// loginSuccess reads both changes.
		server.games.get("2001").share = false;
		server.notices.clear();
		loginAs("zhangsan", "abc123");
		// Starting share at true means only the server's reply can make it false.
		YXFAppService.share = true;
		loginSuccess();
		waitFor(() -> !YXFAppService.share && YXFSDKManager.redNoticesCount == 0);
		FloatActivity menu = Robolectric.buildActivity(FloatActivity.class).setup().get();
		assertEquals(View.GONE, v(menu, "share").getVisibility());
		// With no unread notices, the red dot is hidden but keeps its layout space.
		assertEquals(View.INVISIBLE, v(menu, "have_content").getVisibility());

		// With no active network, the gift entry shows Tip.NET_WORSE and starts nothing, while
		// customer service still opens.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(menu, "gift");
		assertEquals(Tip.NET_WORSE, lastToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		click(menu, "customer_service");
		next(menu, CustomerServiceActivity.class);
	}

	@Test
	public void shareCopiesLinkAndHandsItToEachPlatform() throws Exception {
		// These are parallel arrays: a button id in the platform dialog and the ShareSDK platform
		// name that button must reach.
		String[] entries = { "qq", "qzone", "wechat", "wechatmoments" };
		String[] platforms = { QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME };
		Activity from = menu();
		for (int i = 0; i < entries.length; i++) {
			click(from, "share");
			ShareActivity share = next(from, ShareActivity.class);
			// A background request fills the link, so the test waits for it before reading.
			waitFor(() -> text(share, "link").length() > 0);
			String url = text(share, "link");
			assertTrue(url.startsWith(server.url()));
			click(share, "submit");
			String sent = clip(share);
			// The tip shows the shared message followed by "分享链接已复制". Splitting there yields the
			// message, which must equal what was copied to the clipboard and must end with the
			// link.
			assertEquals(text(share, "tip").split("分享链接已复制")[0], sent);
			assertTrue(sent.endsWith(url));
			Dialog platformDialog = ShadowDialog.getLatestDialog();
			// The Weibo entry stays hidden on every pass.
			assertEquals(View.GONE, v(platformDialog.getWindow().getDecorView(), "sinaweibo").getVisibility());
			v(platformDialog.getWindow().getDecorView(), entries[i]).performClick();
			idle();
			Platform.ShareParams p = Platform.getLastShareParams();
			assertEquals(platforms[i], Platform.getLastSharePlatform());
			assertEquals(sent, p.getText());
			// QQ and QZone, the first two entries, carry the link as titleUrl; the WeChat entries
			// carry it as url.
			assertEquals(url, i < 2 ? p.getTitleUrl() : p.getUrl());
			assertEquals("分享失败", lastToast()); // no QQ or WeChat client here
			// Each pass ends back on a float menu, which becomes the starting screen of the next
			// pass.
			from = next(share, FloatActivity.class);
		}
	}

	@Test
	public void shareShowsServerRefusal() throws Exception {
		server.games.get("2001").share = false;
		loginAs("zhangsan", "abc123");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// With sharing off for the game, the server's refusal shows as a toast and the link stays
		// empty.
		waitFor(() -> "暂未开放分享".equals(lastToast()));
		assertEquals("", text(share, "link"));
		click(share, "submit");
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog at all also passes, because getLatestDialog can return null.
		assertTrue("no share targets without a link", d == null || !d.isShowing());
	}

	@Test
	public void customerServiceShowsContactsAndActsOnEach() throws Exception {
		// service_qq is cleared so that waiting on it proves loginSuccess fetched the contacts.
		YXFAppService.service_qq = null;
		FloatActivity menu = menu();
		loginSuccess();
		waitFor(() -> YXFAppService.service_qq != null);
		click(menu, "customer_service");
		CustomerServiceActivity cs = next(menu, CustomerServiceActivity.class);
		assertEquals("800012345", text(cs, "kefu_qq"));
		assertEquals("yxf_kefu", text(cs, "kefu_wechat"));
		// The phone row starts a dial intent with a tel: URI. The QQ number opens a URI ending in
		// its uin. The WeChat row copies the id to the clipboard. The web row opens the service
		// URL.
		click(cs, "kefu_phone_ll");
		Intent dial = shadowOf(cs).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
		click(cs, "kefu_qq");
		assertTrue(shadowOf(cs).getNextStartedActivity().getDataString().endsWith("uin=800012345"));
		click(cs, "kefu_wechat_ll");
		assertEquals("yxf_kefu", clip(cs));
		click(cs, "kefu_net");
		assertEquals("http://kefu.game-vendor.example", shadowOf(cs).getNextStartedActivity().getDataString());
		click(cs, "title_cancel");
		next(cs, FloatActivity.class);
	}

	@Test
	public void chargeAndForumOpenSignedPages() throws Exception {
		FloatActivity menu = menu();
		click(menu, "charge");
		// Choosing top-up finishes the menu while it opens the charge web page.
		assertTrue(menu.isFinishing());
		ChargeWebActivity charge = next(menu, ChargeWebActivity.class);
		assertEquals("通用饭团充值", text(charge, "title"));
		String url = shadowOf((WebView) v(charge, "webview")).getLastLoadedUrl();
		// The top-up URL carries the game id, user, app id, agent and login time, and it ends with
		// the session's sign from logincallBack.
		assertTrue(url, url.startsWith("http://api.game-vendor.example/apppay/pay2.php?gameid=2001&username=zhangsan"
				+ "&appid=1001&agent=3001&logintime="));
		assertTrue(url.endsWith("&sign=" + YXFAppService.logincallBack.sign));

		loginSuccess();
		// The forum entry uses bbs_url, which only the post-login request sets.
		waitFor(() -> YXFAppService.bbs_url != null);
		menu = Robolectric.buildActivity(FloatActivity.class).setup().get();
		click(menu, "forum");
		ForumActivity forum = next(menu, ForumActivity.class);
		assertEquals("论坛", text(forum, "title"));
		url = shadowOf((WebView) v(forum, "webview")).getLastLoadedUrl();
		assertTrue(url.startsWith(server.url() + "/bbs/forum.php?gameid=2001&username=zhangsan"));
	}
}
