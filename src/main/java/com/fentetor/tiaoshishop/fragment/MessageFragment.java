/*
 * Shows the shop's message list, with pull-down to reload page 1 and pull-up to load the next
 * page. Each request goes through the application's shared HttpUtils with a MyRequestCallBack that
 * posts the result to the handler under a code: 1 replaces the list and adapter, 2 appends to
 * resList, 150 only stops the refresh spinners, and the failure and parse-error codes close the
 * progress dialog. The request parameters are built once in initView from the login model's shop
 * id and token, and later requests reuse them. The fields page, messageJsonData and
 * moreMessageJsonData carry paging state between the handler and hasNextPage. An "updateMessage"
 * broadcast reloads page 1; its receiver is registered in onCreateView and unregistered in
 * onDestroy.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.MessageDetailActivity;
import com.fentetor.tiaoshishop.adapter.MessageAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.fentetor.tiaoshishop.model.MessageJsonData;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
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

import java.util.List;

public class MessageFragment extends Fragment  {

	private String shop_id;
	private String token;
	private String page;
	@ViewInject(R.id.iv_nosu)
	private ImageView iv_nosu;
	@ViewInject(R.id.message_srl)
	private SwipeRefreshLayout swipe_refresh_widget; 
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private ImageView no_msg_img;
	private List<MessageJsonData.DataEntity.ListEntity> resList;
	private PullToRefreshListView message_PTRListView;
	private TitleBarView titleBarView;
	private HttpUtils httpUtils;
	private ProgressHUD dialog;
	private MessageJsonData messageJsonData;
	private MessageJsonData moreMessageJsonData;
	private MessageAdapter messageAdapter;
	private RequestParams requestParams;
	private MessageJsonData.DataEntity.ListEntity msgListEntity;
	//广播接收者对象
	private MessageBroadcastReceiver messageBroadcastReceiver;
	private View rootView;
	/**
	 * Created on the main thread, so handleMessage runs there and may update views. Request
	 * callbacks and delayed codes all arrive through it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//请求成功刷新列表显示第一页
			case 1:
				// dialog is created in initView, so each case that touches it depends on initView
				// having run first.
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				message_PTRListView.onRefreshComplete();
				messageJsonData = (MessageJsonData)msg.obj;
				// Clearing the appended-page reply makes hasNextPage take currentPage from this
				// first-page reply again.
				moreMessageJsonData = null;
				if(messageJsonData != null && messageJsonData.getRespCode() == 0){
					// The next page number is kept as a string and added to the URL by the next
					// pull-up.
					page = messageJsonData.getData().getNextPage()+"";
					resList = messageJsonData.getData().getList();
					// A new adapter wraps the fresh list. Case 2 adds items to this same resList
					// object, so notifyDataSetChanged there is enough to show them.
					messageAdapter = new MessageAdapter(resList,getActivity(),
							message_PTRListView,iv_nosu);
					message_PTRListView.setAdapter(messageAdapter);
					messageAdapter.notifyDataSetChanged();
					if(resList.size()==0){
						message_PTRListView.setVisibility(View.GONE);
						iv_nosu.setVisibility(View.VISIBLE);
					}else{
						message_PTRListView.setVisibility(View.VISIBLE);
						iv_nosu.setVisibility(View.GONE);
					}
				}
				
				break;
				//结束刷新状态
			case 150:
				if(dialog.isShowing()){
					dialog.cancel();
				}
				message_PTRListView.onRefreshComplete();
				swipe_refresh_widget.setRefreshing(false);
				break;
				//请求成功加载新的页面
			case 2:
				message_PTRListView.onRefreshComplete();
				moreMessageJsonData = (MessageJsonData)msg.obj;
				if(moreMessageJsonData != null && moreMessageJsonData.getRespCode() == 0){
					page = moreMessageJsonData.getData().getNextPage()+"";
					resList.addAll(moreMessageJsonData.getData().getList());
					messageAdapter.notifyDataSetChanged();
					if(resList.size()==0){
						iv_nosu.setVisibility(View.VISIBLE);
					}else{
						iv_nosu.setVisibility(View.GONE);
					}
				}
				
				break;
			case MyRequestCallBack.FAILURE:
				if(dialog.isShowing()){
					dialog.cancel();
				}
				message_PTRListView.onRefreshComplete();
				break;
				//删除消息
			case 3:
				DeleteMsgJsonData deleteMsgJsonData = (DeleteMsgJsonData)msg.obj;
				if(deleteMsgJsonData != null){
					if(deleteMsgJsonData.getRespCode() == 0){
						
					}
				}
				break;
			case MyRequestCallBack.PARSE_ERROR:
				if(dialog.isShowing()){
					dialog.cancel();
				}
				message_PTRListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
		
	};


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept after the first call. Later calls only detach it from its old parent
		// and return it, with no new setup, request or receiver registration.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.message_fragment, null);
			ViewUtils.inject(this, rootView);
		
			initView();
			initTitlebar();
			setListenerToListView();
			initIndicator();
			//注册广播接收者
			registerReceiver();
			swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The swipe gesture sends no request; it only schedules code 150 after 3000 ms
					// to hide its spinner.
					handler.sendEmptyMessageDelayed(150, 3000);
				}
			});
			
			  swipe_refresh_widget.setColorScheme(android.R.color.holo_blue_bright,
	                    android.R.color.holo_green_light,
	                    android.R.color.holo_orange_light,
	                    android.R.color.holo_red_light);
			
			
		} else {
			//因为rootView只能有一个父视图
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initView() {
		no_msg_img = (ImageView) rootView.findViewById(R.id.no_msg_img);
		message_PTRListView = (PullToRefreshListView)rootView.findViewById(R.id.message_PTRListView);
		//给shop_id  和 token赋值
		if (TiaoshiSPApplication.getInstance().globalUserLoginModel != null) {
			shop_id = TiaoshiSPApplication.getInstance().globalUserLoginModel
					.getShop_id();
			token = TiaoshiSPApplication.getInstance().globalUserLoginModel
					.getToken();
		}
		httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
		requestParams = new RequestParams();
		message_PTRListView.setMode(PullToRefreshBase.Mode.BOTH);//上拉加载更多和下拉刷新都弄上去
		// shop_id and token stay null if no login model is set yet. This one params object is
		// reused by every later request.
		requestParams.addBodyParameter("shop_id", shop_id);
		requestParams.addBodyParameter("token", token);
		// First load, with no page query; the reply arrives as code 1.
		httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.MESSAGE_LIST, requestParams,
				new MyRequestCallBack(getActivity(), handler, 1,new MessageJsonData()));
		
		// The progress dialog is shown after the request is sent. The reply is handled later
		// through the handler, and its case then cancels this dialog.
		dialog = ProgressHUD.show(getActivity(), "加载消息列表", true, null);
		dialog.show();
		
	}
	
	/**
	 * 注册广播接收者
	 */
	private void registerReceiver(){
		messageBroadcastReceiver = new MessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateMessage");
		getActivity().registerReceiver(messageBroadcastReceiver, filter);
	}

	/**
	 * 初始化指示器样式
	 */
	private void initIndicator() {
		//下拉刷新
		ILoadingLayout startLabels = message_PTRListView.getLoadingLayoutProxy(true, false);
			// 刚开始下拉时的提示
			startLabels.setPullLabel("下拉刷新...");
			// 刷新时的提示
			startLabels.setRefreshingLabel("正在载入...");
			// 下拉到可以进行刷新放开手时的提示
			startLabels.setReleaseLabel("放开以刷新...");
			
		//上拉加载更多
			ILoadingLayout endLabels = message_PTRListView.getLoadingLayoutProxy( false, true);
			// 刚开始上拉时的提示
			endLabels.setPullLabel("上拉刷新...");
			// 刷新时的提示
			endLabels.setRefreshingLabel("正在载入...");
			// 上拉到可以进行刷新放开手时的提示
			endLabels.setReleaseLabel("放开以刷新...");
	}

	/**
	 * 设置刷新时间
	 * @param refreshView
	 */
	private void setRefreshDate(
			PullToRefreshBase<ListView> refreshView) {
		String label = "上次刷新时间  "+ DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
		// 显示最后更新的时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	/**
	 * 给listView添加监听器
	 */
	private void setListenerToListView() {
		message_PTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				setRefreshDate(refreshView);
				// page is reset to 1 here; the reply's nextPage then replaces it in case 1.
				page = 1+"";
				httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.MESSAGE_LIST
						+ "?page=" + 1, requestParams, new MyRequestCallBack(
						getActivity(), handler, 1,new MessageJsonData()));
				// Fallback that ends the pull-down spinner 5000 ms later if no reply arrives.
				handler.sendEmptyMessageDelayed(150, 5000);
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setRefreshDate(refreshView);
				// If there is no next page, no request is sent, and only the 3000 ms fallback ends
				// the pull-up spinner.
				if (hasNextPage()) {
					
					
					httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.MESSAGE_LIST
							+ "?page=" + page, requestParams, new MyRequestCallBack(
							getActivity(), handler, 2,new MessageJsonData()));
				} else {
					handler.sendEmptyMessageDelayed(150, 3000);
				}
				
			}
			
			
		});
		
		//给listView的item添加监听器
		message_PTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The offset assumes the list reports one header row ahead of the data. For
				// example, tapping the first message gives position 1, which reads resList index
				// 0.
				msgListEntity = resList.get(position - 1);
				
				Intent intent = new Intent(getActivity(),MessageDetailActivity.class);
				intent.putExtra("msgType", msgListEntity.getMsg_type());
				intent.putExtra("msgDate", msgListEntity.getAdd_time());
				intent.putExtra("msgId", msgListEntity.getMsg_id());
				Log.e("status", msgListEntity.getMsg_status());
				intent.putExtra("oldMsgStatus", msgListEntity.getMsg_status());
				startActivity(intent);
				
			}
		});
		
		
	}

	/**
	 * 初始化title
	 */
	private void initTitlebar() {
		titleBarView = new TitleBarView(title_bar, "消息");
	}

	/**
	 * 判断是否有下一页
	 * 
	 * @return
	 */
	public boolean hasNextPage() {
		// No first-page reply yet means no next page. Otherwise maxPage is totalCount divided by
		// limit, rounded up. For example, totalCount 25 and limit 10 give 25 % 10 = 5, so maxPage
		// is 3; currentPage 2 returns true and 3 returns false. currentPage comes from the last
		// appended page if there is one, else from the first page. totalCount is parsed from a
		// string, so a non-numeric value throws NumberFormatException.
		if (messageJsonData == null || messageJsonData.getData() == null) {
			return false;
		}
		int totalCount = Integer
				.parseInt(messageJsonData.getData().getTotalCount());
		int limit = 0;
		limit = messageJsonData.getData().getLimit();

		int currentPage = 0;
		if(moreMessageJsonData == null){
			currentPage = messageJsonData.getData().getCurrentPage();
		}else{
			currentPage = moreMessageJsonData.getData().getCurrentPage();
		}
		int maxPage = 0;
		if (totalCount % limit == 0) {
			maxPage = totalCount / limit;
		} else {
			maxPage = totalCount / limit + 1;
		}
		if (currentPage < maxPage) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the single registration made on the first onCreateView for this instance.
		getActivity().unregisterReceiver(messageBroadcastReceiver);
	}

	public class MessageBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the progress dialog and reloads page 1 under code 1, which replaces the whole
			// list and cancels the dialog.
			if ("updateMessage".equals(intent.getAction())) {
				dialog.show();
				
				page = 1+"";
				httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.MESSAGE_LIST
						+ "?page=" + page, requestParams, new MyRequestCallBack(
								getActivity(), handler, 1,new MessageJsonData()));
			}
		}
		
	}

}
