/*
 * Tests the pages of UserCenterActivity's pager: overview and avatar (0), top-up records (1),
 * spending records (2), password change (3) and security (4). Helpers open the activity at a
 * chosen page, find a page's fragment by the tag FragmentPagerAdapter gives it, and add orders to
 * the server fake. Other helpers call startActivityForResult and then answer it through the
 * activity's shadow, as camera, gallery and crop would. Record lists load ten rows at a time and
 * load more when a scroll stops at the last row.
 */
package com.game.sdk.ui.floatwindowUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.game.sdk.SdkTestBase;
import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.Order;
import com.game.sdk.fragment.UserCenterFragmentManager;
import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.util.RoloeTestListener;
import com.game.sdk.util.Util;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenvovel.YiJie.R;

/** The user center's pages, reached as the float menu opens them for a logged-in user. */
public class UserCenterTest extends SdkTestBase {

	/** UserCenterActivity as FloatActivity (page 0) or a bind screen (page 4) starts it. */
	static UserCenterActivity open(int page) throws Exception {
		// The "page" extra selects the starting page; the wait is there because the fragment's
		// view may not exist yet right after setup.
		Intent intent = new Intent().putExtra("page", page);
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
		waitFor(() -> page(uc, page) != null);
		return uc;
	}

	/** The view of one pager page (FragmentPagerAdapter tags its fragments by pager id and position). */
	static View page(UserCenterActivity uc, int position) {
		Fragment f = uc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		// Null while the fragment is not yet added or its view not yet made, which is why callers
		// wait on it.
		return f == null ? null : f.getView();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void overviewShowsAccountBalancesAndMaskedContacts() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		// ptb becomes the ttb balance; yxb is keyed by game id, so 7 counts only for game 2001.
		a.ptb = 50;
		a.yxb.put("2001", 7);
		YXFAppService.userinfo.phone = a.phone = "13800138000";
		YXFAppService.userinfo.email = a.email = "player@example.com";
		Util.refreshTTB(game); // as FloatActivity does before it opens the user center
		Util.refreshYXB(game);
		// Both refreshes must reach YXFAppService before the page opens, since the page reads the
		// balances from there.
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
		// With no phone or e-mail bound, both contact rows are hidden entirely.
		assertEquals(View.GONE, p.findViewById(R.id.yxf_phone_ll).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.yxf_email_ll).getVisibility());
		ImageView avatar = (ImageView) p.findViewById(R.id.circle_img);
		// getCreatedFromResId shows that the avatar came from the default drawable resource.
		assertEquals(R.drawable.yxf_touxiang_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	/** Fragment.startActivityForResult as the avatar popup's 相机 / 相册 entries call it (their layout is the float menu's). */
	static Intent pick(UserCenterActivity uc, Intent intent, int requestCode) {
		// Starting from the page-0 fragment sends the result back to that fragment. The intent
		// recorded by the shadow is returned so the test can answer it.
		uc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
				.startActivityForResult(intent, requestCode);
		return shadowOf(uc).getNextStartedActivityForResult().intent;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPictureIsCroppedUploadedAndShown() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		UserCenterActivity uc = open(0);
		Intent camera = pick(uc, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), UserCenterFragmentManager.CAMERA_REQUEST_CODE);
		shadowOf(uc).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		Intent crop = shadowOf(uc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop answers with a 200x200 bitmap, which is what gets uploaded.
		shadowOf(uc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor(() -> "头像上传成功。".equals(lastToast()));
		byte[] stored = server.userCenter.avatars.get(a.userid);
		// A decoded width of 200 rather than 320 shows that the cropped image was stored, not the
		// raw camera picture.
		assertEquals(200, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		// The session's icon now points at the fake's /sdk/avatar/ path for this user.
		assertTrue(YXFAppService.userinfo.userIcon.startsWith(server.url() + "/sdk/avatar/" + a.userid));
		ImageView avatar = (ImageView) page(uc, 0).findViewById(R.id.circle_img);
		// A RoundedDrawable means the image loader has shown the new picture through its rounded
		// displayer.
		waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		// the next login, through the login screen, brings the uploaded avatar back
		String icon = YXFAppService.userinfo.userIcon;
		// The login screen needs a listener to report to before showLogin runs.
		YXFSDKManager.getInstance(game).setSDKListener(new RoloeTestListener());
		YXFSDKManager.getInstance(game).showLogin(game, false, null);
		LoginActivity login = next(game, LoginActivity.class);
		type(login, R.id.et_username, "player01");
		type(login, R.id.et_pwd, "abc123");
		click(login, R.id.btn_login);
		waitFor(() -> login.isFinishing());
		assertEquals(icon, YXFAppService.userinfo.userIcon);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPictureIsSavedAndCropped() throws Exception {
		loginAs("player01", "abc123");
		UserCenterActivity uc = open(0);
		// The content URI is backed by a 64x64 JPEG registered with the shadow content resolver,
		// so the code can read the picked picture.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(uc.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		Intent gallery = pick(uc, new Intent(Intent.ACTION_PICK), UserCenterFragmentManager.GALLERY_REQUEST_CODE);
		shadowOf(uc).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(uc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's data URI names a file the code wrote; a decoded width of 64 shows that it
		// holds the picked picture.
		byte[] saved = java.nio.file.Files.readAllBytes(new java.io.File(crop.getData().getPath()).toPath());
		assertEquals(64, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
	}

	/**
	 * Appends count orders for player01 in game 2001. Ids continue from the list size, so
	 * order(true, 1, 12) followed by order(true, 2, 1) gives YXF1 to YXF12 and then YXF13. Each
	 * order's time is 60 s after the previous one, so higher ids are newer.
	 */
	private void order(boolean recharge, int status, int count) {
		for (int i = 0; i < count; i++) {
			SdkServer.Order o = new SdkServer.Order();
			o.orderid = "YXF" + (server.orders.size() + 1);
			o.username = "player01";
			o.gameid = "2001";
			o.paytype = recharge ? "支付宝" : "通用饭团";
			o.money = 6;
			o.recharge = recharge;
			o.status = status;
			o.time = String.valueOf(1700000000 + server.orders.size() * 60);
			server.orders.add(o);
		}
	}

	/** The list scrolled to its last row and stopped there, as a user's fling ends. */
	static void scrollToEnd(ListView list) {
		// Selects the last row, lets the main looper run, then reads the scroll listener the code
		// installed from the private mOnScrollListener field and reports an idle state to it,
		// which is when the next page is asked for.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void topUpRecordsFilterAndPage() throws Exception {
		loginAs("player01", "abc123");
		// Twelve successful top-ups, one top-up with status 2 and one spending order; only the
		// twelve match the success filter the page opens with.
		order(true, 1, 12);
		order(true, 2, 1);
		order(false, 1, 1);
		UserCenterActivity uc = open(0);
		uc.findViewById(R.id.charge_record).performClick();
		View p = page(uc, 1);
		ListView list = (ListView) p.findViewById(R.id.charge_list);
		// The first page holds ten rows, newest first, so YXF12 is at the top and the last two
		// arrive after scrolling.
		waitFor(() -> list.getCount() == 10);
		assertEquals("YXF12", ((Order) list.getItemAtPosition(0)).orderid);
		View row = list.getAdapter().getView(0, null, list);
		// Status 1 is shown as 支付成功.
		assertEquals("支付成功", text(row, R.id.status));
		assertEquals("支付宝", text(row, R.id.paytype));
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12);
		assertEquals(12, list.getCount());

		p.findViewById(R.id.tv_fail).performClick();
		// the list hears at once that its rows went (else its next layout throws)
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// Only YXF13 has status 2, so the fail filter lists just that order.
		waitFor(() -> list.getCount() == 1);
		assertEquals("YXF13", ((Order) list.getItemAtPosition(0)).orderid);
		p.findViewById(R.id.tv_wait).performClick();
		waitFor(() -> p.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
		// No top-up is waiting for payment, so the empty message shows, worded for top-ups.
		assertEquals("亲,您还没有充值未支付的相关订单信息", text(p, R.id.no_record));

		p.findViewById(R.id.tv_success).performClick(); // a new filter pages from 1 again
		// The list is hidden while the empty message shows, so the wait also needs it to be
		// visible again.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12);
		assertEquals(12, list.getCount());
	}

	@Test
	public void spendingRecordsPageAndShowEmptyMessage() throws Exception {
		loginAs("player01", "abc123");
		// Eleven spending orders, YXF1 to YXF11, and one top-up with status 0, YXF12, which must
		// not appear on the spending page.
		order(false, 1, 11);
		order(true, 0, 1);
		UserCenterActivity uc = open(0);
		uc.findViewById(R.id.consume).performClick();
		waitFor(() -> page(uc, 2) != null);
		View p = page(uc, 2);
		ListView list = (ListView) p.findViewById(R.id.consume_list);
		waitFor(() -> list.getCount() == 10);
		assertEquals("通用饭团", text(list.getAdapter().getView(0, null, list), R.id.paytype));
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 11);
		// Row 10, the last row after the second page, is YXF1, the oldest, so newest-first order
		// holds across pages.
		assertEquals("YXF1", ((Order) list.getItemAtPosition(10)).orderid);

		p.findViewById(R.id.tv_wait).performClick();
		waitFor(() -> p.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
		// The status-0 order is a top-up, so the spending page's waiting filter is empty and shows
		// the spending wording.
		assertEquals("亲,您还没有消费未支付的相关订单信息", text(p, R.id.no_record));
	}

	@Test
	public void topUpRecordsOfAStaleSessionAreRefused() throws Exception {
		loginAs("player01", "abc123");
		// A wrong sign makes the server reject the session; opening page 1 directly loads records
		// at once and shows the refusal.
		YXFAppService.logincallBack.sign = "stale";
		open(1);
		waitFor(() -> "登录已失效，请重新登录".equals(lastToast()));
		assertEquals("登录已失效，请重新登录", lastToast());
	}

	/**
	 * Opens on page 0 and switches to page 3 through the edit_pas button.
	 */
	private static View editPasPage() throws Exception {
		UserCenterActivity uc = open(0);
		uc.findViewById(R.id.edit_pas).performClick();
		waitFor(() -> page(uc, 3) != null);
		return page(uc, 3);
	}

	/**
	 * The toast is read without waiting, so this sees only messages shown at once by the form's
	 * own checks.
	 */
	private static String submitPasswords(View p, String old, String pas, String again) {
		((EditText) p.findViewById(R.id.pas_old)).setText(old);
		((EditText) p.findViewById(R.id.pas_new)).setText(pas);
		((EditText) p.findViewById(R.id.pas_new_again)).setText(again);
		p.findViewById(R.id.submit).performClick();
		return lastToast();
	}

	@Test
	public void changedPasswordForcesANewLogin() throws Exception {
		SdkServer.Account a = loginAs("player01", "abc123");
		// The saved password lets the test see that a password change blanks it.
		UserLoginInfodao.getInstance(game).saveUserLoginInfo("player01", "abc123");
		boolean[] switched = { false };
		YXFSDKManager sdk = YXFSDKManager.getInstance(game);
		sdk.setSDKListener(new RoloeTestListener() {
			@Override
			public void onSwitchResult() {
				switched[0] = true;
			}
		});
		sdk.showFloatView();
		settle();
		// The ball is kept in a variable so the test can check that the password change removes
		// it.
		View ball = (View) FloatManager.getInstance(game).have_content.getParent();
		assertNotNull(ball.getParent());

		submitPasswords(editPasPage(), "abc123", "newpass1", "newpass1");
		waitFor(() -> switched[0]);
		assertEquals("修改密码成功，请重新登录", lastToast());
		assertEquals("newpass1", a.password); // what the login checks
		// The saved login entry keeps the account but drops the old password.
		assertEquals("", UserLoginInfodao.getInstance(game).getUserInfoLast().password);
		assertNull(ball.getParent());
	}

	@Test
	public void passwordFormRules() throws Exception {
		loginAs("player01", "abc123");
		View p = editPasPage();
		// Each case fills in every field except the one that breaks one rule. The checks run in
		// this order: old password empty, old password wrong, new empty, repeat empty, new equal
		// to old, format of 6 to 16 letters or digits, and the two new passwords differing.
		assertEquals("请输入原密码", submitPasswords(p, "", "newpass1", "newpass1"));
		assertEquals("原密码输入不正确，请重新输入", submitPasswords(p, "abc999", "newpass1", "newpass1"));
		assertEquals("请输入新密码", submitPasswords(p, "abc123", "", "newpass1"));
		assertEquals("请再次输入新密码", submitPasswords(p, "abc123", "newpass1", ""));
		assertEquals("新密码不能与原密码相同，请重新输入", submitPasswords(p, "abc123", "abc123", "abc123"));
		assertEquals("密码只能由6至16位英文或数字组成，请重新输入", submitPasswords(p, "abc123", "new!pass", "new!pass"));
		assertEquals("两次输入的密码不一致，请重新输入", submitPasswords(p, "abc123", "newpass1", "newpass2"));
		settle();
		// After pending work has run, the server still holds the old password, so none of the
		// refused forms sent a change.
		assertEquals("abc123", server.accounts.get("player01").password);
	}

	@Test
	public void securityPageWorksAfterTheScreenIsRecreated() throws Exception {
		loginAs("player01", "abc123");
		// recreate() destroys the activity and builds it again, so this checks that the restored
		// page 4 still opens the bind screen.
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, new Intent().putExtra("page", 4))
				.setup().recreate().get();
		waitFor(() -> page(uc, 4) != null);
		page(uc, 4).findViewById(R.id.phone_bound).performClick();
		assertTrue(uc.isFinishing());
		next(uc, PhoneBoundActivity.class);
	}
}
