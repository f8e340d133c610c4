/*
 * Shows a paged, pull-to-refresh list of items fetched by POST for the logged-in shop, and opens
 * RuleDescriptionActivity with a tapped item's rush_url. onCreate wires the adapter, title bar,
 * pull labels and listeners, then sends the first request and shows a loading dialog.
 * MyRequestCallBack hands each parsed response to the handler as what 1. The handler appends or
 * replaces rows in mDataList, stores the server's next page in page, and switches pull modes by
 * comparing the row count with totalCount. Every pull also posts what 100 after three seconds,
 * which ends the refresh animation even if no response arrives.
 */
package com.fentetor.tiaoshishop.activity;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.AddPreleaseAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.AddPreleaseModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddPreleaseActivity extends Activity {

    private TitleBarView titleBarView;

    @ViewInject(R.id.lv_addprelease)
    private PullToRefreshListView lv_addprelease;

    /**
     * Shared with the adapter: the handler mutates this list and then calls notifyDataSetChanged,
     * so rows are never replaced by a new list object.
     */
    private ArrayList<AddPreleaseModel.DataEntity.ListEntity> mDataList = new ArrayList<>();

    private AddPreleaseAdapter madapter;

    private ProgressHUD dialog;

    /**
     * Sent as the page query parameter. It starts at "1", is reset to "1" on pull-down, and after
     * each successful response is set to the server's next page.
     */
    private String page = "1";

    private AddPreleaseModel addPreleaseModel;

    /**
     * Set on pull-down so that the next successful response clears the old rows before adding new
     * ones. It is reset after that response, so later pull-ups append.
     */
    private Boolean isRefresh = false;


    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addpreleaselayout);
        ViewUtils.inject(this);
        initAdapter();
        initTitleBar();
        initIndicator();
        setListenerToPTRListView();
        initData();
        loadData();

        dialog = ProgressHUD.show(AddPreleaseActivity.this, "加载中", true, null);

        dialog.show();

    }

    private void initData() {
        lv_addprelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddPreleaseActivity.this, RuleDescriptionActivity.class);
                // Positions are offset by one because the pull-to-refresh list puts its header row
                // at position 0, so tapping position 1 opens mDataList index 0.
                intent.putExtra("rush_url", mDataList.get(position - 1).getGoods().getRush_url());
                startActivity(intent);
            }
        });
    }

    private void initIndicator() {
        // The (true, false) proxy targets the pull-down header labels, and the (false, true) proxy
        // below targets the pull-up footer labels.
        ILoadingLayout startLabels = lv_addprelease
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_addprelease.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * Stamps the refresh indicator with the current time, formatted as an abbreviated date and
     * time.
     */
    private void setRefreshDate(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间  "
                        + DateUtils.formatDateTime(this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL));
    }

    private void setListenerToPTRListView() {
        lv_addprelease.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshDate(refreshView);
                isRefresh = true;
                // Restarting at page 1 together with isRefresh makes the response replace the
                // whole list rather than extend it.
                page = "1";
                loadData();
                // Ends the spinner after 3000 ms through case 100, whether or not the request has
                // answered.
                handler.sendEmptyMessageDelayed(100, 3000);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshDate(refreshView);
                // page still holds the next page from the last response, so this fetches the
                // following page and the handler appends it.
                loadData();
                handler.sendEmptyMessageDelayed(100, 3000);
            }
        });
    }

    private void initTitleBar() {
        titleBarView = new TitleBarView(this, title_bar, "添加抢鲜");
    }

    /**
     * Posts shop_id and token from the global login model, with the page in the URL query. The
     * callback parses into AddPreleaseModel and posts it to the handler as what 1.
     */
    private void loadData() {
        RequestParams requestparams = new RequestParams();
        requestparams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        requestparams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        TiaoshiSPApplication.getGlobalHttpUtils()
                .send(HttpRequest.HttpMethod.POST,
                        G.Host.ADDPRELEASE_LIST + "?page=" + page,
                        requestparams,
                        new MyRequestCallBack(AddPreleaseActivity.this, handler, 1, new AddPreleaseModel()));
    }


    private void initAdapter() {
        madapter = new AddPreleaseAdapter(AddPreleaseActivity.this, mDataList);
        lv_addprelease.setAdapter(madapter);
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The refresh indicator and the dialog are closed for every response,
                    // including one with a non-zero respCode, which leaves the list unchanged.
                    lv_addprelease.onRefreshComplete();
                    dialog.dismiss();
                    addPreleaseModel = (AddPreleaseModel) msg.obj;
                    if (addPreleaseModel.getRespCode() == 0) {
                        page = addPreleaseModel.getData().getNextPage() + "";
                        List<AddPreleaseModel.DataEntity.ListEntity> newData;
                        newData = addPreleaseModel.getData().getList();
                        if (isRefresh) {
                            mDataList.clear();
                        }
                        isRefresh = false;
                        // 加载数据
                        mDataList.addAll(newData);
                        // For example, with totalCount "25" and 20 rows loaded, BOTH keeps pull-up
                        // enabled for more. Once 25 are loaded, only pull-down stays. A
                        // non-numeric totalCount makes parseInt throw.
                        if (mDataList.size() < Integer.parseInt(addPreleaseModel.getData().getTotalCount())) {
                            lv_addprelease.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lv_addprelease.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        }
                        madapter.notifyDataSetChanged();
                    }
                    break;
                case 100:
                    // Case 100 comes from the delayed message posted on each pull.
                    lv_addprelease.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
