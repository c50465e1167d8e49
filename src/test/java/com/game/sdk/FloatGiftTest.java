/*
 * Drives the gift centre against the SDK server: the gift list, one gift's detail, claiming and
 * copying its code, and the claimed-codes tab. The gifts helper reaches GiftActivity and waits
 * until the claimed-codes list has loaded. The open helper reaches a gift's detail and waits for
 * its remaining count to show. Both rely on next to launch the activity that the source activity
 * started. Claims change server state, so the tests check the server's gift pools and claim lists
 * to confirm what the screens did.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.game.sdk.adapter.GIftListAdapter;
import com.game.sdk.adapter.LogListAdapter;
import com.game.sdk.ui.floatwindowUI.GiftActivity;
import com.game.sdk.ui.floatwindowUI.GiftItemActivity;

/** The gift centre, a gift's detail and claim, the claimed-codes tab. */
public class FloatGiftTest extends FloatTestBase {

	/** Opens the gift centre from the float menu (or from a gift's detail) once its lists have loaded. */
	private GiftActivity gifts(Activity from, String button) throws Exception {
		// The click must come first, because next builds the activity from the intent that the
		// source activity recorded when it was started.
		click(from, button);
		GiftActivity g = next(from, GiftActivity.class);
		// A bound LogListAdapter list means the claimed-codes request has answered, so callers can
		// read both lists without waiting again.
		waitFor(() -> list(g.getWindow().getDecorView(), LogListAdapter.class) != null);
		return g;
	}

	/** Taps a gift's 领取 in the list and opens its detail once loaded. */
	private GiftItemActivity open(GiftActivity g, int i) throws Exception {
		// The row is bound fresh through the adapter, so tapping its "get" button runs the
		// adapter's own click handler, which starts GiftItemActivity from g.
		v(row(list(g.getWindow().getDecorView(), GIftListAdapter.class), i), "get").performClick();
		idle();
		GiftItemActivity item = next(g, GiftItemActivity.class);
		// A background request fills the detail fields, and a non-empty "num" marks that it has
		// answered.
		waitFor(() -> text(item, "num").length() > 0);
		return item;
	}

	@Test
	public void claimGiftCopyCodeAndFindItInClaimedTab() throws Exception {
		GiftActivity g = gifts(menu(), "gift");
		AdapterView<?> list = list(g.getWindow().getDecorView(), GIftListAdapter.class);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新手礼包", ((TextView) v(row(list, 0), "libao_name")).getText().toString());
		GiftItemActivity item = open(g, 0);
		assertEquals("3", text(item, "num"));
		assertEquals("2024-01-01", text(item, "start_date"));
		assertEquals("2030-01-01", text(item, "end_date"));
		assertEquals(View.VISIBLE, v(item, "get").getVisibility());

		click(item, "get");
		// This is an effectively final copy for the lambda, because item is reassigned further
		// down.
		GiftItemActivity claiming = item;
		waitFor(() -> text(claiming, "code").length() > 0);
		assertEquals("XS8K2M4P", text(item, "code"));
		assertEquals("领取成功", lastToast());
		assertEquals(View.VISIBLE, v(item, "copy").getVisibility());
		click(item, "copy");
		assertEquals("XS8K2M4P", clip(item));
		// The detail showed 3 left before the claim and the server's pool for gift 501 now holds 2
		// codes, so exactly one code was taken.
		assertEquals(2, server.floatMenu.gifts.get("501").codes.size());

		// Cancelling the detail starts a new gift centre, whose "cunhao" tab now lists the claimed
		// code.
		g = gifts(item, "title_cancel");
		click(g, "cunhao");
		AdapterView<?> log = list(g.getWindow().getDecorView(), LogListAdapter.class);
		assertEquals(1, log.getAdapter().getCount());
		View row = row(log, 0);
		assertEquals("XS8K2M4P", ((TextView) v(row, "libao_code")).getText().toString());
		// In the claimed-codes tab the row's "get" button copies the code to the clipboard; it
		// does not claim.
		v(row, "get").performClick();
		assertEquals("XS8K2M4P", clip(g));
		assertEquals("已复制到粘贴板", lastToast());

		item = open(g, 0); // a claimed gift shows its code again: one code per user
		assertEquals("XS8K2M4P", text(item, "code"));
		// With the code already held, the claim button is hidden but still keeps its layout space.
		assertEquals(View.INVISIBLE, v(item, "get").getVisibility());
	}

	@Test
	public void giftWithNoneLeftSaysSo() throws Exception {
		// Row 2 is a gift with none left, so tapping claim only shows a toast and leaves
		// zhangsan's claim list on the server empty.
		GiftItemActivity item = open(gifts(menu(), "gift"), 2);
		assertEquals("0", text(item, "num"));
		click(item, "get");
		assertEquals("剩余数量为零", lastToast());
		assertTrue(server.floatMenu.claimed.get("zhangsan").isEmpty());
	}

	@Test
	public void giftListsComeBackWhenTheScreenIsRecreated() throws Exception {
		loginAs("zhangsan", "abc123");
		// Building GiftActivity directly skips the float menu, so a login comes first. recreate()
		// then rebuilds the screen, and the lists must load again for open to find row 0.
		ActivityController<GiftActivity> c = Robolectric.buildActivity(GiftActivity.class).setup();
		waitFor(() -> list(c.get().getWindow().getDecorView(), LogListAdapter.class) != null);
		GiftActivity g = c.recreate().get();
		GiftItemActivity item = open(g, 0);
		assertEquals("3", text(item, "num"));
		// Opening a gift finishes the gift centre, and this holds for the recreated instance too.
		assertTrue(g.isFinishing());
	}
}
