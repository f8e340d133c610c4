/*
 * Robolectric tests of the messages tab: row type, icon, date and summary, loading the next page,
 * opening a message, deleting by swipe, the empty view and its swipe refresh, and a saved login
 * that no longer works. The list inside PullToRefreshListView holds two extra entries besides the
 * messages, so adapter count minus 2 is the number of messages and row positions start at 1. row
 * maps a list position to its child view by subtracting the first visible position, and layout
 * runs the main looper for 100 ms so that rows are laid out before they are read.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentetor.tiaoshishop.activity.MessageDetailActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends ShopTestSupport {

	@Test
	public void listShowsTypeIconDateAndSummaryAndPullUpLoadsTheNextPage() {
		Activity main = login();
		ListView list = messages(main);
		View paid = row(list, 2), comment = row(list, 3);
		assertEquals(Arrays.asList("系统消息", "付款通知", "评价消息"), Arrays.asList(text(row(list, 1), R.id.message_item_tvType),
				text(paid, R.id.message_item_tvType), text(comment, R.id.message_item_tvType)));
		assertEquals("订单TS20160100已付款", text(paid, R.id.message_item_tvContent));
		assertEquals(R.mipmap.paymessage_done, icon(paid));
		assertEquals(R.mipmap.commentmessage_undone, icon(comment));
		// The list shows only the day of the message, in yyyy/MM/dd form.
		assertEquals(seedDay(2.2, "yyyy/MM/dd"), text(paid, R.id.message_item_tvDate));

		// The first page holds ten messages.
		assertEquals(10, list.getAdapter().getCount() - 2);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.message_PTRListView);
		// Pulling from the end loads the next page; position count - 2 is then the last message,
		// which has id 214.
		pull(ptr, false);
		waitUntil(() -> list.getAdapter().getCount() - 2 > 10);
		assertEquals("214", messageId(list, list.getAdapter().getCount() - 2));
	}

	@Test
	public void tappingAMessageOpensItAndItShowsAsReadAfterwards() {
		Activity main = login();
		ListView list = messages(main);
		assertEquals(R.mipmap.systemmessage_undone, icon(row(list, 1)));
		touch(row(list, 1), 0);
		TimeZone zone = TimeZone.getDefault();
		Activity detail;
		try {
			// A zone where the message came at 15 o'clock, so that a 12-hour clock would show 03.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			int hour = Integer.parseInt(seedDay(0.2, "HH"));
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (27 - hour) % 24 - 12)));
			// The detail screen is created inside the try so that it formats the date in the
			// chosen zone; the finally block restores the zone for later tests.
			detail = next(main);
			assertEquals(seedDay(0.2, "yyyy/MM/dd") + " 15" + seedDay(0.2, ":mm"), text(detail, R.id.message_detail_tvDate));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertTrue(detail instanceof MessageDetailActivity);
		waitForText(detail, "欢迎入驻挑食商户平台，祝您生意兴隆！");
		assertEquals("系统消息", text(detail, R.id.message_detail_tvType));

		click(detail, R.id.message_detail_ivBack);
		assertTrue(detail.isFinishing());
		// After the detail closes, the list reloads; each poll lays it out again until row 1 is
		// still message 201 and shows the read icon.
		waitUntil(() -> {
			layout();
			return "201".equals(messageId(list, 1)) && icon(row(list, 1)) == R.mipmap.systemmessage_done;
		});
	}

	@Test
	public void swipingARowOpenAndDeletingRemovesTheMessage() {
		// This account has a single message.
		Activity main = login("13800000050");
		ListView list = messages(main);
		assertEquals(1, list.getAdapter().getCount() - 2);
		ViewGroup row = (ViewGroup) row(list, 1);
		View delete = row.getChildAt(1);
		// Swiping left by half the row width scrolls the row by exactly the width of its delete
		// button.
		touch(row, -row.getWidth() / 2);
		assertEquals(delete.getWidth(), row.getScrollX());
		delete.performClick();
		// A count of 2 leaves only the two extra entries, that is, no messages.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_nosu).getVisibility());

		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.message_PTRListView);
		pull(ptr, true);
		// A pull-down refresh with no messages hides the list and leaves the empty view showing.
		waitUntil(() -> ptr.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_nosu).getVisibility());
	}

	@Test
	public void twoMessagesDeletedQuicklyAreBothGoneAndTheEmptyViewRefreshesOnASwipe() {
		Activity main = login("13800000060");
		ListView list = messages(main);
		assertEquals(Arrays.asList("261", "262"), Arrays.asList(messageId(list, 1), messageId(list, 2)));
		// Both delete buttons are tapped before either delete reply arrives, and both messages
		// must still be removed.
		tapBothBeforeTheReplies(((ViewGroup) row(list, 1)).getChildAt(1), ((ViewGroup) row(list, 2)).getChildAt(1));
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View empty = main.findViewById(R.id.iv_nosu);
		assertEquals(View.VISIBLE, empty.getVisibility());
		layout();

		SwipeRefreshLayout swipe = main.findViewById(R.id.message_srl);
		// Dragging the full height of the swipe layout starts its refresh, and three seconds of
		// looper time end it.
		drag(swipe, 1, swipe.getHeight() - 1);
		assertTrue(swipe.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(swipe.isRefreshing());
		// A pull-up on the hidden list must not bring the list back over the empty view.
		pull((PullToRefreshListView) main.findViewById(R.id.message_PTRListView), false);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void aSavedLoginThatNoLongerWorksStillOpensTheMessagesAndPullsUp() {
		// A saved password that no longer matches, so the automatic login fails while the main
		// screen still opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("TIAOSHISP", Context.MODE_PRIVATE).edit()
				.putString("LOGIN_NAME", PHONE).putString("LOGIN_PWD", "changed elsewhere").commit();
		TiaoshiSPApplication.globalUserLoginModel = null;
		Activity main = next(launch());
		click(main, R.id.main_tab_message);
		// Waits until the loading dialog has closed.
		waitUntil(() -> !latestDialog().isShowing());
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.message_PTRListView);
		pull(ptr, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ptr.isRefreshing());
	}

	/** Opens the 消息 tab and waits for its first page; list positions start at 1 (the pull header). */
	private static ListView messages(Activity main) {
		click(main, R.id.main_tab_message);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.message_PTRListView)).getRefreshableView();
		// More than two entries means at least one message has been loaded.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		layout();
		return list;
	}

	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String messageId(ListView list, int position) {
		// Rows hold ListEntity items, and their message id identifies them.
		return ((com.fentetor.tiaoshishop.model.MessageJsonData.DataEntity.ListEntity) list.getItemAtPosition(position)).getMsg_id();
	}

	private static int icon(View row) {
		// getCreatedFromResId tells which mipmap the row icon was loaded from, such as the read or
		// the unread icon.
		return shadowOf(((ImageView) row.findViewById(R.id.message_item_ivLogo)).getDrawable()).getCreatedFromResId();
	}
}
