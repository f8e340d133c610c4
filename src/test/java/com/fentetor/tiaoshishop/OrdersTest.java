/*
 * Robolectric tests of order management opened from home: pages and state filter of the list, the
 * order detail with its customer call, the store and platform delivery paths, and a refused first
 * load. The fields orders and list are shared by the helpers and are set by openOrders, or
 * directly in aRefusedListLeavesThePullDownThatReloadsIt, before any helper runs. A row is read as
 * its list of texts, where index 0 is the order number and index 1 the order state; open, states
 * and state search the rows through these two texts.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Order management from Home: the list with its filter and pages, the detail, delivery, completion and the call. */
public class OrdersTest extends ShopTestSupport {

	private Activity orders;
	private PullToRefreshListView list;

	@Test
	public void listShowsOrdersInPagesAndByState() {
		openOrders();
		// The total is the sum of the line prices, 8.0 + 5.4 = 13.40, and 共2件 counts the two
		// product lines, not the five units.
		assertEquals(Arrays.asList("订单号：TS20160101", "未付款", "生菜", "x2", "¥8.0", "土豆", "x3", "¥5.4", "共2件,合计￥13.40元"), row(1));
		assertTrue(row(2).containsAll(Arrays.asList("红富士苹果", "x2", "¥13.6", "共3件,合计￥22.60元")));
		// Pages hold ten orders: 10, then 20, then 24 after a last page of four.
		pull(list, false);
		waitUntil(() -> rows().getCount() == 20);
		pull(list, false);
		waitUntil(() -> rows().getCount() == 24);
		// After the last page only pull-down stays enabled, and the pull-down on the next line
		// goes back to the first ten.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		pull(list, true);
		waitUntil(() -> rows().getCount() == 10);

		filter(R.id.pop_tvNoSend);
		// Waits until the list is not empty and every row shows the chosen state.
		waitUntil(() -> !states().isEmpty() && states().stream().allMatch("待配送"::equals));
		filter(R.id.pop_tvComplete);
		waitUntil(() -> !states().isEmpty() && states().stream().allMatch("已完成"::equals));
		// The header label shows the filter that was picked.
		assertEquals("已完成", text(orders, R.id.order_manage_tvState));
	}

	@Test
	public void detailShowsTheOrderAndCallsTheCustomer() {
		openOrders();
		Activity detail = open("TS20160104");
		waitForText(detail, "姓名：张三");
		List<String> texts = texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("订单号：TS20160104", "草莓", "x2", "¥50.0", "猪里脊", "x3", "¥54.0",
				"共2件,合计￥104.00元", "已完成", "电话：13911110001", "地址：上海市浦东新区东方路1号")));
		assertTrue(texts.stream().anyMatch(t -> t.startsWith("下单时间：" + seedDay(4, "yyyy/MM/dd"))));

		click(detail, R.id.order_detail_llCall);
		Dialog dialog = latestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("13911110001"));
		dialog.findViewById(R.id.sure_perfect_btn).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911110001", call.getDataString());
	}

	@Test
	public void storeDeliveryThenCompletion() {
		openOrders();
		Activity detail = open("TS20160100");
		assertEquals("配送方式", label(detail));
		// Choosing store delivery turns the button into the completion step.
		chooseDelivery(detail, R.id.send_type_dialog_rlStore);
		waitForToast("您选择了商家配送,请尽快把宝贝送到用户手中");
		assertEquals("确认完成", label(detail));
		back(detail);
		// back returns the detail's result, so the list reloads and shows the new state.
		waitUntil(() -> "商家配送中".equals(state("TS20160100")));

		detail = open("TS20160100");
		click(detail, R.id.order_detail_tvSendType);
		// Confirming completion moves the order on to awaiting a rating.
		latestDialog().findViewById(R.id.sure_perfect_btn).performClick();
		waitForToast("订单已完成");
		assertEquals("待评价", label(detail));
		back(detail);
		waitUntil(() -> "待评价".equals(state("TS20160100")));
	}

	@Test
	public void platformDeliveryLeavesNothingToConfirm() {
		openOrders();
		Activity detail = open("TS20160103");
		chooseDelivery(detail, R.id.send_type_dialog_rlTerrace);
		waitForToast("您选择了平台配送，稍后121配送人员会联系您取货");
		assertEquals("121配送中", label(detail));
		Dialog last = latestDialog();
		click(detail, R.id.order_detail_tvSendType);
		// Under platform delivery a tap on the label opens no dialog, so the latest dialog is
		// unchanged.
		assertSame(last, latestDialog());
		back(detail);
		waitUntil(() -> "121配送中".equals(state("TS20160103")));
	}

	@Test
	public void aRefusedListLeavesThePullDownThatReloadsIt() {
		// The first order_list request is refused with respCode 1 and a sign-in message.
		failNext("shop/order_list", 200, "{\"respCode\":1,\"respMsg\":\"登录已失效，请重新登录\"}");
		orders = fromHome(R.id.home_iv_order);
		list = (PullToRefreshListView) orders.findViewById(R.id.order_manage_PTRListView);
		waitUntil(() -> !latestDialog().isShowing());
		// Even after a refused load the list keeps its pull-down, which reloads the first page of
		// ten.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		pull(list, true);
		waitUntil(() -> rows().getCount() == 10);
	}

	private void openOrders() {
		orders = fromHome(R.id.home_iv_order);
		list = (PullToRefreshListView) orders.findViewById(R.id.order_manage_PTRListView);
		waitUntil(() -> rows().getCount() == 10);
	}

	private void filter(int item) {
		click(orders, R.id.order_manage_rlRight);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private Activity open(String code) {
		for (int i = 0; i < rows().getCount(); i++) {
			if (row(i).contains("订单号：" + code)) {
				// The list position is the row index plus one.
				clickRow(list.getRefreshableView(), i + 1);
				Activity detail = next(orders);
				// Waits until the customer details have loaded.
				waitForText(detail, "姓名：");
				return detail;
			}
		}
		// fail throws, so the return after it is never reached.
		fail("no order " + code);
		return null;
	}

	private void chooseDelivery(Activity detail, int way) {
		click(detail, R.id.order_detail_tvSendType);
		Dialog picker = latestDialog();
		picker.findViewById(way).performClick();
		// The way is picked first, then confirmed.
		picker.findViewById(R.id.send_type_dialog_tvSure).performClick();
	}

	private void back(Activity detail) {
		click(detail, R.id.order_detail_ivBack);
		// Passes the detail's result back to the orders screen, which refreshes its list.
		returnResult(orders, detail.getIntent(), detail);
	}

	private static String label(Activity detail) {
		return text(detail, R.id.order_detail_tvSendType);
	}

	private ListAdapter rows() {
		return rows(list);
	}

	private List<String> row(int index) {
		return texts(row(list, index));
	}

	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (int i = 0; i < rows().getCount(); i++) {
			states.add(row(i).get(1));
		}
		return states;
	}

	private String state(String code) {
		for (int i = 0; i < rows().getCount(); i++) {
			if (row(i).get(0).equals("订单号：" + code)) {
				return row(i).get(1);
			}
		}
		// Null while no row has the code, so callers keep polling.
		return null;
	}
}
