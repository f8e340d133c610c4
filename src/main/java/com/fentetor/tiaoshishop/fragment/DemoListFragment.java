/*
 * Shows a paged list of stores in a RecyclerView that loads the next page when scrolled to the
 * bottom and starts over on pull-to-refresh. mPage holds the last page reply: when it is null the
 * request asks for page "1", otherwise for the page it names as next. isLoadding keeps a second
 * request from starting while one is running. isRefresh tells the reply handler to replace the
 * rows rather than append to them. Tapping or long-pressing an item shows a toast with its
 * position.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.DemoAdapter;
import com.fentetor.tiaoshishop.model.PageModel;
import com.fentetor.tiaoshishop.model.StoreModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.HorizontalDividerItemDecoration;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DemoListFragment extends BaseHttpFragment {
    @ViewInject(R.id.recycle_view)
    private RecyclerView recycle_view;
    private DemoAdapter mAdapter;

    @ViewInject(R.id.swipe_refresh_widget)
    private SwipeRefreshLayout swipe_refresh_widget;

    private final static int ASYNC_GET_STORE_LIST = 0;

    private View rootView;
    private TitleBarView titleBarView;

    /**
     * Null before the first reply and right after a refresh starts, so load-more stays off until a
     * page has come back.
     */
    private PageModel mPage;

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated on every scroll and read once scrolling stops.
     */
    private int lastVisibleItem;

    /**
     * Set when a refresh or load-more starts, and cleared by any store-list reply, whether it
     * succeeded or failed.
     */
    private boolean isLoadding = false;
    private boolean isRefresh = false;

    /**
     * The same list object the adapter shows, so changes show up after notifyDataSetChanged.
     */
    private List<StoreModel> mStoreList = new ArrayList<StoreModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cached so that coming back to the fragment keeps the loaded pages and scroll setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.common_list_fragment, null);
            ViewUtils.inject(this,rootView);
            initTitlebar();
            // 首次进入显示进度条
            loadData(true);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recycle_view.setLayoutManager(linearLayoutManager);
            mAdapter = new DemoAdapter(mStoreList);
            recycle_view.setAdapter(mAdapter);
            recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
            swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting mPage makes getRequestParams ask for page "1", and isRefresh makes
                    // the reply clear the old rows before adding the new ones.
                    if(isLoadding == false){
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

                    // Loads more only when scrolling has stopped on the last item. For example,
                    // with 10 items and lastVisibleItem 9, 9+1 == 10 matches. It also needs no
                    // request running and a page that reports a next page.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 == mAdapter.getItemCount() && !isLoadding && mPage != null && mPage.hasNextPage()){
                        loadData(false);
                        isLoadding = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The last item at least partly on screen; the layout manager kept in a field
                    // is the one set on the list above.
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                }
            });
            mAdapter.setOnItemClickLitener(new DemoAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The toast text is the adapter position as a string, so the first item shows
                    // "0".
                    showToast(position+"");
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    showToast(position+"");
                }
            });
        } else {
            // A view can have only one parent, so the reused view is taken out of its old
            // container.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void loadData(boolean isShowDialog){
        RequestParams requestParams = getRequestParams();
        loadData(ASYNC_GET_STORE_LIST, HttpRequest.HttpMethod.POST, G.Host.DEMO_STORE_LIST, requestParams, isShowDialog, false);
    }

    private RequestParams getRequestParams(){
        RequestParams requestParams = new RequestParams();
        // The page number is sent as a string; after a refresh mPage is null, so this is "1".
        requestParams.addBodyParameter("page",mPage == null ? "1" : mPage.getNextPage());
        return requestParams;
    }

    private void initTitlebar() {
        // This title bar is built without the activity argument the other screens pass.
        titleBarView = new TitleBarView(title_bar, "发现");
    }


    @Override
    public void userDoInUI(int async_tag, Object result,
                           HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_STORE_LIST) {
            if(commonHandleHttpError(httpTask,commonRespInfo)){
                mPage = JSON.parseObject(commonRespInfo.data, PageModel.class);
                // The page's list field is a JSON string that is parsed again into stores.
                List<StoreModel> newData = JSON.parseArray(mPage.getList(),StoreModel.class);
                // On refresh the old rows are dropped before the new first page is added, and the
                // spinner is stopped.
                if(isRefresh ){
                    mStoreList.clear();
                    swipe_refresh_widget.setRefreshing(false);
                    isRefresh = false;
                }
                // Without a refresh the page is appended, so page 2 follows page 1 in the list.
                mStoreList.addAll(newData);
                mAdapter.notifyDataSetChanged();
                isLoadding = false;
            } else {
                // On failure both the spinner and the loading flag are cleared so the user can try
                // again. isRefresh is left as it is, so the next successful reply still replaces
                // the list.
                swipe_refresh_widget.setRefreshing(false);
                isLoadding = false;
            }
        }
    }
}
