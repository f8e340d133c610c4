/*
 * Resets a user's password in two steps, first fetching an SMS verification code and then posting
 * the new password with that code. onCreateView injects the views and wires both buttons to
 * onClick. When the host intent carries a "from" extra, it also prefills the phone field. The
 * get-code path checks the phone number, starts a 60-second lockout timer and posts the number.
 * The uuid in that response is kept in relCode, and the reset request must send it back. Both
 * responses come back through userDoInUI, told apart by their async tag, and a successful reset
 * closes the activity.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.utils.REAide;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * @description 忘记密码 
 */
public class ForgetpwdFragment extends BaseHttpFragment implements View.OnClickListener{

	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.forgetpwd_phone)
	private EditText forgetpwd_phone;
	@ViewInject(R.id.forgetpwd_et_code)
	private EditText forgetpwd_et_code;
	@ViewInject(R.id.forgetpwd_et_pwd)
	private EditText forgetpwd_et_pwd;
	@ViewInject(R.id.forgetpwd_et_re_pwd)
	private EditText forgetpwd_et_re_pwd;
	@ViewInject(R.id.forgetpwd_btn_code)
	private Button forgetpwd_btn_code;
	@ViewInject(R.id.forgetpwd_btn_sure)
	private Button forgetpwd_btn_sure;
	
	private TitleBarView titleBarView;
	private CountDownTimer timer;
	/**
	 * Tags handed to loadData and returned in userDoInUI so each response is routed to the request
	 * that produced it.
	 */
	private static final int ASYNC_GET_CODE = 0;
	private static final int ASYNC_FORGETPWD = 1;
	/**
	 * Stays null until a get-code response has been parsed, and is then sent as "uuid" with the
	 * reset request.
	 */
	private String relCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forgetpwd_fragment, null);
		ViewUtils.inject(this, view);
		initTitlebar();
		initListener();
		// With the "from" extra present, the phone comes from the global login model and the field
		// is made non-focusable so it cannot be retyped.
		if(getActivity().getIntent().getStringExtra("from") != null){
			forgetpwd_phone.setText(TiaoshiSPApplication.globalUserLoginModel.getTel());
			forgetpwd_phone.setFocusable(false);
		}
		// 60,000 ms total with 1,000 ms ticks; it is only created here and is started in
		// getYZCode.
		timer = new CountDownTimer(1000*60, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division of the remaining time gives whole seconds, e.g. 42,500 ms shows
				// 42; the button stays unclickable while ticking.
				forgetpwd_btn_code.setText("获取验证码\n("+ millisUntilFinished/1000 +")");
				forgetpwd_btn_code.setTextSize(12);
				forgetpwd_btn_code.setClickable(false);
				forgetpwd_btn_code.setBackgroundResource(R.drawable.code_btn_press_bg);
			}
			
			@Override
			public void onFinish() {
				forgetpwd_btn_code.setText("获取验证码");
				forgetpwd_btn_code.setTextSize(12);
				// Re-enables the button so another code can be requested once the minute is over.
				forgetpwd_btn_code.setClickable(true);
				forgetpwd_btn_code.setBackgroundResource(R.drawable.code_btn_bg);
			}
		};
		return view;
	}
	private void initTitlebar(){
  		titleBarView = new TitleBarView(getActivity(),title_bar,"忘记密码");
  	}
	private void initListener(){
		forgetpwd_btn_code.setOnClickListener(this);
		forgetpwd_btn_sure.setOnClickListener(this);
	}
	/**  
	* @description 忘记密码
	*/
	private void forgetpwd(){
		if(checkValid()){
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("tel", forgetpwd_phone.getText().toString());
			requestParams.addBodyParameter("verify_code", forgetpwd_et_code.getText().toString());
			requestParams.addBodyParameter("password", forgetpwd_et_pwd.getText().toString());
			requestParams.addBodyParameter("uuid", relCode);
			Log.e("22222222", forgetpwd_phone.getText().toString() + "  "+forgetpwd_et_code.getText().toString()+"           "+	relCode);
			// The outcome is handled in userDoInUI under ASYNC_FORGETPWD.
			loadData(ASYNC_FORGETPWD, HttpRequest.HttpMethod.POST,G.Host.FORGET_PWD,requestParams,true,false);
		}
	}
	/**  
	* @description 校验
	*/
	private boolean checkValid() {
		// Checks run in order and only the first failure shows a toast; unlike getYZCode, the
		// phone's format is not checked here, only that it is non-empty.
		boolean valid = false;
		String phone = forgetpwd_phone.getText().toString();
		String code = forgetpwd_et_code.getText().toString();
		String pwd = forgetpwd_et_pwd.getText().toString();
		String re_pwd = forgetpwd_et_re_pwd.getText().toString();
		if (TextUtils.isEmpty(phone)){
			showToast("手机号不能为空");
		}else if (TextUtils.isEmpty(code)){
			showToast("请输入验证码");
		}else if (TextUtils.isEmpty(pwd)){
			showToast("密码不能为空");
		}else if (!re_pwd.equals(pwd)){
			showToast("两次输入密码不一致");
		}else{
			valid = true;
		}
		return valid;
	}
	/**  
	* @description 获取验证码
	*/
	private void getYZCode(){
		String phone = forgetpwd_phone.getText().toString();
		// The timer is started only after the number passes, so a malformed number never locks the
		// button.
		if(!REAide.checkPhoneNumValide(phone)){
			showToast("请输入正确的手机号码");
		}else{
			// Started before the request is sent, so the button is locked for the minute even if
			// the request then fails.
			timer.start();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("tel", phone);
			loadData(ASYNC_GET_CODE, HttpRequest.HttpMethod.POST,G.Host.GET_CODE,requestParams,true,false);
		}
	}
	@Override
	public void userDoInUI(int async_tag, Object object, HttpTask task,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_CODE){
			// Only when commonHandleHttpError reports success is the data parsed; a parse
			// exception is swallowed and leaves relCode as it was.
			if (commonHandleHttpError(task, commonRespInfo)){
				try {
					JSONObject obj = new JSONObject(commonRespInfo.data);
					// optString yields an empty string if the response has no "uuid" key.
					relCode = obj.optString("uuid");
				} catch (Exception e) {
				}
			}
		}else if (async_tag == ASYNC_FORGETPWD){
			if (commonHandleHttpError(task, commonRespInfo)){
				showToast("修改成功，请重新登录！");
				if(getActivity().getIntent().getStringExtra("from") != null){
					// Only for the logged-in path, the saved login password is cleared, because
					// putString with null removes the key.
					getActivity().getSharedPreferences("TIAOSHISP", Context.MODE_PRIVATE).edit().putString("LOGIN_PWD", null).commit();
				}
				getActivity().finish();
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd_btn_code:
			getYZCode();
			break;
		case R.id.forgetpwd_btn_sure:
			if(checkValid()){
				forgetpwd();
			}
			break;

		default:
			break;
		}
	}

}
