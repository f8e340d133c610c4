/*
 * Shows a paged list of store evaluations in a pull-to-refresh list and opens a detail screen for
 * a tapped entry. loadData posts the logged-in shop_id and token with the current page number, and
 * MyRequestCallBack hands the parsed EvaluateModel to handler as message 1. Message 1 appends rows
 * to resList or replaces them, advances page and sets the pull mode. Pulling down resets page to
 * "1" and sets isRefresh so the next reply clears the list first, while pulling up fetches another
 * page only when hasNextPage reports more. hasNextPage reads evaluateModel, so it relies on a
 * reply having arrived first.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.adapter.StoreEvaluateAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.EvaluateModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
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

public class StoreEvaluateFragment extends BaseHttpFragment {
    /**
     * Kept across onCreateView calls, so the inflated layout, adapter and loaded rows survive when
     * the fragment's view is recreated.
     */
    private View rootView;
    private TitleBarView titleBarView;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.evaluate_PTRListView)
    private PullToRefreshListView evaluate_PTRListView;

    /**
     * Shared instance taken from the application in onCreateView, not created per fragment.
     */
    private HttpUtils httpUtils;
    private StoreEvaluateAdapter mAdapter;
    /**
     * Set by pull-down and cleared by the next successful reply; while true, that reply replaces
     * resList instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Latest reply stored by handler whatever its respCode; hasNextPage reads its paging fields.
     */
    private EvaluateModel evaluateModel;
    /**
     * Backing list handed to mAdapter; handler changes it in place and then notifies the adapter,
     * so the field must keep pointing at this same list.
     */
    private List<EvaluateModel.DataEntity.ListEntity> resList = new ArrayList<>();
    /**
     * Sent in the query string; set to the server's nextPage after each successful reply and back
     * to "1" on pull-down.
     */
    private String page = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation only: @ViewInject fields must be injected before initIndicator and
        // setListenerToPTRListView touch evaluate_PTRListView, and the adapter is attached before
        // the first request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.storeevaluatelayout, null);
            httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
            ViewUtils.inject(this, rootView);
            initIndicator();
            initTitlebar();
            setListenerToPTRListView();

            mAdapter = new StoreEvaluateAdapter(resList, getActivity());
            evaluate_PTRListView.setAdapter(mAdapter);
            loadData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * The first proxy argument selects the header (pull-down) layout and the second the footer
     * (pull-up) layout, so each gets its own labels.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = evaluate_PTRListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = evaluate_PTRListView.getLoadingLayoutProxy(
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
        evaluate_PTRListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        setRefreshDate(refreshView);
                        page = "1";
                        isRefresh = true;
                        loadData();
                        // Fallback that ends the spinner after five seconds even if no reply
                        // arrives; a reply that arrives earlier ends it through message 1.
                        handler.sendEmptyMessageDelayed(150, 5000);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        setRefreshDate(refreshView);
                        if (hasNextPage()) {
                            loadData();
                        } else {
                            handler.sendEmptyMessageDelayed(150, 5000);
                        }
                    }
                });

        evaluate_PTRListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The click position runs one higher than the matching resList index.
                        EvaluateModel.DataEntity.ListEntity mEvaluate = resList.get(position - 1);
                        Intent intent = FCActivity.getFCActivityIntent(getActivity(),
                                EvaluationDetailsFragment.class);
                        Bundle bundle = new Bundle();
                        // The entry travels as a Serializable inside a nested Bundle stored under
                        // the extra key "bundle".
                        bundle.putSerializable("mEvaluate", mEvaluate);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                });
    }


    private void loadData() {
        RequestParams params = getRequestParams();
        // The page goes in the URL query and the credentials in the POST body; tag 1 makes the
        // callback reply with handler message 1.
        httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.ORDER_EVALUATE_LIST + "?page=" + page, params,
                new MyRequestCallBack(getActivity(), handler, 1, new EvaluateModel()));
    }

    /**
     * Both values come from the login model held by the application.
     */
    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());//--登录时返回
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());//--登录时返回
        return params;
    }

    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "评价管理");
    }

    /**
     * Left empty because replies reach this fragment through handler rather than through this
     * callback.
     */
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {

    }

    /**
     * Created with the constructing thread's Looper, so list and adapter updates run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // The spinner stops before the reply is checked, so a failed reply also ends
                    // it.
                    evaluate_PTRListView.onRefreshComplete();
                    evaluateModel = (EvaluateModel) msg.obj;
                    if (evaluateModel != null && evaluateModel.getRespCode() == 0) {
                        // The next page number is kept as a string for the following query.
                        page = evaluateModel.getData().getNextPage() + "";
                        List<EvaluateModel.DataEntity.ListEntity> newData;
                        //得到返回的数据
                        newData = evaluateModel.getData().getList();
                        //是否是刷新
                        if (isRefresh) {
                            resList.clear();
                        }
                        // Cleared after any successful reply, so only the first reply after a
                        // pull-down replaces the list.
                        isRefresh = false;
                        resList.addAll(newData);
                        // For example, with 20 rows held and totalCount "25", 20 < 25 keeps
                        // pull-up enabled; once 25 rows are held, only pull-down remains.
                        if (resList.size() < Integer.parseInt(evaluateModel.getData().getTotalCount())) {
                            evaluate_PTRListView.setMode(PullToRefreshBase.Mode.BOTH);

                        } else {
                            evaluate_PTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case 150:
                    evaluate_PTRListView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Ceiling division of totalCount by limit gives the page count; for example, totalCount 25 and
     * limit 10 leave remainder 5, so totalPage is 3, and currentPage 2 returns true.
     */
    public boolean hasNextPage() {
        int totalCount = Integer.parseInt(evaluateModel.getData().getTotalCount());
        int limit = evaluateModel.getData().getLimit();
        int currentPage = evaluateModel.getData().getCurrentPage();
        int remainder = totalCount % limit;
        int totalPage;
        if (remainder == 0) {
            totalPage = totalCount / limit;
        } else {
            totalPage = (totalCount / limit) + 1;
        }

        return currentPage < totalPage;
    }
}
