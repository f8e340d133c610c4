/*
 * Robolectric tests of the main screen after login: its four tabs, the store settings screen for
 * avatar, address and opening hours, the about-us screen with its call and website dialogs, and
 * the call and version rows of the settings tab. Screens opened for a result are started by hand
 * from the captured intent with start, and their result is passed back with returnResult. confirm
 * taps a dialog's sure button and runs the main looper, so that anything the tap posts has
 * happened before the next check.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.tiaoshishop.activity.WebViewShowActivity;

import java.util.Arrays;

import org.junit.Test;

public class MainTest extends ShopTestSupport {

	@Test
	public void tabsSwitchBetweenHomeMessagesSettingsAndDiscover() {
		Activity main = login();
		// Each tab shows its own view and hides the one shown before.
		assertTrue(shown(main, R.id.home_name) && !shown(main, R.id.message_PTRListView));
		click(main, R.id.main_tab_message);
		assertTrue(shown(main, R.id.message_PTRListView) && !shown(main, R.id.home_name));
		click(main, R.id.main_tab_setting);
		assertTrue(shown(main, R.id.rl_setting_about) && !shown(main, R.id.message_PTRListView));
		click(main, R.id.main_tab_discover);
		assertTrue(shown(main, R.id.recycle_view) && !shown(main, R.id.rl_setting_about));
		click(main, R.id.main_tab_home);
		assertTrue(shown(main, R.id.home_name) && !shown(main, R.id.recycle_view));
	}

	@Test
	public void storeSettingsSaveAvatarAddressAndHoursAndRefreshHome() {
		Activity main = login();
		click(main, R.id.home_head_img);
		Activity store = next(main);
		waitForText(store, "挑食鲜果蔬菜店");
		waitForText(store, "21:00");

		// takePhoto returns the bitmap it gives the store screen; the home avatar must then hold
		// that same object.
		Bitmap photo = takePhoto(store, store.findViewById(R.id.rl_store_img));
		waitForToast("头像修改成功");
		ImageView avatar = (ImageView) main.findViewById(R.id.home_head_img);
		assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

		click(store, R.id.rl_store_address);
		Intent choose = shadowOf(store).getNextStartedActivity();
		Activity city = start(choose);
		// The address picker opens filled with the current address, split into the city and the
		// street.
		assertEquals("上海市浦东新区", text(city, R.id.tv_city));
		assertEquals("张杨路100号", text(city, R.id.et_address));
		type(city, R.id.et_address, "张杨路200号");
		click(city, R.id.btn_check_address);
		// Delivers the picker's result to the store screen, which then saves the new street.
		returnResult(store, choose, city);
		waitForToast("地址保存成功");

		click(store, R.id.rl_open_time);
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		// Sets 07:30 as the opening time, then saves it with btn_save_time.
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(store, R.id.btn_save_time);
		waitForToast("保存成功");
		click(store, R.id.title_back);

		// Reopens the store screen from the settings tab to check that the address and hours were
		// stored.
		click(main, R.id.main_tab_setting);
		click(main, R.id.iv_setting_store);
		Intent started = shadowOf(main).getNextStartedActivity();
		Activity again = start(started);
		waitForText(again, "上海市浦东新区 张杨路200号");
		waitForText(again, "07:30");
		waitForText(again, "21:00");
		click(again, R.id.title_back);
		((TextView) main.findViewById(R.id.home_name)).setText("");
		returnResult(main, started, again);
		assertEquals("店铺名称：挑食鲜果蔬菜店", text(main, R.id.home_name));
	}

	@Test
	public void aboutUsShowsTheContactsAndOpensThePhoneAndTheWebsite() {
		Activity main = login();
		click(main, R.id.main_tab_setting);
		click(main, R.id.rl_setting_about);
		Activity about = next(main);
		waitForText(about, "客服热线    周一至周日 9:00-18:00");
		String url = text(about, R.id.tv_wangzhi);
		// Only the page path is checked, not the host.
		assertTrue(url, url.endsWith("/page/about.html"));
		assertTrue(texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("021 5550 0100",
				"tiaoshi_shop", "@挑食商户", "service@shop.example", "上海市浦东新区世纪大道1号")));

		click(about, R.id.tv_contact);
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("021 5550 0100"));
		confirm(latestDialog());
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021 5550 0100", call.getDataString());

		click(about, R.id.tv_wangzhi);
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("跳转网页"));
		confirm(latestDialog());
		Activity web = next(about);
		assertTrue(web instanceof WebViewShowActivity);
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutUsWithoutItsContactsLeavesTheirTapsAlone() {
		Activity main = login();
		click(main, R.id.main_tab_setting);
		// The next user/get_about_us request is answered with status 500 and an empty body.
		failNext("user/get_about_us", 500, "");
		click(main, R.id.rl_setting_about);
		Activity about = next(main);
		Dialog before = latestDialog();
		click(about, R.id.tv_contact);
		settle();
		click(about, R.id.tv_wangzhi);
		// Without contacts, neither the phone tap nor the website tap opens a dialog, so the
		// latest dialog is still the earlier one.
		assertSame(before, latestDialog());

		// A successful reply that carries no contact data must leave the taps alone as well.
		failNext("user/get_about_us", 200, "{\"respCode\":0,\"respMsg\":\"操作成功\"}");
		click(main, R.id.rl_setting_about);
		about = next(main);
		settle();
		click(about, R.id.tv_contact);
		assertSame(before, latestDialog());
	}

	@Test
	public void settingsCallRowDialsAfterConfirmingAndVersionRowSaysUpToDate() {
		Activity main = login();
		click(main, R.id.main_tab_setting);
		click(main, R.id.rl_setting_call);
		Dialog dialog = latestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("拨打电话", "021-5550-0100")));
		// Cancel closes the dialog without dialing.
		dialog.findViewById(R.id.cancel_perfect_btn).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		click(main, R.id.rl_setting_call);
		confirm(latestDialog());
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021 5550 0100", call.getDataString());

		click(main, R.id.rl_setting_version);
		waitForToast("已是最新版本！");
	}

	private static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown also needs the view's ancestors to be visible, so a view inside a hidden tab
		// counts as not shown.
		return view != null && view.isShown();
	}

	private static void confirm(Dialog dialog) {
		dialog.findViewById(R.id.sure_perfect_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
