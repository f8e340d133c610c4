/*
 * Collects the phone number, verification code and password for the first registration step.
 * Tapping the code button checks the phone format, starts a 60-second countdown that locks the
 * button, and requests a code; the response's "uuid" is kept in relCode. Tapping next checks that
 * every field is filled and that relCode exists, then posts all four values. On success it opens
 * Register02Fragment with the returned shop_id and tel; otherwise it shows the server's message.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.UserRegisterModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.utils.REAide;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class Register01Fragment extends BaseHttpFragment implements View.OnClickListener {
	/**
	 * Tags that userDoInUI uses to tell the code response apart from the register response.
	 */
	private static final int ASYNC_GET_CODE = 0;
	private static final int ASYNC_REGISTER = 1;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.register_btn_get_code)
	private Button register_btn_get_code;
	@ViewInject(R.id.register_btn_next)
	private Button register_btn_next;
	@ViewInject(R.id.register_et_phone)
	private EditText register_et_phone;
	@ViewInject(R.id.register_et_code)
	private EditText register_et_code;
	@ViewInject(R.id.register_et_pwd)
	private EditText register_et_pwd;
	/**
	 * Created in onCreateView and cancelled in onDestroyView, so its ticks stop changing the
	 * button once the view is gone.
	 */
	private CountDownTimer timer;
	/**
	 * relCode holds the uuid from the code response; checkValid fills the other three from the
	 * text fields.
	 */
	private String code, phone, pwd, relCode;
	private TitleBarView titleBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register01_fragment, null);
		ViewUtils.inject(this, v);
		initTitlebar();
		initListener();
		// 60 000 ms in total with a 1000 ms tick; a tick with 45 300 ms left shows 45.
		timer = new CountDownTimer(1000 * 60, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				register_btn_get_code.setText("获取验证码" + "\n(" + millisUntilFinished / 1000 + ")");
				register_btn_get_code.setTextSize(12f);
				register_btn_get_code.setBackgroundResource(R.drawable.code_btn_press_bg);
				// Set on every tick, so no second code can be requested until onFinish makes the
				// button clickable again.
				register_btn_get_code.setClickable(false);
			}

			@Override
			public void onFinish() {
				register_btn_get_code.setText("获取验证码");
				register_btn_get_code.setTextSize(12f);
				register_btn_get_code.setClickable(true);
				register_btn_get_code.setBackgroundResource(R.drawable.code_btn_bg);
			}
		};
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.cancel();
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "注册");
	}

	private void initListener() {
		register_btn_get_code.setOnClickListener(this);
		register_btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_btn_get_code:
				getVerifyCode();
				break;
			case R.id.register_btn_next:
				next();
				break;
		}
	}

	private void next() {
		if (checkValid()) {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("tel", phone);
			requestParams.addBodyParameter("password", pwd);
			requestParams.addBodyParameter("verify_code", code);
			requestParams.addBodyParameter("uuid", relCode);
			loadData(ASYNC_REGISTER, HttpRequest.HttpMethod.POST, G.Host.REGISTER, requestParams, true, false);
		}
	}

	// 注册 验证
	private boolean checkValid() {
		// The checks run in order, and only the first one that fails is shown.
		boolean isValid = false;
		// The phone is read again at submit time and here is only checked for emptiness, not for
		// format.
		phone = register_et_phone.getText().toString();
		code = register_et_code.getText().toString();
		pwd = register_et_pwd.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("手机号不能为空");
		} else if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
		} else if (TextUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else if (relCode == null) {
			showToast("请获取验证码");
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void getVerifyCode() {
		String phone = register_et_phone.getText().toString();
		boolean isValid = REAide.checkPhoneNumValide(phone);
		if (isValid) {
			// The countdown starts before the request is sent, so the button stays locked for the
			// full minute whatever the response.
			timer.start();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("tel", phone);
			loadData(ASYNC_GET_CODE, HttpRequest.HttpMethod.POST, G.Host.GET_CODE, requestParams, true, false);
		} else {
			showToast("请输入正确的手机号码");
		}

	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_CODE) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					JSONObject jsonObject = new JSONObject(commonRespInfo.data);
					// Stored for next(), which sends it back as "uuid" with the registration.
					relCode = jsonObject.optString("uuid");
				} catch (Exception e) {
				}
			}
		} else if (async_tag == ASYNC_REGISTER) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// The register data is parsed with fastjson, while the code response above is read
				// with org.json.
				UserRegisterModel registerModel = com.alibaba.fastjson.JSONObject.parseObject(commonRespInfo.data, UserRegisterModel.class);
				Intent intent = FCActivity.getFCActivityIntent(getActivity(), Register02Fragment.class);
				intent.putExtra("shop_id", registerModel.getShop_id());
				intent.putExtra("tel", registerModel.getTel());
				startActivity(intent);
				// Hands the hosting activity to the application's addActivity, as
				// MyProductsFragment does before it opens the edit screen.
				TiaoshiSPApplication.getInstance().addActivity(getActivity());
			} else {
				showToast(commonRespInfo.respMsg);
			}
		}
	}

}
