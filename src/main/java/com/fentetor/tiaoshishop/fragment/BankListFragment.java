/*
 * Lists the logged-in shop's bank cards and lets the user add more. The list request posts shop_id
 * and token, and userDoInUI parses the page JSON into BankModel objects and toggles the no-card
 * view. The title bar add button opens AddBankFragment for a result, and RESULT_OK reloads the
 * list with isAdd set, so the old entries are cleared first. If the activity was started with a
 * "from" extra, tapping a card returns it as the "bank" extra and finishes.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.adapter.MyBankAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.BankModel;
import com.fentetor.tiaoshishop.model.PageModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表
 */
public class BankListFragment extends BaseHttpFragment {
    private static final int ASYNC_GET_BANK_LIST = 0;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    private TitleBarView titleBarView;
    @ViewInject(R.id.list_view)
    private ListView list_view;
    @ViewInject(R.id.rl_nocard)
    private RelativeLayout rl_nocard;
    /**
     * Request code for the add-card screen, checked in onActivityResult.
     */
    private static final int REQUEST_ADD = 0;
    private MyBankAdapter mAdapter;

    /**
     * Filled in place by userDoInUI before the adapter is told the data changed.
     */
    private List<BankModel> mBankList = new ArrayList<>();
    /**
     * False for the first load, when results are appended to the empty list. After an add it stays
     * true, so every later reload clears the list first and avoids duplicate rows.
     */
    private Boolean isAdd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_fragment_without_update, null);
        ViewUtils.inject(this, view);
        initTitlebar();
        loaddData();
        mAdapter = new MyBankAdapter(mBankList, list_view, rl_nocard);
        list_view.setAdapter(mAdapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cards are returned only when the caller set a "from" extra; otherwise a tap does
                // nothing.
                if (getActivity().getIntent().getStringExtra("from") != null) {
                    // The position indexes mBankList because the adapter is built over that list.
                    BankModel bankModel = mBankList.get(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bank", bankModel);
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    private void loaddData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        // The reply is handled under ASYNC_GET_BANK_LIST in userDoInUI.
        loadData(ASYNC_GET_BANK_LIST, G.Host.MY_BANK_LIST, requestParams, true);
    }

    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "我的银行卡");
        titleBarView.nav_right.setImageResource(R.mipmap.icon_nav_add);
        titleBarView.nav_right.setVisibility(View.VISIBLE);
        titleBarView.nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddBankFragment is hosted in FCActivity and finishes with RESULT_OK after a
                // successful add, which onActivityResult uses to reload.
                startActivityForResult(FCActivity.getFCActivityIntent(getActivity(), AddBankFragment.class), REQUEST_ADD);
            }
        });
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonInfo) {
        if (async_tag == ASYNC_GET_BANK_LIST) {
            if (commonHandleHttpError(httpTask, commonInfo)) {
                // The response data is a page object whose list field holds JSON for the cards, so
                // it is parsed twice: once into a PageModel, then into BankModel items.
                PageModel pageModel = JSON.parseObject(commonInfo.data, PageModel.class);
                List<BankModel> datas = JSON.parseArray(pageModel.getList(), BankModel.class);
                if (isAdd) {
                    mBankList.clear();
                }
                mBankList.addAll(datas);
                mAdapter.notifyDataSetChanged();
                // An empty list shows the no-card layout; any cards hide it.
                if (mBankList.size() == 0) {
                    rl_nocard.setVisibility(View.VISIBLE);
                } else {
                    rl_nocard.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add from the add-card screen triggers a reload; a cancelled or failed
        // add leaves the list as it is.
        if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
            isAdd = true;
            loaddData();
        }
    }
}
