/*
 * Home screen that shows the logged-in shop's avatar, name and ID, with tiles that open the
 * management screens. The view is inflated, injected and wired only once and then cached in
 * rootView for reuse. When not logged in, the fragment reads saved credentials from the
 * "TIAOSHISP" preferences and posts them to the login endpoint. userDoInUI then parses the reply
 * into the global UserLoginModel and redraws through updateUI. A receiver for "updatehomebg"
 * clears the avatar caches and redraws. The receiver is registered on the first onCreateView and
 * unregistered in onDestroy.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.activity.OrderManageActivity;
import com.fentetor.tiaoshishop.activity.PrereleaseActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.UserLoginModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.CircleImageView;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HomeFragment extends BaseHttpFragment implements
		View.OnClickListener {

	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.home_qiangxian)
	private LinearLayout home_qiangxian;
	@ViewInject(R.id.home_head_img)
	private CircleImageView home_head_img;
	@ViewInject(R.id.home_iv_order)
	private ImageView home_iv_order;
	@ViewInject(R.id.home_iv_my_products)
	private ImageView home_iv_my_products;
	@ViewInject(R.id.home_iv_upload_product)
	private ImageView home_iv_upload_product;
	@ViewInject(R.id.home_iv_evaluate)
	private ImageView home_iv_evaluate;
	@ViewInject(R.id.home_iv_consume)
	private ImageView home_iv_consume;
	@ViewInject(R.id.home_iv_coupon)
	private TextView home_iv_coupon;
	@ViewInject(R.id.home_iv_my_wallet)
	private ImageView home_iv_my_wallet;
	@ViewInject(R.id.home_iv_supplier)
	private ImageView home_iv_supplier;

	@ViewInject(R.id.home_name)
	private TextView home_name;
	@ViewInject(R.id.home_id)
	private TextView home_id;

	private TitleBarView titleBarView;
	// 请求码
	private  static final int  ASYNC_AUTO_LOGIN = 0;
	private View rootView;
	//自动登录标识
	private boolean isAutoLogin = false;

	private HomeBroadcastReceiver homeBroadcastReceiver;

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// 自动登录
		if (ASYNC_AUTO_LOGIN == async_tag) {
			// The model is replaced only when commonHandleHttpError returns true; otherwise only
			// the auto-login flag is cleared.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// If parsing throws, the exception is swallowed and the flag cleared, so the
					// global model keeps whatever value it had.
					TiaoshiSPApplication.globalUserLoginModel = JSONObject.parseObject(commonRespInfo.data, UserLoginModel.class);
					Log.e("commonRespInfo","login ok, shop " + TiaoshiSPApplication.globalUserLoginModel.getShop_id());
					updateUI();
				} catch (Exception e) {
					isAutoLogin = false;
				}
			} else {
				isAutoLogin = false;

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only on the first call keeps the receiver from being registered twice. On
		// later calls the cached view is detached from its old parent, because Android throws
		// IllegalStateException when a view that already has a parent is added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_fragment, null);
			ViewUtils.inject(this, rootView);
			registerReceiver();
			initTitlebar();
			initListener();
			// The login request is asynchronous, so updateUI right after it shows the current
			// state; the logged-in details appear later through userDoInUI.
			autoLogin();
			updateUI();
		} else {

			if (rootView.getParent() != null) {

				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	private void registerReceiver() {
		homeBroadcastReceiver = new HomeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updatehomebg");
		// Registered on the host activity, so onDestroy must unregister it on the same activity.
		getActivity().registerReceiver(homeBroadcastReceiver, intentFilter);

	}

	private void autoLogin() {
		// Reset first so the flag reflects only this attempt; it becomes true only when a request
		// is actually sent.
		isAutoLogin = false;
		// 获取登录用户名和密码
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("TIAOSHISP", Context.MODE_PRIVATE);
		String phone = sharedPreferences.getString("LOGIN_NAME", "");
		String Pwd = sharedPreferences.getString("LOGIN_PWD", "");
		// 判断用户名和密码是否为空
		if (!"".equals(phone) && !"".equals(Pwd)) {
			isAutoLogin = true;
			RequestParams params = new RequestParams();
			params.addBodyParameter("tel", phone);
			params.addBodyParameter("password", Pwd);
			// The reply comes back through userDoInUI with async_tag ASYNC_AUTO_LOGIN.
			loadData(ASYNC_AUTO_LOGIN, HttpRequest.HttpMethod.POST, G.Host.LOGIN, params, false, false);
		}
	}


	private void initTitlebar() {
		titleBarView = new TitleBarView(title_bar, "首页");
	}

	private void initListener() {
		home_head_img.setOnClickListener(this);
		home_iv_order.setOnClickListener(this);
		home_iv_my_products.setOnClickListener(this);
		home_iv_upload_product.setOnClickListener(this);
		home_iv_evaluate.setOnClickListener(this);
		home_iv_consume.setOnClickListener(this);
		home_iv_my_wallet.setOnClickListener(this);
		home_iv_supplier.setOnClickListener(this);
		home_iv_coupon.setOnClickListener(this);
		home_qiangxian.setOnClickListener(this);
	}

	public void updateUI() {
		boolean isLogin = TiaoshiSPApplication.isLogin();
		// 已经登录则更新UI界面
		if (isLogin) {
			TiaoshiSPApplication app = TiaoshiSPApplication.getInstance();
			UserLoginModel user = TiaoshiSPApplication.globalUserLoginModel;
			// Avatar source order: the in-memory global bitmap first, then the shop image URL
			// through BitmapUtils; if neither is set, the image view is left unchanged.
			if (TiaoshiSPApplication.globalUserBitmap != null) {
				home_head_img.setImageBitmap(TiaoshiSPApplication.globalUserBitmap);
			} else if (user.getShop_img() != null && !"".equals(user.getShop_img())) {
				TiaoshiSPApplication.getUserphotoBitmapUtils().display(home_head_img,user.getShop_img());
			}
			home_name.setText("店铺名称：" + user.getShop_name());
			// The ID row is made visible only here, on the logged-in path.
			home_id.setVisibility(View.VISIBLE);
			home_id.setText("商户ID：" + user.getShop_id());
		}
		// 如果未登录，则判定是否自动登录
		else {
			// Each call while logged out sends a new login request whenever credentials are saved.
			autoLogin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_head_img:
				// 店铺设置
				startActivity(FCActivity.getFCActivityIntent(getActivity(),StoreSettingFragment.class));
				// The host activity is also registered with the application instance for the
				// store-settings, products, supplier and upload screens, but not for the other
				// tiles.
				TiaoshiSPApplication.getInstance().addActivity(getActivity());
				break;
			case R.id.home_iv_order:
				// 订单管理
				startActivity(new Intent(getActivity(), OrderManageActivity.class));
				break;
			case R.id.home_iv_evaluate:
				// 商户评论
				startActivity(FCActivity.getFCActivityIntent(getActivity(),StoreEvaluateFragment.class));
				break;
			case R.id.home_iv_consume:
				// 消费信息
				startActivity(FCActivity.getFCActivityIntent(getActivity(),ConsumeInfoFragment.class));
				break;
			case R.id.home_iv_coupon:
				// 优惠券管理
				startActivity(FCActivity.getFCActivityIntent(getActivity(),CouponFragment.class));
				break;
			case R.id.home_qiangxian:
				startActivity(new Intent(getActivity(), PrereleaseActivity.class));
				break;
			case R.id.home_iv_my_products:
				// 我的产品
				startActivity(FCActivity.getFCActivityIntent(getActivity(),MyProductsFragment.class));
				TiaoshiSPApplication.getInstance().addActivity(getActivity());
				break;
			case R.id.home_iv_my_wallet:
				// 我的钱包
				startActivity(FCActivity.getFCActivityIntent(getActivity(),MyWalletFragment.class));
				break;
			case R.id.home_iv_supplier:
				// 供货商
				startActivity(FCActivity.getFCActivityIntent(getActivity(),SupplierFragment.class));
				TiaoshiSPApplication.getInstance().addActivity(getActivity());
				break;
			case R.id.home_iv_upload_product:
				// 上传产品
				startActivity(FCActivity.getFCActivityIntent(getActivity(),UploadFragment.class));
				TiaoshiSPApplication.getInstance().addActivity(getActivity());
				break;
			default:
				break;
		}
	}

	// 广播接收者实现UI界面的更新

	public class HomeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updatehomebg".equals(intent.getAction())) {
				// 清除头像缓存并刷新界面
				BitmapUtils bitmapUtils = TiaoshiSPApplication
						.getUserphotoBitmapUtils();
				// The memory and disk caches are both cleared so that the URL path in updateUI
				// loads the avatar again. A non-null globalUserBitmap still takes priority.
				bitmapUtils.clearCache();
				bitmapUtils.clearDiskCache();
				bitmapUtils.clearMemoryCache();
				updateUI();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(homeBroadcastReceiver);
	}



}
