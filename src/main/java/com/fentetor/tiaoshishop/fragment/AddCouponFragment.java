/*
 * Shows the coupon types a shop can offer and adds the one the user confirms. The types arrive
 * through a Handler, and a tap on one records its index in mposition and opens a confirm dialog.
 * On confirm, addCoupon compares the chosen type's discount_type_id with the coupons already
 * added, which the starting activity passes as a PageModel extra named "mPage". If there is no
 * match, loadData posts the type to the add-coupon endpoint and clears mposition. A reply with
 * respCode "0" sends an "updatecoupon" broadcast and finishes the activity.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.CouponAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.AddCouponModel;
import com.fentetor.tiaoshishop.model.CouponModel;
import com.fentetor.tiaoshishop.model.PageModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddCouponFragment extends BaseHttpFragment implements View.OnClickListener {

    /**
     * Async tags for BaseHttpFragment requests. Only ASYNC_ADDCOUPON is used, and userDoInUI
     * checks only that tag.
     */
    private static final int ASYNC_GET_COUPON_LIST = 0;
    private static final int ASYNC_ADDCOUPON = 1;

    @ViewInject(R.id.recycle_view)
    private RecyclerView recycle_view;
    private LinearLayoutManager linearLayoutManager;
    private Intent broadcastIntent;

    @ViewInject(R.id.swipe_refresh_widget)
    private TitleBarView titleBarView;

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;

    private AddCouponModel addCouponModel;
    /**
     * Index into couponTypes of the tapped type; -1 means none is chosen, and it is reset to -1 after
     * each send.
     */
    private int mposition = -1;
    private View rootView;
    /**
     * Set when the chosen type matches an added coupon, and reset to false on every item tap so
     * that a new choice is checked afresh.
     */
    private Boolean isRepeat = false;
    /**
     * Replaced by the reply to the type-list request; mposition indexes this list.
     */
    private List<AddCouponModel.DataEntity.ListEntity> couponTypes = new ArrayList<>();
    private CouponAdapter mAdapter;
    /**
     * Parsed again from the intent's "mPage" extra on every confirm, so it reflects what the
     * starting activity passed in.
     */
    private List<CouponModel> addedCoupons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls. On later calls it is detached
        // from its old parent first, because Android throws when a view that already has a parent
        // is added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.addcoupon_fragment, null);
            ViewUtils.inject(this, rootView);
            initData();

            broadcastIntent = new Intent("updatecoupon");
            initTitlebar();
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recycle_view.setLayoutManager(linearLayoutManager);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Posts the shop id and token; the reply reaches handler with what == 1 and an AddCouponModel,
     * not userDoInUI.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        // coupon type list arrives in the handler with what == 1
        TiaoshiSPApplication.getGlobalHttpUtils().send(HttpRequest.HttpMethod.POST, G.Host.ADD_COUPON_LIST, params, new MyRequestCallBack(getActivity(), handler, 1, new AddCouponModel()));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    addCouponModel = (AddCouponModel) msg.obj;
                    // Only respCode 0 installs the types, a new adapter and the tap listener. Any
                    // other code leaves the list empty, so there is nothing to tap.
                    if (addCouponModel.getRespCode() == 0) {
                        couponTypes = addCouponModel.getData().getList();
                        mAdapter = new CouponAdapter(couponTypes);
                        recycle_view.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setOnItemClickLitener(new CouponAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Records which type was tapped before the dialog opens; addCoupon
                                // and loadData read it later.
                                mposition = position;
                                isRepeat = false;
                                addCouponDialog();
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        });
                    }
                    break;
            }
        }
    };

    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "优惠券添加");
    }

    @Override
    public void onClick(View v) {

    }

    private void addCoupon() {
        // Reads the coupons already added from the PageModel in the activity's intent; getList
        // returns JSON that fastjson parses into CouponModel objects.
        PageModel pageModel = (PageModel) getActivity().getIntent().getSerializableExtra("mPage");
        Log.e("+++", "" + pageModel.getList());
        addedCoupons = JSON.parseArray(pageModel.getList(), CouponModel.class);
        Log.e("----", "" + addedCoupons);
        // A -1 index means no type is chosen, so only a toast is shown.
        if (mposition == -1) {
            Toast.makeText(getActivity(), "请选择添加优惠券类型", Toast.LENGTH_SHORT).show();
        } else {
            if (addedCoupons != null && addedCoupons.size() > 0) {
                Log.e("newData.size()", "" + addedCoupons.size());
                // The loop stops at the first coupon whose discount_type_id equals the chosen
                // type's id; any match blocks the request.
                for (int i = 0; i < addedCoupons.size(); i++) {
                    if (addedCoupons.get(i).getDiscount_type_id().equals(couponTypes.get(mposition).getDiscount_type_id())) {
                        Toast.makeText(getActivity(), "请不要添加重复的优惠券", Toast.LENGTH_SHORT).show();
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    loadData();
                }
            } else {
                loadData();
            }
        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonInfo) {
        if (async_tag == ASYNC_ADDCOUPON) {
            // The literal comes first in the comparison, so a null respCode counts as failure
            // rather than throwing.
            if ("0".equals(commonInfo.respCode)) {
                showToast("添加成功");
                // Broadcasts the "updatecoupon" action so other screens can reload their coupon
                // lists, then closes this screen.
                getActivity().sendBroadcast(broadcastIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Needs mposition to be a valid couponTypes index; it is read before being reset to -1.
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        // Sends the chosen type's discount_type_id, discount and condition, taken from couponTypes
        // at mposition.
        params.addBodyParameter("discount_type_id", couponTypes.get(mposition).getDiscount_type_id());
        params.addBodyParameter("discount", couponTypes.get(mposition).getDiscount());
        params.addBodyParameter("condition", couponTypes.get(mposition).getCondition());
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        loadData(ASYNC_ADDCOUPON, HttpRequest.HttpMethod.POST, G.Host.ADD_COUPON, params, false, false);
        // Cleared only after the request is built, because the parameters above read mposition.
        mposition = -1;
    }

    private void addCouponDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否添加该优惠券？");
        // The button labelled for adding is the one that calls addCoupon. The other button only
        // dismisses the dialog and leaves mposition set.
        builder.setNegativeButton("添加", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addCoupon();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
