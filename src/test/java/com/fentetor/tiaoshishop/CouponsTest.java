/*
 * Drives the coupon screens end to end under Robolectric against the seeded shop, using
 * ShopTestSupport helpers to log in, open screens from home, wait and inject failed replies. Rows
 * are identified by coupon id and type through shown(), which reads the adapter items behind the
 * visible rows. The tests cover listing, adding a type (a duplicate and a double tap included),
 * deleting by swipe, deleting two rows quickly, and refused, empty or failed list replies. The
 * h1000dp qualifier gives a tall screen, so the list lays out more rows at once.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentetor.tiaoshishop.model.CouponModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The approved shop's coupons: seed 501 (type 1, 满50减5) and 502 (type 2); types 1–5 can be added. */
@Config(qualifiers = "h1000dp")
public class CouponsTest extends ShopTestSupport {

	/** The shown rows, by coupon id and type: "501/1". */
	private static List<String> shown(Activity screen) {
		ListView list = screen.findViewById(R.id.lv_coupon);
		List<String> out = new ArrayList<>();
		// While the list reloads its data is cleared before the rows are.
		int first = list.getFirstVisiblePosition(), n = Math.min(list.getChildCount(), list.getAdapter().getCount() - first);
		// n is bounded by both the laid-out rows and the adapter items from first on: with 3 child
		// rows but an adapter just cleared to 0 items, n is min(3, 0) = 0 and nothing is read.
		for (int i = 0; i < n; i++) {
			CouponModel c = (CouponModel) list.getItemAtPosition(first + i);
			// The key has the form id/type, such as "502/2", matching the strings the tests pass
			// to row().
			out.add(c.getDiscount_id() + "/" + c.getDiscount_type_id());
		}
		return out;
	}

	private static View row(Activity screen, String coupon) {
		// Waits first, since the list loads asynchronously; the index in shown() equals the child
		// index because shown() lists rows starting from the first visible one.
		waitUntil(() -> shown(screen).contains(coupon));
		return ((ListView) screen.findViewById(R.id.lv_coupon)).getChildAt(shown(screen).indexOf(coupon));
	}

	/** Opens the coupon types from the list's title-bar +. */
	private static Activity openTypes(Activity screen) {
		// Waiting for a seeded row makes sure the list has loaded before the + is tapped.
		row(screen, "501/1");
		click(screen, R.id.rl_right);
		Activity types = next(screen);
		// The first type's text marks that the types screen has its data.
		waitForText(types, "满50元减5元");
		return types;
	}

	/** Taps the type's row and answers its dialog with 添加. */
	private static void add(Activity types, String type) {
		chooseType(types, type);
		// The latest dialog is the one that tapping the type row opened.
		confirm((AlertDialog) latestDialog());
	}

	private static void chooseType(Activity types, String type) {
		ArrayList<View> found = new ArrayList<>();
		types.getWindow().getDecorView().findViewsWithText(found, type, View.FIND_VIEWS_WITH_TEXT);
		// Touches the first view whose text contains the label; a second argument of 0 makes it a
		// plain tap, not a drag.
		touch(found.get(0), 0);
	}

