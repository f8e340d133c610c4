/*
 * Robolectric tests that drive the login screen and the screens it leads to, using the launch,
 * submit, login, next and waitFor helpers of ShopTestSupport. Each test types credentials or taps
 * controls, then checks the toasts, dialogs, saved preferences and next started activity that
 * result. Saved credentials live in the "TIAOSHISP" preferences under LOGIN_NAME and LOGIN_PWD,
 * read through prefs(). Tests that need the saved-login path also clear the static
 * TiaoshiSPApplication.globalUserLoginModel before launching.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fentetor.tiaoshishop.activity.MainActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends ShopTestSupport {

	/**
	 * The account whose password forgottenPasswordIsReplaced changes, kept apart from PHONE, which
	 * the other tests log in with.
	 */
	private static final String OWN_PHONE = "13800000010";

	@Test
	public void emptyPhoneOrPasswordIsRefusedWithoutARequest() {
		Activity screen = launch();
		submit(screen, "", PASSWORD);
		waitForToast("请输入您的手机号码");
		submit(screen, PHONE, "");
		waitForToast("请输入您的密码");
		// Both refusals must happen before the loading dialog would appear, so at the end of the
		// test no dialog has ever been shown.
		assertNull("no loading dialog, no request", latestDialog());
	}

	@Test
	public void approvedShopLogsInAndHomeShowsIt() {
		Activity main = login();
		SharedPreferences sp = prefs();
		// A successful login writes the typed phone and password into the preferences that the
		// auto-login reads.
		assertEquals(PHONE, sp.getString("LOGIN_NAME", null));
		assertEquals(PASSWORD, sp.getString("LOGIN_PWD", null));
		waitForText(main, "店铺名称：挑食鲜果蔬菜店");
		waitForText(main, "商户ID：1");
	}

	@Test
	public void incompleteOrRejectedShopIsAskedToCompleteItsInformation() {
		Activity screen = launch();
		submit(screen, "13800000002", PASSWORD);
		// With no previous dialog, the first dialog that holds tv_info is accepted.
		Dialog dialog = waitForInfoDialog(null);
		assertEquals("您的身份信息还没用完善，请您尽快完善自己的信息", info(dialog));
		dialog.findViewById(R.id.sure_perfect_btn).performClick();
		Activity register02 = next(screen);
		// The seeded shop of 13800000002 has id "3", which the complete-your-information button
		// passes on as the "shop_id" extra.
		assertEquals("3", register02.getIntent().getStringExtra("shop_id"));
		waitForText(register02, "身份验证");

		// The same login screen is reused, so the first dialog is handed to waitForInfoDialog to
		// make it wait for a new one.
		submit(screen, "13800000003", PASSWORD);
		assertEquals("您的身份信息未通过审核，请您重新完善自己的信息", info(waitForInfoDialog(dialog)));
	}

	@Test
	public void shopUnderReviewAndWrongPasswordAreRefused() {
		Activity screen = launch();
		submit(screen, "13800000001", PASSWORD);
		waitForToast("对不起，您的身份信息正在审核中，请稍后");
		submit(screen, PHONE, "000000");
		waitForToast("密码错误");
		// Neither refusal may start another activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void savedLoginSkipsTheLoginScreenAndHomeLogsIn() {
		// commit() writes synchronously, and clearing the global model makes launch rely on these
		// saved values alone.
		prefs().edit().putString("LOGIN_NAME", PHONE).putString("LOGIN_PWD", PASSWORD).commit();
		TiaoshiSPApplication.globalUserLoginModel = null;
		Activity screen = launch();
		// The login screen finishes itself at once and hands over to the main screen without a
		// tap.
		assertTrue(screen.isFinishing());
		Activity main = next(screen);
		assertTrue(main instanceof MainActivity);
		waitForText(main, "店铺名称：挑食鲜果蔬菜店");
	}

	@Test
	public void logoutForgetsTheLoginAndShowsTheLoginScreen() {
		Activity main = login();
		click(main, R.id.main_tab_setting);
		click(main, R.id.rl_setting_logout);
		// Confirms the logout alert; main then finishes and the saved login is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(main::isFinishing);
		assertFalse(prefs().contains("LOGIN_NAME"));
		Activity screen = next(main);
		assertTrue(texts(screen.getWindow().getDecorView()).contains("登录"));
		// Because the saved login was removed, the login screen stays open instead of skipping
		// itself.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		Activity screen = launch();
		click(screen, R.id.login_forgetpwd);
		Activity forget = next(screen);
		// Ten digits, one short of the eleven in a valid number, so the code button refuses before
		// any code is sent.
		type(forget, R.id.forgetpwd_phone, "1380000001");
		click(forget, R.id.forgetpwd_btn_code);
		waitForToast("请输入正确的手机号码");
		type(forget, R.id.forgetpwd_phone, OWN_PHONE);
		// requestCode supplies the verification code for OWN_PHONE, which is typed into the code
		// field.
		type(forget, R.id.forgetpwd_et_code, requestCode(forget, R.id.forgetpwd_btn_code, OWN_PHONE));
		type(forget, R.id.forgetpwd_et_pwd, "654321");
		// 654320 differs from 654321 in the last digit, which triggers the mismatch toast.
		type(forget, R.id.forgetpwd_et_re_pwd, "654320");
		click(forget, R.id.forgetpwd_btn_sure);
		waitForToast("两次输入密码不一致");
		type(forget, R.id.forgetpwd_et_re_pwd, "654321");
		click(forget, R.id.forgetpwd_btn_sure);
		waitForToast("修改成功，请重新登录！");
		assertTrue(forget.isFinishing());

		// The old password now fails and the new one logs in.
		submit(screen, OWN_PHONE, PASSWORD);
		waitForToast("密码错误");
		submit(screen, OWN_PHONE, "654321");
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
		// next line can still read it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangedInSettingsIsAskedForAtTheNextLaunch() {
		String own = "13800000011";
		Activity main = login(own);
		click(main, R.id.main_tab_setting);
		click(main, R.id.rl_setting_change_pwd);
		Activity change = next(main);
		TextView phone = change.findViewById(R.id.forgetpwd_phone);
		assertEquals(own, phone.getText().toString());
		// The change-password screen reuses the forgot-password layout with the logged-in phone
		// filled in and locked.
		assertFalse(phone.isFocusable());
		type(change, R.id.forgetpwd_et_code, requestCode(change, R.id.forgetpwd_btn_code, own));
		type(change, R.id.forgetpwd_et_pwd, "654321");
		type(change, R.id.forgetpwd_et_re_pwd, "654321");
		click(change, R.id.forgetpwd_btn_sure);
		waitForToast("修改成功，请重新登录！");
		assertTrue(change.isFinishing());

		Activity screen = launch();
		// The saved password no longer matches, so the login screen stays up instead of logging in
		// by itself.
		assertFalse(screen.isFinishing());
		submit(screen, own, "654321");
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		waitForText(next(screen), "店铺名称：设置里改密码的小店");
	}

	@Test
	public void customerServiceIsCalledFromItsDialog() {
		Activity screen = launch();
		click(screen, R.id.login_call_ts);
		latestDialog().findViewById(R.id.btn_call_us_sure).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021 5550 0100", call.getData().toString());
		assertFalse(latestDialog().isShowing());
	}

	/** Waits for the complete-your-information dialog that follows the given one. */
	private static Dialog waitForInfoDialog(Dialog previous) {
		// Both conditions are needed: a new dialog must appear, and it must be the one holding
		// tv_info.
		waitUntil(() -> latestDialog() != previous && latestDialog().findViewById(R.id.tv_info) != null);
		return latestDialog();
	}

	private static String info(Dialog dialog) {
		return text(dialog.getWindow().getDecorView(), R.id.tv_info);
	}

	private static SharedPreferences prefs() {
		// The same preferences file the app stores its login in, so tests can seed it and inspect
		// it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("TIAOSHISP", Context.MODE_PRIVATE);
	}
}
