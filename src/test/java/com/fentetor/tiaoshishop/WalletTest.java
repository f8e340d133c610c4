/*
 * Robolectric tests that walk the wallet screens of a logged-in user: reading the balance,
 * withdrawing to a picked card, paging the withdrawal history, adding and deleting bank cards, and
 * the checks each form makes before it sends. Every test logs in first, then moves from screen to
 * screen by clicking and picking up the activity started next. Screens that return a result (card
 * list, add-card) are started by the test from the captured Intent and handed back with
 * returnResult. The private helpers open the wallet, parse its balance into a BigDecimal and pick
 * a card or a bank.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

public class WalletTest extends ShopTestSupport {

	@Test
	public void withdrawToAPickedCardIsListedAsPending() {
		Activity main = login();
		Activity wallet = wallet(main);
		BigDecimal balance = balance(wallet);
		click(wallet, R.id.rl_get_money);
		Activity getMoney = next(wallet);
		// toPlainString keeps the text free of exponent form; a balance of 500.00 must show as
		// "可提现金额：￥500.00元".
		assertEquals("可提现金额：￥" + balance.toPlainString() + "元", text(getMoney, R.id.tv_balance));
		pickCard(getMoney, "中国建设银行");
		// The withdraw screen masks the card differently from the history row checked below.
		assertEquals("62170**********005", text(getMoney, R.id.tv_bank));
		type(getMoney, R.id.et_money, "123.45");
		type(getMoney, R.id.et_code, requestCode(getMoney, R.id.btn_get_code, PHONE));
		click(getMoney, R.id.btn_get_money);
		waitUntil(() -> texts(latestDialog().getWindow().getDecorView()).contains("提现申请已提交平台处理，请耐心等待!"));

		click(getMoney, R.id.rl_right);
		Activity history = next(getMoney);
		waitForText(history, "￥123.45");
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.history_pulltorefresh)).getRefreshableView();
		// subList(1, 5) drops the row's first text and keeps status, bank, masked card and amount
		// of the withdrawal just made.
		assertEquals("[提现中..., 中国建设银行, 6217********003004005, ￥123.45]", texts(list.getChildAt(1)).subList(1, 5).toString());
		// Reopening the wallet reads the balance afresh; for example 500.00 must become 376.55.
		assertEquals(balance.subtract(new BigDecimal("123.45")), balance(wallet(main)));
	}

	@Test
	public void historyLoadsTheNextPageOnPullUp() {
		Activity getMoney = getMoney();
		click(getMoney, R.id.rl_right);
		Activity history = next(getMoney);
		PullToRefreshListView ptr = history.findViewById(R.id.history_pulltorefresh);
		// The first page holds 10 rows while both pull directions are allowed; after the pull
		// loads more rows, only pull-from-start may remain.
		waitUntil(() -> rows(ptr).getCount() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pull(ptr, false);
		waitUntil(() -> rows(ptr).getCount() > 10);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
	}

	@Test
	public void addedCardIsListedAndDeletedBySlidingItsRowOpen() {
		Activity wallet = wallet(login());
		click(wallet, R.id.rl_add_bank);
		Activity cards = next(wallet);
		waitForText(cards, "中国工商银行");
		click(cards, R.id.nav_right);
		// The add screen is started for result, so the test starts it from the captured Intent and
		// later hands its result back to the card list.
		Intent started = shadowOf(cards).getNextStartedActivity();
		Activity add = start(started);
		pickBank(add, "中国农业银行");
		type(add, R.id.et_name, "李四");
		type(add, R.id.et_id_card, "110101199003071234");
		type(add, R.id.et_card_number, "6228480012345678901");
		type(add, R.id.et_code, requestCode(add, R.id.btn_get_code, PHONE));
		expectToast(add, R.id.btn_add_bank, "添加成功");
		returnResult(cards, started, add);
		// The card number keeps its first 6 and last 6 digits: 6228480012345678901 (19 digits)
		// shows as 622848, seven stars, 678901.
		String shown = "中国农业银行        622848*******678901";
		waitForText(cards, shown);

		View row = row(cards, shown);
		View delete = row.findViewById(R.id.bank_item_tvdel);
		// The row is slid open first (offset -150) so that its delete view can be touched.
		touch(row, -150);
		touch(delete, 0);
		waitUntil(() -> !texts(cards.getWindow().getDecorView()).contains(shown));
	}

	@Test
	public void cardListTellsOfABrokenReplyAndTakesTwoQuickDeletes() {
		Activity wallet = wallet(login("13800000060"));
		// The card list's next reply is HTML sent with status 200, so the screen must report a
		// server error instead of listing cards; the second opening gets a normal reply.
		failNext("shop/list_bankcard", 200, "<html>502 Bad Gateway</html>");
		click(wallet, R.id.rl_add_bank);
		next(wallet);
		waitForToast("服务器错误！");

		click(wallet, R.id.rl_add_bank);
		Activity cards = next(wallet);
		waitForText(cards, "中国建设银行");
		// Both delete taps happen before either reply arrives; the list must still end empty, with
		// the no-card view shown.
		tapBothBeforeTheReplies(row(cards, "中国工商银行").findViewById(R.id.bank_item_tvdel),
				row(cards, "中国建设银行").findViewById(R.id.bank_item_tvdel));
		waitUntil(() -> cards.findViewById(R.id.rl_nocard).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) cards.findViewById(R.id.list_view)).getCount());
	}

	@Test
	public void withdrawChecksAmountCodeAndCardBeforeSending() {
		Activity getMoney = getMoney();
		// The button checks in a fixed order: empty amount (and "." alike), below the minimum of
		// 100, above the balance, code not requested, code empty, no card; only when all pass does
		// the wrong code "0000" fail.
		expectToast(getMoney, R.id.btn_get_money, "请输入提现金额");
		type(getMoney, R.id.et_money, ".");
		expectToast(getMoney, R.id.btn_get_money, "请输入提现金额");
		type(getMoney, R.id.et_money, "99.99");
		expectToast(getMoney, R.id.btn_get_money, "提现金额过少，请大于等于￥100");
		type(getMoney, R.id.et_money, "99999");
		expectToast(getMoney, R.id.btn_get_money, "提现金额过多，余额不足");
		type(getMoney, R.id.et_money, "100");
		expectToast(getMoney, R.id.btn_get_money, "请获取验证码");
		requestCode(getMoney, R.id.btn_get_code, PHONE);
		expectToast(getMoney, R.id.btn_get_money, "请输入验证码");
		type(getMoney, R.id.et_code, "0000");
		expectToast(getMoney, R.id.btn_get_money, "请选择银行卡");
		pickCard(getMoney, "中国工商银行");
		expectToast(getMoney, R.id.btn_get_money, "验证码错误");
	}

	@Test
	public void withdrawWithAZeroBalanceIsRefused() {
		Activity wallet = wallet(login("13800000013"));
		// setScale(2) is needed because balance parses "0.00", and BigDecimal.equals treats 0 and
		// 0.00 as different.
		assertEquals(BigDecimal.ZERO.setScale(2), balance(wallet));
		expectToast(wallet, R.id.rl_get_money, "未获取到可提现金额");
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void addCardChecksEachFieldBeforeSending() {
		Activity wallet = wallet(login());
		click(wallet, R.id.rl_add_bank);
		Activity cards = next(wallet);
		click(cards, R.id.nav_right);
		Activity add = next(cards);
		expectToast(add, R.id.btn_add_bank, "请输入姓名");
		type(add, R.id.et_name, "李四");
		expectToast(add, R.id.btn_add_bank, "请输入身份证号");
		// A 17-character ID number is refused as invalid; the 18-character one below passes.
		type(add, R.id.et_id_card, "11010119900307123");
		expectToast(add, R.id.btn_add_bank, "身份证输入非法");
		type(add, R.id.et_id_card, "110101199003071234");
		expectToast(add, R.id.btn_add_bank, "请输入银行卡号");
		type(add, R.id.et_card_number, "6228480012345678902");
		expectToast(add, R.id.btn_add_bank, "请输入此卡标记");
		pickBank(add, "招商银行");
		expectToast(add, R.id.btn_add_bank, "请输入短信验证码");
	}

	private static Activity wallet(Activity main) {
		Activity wallet = fromHome(main, R.id.home_iv_my_wallet);
		// Waiting for "元" makes sure the balance text has arrived before balance() parses it.
		waitForText(wallet, "元");
		return wallet;
	}

	private static Activity getMoney() {
		Activity wallet = wallet(login());
		click(wallet, R.id.rl_get_money);
		return next(wallet);
	}

	private static BigDecimal balance(Activity wallet) {
		// Everything but digits and dots is stripped, so "500.00元" gives 500.00; text with no
		// digits would make new BigDecimal throw NumberFormatException.
		return new BigDecimal(text(wallet, R.id.tv_balance).replaceAll("[^0-9.]", ""));
	}

	/** Opens the card list from the withdraw screen, taps the card of that bank and hands it back. */
	private static void pickCard(Activity getMoney, String bank) {
		click(getMoney, R.id.tv_bank);
		Intent started = shadowOf(getMoney).getNextStartedActivity();
		Activity cards = start(started);
		waitForText(cards, bank);
		touch(row(cards, bank), 0);
		// Touching a row must finish the card list; its result is then delivered to the withdraw
		// screen.
		assertTrue(cards.isFinishing());
		returnResult(getMoney, started, cards);
	}

	/** Opens the bank popup (once the names have come) and taps the bank. */
	private static void pickBank(Activity add, String bank) {
		// The tap is repeated until a popup is showing, since before the bank names arrive no
		// showing popup appears.
		waitUntil(() -> {
			click(add, R.id.et_card_tag);
			ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
			return popup != null && popup.isShowing();
		});
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Every item equal to the bank is clicked, with a null view; the field check below proves
		// the pick took.
		for (int i = 0; i < list.getCount(); i++) {
			if (bank.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(bank, text(add, R.id.et_card_tag));
	}

	private static View row(Activity cards, String text) {
		return shownRow(cards.findViewById(R.id.list_view), text);
	}
}
