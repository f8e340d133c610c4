/*
 * Tests the shop's record lists opened from Home (evaluations, consumption and suppliers) and the
 * store list on the discover tab. The three Home lists are PullToRefreshListView widgets: they
 * load a page of ten, and pull, from the support class, scrolls to the end and pulls up for the
 * next page. rows() and row() read data rows from the wrapped adapter, so the widget's header and
 * footer never count. The discover list pages by dragging and refreshes through a
 * SwipeRefreshLayout, and one refresh is made to fail with failNext. range drives the consumption
 * screen's time-range popup.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentetor.tiaoshishop.activity.OrderDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

/** The shop's records from Home: evaluations, consumption, suppliers; and the store list of the 发现 tab. */
public class ShopRecordsTest extends ShopTestSupport {

	@Test
	public void evaluationsInPagesWithDetailAndFullScreenImage() {
		Activity screen = fromHome(R.id.home_iv_evaluate);
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.evaluate_PTRListView);
		waitUntil(() -> rows(list).getCount() == 10);
		View row = row(list, 2);
		// seedDay(8.4, ...) turns a time 8.4 days before the server started into a date, so the
		// expected date follows the server's start rather than a fixed day.
		assertTrue(texts(row).containsAll(Arrays.asList("阿强", "订单号:TS20160102", seedDay(8.4, "yyyy-MM-dd"), "价格实惠，品质不错。")));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_img02).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_img03).getVisibility());
		// Pulling up from the end loads the next page, 10 rows to 12, after which the widget's
		// mode is PULL_FROM_START.
		pull(list, false);
		waitUntil(() -> rows(list).getCount() == 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		// ListView positions count the widget's header, so data rows start at 1 here.
		clickRow(list.getRefreshableView(), 3);
		Activity detail = next(screen);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(
				Arrays.asList("评价详情", "阿强", "订单号:TS20160102", seedDay(8.5, "yyyy-MM-dd"), "价格实惠，品质不错。")));
		click(detail, R.id.iv_img02);
		Intent show = shadowOf(detail).getNextStartedActivity();
		// The full-screen intent carries the image path in its images extra; the image loads
		// asynchronously, so the test waits for a drawable.
		assertTrue(show.getStringExtra("images").endsWith("/img/e2_1.png"));
		Activity full = start(show);
		waitUntil(() -> ((ImageView) full.findViewById(R.id.show_img)).getDrawable() != null);
	}

	@Test
	public void consumptionByRangeInPagesOpensTheOrder() {
		Activity screen = fromHome(R.id.home_iv_consume);
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.consume_PTRListView);
		TextView total = (TextView) screen.findViewById(R.id.tv_total);
		// The first load gives 9 rows, fewer than a page of 10, and the mode is already
		// PULL_FROM_START.
		waitUntil(() -> rows(list).getCount() == 9);
		assertEquals("共计:¥418.50", total.getText().toString());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		// Range 2 gives a larger total and a full page of 10 rows, so pulling up loads more, up to
		// 16.
		range(screen, 2);
		waitUntil(() -> "共计:¥687.80".equals(total.getText().toString()));
		assertEquals(10, rows(list).getCount());
		pull(list, false);
		waitUntil(() -> rows(list).getCount() == 16);
		range(screen, 0);
		waitUntil(() -> "共计:¥1006.10".equals(total.getText().toString()));
		assertEquals("全部", text(screen, R.id.pop_tv));

		// The first data row is drawn before the tap on position 1, the same row, so its first
		// text can be found on the order screen once that screen loads.
		List<String> first = texts(row(list, 0));
		clickRow(list.getRefreshableView(), 1);
		Activity detail = next(screen);
		assertTrue(detail instanceof OrderDetailActivity);
		waitForText(detail, "姓名：");
		assertTrue(texts(detail.getWindow().getDecorView()).contains(first.get(0)));
	}

	@Test
	public void suppliersInPagesAndTheCallButton() {
		Activity screen = fromHome(R.id.home_iv_supplier);
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.recycle_view);
		waitUntil(() -> rows(list).getCount() == 10);
		// texts keeps view order, so the whole row is compared exactly: name, phone, address.
		assertEquals(Arrays.asList("江桥蔬菜批发", "电话：021-5550-0101", "地址：上海市江桥区供货路1号"), texts(row(list, 0)));
		pull(list, false);
		waitUntil(() -> rows(list).getCount() == 12);

		click(screen, R.id.nav_right);
		Dialog dialog = latestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("拨打电话", "021-5550-0100")));
		dialog.findViewById(R.id.sure_perfect_btn).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call's data is tel: followed by the shown number with its hyphens turned into
		// spaces.
		assertEquals("tel:021 5550 0100", call.getDataString());
	}

	@Test
	public void discoverTabListsStoresInPagesAndRefreshes() {
		Activity screen = login();
		click(screen, R.id.main_tab_discover);
		ListView list = listView(screen);
		waitUntil(() -> list.getCount() == 10);
		assertTrue(texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("发现", "挑食鲜果店", "上海市浦东新区示例路10号")));
		float h = list.getHeight();
		// Each upward drag scrolls toward the end, and the loop stops once the count changes or
		// after 20 drags; the second page makes 12.
		for (int i = 0; i < 20 && list.getCount() == 10; i++) {
			drag(list, h * 0.9f, h * 0.1f);
		}
		waitUntil(() -> list.getCount() == 12);

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_widget);
		// The list is scrolled back to its top first, since SwipeRefreshLayout starts a refresh
		// only when its child cannot scroll up.
		for (int i = 0; i < 20 && list.canScrollVertically(-1); i++) {
			drag(list, h * 0.1f, h * 0.9f);
		}
		// The next store-list request gets respCode 1; the refused refresh shows the reply's
		// message as a toast and stops the spinner.
		failNext("mobile/store/storeList", 200, "{\"respCode\":1,\"respMsg\":\"服务器繁忙\"}");
		drag(swipe, 1, h - 1);
		waitForToast("服务器繁忙");
		assertFalse(swipe.isRefreshing());
		for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
			drag(list, h * 0.9f, h * 0.1f);
		}
		for (int i = 0; i < 20 && list.canScrollVertically(-1); i++) {
			drag(list, h * 0.1f, h * 0.9f);
		}
		// This refresh succeeds: it is refreshing right after the drag, and when it ends the first
		// page of 10 replaces the 12 rows.
		drag(swipe, 1, h - 1);
		assertTrue(swipe.isRefreshing());
		waitUntil(() -> !swipe.isRefreshing());
		assertEquals(10, list.getCount());
	}

	/** Picks a range from the consumption screen's popup: 0 全部, 1 一个月内, 2 三个月内. */
	private static void range(Activity screen, int position) {
		click(screen, R.id.rl_right);
		// getLatestListPopupWindow can return an older popup, so checking that it shows proves
		// this tap opened it.
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue(popup.isShowing());
		popup.performItemClick(position);
	}
}
