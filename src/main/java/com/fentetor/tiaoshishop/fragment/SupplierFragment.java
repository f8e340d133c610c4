/*
 * Lists the shop's suppliers in a pull-to-refresh list, shows an empty-state panel when there are
 * none and offers a call button in the title bar. loadData posts shop_id and token with the
 * current page, and MyRequestCallBack, given tag 1 and progressHUD, returns the parsed
 * SuplierModel to handler. Message 1 dismisses the progress indicator, merges rows into
 * mSupplierList and switches between li_nosu and rl_entry. Pull-down resets page to "1" and marks
 * isRefresh so the next reply replaces the list, while pull-up loads more only while hasNextPage
 * holds. hasNextPage reads suplierModel, so it needs a reply to have arrived. The title bar's
 * right button opens a dialog that places a phone call once the user confirms.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.SupplierAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.SuplierModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SupplierFragment extends BaseHttpFragment implements View.OnClickListener {

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.recycle_view)
    private PullToRefreshListView recycle_view;
    /**
     * Empty-state panel, shown instead of rl_entry when mSupplierList holds no rows after a reply.
     */
    @ViewInject(R.id.li_nosu)
    private LinearLayout li_nosu;
    @ViewInject(R.id.rl_entry)
    private RelativeLayout rl_entry;

    private static final int ASYNC_GET_SUPPLIER = 0;

    private SupplierAdapter mAdapter;
    private TitleBarView titleBarView;
    private View rootView;
    /**
     * Backing list handed to mAdapter; handler clears it or appends to it in place and then
     * notifies the adapter.
     */
    private List<SuplierModel.DataEntity.ListEntity> mSupplierList = new ArrayList<>();
    /**
     * Set by pull-down; while true, the next successful reply clears mSupplierList before
     * appending, and that reply resets the flag.
     */
    private boolean isRefresh = false;
    /**
     * Query-string page number, replaced by the server's nextPage after each successful reply and
     * reset to "1" on pull-down.
     */
    private String page = "1";
    /**
     * Created per fragment instead of taken from the application.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private ProgressHUD progressHUD;
    /**
     * Latest reply from handler; hasNextPage reads its totalCount, limit and currentPage.
     */
    private SuplierModel suplierModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike a cached root view, the layout is inflated and wired again on every call, and
        // each call issues a fresh request.
        rootView = inflater.inflate(R.layout.supplier_list_fragment, null);
        ViewUtils.inject(this, rootView);
        initTitlebar();
        initIndicator();
        setListenerToPTRListView();
        loadData();

        // Opens a loading indicator that outside touches cannot close; handler message 1 dismisses
        // it when the reply arrives.
        progressHUD = ProgressHUD.show(getActivity(), "加载中...", true, null);
        progressHUD.show();
        progressHUD.setCanceledOnTouchOutside(false);
        mAdapter = new SupplierAdapter(mSupplierList);
        recycle_view.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * The first proxy argument selects the header (pull-down) layout and the second the footer
     * (pull-up) layout.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = recycle_view
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = recycle_view.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开以刷新...");
    }

    /**
     * Stamps the loading layout with the current date and time in abbreviated form as its
     * last-update label.
     */
    private void setRefreshDate(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间  " + label);
    }

    private void setListenerToPTRListView() {
        recycle_view
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        setRefreshDate(refreshView);
                        page = "1";
                        isRefresh = true;
                        loadData();
                        // Five-second fallback that ends the spinner if no reply has done so
                        // through message 1.
                        handler.sendEmptyMessageDelayed(150, 5000);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The date label, the request and the five-second fallback all depend on
                        // another page existing; otherwise this callback does nothing.
                        if (hasNextPage()) {
                            setRefreshDate(refreshView);
                            loadData();
                            handler.sendEmptyMessageDelayed(150, 5000);
                        }
                    }
                });
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());//--登录时返回
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());//--登录时返回

        // The page goes in the URL query and the credentials in the POST body; passing progressHUD
        // lets the callback work with the indicator, and tag 1 selects handler message 1.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                G.Host.SUPPLIER + "?page=" + page,
                params,
                new MyRequestCallBack(getActivity(), handler, 1, new SuplierModel(), progressHUD));
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
    }

    /**
     * Shows the right-hand title button with a phone icon and routes its clicks to onClick on this
     * fragment.
     */
    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "供货商");
        titleBarView.nav_right.setVisibility(View.VISIBLE);
        titleBarView.nav_right.setOnClickListener(this);
        titleBarView.nav_right.setBackgroundResource(R.mipmap.supplierphone);
    }

    @Override
    public void onClick(View v) {
        // Only the right title button is handled; other ids fall through without effect.
        switch (v.getId()) {
            case R.id.nav_right:
                LinearLayout linearLayout = (LinearLayout) LayoutInflater
                        .from(getActivity()).inflate(
                                R.layout.isperfect_dialog, null);

                LinearLayout li_title = (LinearLayout) linearLayout.findViewById(R.id.li_title);
                LinearLayout li_middle = (LinearLayout) linearLayout.findViewById(R.id.content);
                li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
                // Title and content areas are set to full width and wrap-content height before the
                // layout goes into the dialog.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                li_title.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                li_middle.setLayoutParams(layoutParams_middle);

                // 内容
                TextView textView = (TextView) linearLayout
                        .findViewById(R.id.tv_info);
                // 标题
                TextView tv_title = (TextView) linearLayout
                        .findViewById(R.id.tv_title_show);
                tv_title.setTextSize(20);
                tv_title.setTextColor(Color.parseColor("#ffffff"));
                // sure
                Button but_sure = (Button) linearLayout
                        .findViewById(R.id.sure_perfect_btn);

                // cancel
                Button but_cancel = (Button) linearLayout
                        .findViewById(R.id.cancel_perfect_btn);

                // Final so the button listeners below can dismiss this same dialog.
                final Dialog dialog = new Dialog(getActivity(), R.style.add_dialog);
                dialog.setContentView(linearLayout);
                tv_title.setText("拨打电话");
                // 内容


                textView.setText("021-5550-0100");
                but_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials straight away rather than opening the dialer, which on
                        // Android requires the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "021 5550 0100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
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
                break;
        }

    }

    /**
     * Ceiling division of totalCount by limit gives the page count; for example, totalCount 30 and
     * limit 10 leave remainder 0, so totalPage is 3, and currentPage 3 returns false.
     */
    public boolean hasNextPage() {
        int totalCount = Integer.parseInt(suplierModel.getData().getTotalCount());
        int limit = suplierModel.getData().getLimit();
        int currentPage = suplierModel.getData().getCurrentPage();
        int remainder = totalCount % limit;
        int totalPage;
        if (remainder == 0) {
            totalPage = totalCount / limit;
        } else {
            totalPage = (totalCount / limit) + 1;
        }

        return currentPage < totalPage;
    }

    /**
     * Created with the constructing thread's Looper, so list, adapter and visibility changes run
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The indicator and spinner both close before respCode is checked, so a failed
                    // reply ends them too.
                    progressHUD.dismiss();
                    recycle_view.onRefreshComplete();
                    suplierModel = (SuplierModel) msg.obj;
                    if (suplierModel.getRespCode() == 0) {
                        List<SuplierModel.DataEntity.ListEntity> newData = suplierModel.getData().getList();
                        page = suplierModel.getData().getNextPage() + "";
                        // The flag is reset only inside this branch, so it stays set until a
                        // successful reply clears the list.
                        if (isRefresh) {
                            mSupplierList.clear();
                            isRefresh = false;
                        }
                        mSupplierList.addAll(newData);
                        mAdapter.notifyDataSetChanged();
                        // Toggles between the empty-state panel and rl_entry depending on whether
                        // any rows are held after merging.
                        if (mSupplierList.size() == 0) {
                            li_nosu.setVisibility(View.VISIBLE);
                            rl_entry.setVisibility(View.GONE);
                        } else {
                            li_nosu.setVisibility(View.GONE);
                            rl_entry.setVisibility(View.VISIBLE);
                        }
                        // Pull-up is enabled only while the server reports pages beyond
                        // currentPage; on the last page only pull-down remains.
                        if (hasNextPage()) {
                            recycle_view.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            recycle_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    break;

                case 150:
                    // Delayed fallback from the pull listeners that ends the spinner even when no
                    // reply has arrived.
                    recycle_view.onRefreshComplete();
                    break;
            }
        }
    };
}
