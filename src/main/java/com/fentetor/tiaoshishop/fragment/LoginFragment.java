/*
 * Shows the login screen, checks that the phone and password fields are filled, posts them through
 * the base fragment's loadData, and routes the merchant by the activation status in the reply. On
 * creation it first reads shared preferences, and if both a saved name and a saved password exist
 * it goes straight to the main activity. The login reply is parsed into a UserLoginModel, put on
 * the application singleton, and kept in a field so the complete-profile dialog's confirm button
 * can pass on its shop id and token. One onClick handles the screen's buttons and the buttons of
 * both dialogs this class builds.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.activity.MainActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.UserLoginModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LoginFragment extends BaseHttpFragment implements View.OnClickListener {

	@ViewInject(R.id.login_forgetpwd)
	private Button btn_inter_forgetpwd;
	@ViewInject(R.id.login_register)
	private Button btn_inter_reg;
	@ViewInject(R.id.login_login)
	private Button btn_login;
	@ViewInject(R.id.login_phone)
	private EditText et_phone;
	@ViewInject(R.id.login_pwd)
	private EditText et_pwd;
	
	private UserLoginModel userLoginModel;
	private static final int ASYNC_LOGIN = 0;
	private Dialog dialog;
	private Dialog callDialog;
	private Context mcontext;
	
	@ViewInject(R.id.login_call_ts)
	private TextView login_call_ts;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ViewUtils.inject must run after inflation and before initListener, because the
		// @ViewInject fields stay null until it fills them and setOnClickListener would then
		// throw.
		View view=inflater.inflate(R.layout.login_fragment, null);
		ViewUtils.inject(this,view);
		mcontext=getActivity();
		initListener();
		// aotoLogin may finish the host activity at once, so the returned view can be discarded
		// without ever being seen.
		aotoLogin();
		return view;
	}

	/**
	 * 免登陆
	 */
	private void aotoLogin() {
		// Same file and keys that userDoInUI writes after an approved login.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("TIAOSHISP", Context.MODE_PRIVATE);
		String phone = sharedPreferences.getString("LOGIN_NAME", "");
		String Pwd = sharedPreferences.getString("LOGIN_PWD", "");
		// If either value is missing or empty, the user stays on this screen. Otherwise no request
		// checks the saved values before the main activity opens.
		if(phone == null || Pwd == null || "".equals(phone) || "".equals(Pwd)){

		}else{
			getActivity().finish();
			startActivity(new Intent(getActivity(),MainActivity.class));
		}
		
	}

	private void initListener() {
		btn_login.setOnClickListener(this);
		btn_inter_reg.setOnClickListener(this);
		btn_inter_forgetpwd.setOnClickListener(this);
		login_call_ts.setOnClickListener(this);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// When commonHandleHttpError returns true the data is parsed. Otherwise only the server's
		// respMsg is shown.
		if(commonHandleHttpError(httpTask,commonRespInfo)){
			//请求成功了  在这里处理业务逻辑
			if(async_tag==ASYNC_LOGIN){
				//登录请求返回
				
				userLoginModel = JSONObject.parseObject(commonRespInfo.data, UserLoginModel.class);
				
				// Stored globally so that other screens, such as MessageFragment, can read the
				// shop id and token from it.
				TiaoshiSPApplication.getInstance().globalUserLoginModel = userLoginModel;
				
				// Status routing: "0" and "3" open the complete-profile dialog, "2" saves the
				// entered values and opens the main activity, and "1" only shows a pending-review
				// toast. Any other value does nothing.
				if("0".equals(userLoginModel.getIs_active())||"3".equals(userLoginModel.getIs_active())){
					//显示对话框，让商户完善自己的信息
					dialog = new Dialog(mcontext, R.style.add_dialog);
					LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(mcontext).inflate(R.layout.isperfect_dialog, null);
					Button btn_sure=(Button)linearLayout.findViewById(R.id.sure_perfect_btn);
					Button btn_cancel=(Button)linearLayout.findViewById(R.id.cancel_perfect_btn);
					TextView tv_info=(TextView) linearLayout.findViewById(R.id.tv_info);
					if("0".equals(userLoginModel.getIs_active())){
						tv_info.setText("您的身份信息还没用完善，请您尽快完善自己的信息");
					}else if("3".equals(userLoginModel.getIs_active())){
						tv_info.setText("您的身份信息未通过审核，请您重新完善自己的信息");
					}
					// The dialog buttons use this fragment as their listener, so their ids are
					// handled in onClick next to the screen's own buttons.
					btn_sure.setOnClickListener(this);//确定完善按钮
					btn_cancel.setOnClickListener(this);//取消完善按钮
					dialog.setContentView(linearLayout);
					// 点击对话框外部时不取消对话框
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					
				}else if("2".equals(userLoginModel.getIs_active())){
					//身份信息通过审核            登录成功跳转到首页
					
					//保存登录信息
					SharedPreferences sharedPreferences = getActivity().
							getSharedPreferences("TIAOSHISP", Context.MODE_PRIVATE);
					// Saves the text currently in the fields, not values from the reply. These are
					// the keys aotoLogin checks on the next launch.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("LOGIN_NAME", et_phone.getText().toString());
					editor.putString("LOGIN_PWD", et_pwd.getText().toString());
					editor.commit();
					
					showToast("登录成功！");
					// The login activity is finished after the new one starts, so pressing back
					// from the main screen does not return here.
					startActivity(new Intent(getActivity(),MainActivity.class));
					getActivity().finish();
				}else if("1".equals(userLoginModel.getIs_active())){
					//身份信息审核中  告诉商户正在审核中
					showToast("对不起，您的身份信息正在审核中，请稍后");
				}
				
			}
			
		}else{
			//请求失败了
			showToast(commonRespInfo.respMsg);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A new dialog is built on every tap. It is kept in callDialog so the sure and cancel
		// cases can dismiss it.
		case R.id.login_call_ts:{
			//弹出拨打客服电话对话框
				callDialog = new Dialog(getActivity());
				callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
				LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.callusdialog, null);
				Button btn_call_sure = (Button) linearLayout.findViewById(R.id.btn_call_us_sure);
				Button btn_call_cancel = (Button) linearLayout.findViewById(R.id.btn_call_us_cancel);
				callDialog.setContentView(linearLayout);
				//点击对话框外部时不取消对话框
				callDialog.setCanceledOnTouchOutside(false);
				callDialog.getWindow().setBackgroundDrawable(new ColorDrawable());// 设置透明背景
				// 拨打电话按钮
				btn_call_sure.setOnClickListener(this);
				btn_call_cancel.setOnClickListener(this);
				callDialog.show();
		}
			break;
		case R.id.login_login:
			if(checkValid()){
				login();
			}
			break;
		case R.id.login_register:
			startActivity(FCActivity.getFCActivityIntent(getActivity(), Register01Fragment.class));
			break;
		case R.id.login_forgetpwd:
			startActivity(FCActivity.getFCActivityIntent(getActivity(), ForgetpwdFragment.class));
			break;
		case R.id.btn_call_us_cancel:{
			//取消按钮的点击事件
			callDialog.dismiss();}
			break;
		case R.id.btn_call_us_sure:{
			// ACTION_CALL places the call directly instead of opening the dialer. It needs the
			// CALL_PHONE permission, and without it startActivity throws a SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ "021 5550 0100"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
			callDialog.dismiss();
		}
			break;
		case R.id.sure_perfect_btn:{
			//完善资料按钮
			
			//跳转到注册界面  跳转的时候  传递之前请求到的信息
			Intent intent = FCActivity.getFCActivityIntent(getActivity(),
					Register02Fragment.class);
			// This dialog exists only after a login reply, so userLoginModel is already set from
			// that reply here.
			intent.putExtra("shop_id", userLoginModel.getShop_id());
			intent.putExtra("token", userLoginModel.getToken());

			startActivity(intent);
			dialog.dismiss();
		}
			break;
		case R.id.cancel_perfect_btn:
			//取消完善按钮
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		String phone=et_phone.getText().toString();
		String pwd=et_pwd.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phone);
		params.addBodyParameter("password", pwd);
		
		// The ASYNC_LOGIN tag returns as async_tag in userDoInUI, where it selects the login
		// branch.
		loadData(ASYNC_LOGIN,HttpRequest.HttpMethod.POST,G.Host.LOGIN, params, true, false);
	}

	/**
	 * 检验输入数据是否合法
	 * @return
	 */
	protected boolean checkValid() {
		// The phone is checked before the password, so only the first missing field is reported;
		// for example, both empty shows only the phone prompt. TextUtils.isEmpty checks only for
		// null or zero length, so text made only of spaces passes.
		boolean flag = false;
		String phone=et_phone.getText().toString();
		String pwd=et_pwd.getText().toString();
		if(TextUtils.isEmpty(phone)){
			showToast("请输入您的手机号码");
		}else if(TextUtils.isEmpty(pwd)){
			showToast("请输入您的密码");
		}else{
			flag=true;
		}
		return flag;
	}
	
}
