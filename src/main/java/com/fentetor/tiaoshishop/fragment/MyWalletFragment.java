/*
 * Shows the shop's account balance and opens the withdrawal and bank-list screens. onResume calls
 * loadData each time the fragment becomes visible, so the balance is fetched again after the user
 * returns from another screen. The ASYNC_GET_BALANCE result arrives in userDoInUI, which stores it
 * in balance and displays it. onClick then uses that stored string to decide whether withdrawal
 * may open.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class MyWalletFragment extends BaseHttpFragment implements View.OnClickListener {
	private static final int ASYNC_GET_BALANCE = 0;
	private static final int REQUEST_GET_MONEY = 0;
	@ViewInject(R.id.rl_get_money)
	private RelativeLayout rl_get_money;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.rl_add_bank)
	private RelativeLayout rl_add_bank;
	/**
	 * Balance text exactly as the server sent it; null until the first successful load.
	 */
	private String balance;

	private TitleBarView titleBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_wallet_fragment, null);
		ViewUtils.inject(this, v);
		initTitlebar();
		initListener();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		RequestParams requestParams = new RequestParams();
		// Sends the same shop_id and token body pair as the product list request, taken from the
		// global login model.
		requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
		requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
		loadData(ASYNC_GET_BALANCE, G.Host.GET_MY_WALLET, requestParams, false);
	}

	private void initListener() {
		rl_get_money.setOnClickListener(this);
		rl_add_bank.setOnClickListener(this);
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "我的钱包");
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_BALANCE) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					JSONObject jsonObject = new JSONObject(commonRespInfo.data);
					// A missing "balance" key shows as 0.0, which onClick then treats as nothing
					// to withdraw.
					balance = jsonObject.optString("balance", "0.0");
					tv_balance.setText("账户余额：￥" + balance + "元");
				} catch (Exception e) {
					showToast("未获取到可提现金额");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_get_money:
				// Blocks withdrawal before any balance has loaded, or when the balance is zero
				// written as "0", "0.0" or "0.00". Any other text, such as "12.5", is passed on.
				if (balance == null || balance.equals("0") || balance.equals("0.0") || balance.equals("0.00")) {
					showToast("未获取到可提现金额");
					return;
				}
				Intent intent = FCActivity.getFCActivityIntent(getActivity(), GetMoneyFragment.class);
				// Passes the balance on as the same string that was displayed.
				intent.putExtra("balance", balance);
				startActivity(intent);
				break;
			case R.id.rl_add_bank:
				startActivity(FCActivity.getFCActivityIntent(getActivity(), BankListFragment.class));
				break;
		}
	}

}