	private static void confirm(AlertDialog dialog) {
		// The add action sits on the negative button, and the assert fails early if the dialog's
		// buttons differ.
		assertEquals("添加", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets queued main-looper work, such as handling the reply, run before the caller checks.
		waitUntil(() -> true);
	}

	@Test
	public void listShowsTheShopsCoupons() {
		Activity screen = fromHome(R.id.home_iv_coupon);
		ImageView img = row(screen, "501/1").findViewById(R.id.img);
		// The coupon image loads apart from the row, so the test waits for its drawable.
		waitUntil(() -> img.getDrawable() != null);
		assertEquals(View.GONE, screen.findViewById(R.id.rl_nocoupon).getVisibility());
	}

	@Test
	public void addingACouponTypeListsTheNewCoupon() {
		Activity screen = fromHome(R.id.home_iv_coupon);
		Activity types = openTypes(screen);
		add(types, "满200元减20元");
		waitForToast("添加成功");
		// A successful add closes the types screen, and the reloaded list then holds a type-3 row,
		// the type of 满200元减20元.
		assertTrue(types.isFinishing());
		waitUntil(() -> shown(screen).stream().anyMatch(c -> c.endsWith("/3")));
	}

	@Test
	public void addingAnOwnedTypeOrWithNoTypeChosenIsRefused() {
		Activity types = openTypes(fromHome(R.id.home_iv_coupon));
		add(types, "满50元减5元");
		// The seeded 501 is already type 1, so adding 满50元减5元 again is refused and the types
		// screen stays open.
		assertEquals("请不要添加重复的优惠券", ShadowToast.getTextOfLatestToast());
		assertFalse(types.isFinishing());
		// A double tap opens two dialogs; once the first add is sent, the other has no type chosen.
		chooseType(types, "满300元减30元");
		AlertDialog first = (AlertDialog) latestDialog();
		chooseType(types, "满300元减30元");
		confirm((AlertDialog) latestDialog());
		confirm(first);
		assertTrue(ShadowToast.showedToast("请选择添加优惠券类型"));
		// The one add that went through still finishes the types screen.
		waitUntil(types::isFinishing);
	}

	@Test
	public void deletingACouponRemovesIt() {
		// The home activity is kept so that the coupon screen can be opened a second time from it.
		Activity main = login();
		Activity screen = fromHome(main, R.id.home_iv_coupon);
		View coupon = row(screen, "502/2");
		View delete = coupon.findViewById(R.id.coupon_item_tvdel);
		// MySwipeView clamps a left drag of half the row's width to the button's width and leaves
		// the row open, so the delete button can then be tapped.
		touch(coupon, -coupon.getWidth() / 2);
		touch(delete, 0);
		waitUntil(() -> !shown(screen).contains("502/2"));
		// Reopening the screen shows that the delete reached the server and did not only change
		// the adapter.
		Activity reopened = fromHome(main, R.id.home_iv_coupon);
		row(reopened, "501/1");
		assertFalse(shown(reopened).contains("502/2"));
	}

	@Test
	public void twoCouponsDeletedQuicklyAreBothGone() {
		// The shop logged in here has coupons 561 and 562 and no others, so deleting both empties
		// the list.
		Activity screen = fromHome(login("13800000060"), R.id.home_iv_coupon);
		tapBothBeforeTheReplies(row(screen, "561/1").findViewById(R.id.coupon_item_tvdel),
				row(screen, "562/2").findViewById(R.id.coupon_item_tvdel));
		// Both deletes must survive each other's reload; the empty text and a count of 0 show that
		// neither row came back.
		waitForText(screen, "暂无优惠券，点击右上角添加");
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_coupon)).getCount());
	}

	@Test
	public void aRefusedListLeavesTheAddButtonUntilTheListComes() {
		// A respCode of 1 with HTTP 200 is a refused list, as opposed to a failed request.
		failNext("shop/list_discount", 200, "{\"respCode\":1,\"respMsg\":\"登录已失效，请重新登录\"}");
		Activity screen = fromHome(login("13800000013"), R.id.home_iv_coupon);
		waitForToast("登录已失效，请重新登录");
		click(screen, R.id.rl_right);
		// getNextStartedActivity is null when the tap started nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aListWithoutItsCouponsStillTakesAnAddAndAFailedReloadClearsTheRows() {
		// A successful reply whose data has a totalCount of 0 but no list key, so the list arrives
		// null.
		failNext("shop/list_discount", 200, "{\"respCode\":0,\"respMsg\":\"操作成功\",\"data\":{\"totalCount\":\"0\"}}");
		Activity screen = fromHome(login("13800000050"), R.id.home_iv_coupon);
		waitForText(screen, "暂无优惠券，点击右上角添加");
		click(screen, R.id.rl_right);
		Activity types = next(screen);
		waitForText(types, "满50元减5元");
		add(types, "满50元减5元");
		waitForToast("添加成功");
		ListView list = screen.findViewById(R.id.lv_coupon);
		// The reload after the add brings the one new row, although the first list had none.
		waitUntil(() -> list.getChildCount() == 1);

		// An HTTP 500 with an empty body fails the reload that the next add triggers.
		failNext("shop/list_discount", 500, "");
		click(screen, R.id.rl_right);
		types = next(screen);
		waitForText(types, "满100元减10元");
		add(types, "满100元减10元");
		waitForToast("服务器错误！");
		waitUntil(() -> {
			// Advances the main looper clock by 100 ms on each check, so work posted with a delay
			// after the failure can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getChildCount() == 0;
		});
	}

	@Test
	public void aShopWithoutCouponsSeesTheEmptyView() {
		// This shop has no coupons seeded, so the empty view's text appears.
		waitForText(fromHome(login("13800000013"), R.id.home_iv_coupon), "暂无优惠券，点击右上角添加");
	}
}
