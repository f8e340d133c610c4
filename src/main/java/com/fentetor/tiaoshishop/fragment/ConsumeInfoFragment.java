/*
 * Shows the shop's consumption orders in a paged pull-to-refresh list with a total amount,
 * filtered by a time range chosen from a popup. loadData posts shop_id and token from the global
 * login model, plus page and s_type, to the consume endpoint; the handler's case 1 takes the
 * parsed ConsumeModel. That case either replaces or extends the shared list, depending on
 * isRefresh. It also stores the next page, switches the pull mode and toggles the empty-state
 * image. The pull gestures and the filter popup set page, sort_type and isRefresh before each
 * loadData call. Delayed message 100 ends the refresh spinner, and tapping a row opens
 * OrderDetailActivity.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ListPopupWindow;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.OrderDetailActivity;
import com.fentetor.tiaoshishop.adapter.ConsumeInfoAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.ConsumeModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ConsumeInfoFragment extends BaseHttpFragment implements View.OnClickListener {
    private View rootView;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.rl_right)
    private RelativeLayout rl_right;
    private boolean isRefresh = false;
    @ViewInject(R.id.consume_PTRListView)
    private PullToRefreshListView consume_PTRListView;
    private ConsumeInfoAdapter mAdapter;
    /**
     * The adapter's backing list; the handler changes it, then calls notifyDataSetChanged.
     */
    private List<ConsumeModel.DataEntity.ListEntity.OrderEntity> mConsumeList = new ArrayList<>();
    private ConsumeModel consumeModel;
    private ProgressHUD dialog;
    /**
     * Starts null; set to "1" on refresh or filter change, and to the server's next page after
     * each successful reply.
     */
    private String page;
    private Context mContext;
    /**
     * mPosition is the last popup index chosen. Index 0 maps to s_type 3, and any other index maps
     * to itself; both start at 1.
     */
    private int mPosition=1;
    private int sort_type=1;
    private ListPopupWindow mListPopWindow;
    @ViewInject(R.id.total_rl)
    private RelativeLayout total_rl;
    @ViewInject(R.id.iv_noconsume)
    private ImageView iv_noconsume;
    @ViewInject(R.id.tv_total)
    private TextView tv_total;

    /**
     * Popup entries by index: 0 sends s_type 3, 1 sends 1, 2 sends 2.
     */
    final String[] items = {"全部","一个月内","三个月内"};
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.iv_consume_back)
    private ImageView iv_consume_back;
    @ViewInject(R.id.iv_consume_back)
    private ImageView nav_right;
    @ViewInject(R.id.pop_tv)
    private TextView nav_right_text;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.consume_info_fragment, null);
        ViewUtils.inject(this, rootView);
         dialog = ProgressHUD.show(getActivity(), "加载消费列表", true, null);
        mAdapter = new ConsumeInfoAdapter(mConsumeList, getActivity());
        consume_PTRListView.setAdapter(mAdapter);
        initIndicator();
        setListenerToPTRListView();
        initTitlebar();
        initListPopupWindow();
        dialog.show();
        // First request, with page still null and sort_type 1.
        loadData();
        initListener();
        return rootView;
    }

    private void initListener() {
        consume_PTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The pull-to-refresh list places its header at position 0, so rows are offset by
                // one; tapping the first order gives position 1, which is index 0.
                intent.putExtra("code", mConsumeList.get(position-1).getOrder_code());
                intent.putExtra("order_id", mConsumeList.get(position-1).getOrder_id());
                intent.putExtra("total", mConsumeList.get(position-1).getTotal());
                intent.putExtra("orderStatus", mConsumeList.get(position-1).getStatus());
                intent.putExtra("deliveryWay", mConsumeList.get(position-1).getDelivery_way());
                startActivity(intent);
            }
        });
    }

    private void initIndicator() {
        ILoadingLayout startLabels = consume_PTRListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开以刷新...");
        ILoadingLayout endLabels = consume_PTRListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开以刷新...");
    }
    private void setRefreshDate(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间  " + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
    }
    private void setListenerToPTRListView() {
        consume_PTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshDate(refreshView);
                page = "1";
                // Uses the same index-to-s_type mapping as the popup, so refreshing keeps the
                // current filter.
                if (mPosition==0){
                    sort_type=3;
                }else{
                    sort_type=mPosition;
                }
                // Makes the next successful reply clear the list before it adds rows.
                isRefresh = true;
                loadData();
                // Stops the spinner after 5 s, even if no reply has arrived; case 1 also stops it
                // when the reply comes.
                handler.sendEmptyMessageDelayed(100, 5000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshDate(refreshView);
                // Uses the paging fields of the last reply; page already holds that reply's next
                // page.
                if (hasNextPage()) {
                    loadData();
                    handler.sendEmptyMessageDelayed(100, 5000);
                } else {
                    // No more pages: only close the spinner, after 1 s.
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });
    }
    /**
     * Made on the thread that creates the fragment, the UI thread, so handleMessage can change
     * views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<ConsumeModel.DataEntity.ListEntity.OrderEntity> newData;

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    consume_PTRListView.onRefreshComplete();
                    consumeModel = (ConsumeModel) msg.obj;
                    // With a non-zero respCode, only the spinner is stopped; the list, page and
                    // isRefresh stay unchanged.
                    if (consumeModel.getRespCode() == 0) {
                        page = (consumeModel.getData().getNextPage() + "");
                        newData = consumeModel.getData().getList().getOrder();

                        if (isRefresh) {
                            mConsumeList.clear();
                        }
                        isRefresh = false;
                        if (newData != null) {
                            mConsumeList.addAll(newData);
                            // The total text is updated only when the reply holds an order list.
                            tv_total.setText("共计:¥"+consumeModel.getData().getList().getTotal().getTotal());
                        }
                        // Pull-up stays on while fewer rows are loaded than totalCount, e.g. 20 of
                        // 45 gives BOTH and 45 of 45 gives PULL_FROM_START; a non-numeric
                        // totalCount throws NumberFormatException.
                        if (mConsumeList.size() < Integer.parseInt(consumeModel.getData().getTotalCount())) {
                            consume_PTRListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }else{
                            consume_PTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        mAdapter.notifyDataSetChanged();
                        // An empty result hides the list, the menu and the total, and shows the
                        // no-consumption image.
                        if (mConsumeList.size()==0){
                            iv_noconsume.setVisibility(View.VISIBLE);
                            rl_menu.setVisibility(View.GONE);
                            consume_PTRListView.setVisibility(View.GONE);
                            total_rl.setVisibility(View.GONE);
                        }else{
                            iv_noconsume.setVisibility(View.GONE);
                            rl_menu.setVisibility(View.VISIBLE);
                            consume_PTRListView.setVisibility(View.VISIBLE);
                            total_rl.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Only ends the refresh indicator; it does not touch the data.
                case 100:
                    consume_PTRListView.onRefreshComplete();
                    break;
            }
        }

    };
    private void loadData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        requestParams.addBodyParameter("page", page);
        Log.e("===s_type",sort_type+"");
        requestParams.addBodyParameter("s_type", sort_type + "");
        // The reply is delivered to the handler with tag 1, which case 1 of handleMessage parses
        // as a ConsumeModel.
        TiaoshiSPApplication.getGlobalHttpUtils().send(HttpRequest.HttpMethod.POST, G.Host.CONSUME_INFO, requestParams, new MyRequestCallBack(getActivity(), handler, 1, new ConsumeModel()));
    }

    /**
     * Requests here go through the handler, not the base class's loadData, so this callback has
     * nothing to do.
     */
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {

    }

    private void initTitlebar() {
        rl_back.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        // The initial label matches the starting sort_type 1.
        nav_right_text.setText("一个月");
    }

    //下拉列表设置
    private void initListPopupWindow() {
        mContext = getActivity();
        mListPopWindow = new ListPopupWindow(getActivity());
        mListPopWindow.setAdapter(new ArrayAdapter<String>(mContext, R.layout.popwindow_item, R.id.pop_tv, items));
        mListPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new filter restarts paging at page 1.
                page = "1";
                mPosition=position;
                if (position==0){
                    sort_type=3;
                }else{
                    sort_type=position;
                }
                dialog.show();
                loadData();
                // Setting isRefresh after loadData still works, because the reply is handled later
                // on the handler, when the flag is already true.
                isRefresh = true;
                nav_right_text.setText(items[position]);
                mListPopWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                getActivity().finish();
                break;
            case R.id.rl_right:
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.setAnchorView(rl_right);
                    // The width is in pixels.
                    mListPopWindow.setWidth(300);
                    mListPopWindow.show();
                } else {
                    mListPopWindow.dismiss();
                }
                break;
        }
    }
    /**
     * 判断是否有下一页
     *
     * @return 是否有下一页
     */
    public boolean hasNextPage() {
        // Needs consumeModel from an earlier reply and a non-zero limit. Pages are rounded up,
        // e.g. 45 rows at 20 each is 3 pages, so currentPage 2 returns true; 40 rows is 2 pages,
        // so currentPage 2 returns false.
        int totalCount = Integer.parseInt(consumeModel.getData().getTotalCount());
        int pageSize = consumeModel.getData().getLimit();
        int currentPage = consumeModel.getData().getCurrentPage();
        int maxPageSize;
        if (totalCount % pageSize == 0) {
            maxPageSize = totalCount / pageSize;
        } else {
            maxPageSize = totalCount / pageSize + 1;
        }
        return currentPage < maxPageSize;
    }
}
