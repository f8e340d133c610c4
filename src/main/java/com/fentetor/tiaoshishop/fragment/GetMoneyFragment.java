/*
 * Withdraws shop balance to a chosen bank card after SMS verification. The balance arrives as the
 * "balance" intent extra and caps the amount. Tapping the bank field opens the bank list for a
 * result, which fills bankId and shows a masked card number. The code button posts the logged-in
 * user's phone and starts a 60-second lockout, and the returned uuid is kept in relCode. The
 * withdraw button runs checkValid, which also stores the amount in money, and then getMoney posts
 * the request. On success a dialog whose confirm button closes the activity is shown. The title
 * bar's right button opens the withdrawal history screen.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.BankModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class GetMoneyFragment extends BaseHttpFragment implements View.OnClickListener {

	/**
	 * Tags passed to loadData and checked in userDoInUI to tell the withdrawal response from the
	 * code response.
	 */
	private static final int ASYNC_GET_MONEY = 0;
	private static final int ASYNC_GET_CODE = 1;
	
	// bankcard_id
	private String bankId;
	// 金额
	private String money;
	// 店铺余额
	private String balance;
	@ViewInject(R.id.et_code)
	private EditText et_code;

	// 验证码标识
	private String relCode;

	private TitleBarView titleBarView;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.et_money)
	private EditText et_money;
	@ViewInject(R.id.tv_bank)
	private TextView tv_bank;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.btn_get_money)
	private Button btn_get_money;
	@ViewInject(R.id.btn_get_code)
	private Button btn_get_code;

	/**
	 * Request code for the bank list, matched in onActivityResult.
	 */
	private static final int REQUEST_FROM_BANK_LIST = 0;

	private CountDownTimer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.get_money_fragment, null);
		ViewUtils.inject(this, view);
		initTitlebar();
		initListener();
		// Kept as a string and parsed with Double.parseDouble in checkValid, so the extra must be
		// numeric for validation to run.
		balance = getActivity().getIntent().getStringExtra("balance");
		tv_balance.setText("可提现金额：￥" + balance + "元");
		tv_phone.setText(TiaoshiSPApplication.globalUserLoginModel.getTel());
		// 60 seconds in 1-second ticks; started from onClick each time a code is requested.
		timer = new CountDownTimer(1000 * 60, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btn_get_code.setText("获取验证码\n(" + millisUntilFinished / 1000
						+ ")");
				btn_get_code
						.setBackgroundResource(R.drawable.bank_code_btn_press);
				btn_get_code.setTextSize(12);
				btn_get_code.setClickable(false);
			}

			@Override
			public void onFinish() {
				btn_get_code.setText("获取验证码");
				btn_get_code.setTextSize(12);
				btn_get_code.setClickable(true);
				btn_get_code
						.setBackgroundResource(R.drawable.bank_code_btn_nopress);
			}
		};
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the countdown so its callbacks no longer touch the button after the view is torn
		// down.
		timer.cancel();
	}

	private void initListener() {
		tv_bank.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_get_money.setOnClickListener(this);

	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "提现");
		// The right-hand icon is shown and made to open the withdrawal history.
		titleBarView.nav_right.setImageResource(R.mipmap.icon_to_get_money_history);
		titleBarView.nav_right.setVisibility(View.VISIBLE);
		titleBarView.rl_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(FCActivity.getFCActivityIntent(getActivity(),
						GetMoneyHistoryFragment.class));
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the bank-list request is used; any other result leaves the
		// previous card selection in place.
		if (requestCode == REQUEST_FROM_BANK_LIST && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				BankModel bankModel = (BankModel) bundle.get("bank");
				String bankNumber = bankModel.getCard_no().toString();

				// Characters from index 5 up to the smaller of the length and 16 are swapped for
				// ten asterisks, e.g. a 19-digit number keeps its first 5 and last 3 digits: 12345
				// + ********** + 789.
				tv_bank.setText(bankNumber.replace(
						bankNumber.substring(
								5,
								bankNumber.length() <= 16 ? bankNumber
										.length() : 16), "**********"));
				// This card id is what getMoney sends, and checkValid refuses to proceed while it
				// is null or empty.
				bankId = bankModel.getBankcard_id();
			}

		}
	}

	@Override
	public void userDoInUI(int async_tag, Object object, HttpTask task,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_CODE) {
			if (commonHandleHttpError(task, commonRespInfo)) {
				try {
					JSONObject obj = new JSONObject(commonRespInfo.data);
					// Stored so checkValid knows a code was requested and getMoney can send it
					// back; a missing key gives an empty string, which checkValid also rejects.
					relCode = obj.optString("uuid");
				} catch (Exception e) {
				}
			}
		} else if (async_tag == ASYNC_GET_MONEY) {
			if (commonHandleHttpError(task, commonRespInfo)) {
				// Builds the success dialog by hand from a layout, restyling its title bar and
				// fixing its body height.
				LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isperfect_dialog, null);
				LinearLayout li_title = (LinearLayout)linearLayout.findViewById(R.id.li_title);
				LinearLayout li_middle = (LinearLayout)linearLayout.findViewById(R.id.content);
				li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
				li_title.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,  240/2);
				li_middle.setLayoutParams(layoutParams_middle);
				TextView tv_info = (TextView) linearLayout.findViewById(R.id.tv_info);
				
				TextView tv_title_show = (TextView)linearLayout.findViewById(R.id.tv_title_show);
				tv_title_show.setTextSize(20);
				tv_title_show.setTextColor(Color.parseColor("#ffffff"));
				Button but_sure = (Button) linearLayout.findViewById(R.id.sure_perfect_btn);
				Button but_cancel = (Button) linearLayout.findViewById(R.id.cancel_perfect_btn);
				final Dialog dialog = new Dialog(getActivity(), R.style.add_dialog);
				dialog.setContentView(linearLayout);
				// Outside touches are ignored, so the user must choose one of the two buttons.
				dialog.setCanceledOnTouchOutside(false);
				tv_title_show.setText("系统提示");
				tv_info.setText("提现申请已提交平台处理，请耐心等待!");
				but_sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirm leaves the withdrawal screen; cancel below only closes the
						// dialog and stays.
						getActivity().finish();
						dialog.dismiss();
					}
				});
				but_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			getCode();
			// The countdown starts right after the request is sent, whatever the response turns
			// out to be.
			timer.start();
			break;
		case R.id.tv_bank:
			Intent intent = FCActivity.getFCActivityIntent(getActivity(),
					BankListFragment.class);
			// Tags the bank list launch with "GetMoney"; the chosen card comes back in
			// onActivityResult.
			intent.putExtra("from", "GetMoney");
			startActivityForResult(intent, REQUEST_FROM_BANK_LIST);
			break;
		case R.id.btn_get_money:
			// checkValid must run first because it sets money, which getMoney reads.
			if (checkValid()) {
				getMoney();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		RequestParams requestParams = new RequestParams();
		// The code goes to the logged-in user's stored number; tv_phone only displays it.
		requestParams.addBodyParameter("tel",
				TiaoshiSPApplication.globalUserLoginModel.getTel());
		loadData(ASYNC_GET_CODE, HttpRequest.HttpMethod.POST,
				G.Host.GET_CODE, requestParams, true, false);
	}

	/**
	 * 提现
	 */
	private void getMoney() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("shop_id",
				TiaoshiSPApplication.globalUserLoginModel.getShop_id());
		requestParams.addBodyParameter("token",
				TiaoshiSPApplication.globalUserLoginModel.getToken());
		// The amount string validated by the latest checkValid call.
		requestParams.addBodyParameter("amount", money);
		requestParams.addBodyParameter("bankcard_id", bankId);
		requestParams.addBodyParameter("verify_code", et_code.getText()
				.toString());
		requestParams.addBodyParameter("tel",
				TiaoshiSPApplication.globalUserLoginModel.getTel());
		requestParams.addBodyParameter("uuid", relCode);
		// Uses the shorter loadData overload without an explicit HTTP method, unlike getCode.
		loadData(ASYNC_GET_MONEY, G.Host.GET_MONEY,
				requestParams, true);
	}

	private boolean checkValid() {
		boolean valid = false;
		money = et_money.getText().toString();
		// The pattern check runs before any parseDouble call below.
		if (TextUtils.isEmpty(money) || !money.matches(G.Local.AMOUNT)) {
			showToast("请输入提现金额");
		} else if (100 > Double.parseDouble(money)) {
			showToast("提现金额过少，请大于等于￥100");
		} else if (Double.parseDouble(balance) < Double.parseDouble(money)) {
			showToast("提现金额过多，余额不足");
		} else if ("".equals(relCode) || relCode == null) {
			showToast("请获取验证码");
		} else if (TextUtils.isEmpty(et_code.getText().toString())) {
			showToast("请输入验证码");
		} else if ("".equals(bankId) || bankId == null) {
			showToast("请选择银行卡");
		} else {
			valid = true;
		}
		return valid;
	}
}
