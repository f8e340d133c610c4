/*
 * Shows a paged, pull-to-refresh list of prerelease entries for the logged-in shop, and opens a
 * web detail page or the add screen from it. loadData posts the shop id and token with the current
 * page in the query. Replies come back as handler message 1, which either replaces the list (when
 * isRefresh is set) or appends to it, then moves page to the server's next page. Pull-down and an
 * "updatePrelease" broadcast reset page to "1" and set isRefresh before loading, while pull-up
 * loads the stored next page. The handler, the listeners and the receiver all share mDataList,
 * page and isRefresh on the main thread.
 */
package com.fentetor.tiaoshishop.activity;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.PrereleaseAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.PreleaseModel;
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

public class PrereleaseActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;
	
	@ViewInject(R.id.prerelease_PTRListView)
	private PullToRefreshListView prerelease_PTRListView;
	
	@ViewInject(R.id.prerelease_null_show)
	private LinearLayout prerelease_null_show;
	@ViewInject(R.id.btn_add_release)
	private Button btn_add_release;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so reloads by broadcast happen only
	 * while the activity exists.
	 */
	private PreleaseBroadcastReceiver preleaseBroadcastReceiver;
	
	private ProgressHUD dialog;
	private PrereleaseAdapter madapter;
	private PreleaseModel preleaseModel;
	/**
	 * Set by pull-down and by the broadcast so the next successful reply clears mDataList before
	 * adding. It is cleared by any reply with code 0 and stays set if the reply's code is anything
	 * else.
	 */
	private Boolean isRefresh = false;
	/**
	 * Filled only by handler message 1; the item click listener reads it by position.
	 */
	private List<PreleaseModel.DataEntity.ListEntity> mDataList = new ArrayList<PreleaseModel.DataEntity.ListEntity>();
	/**
	 * Message 1 carries a reply cast to PreleaseModel. Message 100 is the fallback sent 3 seconds
	 * after each pull, so the refresh spinner stops even when no reply comes.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					dialog.dismiss();
					prerelease_PTRListView.onRefreshComplete();
					preleaseModel = ((PreleaseModel) msg.obj);
					// A reply with any other code only stops the dialog and spinner; the list,
					// page and isRefresh stay as they were.
					if (preleaseModel.getRespCode() == 0){
						// The next pull-up requests this page, so paging continues where this
						// reply ended.
						page = "" + preleaseModel.getData().getNextPage();
						List<PreleaseModel.DataEntity.ListEntity> newList;
						newList = preleaseModel.getData().getList();
						if (isRefresh) {
							mDataList.clear();
						}
						isRefresh = false;
						mDataList.addAll(newList);
						// Pull-up paging stays on only while rows remain. With totalCount "25", 20
						// loaded rows keep Mode.BOTH; once the next 5 arrive, 25 is not below 25,
						// so only pull-down is left. parseInt throws if totalCount is not numeric.
						if (mDataList.size() < Integer.parseInt(preleaseModel.getData().getTotalCount())) {
							prerelease_PTRListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else {
							prerelease_PTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// An empty result hides the list and shows the empty-state view with its
						// add button.
						if (mDataList.size() > 0) {
							prerelease_PTRListView.setVisibility(View.VISIBLE);
							madapter.notifyDataSetChanged();
							prerelease_null_show.setVisibility(View.GONE);
						}else {
							prerelease_PTRListView.setVisibility(View.GONE);
							prerelease_null_show.setVisibility(View.VISIBLE);
						}
					}
					break;
				// This message is not removed when a reply arrives, so it can also end a refresh
				// that has already finished.
				case 100:
					prerelease_PTRListView.onRefreshComplete();
					break;
			}
		}
	};
	
	/**
	 * Sent as the page query parameter. "1" restarts paging, and later values come from the
	 * server's nextPage.
	 */
	private String page = "1";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prerelease_fragment);
		// Injection fills the @ViewInject fields, so it must come before every init step that
		// touches those views.
		ViewUtils.inject(this);
		initTitlebar();
		initData();
		registerReceiver();
		initIndicator();
		initAdapter();
		setListenerToPTRListView();
		initListener();
		// The loading dialog is created and shown once the first request has gone out; message 1
		// dismisses it.
		loadData();
		dialog = ProgressHUD.show(this, "加载中", true, null);
		dialog.show();
	}
	
	/**
	 * Each call sends one POST. The shop id and token come from the global login model, which must
	 * already be set when this runs.
	 */
	private void loadData() {
		RequestParams requestparams = new RequestParams();
		requestparams.addBodyParameter("shop_id",TiaoshiSPApplication.globalUserLoginModel.getShop_id());
		requestparams.addBodyParameter("token",TiaoshiSPApplication.globalUserLoginModel.getToken());
		TiaoshiSPApplication.getGlobalHttpUtils().send(HttpRequest.HttpMethod.POST,
				G.Host.PRELEASE_LIST + "?page="+  page,
				requestparams,
				new MyRequestCallBack(this, this.handler, 1, new PreleaseModel()));
	}
	
	private void initAdapter() {
		madapter = new PrereleaseAdapter(mDataList, this, prerelease_PTRListView,prerelease_null_show);
		prerelease_PTRListView.setAdapter(madapter);
	}
	
	private void registerReceiver() {
		preleaseBroadcastReceiver = new PreleaseBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updatePrelease");
		registerReceiver(preleaseBroadcastReceiver, intentFilter);
	}

	private void initListener() {
		btn_add_release.setOnClickListener(this);
	}

	private void initIndicator() {
		// The first proxy labels the pull-down header and the second labels the pull-up footer.
		ILoadingLayout startLabels = prerelease_PTRListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开以刷新...");
		
		ILoadingLayout endLabels = prerelease_PTRListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开以刷新...");
	}
	
	private void setRefreshDate(PullToRefreshBase<ListView> refreshView){  
		// Stamps the current date and time, abbreviated, as the last-updated label on each pull.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间  " +
				DateUtils.formatDateTime(this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL));
	}
	private void setListenerToPTRListView() {
		prerelease_PTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				setRefreshDate(refreshView);
				// Resetting to page 1 with isRefresh set makes the reply replace the list instead
				// of extending it.
				isRefresh = true;
				page = "1";
				loadData();
				handler.sendEmptyMessageDelayed(100, 3 * 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setRefreshDate(refreshView);
				// Leaves isRefresh unset and keeps page from the last reply, so this reply is
				// appended.
				loadData();
				handler.sendEmptyMessageDelayed(100, 3 * 1000);
			}
		});
	}
	
	private void initData() {
		prerelease_PTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PrereleaseActivity.this,RuleDescriptionActivity.class);
				// The list's header row comes first, so data rows start at position 1.
				intent.putExtra("rush_url",mDataList.get(position - 1).getGoods().getRush_url());
				startActivity(intent);
			}
		});
	}
	private void initTitlebar() {
		titleBarView = new TitleBarView(this, title_bar, "抢鲜了");
		titleBarView.nav_right.setVisibility(View.VISIBLE);
		titleBarView.rl_right.setOnClickListener(PrereleaseActivity.this);
		titleBarView.nav_right.setBackgroundResource(R.mipmap.add);
	}
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				// The title bar's add icon and the empty-state button both open the add screen.
				case R.id.rl_right:
					startActivity(new Intent(this, AddPreleaseActivity.class));
					break;
				case R.id.btn_add_release:
					startActivity(new Intent(this, AddPreleaseActivity.class));
					break;
				default:
					break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	public class PreleaseBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads from page 1, replacing the list, and shows the dialog until the reply
			// arrives.
			if ("updatePrelease".equals(action)) {
				Log.e("===","OKOKOK");
				page = "1";
				isRefresh = true;
				dialog.show();
				loadData();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(preleaseBroadcastReceiver);
	}
	
}
