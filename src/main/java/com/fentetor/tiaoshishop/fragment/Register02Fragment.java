/*
 * Second registration step for a merchant: it collects a store name, a store location chosen on a
 * separate city-picker screen, the owner's real name, an ID number and front and back ID photos,
 * then posts them to the server. Tapping a photo slot records the slot in currentImg before the
 * photo dialog opens, so that onActivityResult knows which field the returned bitmap fills.
 * checkValid gates register(), which sends the form through loadData. userDoInUI handles the reply
 * under the same async tag.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.activity.UserAgreementActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.utils.TakePhotoUtil;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;

/**
 * 注册第二步
 * 
 */
public class Register02Fragment extends BaseHttpFragment implements
		View.OnClickListener {

	/**
	 * Inflated anew on every onCreateView call; it is not cached.
	 */
	private View rootView;

	private TitleBarView titleBarView;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.register_et_store_name)
	private EditText register_et_store_name;

	@ViewInject(R.id.register_tv_store_location)
	private TextView register_tv_store_location;

	@ViewInject(R.id.register_et_rel_name)
	private EditText register_et_rel_name;

	@ViewInject(R.id.register_et_id_card)
	private EditText register_et_id_card;

	@ViewInject(R.id.register_iv_id_card_img01)
	private ImageView register_iv_id_card_img01;
	@ViewInject(R.id.register_iv_id_card_img02)
	private ImageView register_iv_id_card_img02;
	@ViewInject(R.id.reg_user_notification)
	private TextView reg_user_notification;

	@ViewInject(R.id.register_btn_sure)
	private Button register_btn_sure;
	@ViewInject(R.id.register_check)
	private CheckBox register_check;

	/**
	 * Read from the hosting activity's intent and passed on to the city picker so it can use the
	 * same shop.
	 */
	private String shop_id;

	/**
	 * Base64 JPEG text of the front and back ID photos; checkValid rejects the form while either
	 * is null or empty.
	 */
	private String imgKeyIdCode01;
	private String imgKeyIdCode02;
	private String imgKeyStoreImg;
	/**
	 * Slot the next photo result belongs to: 1 is the front photo, 2 the back, and -1 before any
	 * tap. Any other value makes onActivityResult decode a bitmap but store nothing.
	 */
	private int currentImg = -1;

	/**
	 * Filled only from the city picker's result; address is also the field checkValid tests for a
	 * chosen location.
	 */
	private String lat;
	private String lng;
	private String cityId;
	private String areaId;
	private String city;
	private String area;
	private String address;

	/**
	 * Tags handed to loadData and matched again in userDoInUI to tell replies apart.
	 */
	private static final int ASYNC_GET_IMGKEY = 1;
	private static final int ASYNC_REGIEST = 2;
	/**
	 * onActivityResult tests this code first, so any other successful result is treated as a photo
	 * result.
	 */
	public static final int REQUEST_CHOOSE_CITY = 0;
	private Bitmap currentbitmap;

	private String token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.register02_fragment, null);
		// Fills the @ViewInject fields from rootView; it must run before initTitlebar and
		// initListener, which use them.
		ViewUtils.inject(this, rootView);
		initTitlebar();
		initListener();
		shop_id = getActivity().getIntent().getStringExtra("shop_id");
		// Underlines the agreement text so it reads as a link; the click is handled in onClick.
		reg_user_notification.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		return rootView;
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "身份验证");
	}

	private void initListener() {
		register_tv_store_location.setOnClickListener(this);
		register_iv_id_card_img01.setOnClickListener(this);
		register_iv_id_card_img02.setOnClickListener(this);
		register_btn_sure.setOnClickListener(this);
		reg_user_notification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_store_location:
			Intent intent = FCActivity.getFCActivityIntent(getActivity(),
					ChooseCityFragment.class);
			intent.putExtra("shop_id", shop_id);
			startActivityForResult(intent, REQUEST_CHOOSE_CITY);
			break;
		case R.id.register_iv_id_card_img01:
			// The slot must be set now because the photo only arrives later, in onActivityResult.
			currentImg = 1;
			TakePhotoUtil.showDialog(Register02Fragment.this);
			break;
		case R.id.register_iv_id_card_img02:
			currentImg = 2;
			TakePhotoUtil.showDialog(Register02Fragment.this);
			break;
		case R.id.register_btn_sure:
			if (checkValid()) {
				register();
			}
			break;
		case R.id.reg_user_notification:
			startActivity(new Intent(getActivity(),UserAgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the checks in order and shows a toast for the first one that fails. For example, a
	 * filled store name with no location picked fails at the address check and returns false
	 * before the name fields are read.
	 */
	private boolean checkValid() {
		if (TextUtils
				.isEmpty(register_et_store_name.getText().toString())) {
			showToast("店铺名称不能为空");
			return false;
		} else if (TextUtils.isEmpty(address)) {
			showToast("请选择店铺地址");
			return false;
		} else if (TextUtils
				.isEmpty(register_et_rel_name.getText().toString())) {
			showToast("真实姓名不能为空");
			return false;
		} else if (TextUtils
				.isEmpty(register_et_id_card.getText().toString())) {
			showToast("身份证号码不能为空");
			return false;
		} else if (TextUtils.isEmpty(imgKeyIdCode01)
				|| TextUtils.isEmpty(imgKeyIdCode02)) {
			showToast("请上传身份证照片");
			return false;
		} else if (!register_check.isChecked()) {
			showToast("请认真阅读挑食商户协议");
			return false;
		} else {
			return true;
		}
	}

	private void register() {
		Intent intent = getActivity().getIntent();
		RequestParams params = new RequestParams();
		// shop_id is read again from the activity intent, the same source as the field set in
		// onCreateView.
		params.addBodyParameter("shop_id", intent.getStringExtra("shop_id"));
		params.addBodyParameter("city", city);
		params.addBodyParameter("area", area);
		params.addBodyParameter("shop_name", register_et_store_name.getText()
				.toString());
		params.addBodyParameter("address", address);
		params.addBodyParameter("boss_real_name", register_et_rel_name.getText()
				.toString());
		params.addBodyParameter("id_card", register_et_id_card.getText()
				.toString());
		// Both photos travel as Base64 strings in ordinary body parameters, not as file parts.
		params.addBodyParameter("id_card_img_front", imgKeyIdCode01);
		params.addBodyParameter("id_card_img_back", imgKeyIdCode02);
		Log.e("---",
				intent.getStringExtra("shop_id") + "  " + cityId + "  " + city
						+ "   " + areaId + "   " + area);
		// The server reply comes back through userDoInUI tagged ASYNC_REGIEST.
		loadData(ASYNC_REGIEST, HttpRequest.HttpMethod.POST,
				G.Host.REGISTER2, params, true, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked location fills the location fields and shows city and address together in the
		// location text view.
		if (requestCode == REQUEST_CHOOSE_CITY && resultCode == Activity.RESULT_OK) {
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			area = data.getStringExtra("area");
			city = data.getStringExtra("city");
			address = data.getStringExtra("address");
			register_tv_store_location.setText(city + " " + address);
		} else if (resultCode == Activity.RESULT_OK) {
			if (currentImg == 3) {
				currentbitmap = TakePhotoUtil.dealActivityResult(
						Register02Fragment.this, requestCode, resultCode, data,
						true);
			} else {
				currentbitmap = TakePhotoUtil.dealActivityResult(
						Register02Fragment.this, requestCode, resultCode, data,
						false);
			}
			if (currentbitmap != null) {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				// Quality 100 keeps the JPEG at full quality. Base64.DEFAULT output includes line
				// breaks, and the server receives that text as is.
				currentbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
				byte[] bytes = bOut.toByteArray();
				String bitmapString = Base64.encodeToString(bytes,
						Base64.DEFAULT);
				switch (currentImg) {
				case 1:
					register_iv_id_card_img01.setImageBitmap(currentbitmap);
					imgKeyIdCode01 = bitmapString;
					break;
				case 2:
					imgKeyIdCode02 = bitmapString;
					register_iv_id_card_img02.setImageBitmap(currentbitmap);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_REGIEST) {
			// The success toast and the activity shutdown happen only when commonHandleHttpError
			// returns true.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("已提交审核，请等待！");
				// The host activity is added to the application's list just before
				// finishAllActivity is called on that list.
				TiaoshiSPApplication.getInstance().addActivity(
						(getActivity()));
				TiaoshiSPApplication.getInstance().finishAllActivity();
			}
		}
	}
}
