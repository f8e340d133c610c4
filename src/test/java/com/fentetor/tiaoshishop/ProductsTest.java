/*
 * Tests the shop's own products against the server the support class starts: upload with its
 * checks, edit, delete, paging and refresh of the list, the behaviour when the units fail to load,
 * and the detail opened by a long press. Each test logs in, opens a screen from Home, then drives
 * it with typed text, taps and photos, and waits on the main looper for toasts, dialogs or rows.
 * The category picker is its own activity, so a pick reaches the upload or edit screen only after
 * pick hands the picker's result back with returnResult. The private helpers read every row of the
 * list as text, open a product by its shown row, open the picker and add a photo through a grid's
 * last tile.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

/** My products, upload, edit, delete and the product detail, as the shop does them from Home. */
public class ProductsTest extends ShopTestSupport {

	/**
	 * The picker's tab buttons; pick numbers tabs from 1, so tab 2 means TABS[1], which is
	 * R.id.rb2.
	 */
	private static final int[] TABS = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4};

	@Test
	public void uploadedProductIsInMyProducts() {
		Activity main = login();
		click(main, R.id.home_iv_upload_product);
		Activity upload = next(main);
		// This picker finishes on the pick, so pick returns its result to the upload screen at
		// once.
		pick(upload, picker(upload, R.id.tv_choose_category), 2, 0);
		Activity picker = picker(upload, R.id.iv_add);
		// After a category from tab 2, a pick from tab 3 is refused with a toast and the picker
		// stays open, so pick delivers nothing and the same picker takes the next pick from tab 2.
		pick(upload, picker, 3, 0);
		waitForToast("请选择同一类商品");
		pick(upload, picker, 2, 1);
		assertTrue(texts(upload.getWindow().getDecorView()).containsAll(Arrays.asList("水果 苹果梨", "水果 柑橘")));
		click(upload, R.id.rl_tv);
		// Position 3 is the fourth entry of the unit popup that rl_tv opens.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(3);
		type(upload, R.id.et_product_name, "测试苹果");
		type(upload, R.id.et_count, "2");
		type(upload, R.id.et_old_price, "9.90");
		type(upload, R.id.et_price, "8.80");
		type(upload, R.id.et_product_detail, "脆甜");
		// photo always taps the grid's last tile, so three photos go to the main grid and one goes
		// to the detail grid.
		for (int i = 0; i < 3; i++) {
			photo(upload, R.id.upload_pic_grid_view);
		}
		photo(upload, R.id.upload_grid_view);
		click(upload, R.id.btn_upload_product);
		waitForToast("上传成功！");
		assertTrue(upload.isFinishing());
		click(main, R.id.home_iv_my_products);
		Activity list = next(main);
		// rows renders every adapter row, shown or not, so the new product is found even below the
		// fold, with price and count in one text as "￥8.80 / 2个".
		waitUntil(() -> rows(list).containsAll(Arrays.asList("测试苹果", "￥8.80 / 2个")));
	}

	/**
	 * Each step fills only the field the last toast asked for, so the order of the toasts is the
	 * order in which the screen checks its fields.
	 */
	@Test
	public void uploadRefusesAnIncompleteProduct() {
		Activity main = login();
		click(main, R.id.home_iv_upload_product);
		Activity upload = next(main);
		expectToast(upload, R.id.btn_upload_product, "请输入商品名称");
		type(upload, R.id.et_product_name, "测试梨");
		expectToast(upload, R.id.btn_upload_product, "分类不能为空");
		pick(upload, picker(upload, R.id.tv_choose_category), 2, 0);
		expectToast(upload, R.id.btn_upload_product, "请输入计量数量");
		type(upload, R.id.et_count, "1");
		expectToast(upload, R.id.btn_upload_product, "请输入现价");
		type(upload, R.id.et_old_price, "5");
		// A lone "." is refused as a price; then 5 against an old price of 5 gets "促销价不能大于原价", so
		// an equal price is refused as well, and 4.5 passes.
		type(upload, R.id.et_price, ".");
		expectToast(upload, R.id.btn_upload_product, "请输入正确的价格");
		type(upload, R.id.et_price, "5");
		expectToast(upload, R.id.btn_upload_product, "促销价不能大于原价");
		type(upload, R.id.et_price, "4.5");
		expectToast(upload, R.id.btn_upload_product, "请输入商品详情");
		type(upload, R.id.et_product_detail, "多汁");
		expectToast(upload, R.id.btn_upload_product, "请至少上传一张图片哦");
		photo(upload, R.id.upload_grid_view);
		photo(upload, R.id.upload_pic_grid_view);
		photo(upload, R.id.upload_pic_grid_view);
		GridView photos = upload.findViewById(R.id.upload_pic_grid_view);
		// The first tile is deleted twice; tiles copies left because the lambda needs an
		// effectively final value. Trace: two photos plus the add tile make 3, the first delete
		// leaves 2 and the second leaves 1, the add tile alone.
		for (int left = 2; left > 0; left--) {
			photos.getChildAt(0).findViewById(R.id.btn_delete).performClick();
			int tiles = left;
			waitUntil(() -> photos.getChildCount() == photos.getCount() && photos.getCount() == tiles);
		}
		// Only the detail photo is left, and upload is still refused, so a detail photo does not
		// count toward the required picture.
		expectToast(upload, R.id.btn_upload_product, "请至少上传一张图片哦");

		GridView details = upload.findViewById(R.id.upload_grid_view);
		// One earlier detail photo plus four more makes five; after one is deleted, the wait needs
		// a count of five with every tile laid out.
		for (int i = 0; i < 4; i++) {
			photo(upload, R.id.upload_grid_view);
		}
		details.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> details.getChildCount() == details.getCount() && details.getCount() == 5);
	}

	@Test
	public void editedProductShowsInTheList() {
		Activity list = fromHome(R.id.home_iv_my_products);
		Activity edit = open(list, "白菜");
		GridView photos = edit.findViewById(R.id.upload_pic_grid_view), details = edit.findViewById(R.id.upload_grid_view);
		// The edit screen fills its grids from the loaded product; this counts the visible texts
		// in each grid.
		waitUntil(() -> texts(photos).size() == 3 && texts(details).size() == 1);
		assertTrue(texts(edit.getWindow().getDecorView()).containsAll(Arrays.asList("白菜", "蔬菜 叶菜", "100", "斤", "2.50", "白菜，当日新鲜到货，产地直供。")));
		click(edit, R.id.text_unit);
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		// The loaded price is kept so it can be typed back after "." is refused.
		String price = text(edit, R.id.et_price);
		type(edit, R.id.et_price, ".");
		expectToast(edit, R.id.btn_upload_product, "请输入正确的价格");
		type(edit, R.id.et_price, price);
		// Round 0 deletes a photo and adds one back, and round 1 deletes again, so the count is
		// three after each delete.
		for (int round = 0; round < 2; round++) {
			photos.getChildAt(0).findViewById(R.id.btn_delete).performClick();
			waitUntil(() -> photos.getChildCount() == photos.getCount() && photos.getCount() == 3);
			if (round == 0) {
				photo(edit, R.id.upload_pic_grid_view);
			}
		}
		assertEquals(View.GONE, photos.getChildAt(2).findViewById(R.id.btn_delete).getVisibility());
		type(edit, R.id.et_product_name, "精品白菜");
		click(edit, R.id.btn_upload_product);
		waitForToast("修改成功！");
		// The list reloads only after the edit screen's result reaches it; the renamed row then
		// shows the unit picked at position 1 after the count of 100.
		returnResult(list, edit.getIntent(), edit);
		waitUntil(() -> rows(list).containsAll(Arrays.asList("精品白菜", "￥2.50 / 100千克")));
	}

	@Test
	public void deletedProductLeavesTheList() {
		// rl_right asks for confirmation in a dialog, and sure_perfect_btn confirms it; on success
		// the edit screen finishes and starts a new list screen.
		Activity edit = open(fromHome(R.id.home_iv_my_products), "菠菜");
		waitForText(edit, "菠菜");
		click(edit, R.id.rl_right);
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("是否删除该商品信息？"));
		latestDialog().findViewById(R.id.sure_perfect_btn).performClick();
		waitForToast("删除商品信息成功");
		assertTrue(edit.isFinishing());
		Activity fresh = next(edit);
		// The test waits for rows first, because an empty list that had not loaded yet would pass
		// the check below.
		waitUntil(() -> listView(fresh).getCount() > 0);
		assertFalse(rows(fresh).contains("菠菜"));
	}

	@Test
	public void myProductsPagesOnScrollAndRefreshesOnPull() {
		Activity list = fromHome(R.id.home_iv_my_products);
		ListView rows = listView(list);
		View swipe = list.findViewById(R.id.swipe_refresh_widget);
		// Coordinates are the swipe view's own: dragging from 90% to 10% of h moves the finger up
		// and scrolls toward the end, and the reverse scrolls back. Each loop stops after 10
		// drags.
		float h = swipe.getHeight();
		waitUntil(() -> rows.getCount() == 10);
		for (int i = 0; i < 10 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
			drag(swipe, h * 0.9f, h * 0.1f);
		}
		// The next page has loaded once this product, which is not among the first 10 rows,
		// appears.
		waitUntil(() -> rows(list).contains("黄瓜"));
		for (int i = 0; i < 10 && rows.getFirstVisiblePosition() > 0; i++) {
			drag(swipe, h * 0.1f, h * 0.9f);
		}
		// At the top, one more downward drag pulls to refresh, and the refresh brings the count
		// back to the first page of 10.
		drag(swipe, h * 0.1f, h * 0.9f);
		waitUntil(() -> rows.getCount() == 10);
	}

	@Test
	public void myProductsComeBackAfterARefusedPageAndARefusedRefresh() {
		Activity list = fromHome(R.id.home_iv_my_products);
		ListView rows = listView(list);
		SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_widget);
		waitUntil(() -> rows.getCount() == 10);
		float h = swipe.getHeight();
		String refusal = "{\"respCode\":1,\"respMsg\":\"登录已失效，请重新登录\"}";
		// The next request for the product list gets HTTP 200 with respCode 1, a refusal in the
		// reply body.
		failNext("shop/get_goods_list_by_shop_id", 200, refusal);
		Dialog firstPage = latestDialog();
		for (int i = 0; i < 10 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
			drag(swipe, h * 0.9f, h * 0.1f);
		}
		// The dialog captured before the request lets the wait end only when a new dialog has
		// appeared and closed, which marks the refused page as handled.
		waitUntil(() -> latestDialog() != firstPage && !latestDialog().isShowing());
		drag(swipe, h * 0.9f, h * 0.1f);
		for (int i = 0; i < 10 && rows.canScrollVertically(-1); i++) {
			drag(swipe, h * 0.1f, h * 0.9f);
		}
		failNext("shop/get_goods_list_by_shop_id", 200, refusal);
		Dialog secondPage = latestDialog();
		drag(swipe, h * 0.1f, h * 0.9f);
		// The second refusal hits the pull-down refresh; the spinner must stop even though the
		// refresh was refused.
		waitUntil(() -> latestDialog() != secondPage && !latestDialog().isShowing());
		assertFalse(swipe.isRefreshing());
		drag(swipe, h * 0.1f, h * 0.9f);
		waitUntil(() -> !swipe.isRefreshing() && rows.getCount() == 10);
	}

	@Test
	public void theUnitRowsDoNothingWithoutTheUnits() {
		Activity main = login();
		// The unit list request fails with status 500; settle gives the failed reply time to be
		// handled, since nothing appears to wait for.
		failNext("shop/list_unit", 500, "");
		click(main, R.id.home_iv_upload_product);
		Activity upload = next(main);
		settle();
		click(upload, R.id.rl_tv);
		// No list popup has been shown in this test, so null proves the tap on the unit row opened
		// nothing.
		assertNull(ShadowListPopupWindow.getLatestListPopupWindow());

		failNext("shop/list_unit", 500, "");
		// fromHome(main, ...) reuses the logged-in main screen; failNext is set before the edit
		// screen asks for units.
		Activity edit = open(fromHome(main, R.id.home_iv_my_products), "白菜");
		waitForText(edit, "白菜，当日新鲜到货，产地直供。");
		settle();
		click(edit, R.id.text_unit);
		assertNull(ShadowListPopupWindow.getLatestListPopupWindow());
	}

	@Test
	public void longPressedProductShowsItsDetailAndTurnsItsImages() {
		Activity list = fromHome(R.id.home_iv_my_products);
		ListView rows = listView(list);
		waitUntil(() -> shownRow(rows, "土豆") != null);
		shownRow(rows, "土豆").performLongClick();
		Activity detail = next(list);
		waitForText(detail, "土豆");
		// The detail screen shows the price, the unit with its count, and the description.
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("￥1.80", "元  /  160斤", "土豆，当日新鲜到货，产地直供。")));
		ViewGroup banner = detail.findViewById(R.id.convenientBanner);
		assertEquals(2, banner.getChildCount());
		assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
		// idleFor moves the main looper's clock ahead three seconds, so the banner's scheduled
		// turn runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
	}

	/** The texts of every row of the list, shown or not. */
	private static List<String> rows(Activity list) {
		// getView with a null view draws every position fresh, including rows that are not laid
		// out.
		ListView rows = listView(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.addAll(texts(rows.getAdapter().getView(i, null, rows)));
		}
		return out;
	}

	/** Taps the shown row of the product and shows the screen it opens. */
	private static Activity open(Activity list, String name) {
		// shownRow looks only at laid-out children, so the product must be among the rows on
		// screen.
		ListView rows = listView(list);
		waitUntil(() -> shownRow(rows, name) != null);
		shownRow(rows, name).performClick();
		return next(list);
	}

	/** Opens the category picker with the view and waits for its categories. */
	private static Activity picker(Activity screen, int opener) {
		click(screen, opener);
		Activity picker = next(screen);
		// The categories come from the server, so the picker counts as ready once its grid has
		// children.
		waitUntil(() -> ((GridView) picker.findViewById(R.id.category_grid_view)).getChildCount() > 0);
		return picker;
	}

	/** Taps the item of the tab (from 1); an accepted pick goes back to the screen. */
	private static void pick(Activity screen, Activity picker, int tab, int item) {
		click(picker, TABS[tab - 1]);
		GridView grid = picker.findViewById(R.id.category_grid_view);
		// The item must be a laid-out child of the grid, because its view is passed to
		// performItemClick.
		grid.performItemClick(grid.getChildAt(item), item, item);
		// An accepted pick finishes the picker; a refused one leaves it open and delivers no
		// result.
		if (picker.isFinishing()) {
			returnResult(screen, picker.getIntent(), picker);
		}
	}

	/** Takes a photo for the grid's add tile. */
	private static void photo(Activity screen, int gridId) {
		GridView grid = screen.findViewById(gridId);
		// Once every tile is laid out, the last child is the grid's add tile, whose img view opens
		// the photo dialog.
		waitUntil(() -> grid.getChildCount() == grid.getCount());
		takePhoto(screen, grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img));
	}
}
