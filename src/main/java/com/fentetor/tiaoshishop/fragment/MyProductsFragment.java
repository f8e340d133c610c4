/*
 * Shows the shop's products as a paged list. The adapter is built on mProductList, so each load
 * appends to that list, or clears it first, and then calls notifyDataSetChanged. loadData asks for
 * page 1 when mPage is null and otherwise for mPage's next page, and each response replaces mPage.
 * Pull-to-refresh and returning from the edit screen reset mPage and set isRefresh, so the next
 * success replaces the list. Scrolling to the bottom appends the next page when hasNextPage
 * allows, and isLoadding holds back a second request until the current one ends.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.adapter.MyProductAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.MyProductsModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.HorizontalDividerItemDecoration;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyProductsFragment extends BaseHttpFragment implements View.OnClickListener {
	private static final int ASYNC_GET_STORE_LIST = 0;
	@ViewInject(R.id.swipe_refresh_widget)
	private SwipeRefreshLayout swipe_refresh_widget;
	@ViewInject(R.id.recycle_view)
	private RecyclerView recycle_view;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;
	private MyProductAdapter mAdapter;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Position of the last visible row, updated on every scroll and compared with the item count
	 * when scrolling stops.
	 */
	private int lastVisibleItem;
	/**
	 * True from the moment a refresh or next-page request is sent until its callback ends; both
	 * the refresh and the scroll paging check it.
	 */
	private boolean isLoadding = false;
	/**
	 * Tells onSuccess to clear the list before appending, so a refresh or reload replaces the data
	 * rather than extending it.
	 */
	private boolean isRefresh = false;
	private MyProductsModel myProductsModel;
	private ProgressHUD progressHUD;
	/**
	 * Data section of the latest response; null means the next request asks for page 1.
	 */
	private MyProductsModel.DataEntity mPage;
	private List<MyProductsModel.DataEntity.ListEntity> mProductList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_list_fragment, null);
		ViewUtils.inject(this, rootView);
		initTitlebar();
		// Clears any rows kept from an earlier view of this fragment before the first page
		// arrives.
		mProductList.clear();
		// The request goes out before mAdapter is created, but xUtils calls back asynchronously,
		// after this method has set the adapter.
		loadData(true);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recycle_view.setLayoutManager(linearLayoutManager);
		mAdapter = new MyProductAdapter(mProductList);
		recycle_view.setAdapter(mAdapter);
		recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
		swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoadding) {
					// A null page makes loadData request page 1, and isRefresh then makes the
					// result replace the list.
					mPage = null;
					loadData(false);
					isLoadding = true;
					isRefresh = true;
				}
			}
		});

		recycle_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Loads more only when scrolling has stopped with the final row visible; with 20
				// rows, lastVisibleItem must be 19.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && !isLoadding) {
					if (hasNextPage()) {
						loadData(false);
						isLoadding = true;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

			}
		});
		mAdapter.setOnItemClickLitener(new MyProductAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Resetting here lets onActivityResult's reload, on request code 2, fetch page 1
				// and replace the list with the edited data.
				mPage = null;
				isRefresh = true;
				Intent intent = FCActivity.getFCActivityIntent(getActivity(), ProductsEdit.class);
				MyProductsModel.DataEntity.ListEntity product = mProductList.get(position);
				intent.putExtra("shop_id", product.getShop_id());
				intent.putExtra("goods_id", product.getGoods_id());
				startActivityForResult(intent, 2);
				TiaoshiSPApplication.getInstance().addActivity(getActivity());
			}

			@Override
			public void onItemLongClick(View view, int position) {
				Intent intent = FCActivity.getFCActivityIntent(getActivity(), ProductDetailFragment.class);
				// ProductDetailFragment reads this "productId" extra from its hosting activity's
				// intent.
				intent.putExtra("productId", mProductList.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		return rootView;
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "全部商品");

	}

	private void loadData(boolean isShowDialog) {
		RequestParams requestParams = getRequestParams();
		progressHUD = ProgressHUD.show(getActivity(), "加载中...", true, null);
		progressHUD.show();
		// The page number goes in the query string, while shop_id and token travel in the POST
		// body; if the last response's next page is 3, the URL ends with "?page=3".
		TiaoshiSPApplication.getGlobalHttpUtils().send(HttpRequest.HttpMethod.POST, G.Host.STORE_PRODUCT_LIST + "?page=" + (mPage == null ? "1" : mPage.getNextPage() + ""), requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressHUD.dismiss();
				Log.e("responseInfo", responseInfo.result);
				myProductsModel = new Gson().fromJson(responseInfo.result, MyProductsModel.class);
				// mPage is taken from every parsed response, before the response code is checked.
				mPage = myProductsModel.getData();
				// Appending "" turns the code into a string, so the comparison works whatever type
				// getRespCode returns.
				if ("0".equals(myProductsModel.getRespCode() + "")) {
					List<MyProductsModel.DataEntity.ListEntity> newData = myProductsModel.getData().getList();
					Log.e("newData", newData.size() + "");
					if (isRefresh) {
						mProductList.clear();
						swipe_refresh_widget.setRefreshing(false);
						isRefresh = false;
					}
					mProductList.addAll(newData);
					Log.e("mProductList", mProductList.size() + "");
					mAdapter.notifyDataSetChanged();
					isLoadding = false;
				} else {
					swipe_refresh_widget.setRefreshing(false);
					isLoadding = false;
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				showToast("网络异常，请检查网络后重新再试");
				progressHUD.dismiss();
				swipe_refresh_widget.setRefreshing(false);
				isRefresh = false;
				isLoadding = false;
			}
		});
	}

	/**
	 * 获得 token shop_id
	 */
	private RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
		requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
		return requestParams;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {

	}

	// 我的商品 判断 是不是有下一页
	public boolean hasNextPage() {
		// With no response yet there is no page count, so no next page is reported.
		if (myProductsModel == null || myProductsModel.getData() == null) {
			return false;
		}
		int total = Integer.parseInt(myProductsModel.getData().getTotalCount());
		int limet = myProductsModel.getData().getLimit();
		int currentPage = myProductsModel.getData().getCurrentPage();
		int lastPage = -1;

		// Rounds total/limit up: total 25 and limit 10 give lastPage 3, and total 20 gives 2. With
		// currentPage 2, the first case has a next page and the second does not.
		if (total % limet == 0) {
			lastPage = total / limet;
		} else {
			lastPage = total / limet + 1;
		}

		return currentPage < lastPage;
	}

	// 刷新状态
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2 is the request code used when the edit screen is opened from an item click.
		if (requestCode == 2) {
			loadData(true);
		}
	}

}
