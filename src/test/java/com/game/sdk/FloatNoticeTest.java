/*
 * Checks the notices screen: the first page of ten, loading the next page on scroll, opening one
 * notice, and the empty state. Opening a notice marks it read on the server and lowers
 * YXFSDKManager.redNoticesCount. The next page loads only when the list's scroll listener sees a
 * scroll stop at the last row, so scrollToEnd positions the list and calls that listener itself.
 * Removing the game from the server for one request shows that a refused page can be fetched by
 * scrolling again.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatwindowUI.FloatActivity;
import com.game.sdk.ui.floatwindowUI.NoticeActivity;
import com.game.sdk.ui.floatwindowUI.NoticeItemActivity;

/** The paged notice list, one notice marked read, the empty list. */
public class FloatNoticeTest extends FloatTestBase {

	/** Stops a scroll at the list's last row, as the user does to load the next page. */
	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last row and laying the list out again puts that row in the visible range
		// before the listener runs.
		list.setSelection(list.getAdapter().getCount() - 1);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		// AbsListView exposes no getter for its scroll listener, so reflection reads the private
		// field that the screen's setOnScrollListener filled.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void noticesPageAndOpeningOneMarksItRead() throws Exception {
		FloatActivity menu = menu();
		SdkServer.Account user = server.byUserid(YXFAppService.userinfo.userid);
		// The count is set to 12 so that its drop to 11 after opening a notice proves the read was
		// reported.
		YXFSDKManager.redNoticesCount = 12;
		click(menu, "notice");
		NoticeActivity notices = next(menu, NoticeActivity.class);
		ListView list = v(notices, "mylist");
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("周年庆", ((TextView) v(row(list, 0), "item_title")).getText().toString());
		assertEquals("2025-07-01", ((TextView) v(row(list, 0), "item_date")).getText().toString());
		SdkServer.Game g = server.games.remove("2001"); // the next page is refused once
		scrollToEnd(list);
		// The server's error toast shows that this page request was refused.
		waitFor(() -> "用户不存在".equals(lastToast()));
		server.games.put("2001", g);
		scrollToEnd(list);
		// The second page adds two notices, bringing the total to 12.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("开服公告", ((TextView) v(row(list, 11), "item_title")).getText().toString());

		// Row 0 is passed as a freshly bound view, which is enough for the list's item-click
		// handler to open that notice.
		list.performItemClick(row(list, 0), 0, 0);
		NoticeItemActivity item = next(notices, NoticeItemActivity.class);
		assertEquals("周年庆", text(item, "title"));
		assertEquals("2025-07-01", text(item, "date"));
		// The content is shown with two full-width spaces in front of the text.
		assertEquals("　　周年庆典，全服登录送限定称号。", text(item, "content"));
		waitFor(() -> YXFSDKManager.redNoticesCount == 11);
		// The server now lists notice 912 among this user's read notices.
		assertTrue(server.readNotices.get(user.userid).contains("912"));
		click(item, "title_cancel");
		next(item, NoticeActivity.class);
	}

	@Test
	public void emptyListShowsNoNotice() throws Exception {
		server.notices.clear();
		loginAs("zhangsan", "abc123");
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		waitFor(() -> v(notices, "no_notice").getVisibility() == View.VISIBLE);
		// With no notices, the empty-state view is shown and the list is hidden but keeps its
		// space.
		assertEquals(View.INVISIBLE, v(notices, "mylist").getVisibility());
	}
}
