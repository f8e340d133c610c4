/*
 * Shows a paged list of money-withdrawal records with pull-to-refresh at both ends. onCreateView
 * binds the adapter to the shared list, requests page 1 and attaches the pull listeners. loaddData
 * posts shop_id and token with the current page in the query string, and MyRequestCallBack hands
 * the parsed model to the handler as message 1. The handler stores the next page, clears the list
 * on a pull-down refresh, appends the new rows, and turns pull-up on or off by comparing the row
 * count with the server total. Message 150, posted with a delay, only closes the refresh
 * indicator.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.GetMoneyHistoryAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.GetMoneyHistoryModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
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

public class GetMoneyHistoryFragment extends BaseHttpFragment {

	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;
	@ViewInject(R.id.history_pulltorefresh)
	private PullToRefreshListView history_pulltorefresh;
	private GetMoneyHistoryAdapter mAdapter;
	/**
	 * Next page to request, kept as a string because it is appended to the URL; reset to "1" on
	 * pull-down and replaced by the server's nextPage after each successful response.
	 */
	private String page="1";
	private GetMoneyHistoryModel getMoneyHistoryModel;
	private static final int REQUEST_ADD = 0;
	/**
	 * The adapter holds this same list, so the handler mutates it in place and calls
	 * notifyDataSetChanged; assigning a new list would detach it from the adapter.
	 */
	private List<GetMoneyHistoryModel.DataEntity.ListEntity> mHistoryList=new ArrayList<GetMoneyHistoryModel.DataEntity.ListEntity>();
	/**
	 * Set by pull-down so that the next successful response replaces the rows instead of appending
	 * to them; cleared after every successful response.
	 */
	private Boolean isRefresh=false;

	private  static final int  ASYNC_GET_MONEY_LIST = 0;
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.getmoneyhistoryfragment, null);
		ViewUtils.inject(this, view);
		initTitlebar();
		mAdapter = new GetMoneyHistoryAdapter(mHistoryList);
		history_pulltorefresh.setAdapter(mAdapter);
		loaddData();
		setListenerToListView();
		initIndicator();
		return view;
	}

	private void loaddData() {
		RequestParams requestParams=new RequestParams();
		requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
		requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
		// The tag 1 given to MyRequestCallBack must match case 1 in the handler, where the parsed
		// GetMoneyHistoryModel arrives as msg.obj.
		TiaoshiSPApplication.getGlobalHttpUtils().send(HttpRequest.HttpMethod.POST, G.Host.GET_MONEY_LIST + "?page="+page, requestParams,
				new MyRequestCallBack(getActivity(), handler,1,new GetMoneyHistoryModel()));
	}

	private void initIndicator() {
		ILoadingLayout startLabels = history_pulltorefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开以刷新...");
		ILoadingLayout endLabels = history_pulltorefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开以刷新...");
	}

	private void setRefreshDate(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新时间  " + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
	}

	private void setListenerToListView() {
		history_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				setRefreshDate(refreshView);
				isRefresh = true;
				page="1";
				loaddData();
				// Closes the indicator after 3000 ms whether or not the response has arrived; a
				// successful response closes it earlier through case 1.
				handler.sendEmptyMessageDelayed(150, 3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setRefreshDate(refreshView);
				// hasNextPage reads the model kept from the last response. On the last page no
				// request is sent, and only the delayed close runs.
				if (hasNextPage()) {
					loaddData();
				} else {
					handler.sendEmptyMessageDelayed(150, 3000);
				}
			}
		});
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "提现明细");
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					getMoneyHistoryModel= (GetMoneyHistoryModel) msg.obj;
					history_pulltorefresh.onRefreshComplete();
					// Only respCode 0 changes the list; on any other code or a null model, the
					// indicator is closed and the rows stay as they were.
					if (getMoneyHistoryModel != null && getMoneyHistoryModel.getRespCode() == 0) {
						page=getMoneyHistoryModel.getData().getNextPage()+"";
						List<GetMoneyHistoryModel.DataEntity.ListEntity> newData;
						 newData = getMoneyHistoryModel.getData().getList();
						if (isRefresh) {
							mHistoryList.clear();
						}
						isRefresh = false;
						mHistoryList .addAll( newData);
						Log.e("==",""+mHistoryList.size());
						// Example: with totalCount "25", 20 rows gives BOTH, so pull-up can load
						// more; 25 rows gives PULL_FROM_START, so only pull-down refresh remains.
						if (mHistoryList.size() < Integer.parseInt(getMoneyHistoryModel.getData().getTotalCount())) {
							history_pulltorefresh.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							history_pulltorefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
                        mAdapter.notifyDataSetChanged();
					}
					break;
				case 150:
					history_pulltorefresh.onRefreshComplete();
					break;
			}
		}
	};





	/**
	 * Finds the page count by ceiling division and compares it with the current page. Example:
	 * totalCount 25 and limit 10 give 2 remainder 5, so totalPage is 3; currentPage 2 returns true
	 * and 3 returns false. This needs getMoneyHistoryModel to be set by an earlier response.
	 */
	public boolean hasNextPage() {
        int totalCount =Integer.parseInt(getMoneyHistoryModel.getData().getTotalCount());
        int pageSize= getMoneyHistoryModel.getData().getLimit();
        int currentPage= getMoneyHistoryModel.getData().getCurrentPage();
        int totalPage=0;
        if (totalCount%pageSize==0){
            totalPage=totalCount/pageSize;
        }else{
            totalPage=totalCount/pageSize+1;
        }
        if (currentPage< totalPage) {
            return true;
        }

        return false;
    }

}
