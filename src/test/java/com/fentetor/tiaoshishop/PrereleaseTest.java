/*
 * Robolectric tests of the prerelease screen opened from home: row details, tags and state, the
 * rule page behind an approved entry or a row tap, applying for a candidate, deleting an entry,
 * and the empty view with its button to the candidates. The h1000dp qualifier makes the screen
 * 1000dp tall, so more rows are laid out at once for shownRow to find. row waits until a row
 * holding the given text is shown and then returns it, and shownTags counts the visible tag icons
 * of a row.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fentetor.tiaoshishop.activity.AddPreleaseActivity;
import com.fentetor.tiaoshishop.activity.RuleDescriptionActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The prerelease (抢鲜) entries of the approved shop: seed entries 白菜 审核中, 菠菜 approved, 生菜 failed, 土豆 off. */
@Config(qualifiers = "h1000dp")
public class PrereleaseTest extends ShopTestSupport {

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list, String text) {
		waitUntil(() -> shownRow(list, text) != null);
		return shownRow(list, text);
	}

	private static int shownTags(View row) {
		int n = 0;
		// Each of the three tag views adds one when visible, giving 0 to 3; 白菜 shows 2.
		for (int id : new int[]{R.id.iv_tips, R.id.iv_tips2, R.id.iv_tips3}) {
			n += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void listShowsEachEntryWithItsDetailsTagsAndState() {
		ListView list = list(fromHome(R.id.home_qiangxian), R.id.prerelease_PTRListView);
		View cabbage = row(list, "白菜");
		assertEquals(Arrays.asList("白菜", "2.50", "元/斤", "累计销量：57", "报名时间：" + seedDay(1, "yyyy-MM-dd"), "审核中", "删除"),
				texts(cabbage));
		assertEquals(2, shownTags(cabbage));
		assertEquals(1, shownTags(row(list, "菠菜")));
		assertTrue(texts(row(list, "菠菜")).contains("规则说明"));
		assertTrue(texts(row(list, "生菜")).contains("审核失败"));
	}

	@Test
	public void approvedEntrysRuleAndARowTapOpenTheEntrysRushPage() {
		Activity screen = fromHome(R.id.home_qiangxian);
		ListView list = list(screen, R.id.prerelease_PTRListView);
		// Tapping the state text of the approved 菠菜 opens rush-2.html, and tapping the failed 生菜
		// row opens rush-3.html.
		touch(row(list, "菠菜").findViewById(R.id.prerelease_item_tvState), 0);
		assertRushPage(screen, "rush-2.html");
		touch(row(list, "生菜"), 0);
		assertRushPage(screen, "rush-3.html");
	}

	private static void assertRushPage(Activity screen, String page) {
		Activity rule = next(screen);
		assertTrue(rule instanceof RuleDescriptionActivity);
		assertTrue(texts(rule.getWindow().getDecorView()).contains("规则说明"));
		String url = shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the page path is checked, not the host.
		assertTrue(url, url.endsWith("/page/" + page));
	}

	@Test
	public void applyingForACandidateListsItUnderReview() {
		Activity screen = fromHome(R.id.home_qiangxian);
		ListView list = list(screen, R.id.prerelease_PTRListView);
		// Waits for the first load, so that the later 西红柿 row can only come from the reload after
		// applying.
		row(list, "白菜");
		click(screen, R.id.rl_right);
		Activity candidates = next(screen);
		View tomato = row(list(candidates, R.id.lv_addprelease), "西红柿");
		// The campaign dates are shown as MM/dd, joined by a dash.
		assertTrue(texts(tomato).contains("活动时间：" + seedDay(-1, "MM/dd") + "-" + seedDay(-8, "MM/dd")));
		touch(tomato.findViewById(R.id.btn_application), 0);
		// Applying closes the candidates screen, and the list then shows the new entry as 审核中.
		waitUntil(candidates::isFinishing);
		assertTrue(texts(row(list, "西红柿")).contains("审核中"));
	}

	@Test
	public void deletingAnEntryRemovesIt() {
		Activity main = login();
		ListView list = list(fromHome(main, R.id.home_qiangxian), R.id.prerelease_PTRListView);
		View potato = row(list, "土豆");
		View delete = potato.findViewById(R.id.msg_item_tvdel);
		// Half-width swipe left reveals the delete button before it is touched.
		touch(potato, -potato.getWidth() / 2);
		touch(delete, 0);
		waitUntil(() -> shownRow(list, "土豆") == null);
		// Reopening the screen checks that the deleted entry does not come back after a fresh
		// load.
		ListView reopened = list(fromHome(main, R.id.home_qiangxian), R.id.prerelease_PTRListView);
		row(reopened, "白菜");
		assertNull(shownRow(reopened, "土豆"));
	}

	@Test
	public void aShopWithoutEntriesSeesTheEmptyViewWhoseButtonOpensTheCandidates() {
		Activity screen = fromHome(login("13800000013"), R.id.home_qiangxian);
		waitForText(screen, "还没有抢鲜商品");
		// With no entries the list is hidden and only the empty view shows.
		assertEquals(View.GONE, screen.findViewById(R.id.prerelease_PTRListView).getVisibility());
		touch(screen.findViewById(R.id.btn_add_release), 0);
		Activity candidates = next(screen);
		assertTrue(candidates instanceof AddPreleaseActivity);
		PullToRefreshListView list = candidates.findViewById(R.id.lv_addprelease);
		waitUntil(() -> rows(list).getCount() == 10);
		pull(list, false);
		waitUntil(() -> rows(list).getCount() > 10);
		// The candidates come in pages of ten, and the second page holds one more.
		assertEquals(11, rows(list).getCount());
	}
}
