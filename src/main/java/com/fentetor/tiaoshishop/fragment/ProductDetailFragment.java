/*
 * Loads one product using the "productId" extra of the hosting activity's intent, then fills in
 * the name, price, amount, description and image banner. onCreateView sends the request once.
 * userDoInUI parses the result into mProductModel, fills the text views and then builds the
 * banner, because the banner's pages come from that model. The banner turns pages automatically
 * from onResume until onPause.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.ProductModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

public class ProductDetailFragment extends BaseHttpFragment implements View.OnClickListener {
	private static final int ASYNC_GET_PRODUCT_DETAIL = 0;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;
	@ViewInject(R.id.detail)
	private TextView detail;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.count_and_unit)
	private TextView count_and_unit;
	private boolean isLayoutBanner = true;
	private int buyCount = 1;
	private Double price = 0.00;
	@ViewInject(R.id.convenientBanner)
	private ConvenientBanner convenientBanner;
	private ProductModel mProductModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.product_detail_fragment, null);
		ViewUtils.inject(this, v);
		initTitlebar();
		initData();
		initListener();
		return v;
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "商品详情");
	}

	private void initData() {
		RequestParams requestParams = new RequestParams();
		// Reads from the activity's intent, not from fragment arguments, matching how
		// MyProductsFragment puts the extra on the FCActivity intent.
		requestParams.addBodyParameter("productId", getActivity().getIntent().getStringExtra("productId"));
		loadData(ASYNC_GET_PRODUCT_DETAIL, HttpRequest.HttpMethod.POST, G.Host.PRODUCT_DETAIL, requestParams, true, false);
	}

	private void initListener() {

	}

	/**
	 * 初始化 轮播图
	 */
	private void initImgShow() {
		// goods_img1 holds a JSON array of image strings, and each one becomes a banner page; this
		// must run only after mProductModel is set.
		final List<String> images = JSON.parseArray(mProductModel.getGoods_img1(), String.class);
		convenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
			@Override
			public BannerHolderView createHolder() {
				return new BannerHolderView();
			}
		}, images);
	}

	/**
	 * One holder per banner page: createView makes its ImageView, and UpdateUI loads that page's
	 * image string into it through the shared bitmap loader.
	 */
	public class BannerHolderView implements CBPageAdapter.Holder<String> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, final int position, String data) {
			TiaoshiSPApplication.getGlobalBitmapUtils().display(imageView, data);
		}
	}

	/**
	 * 设置开始滚动
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 开始自动翻页
		convenientBanner.startTurning(3000);
	}

	/**
	 * 停止滚动
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 停止翻页
		convenientBanner.stopTurning();
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_PRODUCT_DETAIL) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				mProductModel = JSON.parseObject(commonRespInfo.data, ProductModel.class);
				name.setText(mProductModel.getGoods_name());
				tv_price.setText("￥" + mProductModel.getPrice());
				// Shown after the price text; for example, amount 500 and unit g give "元  /
				// 500g".
				count_and_unit.setText("元  /  " + mProductModel.getAmount() + mProductModel.getUnit());
				detail.setText(mProductModel.getDescription());
				// A non-numeric price string throws here, before the banner is built.
				price = Double.parseDouble(mProductModel.getPrice());
				DecimalFormat df = new DecimalFormat(".00");
				df.format(price);
				initImgShow();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
