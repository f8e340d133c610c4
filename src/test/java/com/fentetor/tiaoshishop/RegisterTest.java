/*
 * Tests shop registration: step one takes a phone, a code the server sends and a password; step
 * two takes a shop name, an address chosen through a city screen and a search screen, a real name,
 * an ID number, two ID photos and the agreement. After both steps the shop's login is answered
 * with a review toast instead of the main screen. The other two tests walk each step's checks in
 * the order the screens make them, and step two can be started on its own through FCActivity with
 * a shop_id extra. Results of child screens are handed back by hand, so each test keeps the
 * intents that started them.
 */
package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.activity.UserAgreementActivity;
import com.fentetor.tiaoshishop.fragment.Register02Fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterTest extends ShopTestSupport {

	/**
	 * This number differs from PHONE, the approved shop, so step one registers a new shop.
	 */
	private static final String NEW_PHONE = "13800000020";

	@Test
	public void shopRegistersInTwoStepsAndIsThenUnderReview() {
		Activity login = launch();
		click(login, R.id.login_register);
		Activity step1 = next(login);
		type(step1, R.id.register_et_phone, NEW_PHONE);
		// requestCode waits for the send dialog to close and returns the code the server recorded
		// for this phone, so the typed code is the one the server expects.
		type(step1, R.id.register_et_code, requestCode(step1, R.id.register_btn_get_code, NEW_PHONE));
		type(step1, R.id.register_et_pwd, PASSWORD);
		click(step1, R.id.register_btn_next);
		// Going to step two waits on a server reply, so the test waits until step one has started
		// an activity before it calls next.
		waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Activity step2 = next(step1);
		assertTrue(step2.getIntent().getStringExtra("shop_id").length() > 0);

		type(step2, R.id.register_et_store_name, "新开的水果店");
		click(step2, R.id.register_tv_store_location);
		// The intent is kept because returnResult needs it to route the city screen's result back
		// to step two.
		Intent toCity = shadowOf(step2).getNextStartedActivity();
		Activity city = start(toCity);
		expectToast(city, R.id.btn_check_address, "请输入所在街道");
		click(city, R.id.tv_city);
		Intent toSearch = shadowOf(city).getNextStartedActivity();
		Activity search = start(toSearch);
		type(search, R.id.et_address, "华强北");
		ListView tips = search.findViewById(R.id.lv_tips);
		// Tips appear only after the search reply, and the typed query gives exactly one tip.
		waitUntil(() -> tips.getAdapter() != null && tips.getCount() == 1);
		assertTrue(texts(tips.getAdapter().getView(0, null, tips)).contains("华强北商业街"));
		// A null view is enough here because the screen uses only the clicked position; btn
		// confirms the tip.
		tips.performItemClick(null, 0, 0);
		click(search, R.id.btn);
		returnResult(city, toSearch, search);
		// Once the search result reaches it, the city screen uploads the address and shows this
		// toast, but it still wants the detail typed next.
		waitForToast("地址上传成功");
		expectToast(city, R.id.btn_check_address, "请输入详细地址");
		type(city, R.id.et_address, "3号楼201");
		click(city, R.id.btn_check_address);
		returnResult(step2, toCity, city);
		// The location text joins the province, city and district with the typed detail, separated
		// by one space.
		assertEquals("广东省深圳市福田区 3号楼201", text(step2, R.id.register_tv_store_location));

		type(step2, R.id.register_et_rel_name, "王小二");
		type(step2, R.id.register_et_id_card, "440301199001011234");
		// One ID photo comes from the camera and the other from the gallery, so both choices on
		// the photo dialog are used.
		takePhoto(step2, step2.findViewById(R.id.register_iv_id_card_img01));
		pickPhoto(step2, R.id.register_iv_id_card_img02);
		click(step2, R.id.reg_user_notification);
		Activity agreement = next(step2);
		assertTrue(agreement instanceof UserAgreementActivity);
		waitForText(agreement, "挑食商户协议");
		click(step2, R.id.register_check);
		click(step2, R.id.register_btn_sure);
		waitForToast("已提交审核，请等待！");
		// On success both step screens finish.
		assertTrue(step1.isFinishing() && step2.isFinishing());

		// The first login screen is still live, so the new shop's credentials are submitted there.
		submit(login, NEW_PHONE, PASSWORD);
		waitForToast("对不起，您的身份信息正在审核中，请稍后");
	}

	@Test
	public void stepOneNeedsPhoneCodePasswordAndARequestedCode() {
		Activity login = launch();
		click(login, R.id.login_register);
		Activity step1 = next(login);
		type(step1, R.id.register_et_phone, "1380000002");
		expectToast(step1, R.id.register_btn_get_code, "请输入正确的手机号码");
		type(step1, R.id.register_et_phone, "");
		expectToast(step1, R.id.register_btn_next, "手机号不能为空");
		type(step1, R.id.register_et_phone, "13800000021");
		expectToast(step1, R.id.register_btn_next, "请输入验证码");
		type(step1, R.id.register_et_code, "1234");
		expectToast(step1, R.id.register_btn_next, "密码不能为空");
		type(step1, R.id.register_et_pwd, PASSWORD);
		// Every field is filled but no code was requested, so a typed code alone is refused.
		expectToast(step1, R.id.register_btn_next, "请获取验证码");
	}

	@Test
	public void stepTwoNeedsEveryField() {
		// Starts step two directly, with FCActivity hosting Register02Fragment and shop_id 3,
		// skipping step one.
		Activity step2 = start(FCActivity.getFCActivityIntent(RuntimeEnvironment.getApplication(), Register02Fragment.class)
				.putExtra("shop_id", "3"));
		expectToast(step2, R.id.register_btn_sure, "店铺名称不能为空");
		type(step2, R.id.register_et_store_name, "小店");
		expectToast(step2, R.id.register_btn_sure, "请选择店铺地址");
		click(step2, R.id.register_tv_store_location);
		// Step two gets the address result it reads, as city, area and address extras with
		// RESULT_OK, without opening the address screens.
		shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("city", "上海市").putExtra("area", "静安区").putExtra("address", "南京西路2号"));
		expectToast(step2, R.id.register_btn_sure, "真实姓名不能为空");
		type(step2, R.id.register_et_rel_name, "李四");
		expectToast(step2, R.id.register_btn_sure, "身份证号码不能为空");
		type(step2, R.id.register_et_id_card, "310101199001011234");
		takePhoto(step2, step2.findViewById(R.id.register_iv_id_card_img01));
		// With one ID photo taken, the check still asks for photos; the second photo moves it on
		// to the agreement.
		expectToast(step2, R.id.register_btn_sure, "请上传身份证照片");
		takePhoto(step2, step2.findViewById(R.id.register_iv_id_card_img02));
		expectToast(step2, R.id.register_btn_sure, "请认真阅读挑食商户协议");
	}

	/** Chooses 从相册选择 on the photo's dialog and hands back a picture as the gallery does. */
	private static void pickPhoto(Activity screen, int photo) {
		click(screen, photo);
		// Item 1 of the photo dialog is the gallery, where takePhoto uses item 0 for the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 64×40 bitmap compressed as JPEG gives real image bytes for the screen to decode.
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The bytes are registered under the Uri, so the screen can open that Uri through its
		// ContentResolver when the result arrives.
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
