/*
 * Shows the logged-in shop's coupons in a list and keeps the list current when an "updatecoupon"
 * broadcast arrives. The root view is built once and then reused. On that first build the fragment
 * registers the receiver, starts the first POST, and hands mCouponList to the adapter. Replies
 * come back through userDoInUI, keyed by the async tag. A list reply stores the page in mPage,
 * appends the parsed coupons to the shared list and switches the empty-state layout. The title-bar
 * add button passes mPage on to the add screen, and onDestroy unregisters the receiver.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.adapter.CouponShowAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.CouponModel;
import com.fentetor.tiaoshishop.model.PageModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

public class CouponFragment  extends BaseHttpFragment{
    /**
     * Tags tell userDoInUI which request a reply belongs to: 0 for the list and 1 for a delete.
     */
    private final static int ASYNC_GET_COUPON_LIST = 0;
    private final static int ASYNC_DELETECOUPON = ASYNC_GET_COUPON_LIST+1;
    /**
     * Cached so that a second onCreateView returns the same view and data instead of inflating and
     * fetching again.
     */
    private View rootView;
    private TitleBarView titleBarView;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.lv_coupon)
    private ListView lv_coupon;
    @ViewInject(R.id.rl_nocoupon)
    private RelativeLayout rl_nocoupon;
    /**
     * Built in initAdapter, which runs on the first onCreateView, so userDoInUI and the receiver
     * rely on it existing by the time they run.
     */
    private CouponShowAdapter mAdapter;

    @ViewInject(R.id.recycle_view)
    private final static int REQUEST_ADD = 0;
    private PageModel mPage;

    private CouponBroadcastReceiver couponBroadcastReceiver;

    /**
     * The same list object the adapter shows, so adding to or clearing it changes the rows after
     * notifyDataSetChanged.
     */
    private List<CouponModel> mCouponList = new LinkedList<CouponModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.coupon_list, null);
            ViewUtils.inject(this,rootView);
            initTitlebar();
            registerReceiver();
            // 首次进入显示进度条
            loadData(true);
            // The adapter is created in the same first pass as the request, so it exists before
            // the reply reaches userDoInUI.
            initAdapter();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before the framework attaches it again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }


    private void initAdapter() {
        // The adapter also gets the ListView and the empty-state layout, so it can work with them
        // directly.
        mAdapter = new CouponShowAdapter(getActivity(),mCouponList,lv_coupon,rl_nocoupon);
        lv_coupon.setAdapter(mAdapter);


    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Kept in a field so that onDestroy unregisters this same instance.
        couponBroadcastReceiver = new CouponBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only this custom action is matched, and the receiver checks it again.
        intentFilter.addAction("updatecoupon");
        getActivity().registerReceiver(couponBroadcastReceiver, intentFilter);
    }

    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(),title_bar, "优惠券");
        titleBarView.nav_right.setImageResource(R.mipmap.icon_nav_add);
        titleBarView.nav_right.setVisibility(View.VISIBLE);
        titleBarView.rl_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen checks the new coupon against this list, so it opens once the
                // list has come.
                if (mPage == null) {
                    return;
                }
                // The page goes in under the key "mPage", and the result comes back tagged with
                // REQUEST_ADD.
                Intent intent = FCActivity.getFCActivityIntent(getActivity(), AddCouponFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mPage",mPage);
                Log.e("----","" + mPage.getList());
                if(bundle != null){
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent,REQUEST_ADD);
            }
        });
    }

    /**
     * Empties the list and redraws first, because the fresh reply is appended; without the clear,
     * every coupon would show twice.
     */
    public class CouponBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updatecoupon".equals(intent.getAction())) {
                mCouponList.clear();
                mAdapter.notifyDataSetChanged();
                loadData(false);
            }
        }
    }





    @Override
    public void userDoInUI(int async_tag, Object result,
                           HttpTask httpTask, CommonRespInfo commonRespInfo) {
        // Parsing happens only for a list reply that commonHandleHttpError accepts; any other
        // reply for tag 0 is left to that check.
        if (async_tag == ASYNC_GET_COUPON_LIST && commonHandleHttpError(httpTask, commonRespInfo)) {
            mPage = JSON.parseObject(commonRespInfo.data, PageModel.class);

            // The page's list is itself a JSON string and is parsed a second time into coupons; a
            // null page gives null data and shows the empty layout.
            List<CouponModel> newData = mPage == null ? null : JSON.parseArray(mPage.getList(),CouponModel.class);
            if (newData != null && newData.size() != 0){
                // The new data is appended, not swapped in: 3 rows already shown plus 2 new
                // coupons makes 5 rows.
                mCouponList.addAll(newData);
                Log.e("mCoiponList",mCouponList.size()+"");
                rl_nocoupon.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
            else{
                // Rows already in the list stay where they are; only the empty-state layout is
                // shown on top.
                rl_nocoupon.setVisibility(View.VISIBLE);
            }
        }
        else if(async_tag == ASYNC_DELETECOUPON){
            // After a delete reply, the list is fetched again without the progress dialog.
            loadData(false);
        }
    }


    private void loadData(boolean isShowDialog){
        RequestParams requestParams = getRequestParams();
        // The POST is sent under tag 0, so its reply takes the list branch in userDoInUI.
        loadData(ASYNC_GET_COUPON_LIST, HttpRequest.HttpMethod.POST, G.Host.COUPON_LIST, requestParams, isShowDialog, false);
    }

    private RequestParams getRequestParams(){
        RequestParams requestParams = new RequestParams();
        // The shop id and token come from the global login model, which must already be set before
        // the list can load.
        requestParams.addBodyParameter("shop_id",TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        return requestParams;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver, which runs only on the first onCreateView, so each
        // fragment instance registers once and unregisters once.
        getActivity().unregisterReceiver(couponBroadcastReceiver);
    }
}
