/*
 * Shows a shop's orders in a pull-to-refresh list. The orders are loaded page by page from the
 * order-list endpoint and narrowed by an order status picked from a popup menu. onCreate builds
 * the views and sends the first request. Every request is a POST whose reply comes back through
 * the handler as message 1, whether it comes from a filter choice, a pull or a return from the
 * detail screen. The handler replaces or extends resList, which is the same list the adapter was
 * built on, then updates the next page and the allowed pull directions. page, status, isRefresh,
 * requestParams and the last reply are fields shared by all these paths, so each request depends
 * on the values set before it is sent.
 */
package com.fentetor.tiaoshishop.activity;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.OrderManageAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.OrderListJsonData;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends FragmentActivity implements View.OnClickListener
{

    private ImageView                                  order_manage_ivBack;
    private OrderManageAdapter                         orderManageAdapter;
    private PullToRefreshListView                      order_manage_PTRListView;
    private RelativeLayout                             order_manage_rlRight;
    private String                                     shopId;
    private ProgressHUD                                dialog;
    /**
     * The next page to ask for, kept as text because it is appended to the URL. "1" restarts the
     * list, and each successful reply sets it to that reply's next page.
     */
    private String                                     page;
    /**
     * The last reply received, read by hasNextPage. A reply with a non-zero response code still
     * replaces it.
     */
    private OrderListJsonData                          orderListJsonData;
    private TextView                                   order_manage_tvState;
    private View                                       popView;
    private TextView                                   pop_tvAll;
    private TextView                                   pop_tvevaluate;
    private TextView                                   pop_tvComplete;
    private TextView pop_tvSend;
    private TextView pop_tvNoSend;
    private TextView pop_tvNoPay;
    private PopupWindow popupWindow;
    /**
     * The status filter sent as a body parameter: "99" for all orders, "0" to "4" for the popup
     * choices. It takes effect only when loadData builds new parameters.
     */
    private String                                     status;
    /**
     * One intent to the detail screen, built once and reused. Each click overwrites its extras
     * before starting it.
     */
    private Intent                                     intent;
    private String                                     code;
    private String                                     productKind;
    private String                                     total;
    private HttpUtils                                  httpUtils;
    private com.lidroid.xutils.http.RequestParams      requestParams;
    /**
     * The adapter holds this same list instance. Rows change only by mutating it and then calling
     * notifyDataSetChanged; the field is never reassigned.
     */
    private List<OrderListJsonData.DataEntity.ListEntity> resList = new ArrayList<>();
    /**
     * Set to true before a first-page request so the next reply clears resList instead of
     * appending to it. The handler resets it after each reply whose response code is 0.
     */
    private Boolean                                    isRefresh  = false;
    private String                                     orderStatus;
    private OrderListJsonData.DataEntity.ListEntity    listEntity;
    private String                                     deliveryWay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        // initView must run first. It finds the list view that the indicator and listener setup
        // use, and it also starts the first load.
        initView();
        initIndicator();
        setListenerToPTRListView();
    }

    private void setListenerToPTRListView()
    {
        order_manage_PTRListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
                {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // Pull-down always restarts at page 1 with the current requestParams. The
                        // last chosen filter stays in force, and the reply replaces the list.
                        setRefreshDate(refreshView);
                        page = "1";
                        isRefresh = true;
                        httpUtils.send(
                                HttpRequest.HttpMethod.POST,
                                G.Host.ORDER_MANAGE_LIST + "?page=" + page,
                                requestParams,
                                new MyRequestCallBack(OrderManageActivity.this,
                                        handler,
                                        1,
                                        new OrderListJsonData()));
                        // Message 150 arrives after five seconds and ends the refresh indicator
                        // even if no reply has come by then.
                        handler.sendEmptyMessageDelayed(150,
                                5 * 1000);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // page already holds the next page from the last reply, and isRefresh
                        // stays false, so this reply is appended. When there is no next page,
                        // nothing is sent.
                        if (hasNextPage())
                        {
                            setRefreshDate(refreshView);
                            order_manage_PTRListView.setMode(PullToRefreshBase.Mode.BOTH);
                            httpUtils.send(
                                    HttpRequest.HttpMethod.POST,
                                    G.Host.ORDER_MANAGE_LIST + "?page=" + page,
                                    requestParams,
                                    new MyRequestCallBack(
                                            OrderManageActivity.this,
                                            handler,
                                            1,
                                            new OrderListJsonData()));
                            handler.sendEmptyMessageDelayed(150,
                                    5 * 1000);
                        }
                    }
                });
        order_manage_PTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
            	   // The click position is taken as one more than the index in resList, because
            	   // the pull-to-refresh list places its header row first.
            	   listEntity = resList.get(position - 1);
            	   code = listEntity.getOrder_info().getOrder_code();
                   productKind = listEntity.getOrder_info().getGoods_kinds();
                   total = listEntity.getOrder_info().getTotal();
                   orderStatus = listEntity.getOrder_info().getStatus();
                   deliveryWay = listEntity.getOrder_info().getDelivery_way();
                   // These extras describe the clicked order for the detail screen. Request code 1
                   // is the value onActivityResult checks for.
                   intent.putExtra("code", code);
                   intent.putExtra("order_id", listEntity.getOrder_info().getOrder_id());// 订单id
                   intent.putExtra("productKind",productKind); // 货物种类
                   intent.putExtra("total", total);
                   intent.putExtra("orderStatus", orderStatus); // 订单状态
                   intent.putExtra("deliveryWay", deliveryWay); // 配送方式
                   startActivityForResult(intent,1);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 1 triggers a reload. The first page is fetched again
        // under the current filter and replaces the list.
        if(resultCode == RESULT_OK && requestCode ==1){
            dialog.show();
            page = "1";
            isRefresh = true;
            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    G.Host.ORDER_MANAGE_LIST + "?page=" + page,
                    requestParams,
                    new MyRequestCallBack(OrderManageActivity.this, handler,
                            1, new OrderListJsonData()));
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can update
     * views directly.
     */
    private Handler handler = new Handler()
                           {

                               @Override
                               public void handleMessage(Message msg)
                               {
                                   super.handleMessage(msg);
                                   switch (msg.what)
                                   {
                                       // Messages 100 and 150 and the callback's failure code only
                                       // stop the pull indicator, leaving the rows as they were.
                                       case 100:
                                           order_manage_PTRListView
                                                   .onRefreshComplete();
                                           break;
                                       case 150:
                                           order_manage_PTRListView
                                                   .onRefreshComplete();
                                           break;
                                       case MyRequestCallBack.FAILURE:
                                           order_manage_PTRListView
                                                   .onRefreshComplete();
                                           break;
                                       // 1 is the code given to every MyRequestCallBack here, and
                                       // msg.obj carries the parsed OrderListJsonData. The loading
                                       // dialog is cancelled before the reply is examined.
                                       case 1:
                                           if (dialog.isShowing())
                                           {
                                               dialog.cancel();
                                           }
                                           order_manage_PTRListView
                                                   .onRefreshComplete();
                                           orderListJsonData = (OrderListJsonData) msg.obj;
                                           // A null reply only closes the indicators. A reply with
                                           // a non-zero code keeps the current rows but still
                                           // drives the pull mode check below.
                                           if (orderListJsonData != null)
                                           {
                                               if (orderListJsonData
                                                       .getRespCode() == 0)
                                               {
                                                   // The reply's next page number becomes the text sent
                                                   // by the next pull-up, e.g. nextPage 3 gives "3".
                                                   page = orderListJsonData
                                                           .getData()
                                                           .getNextPage()
                                                           + "";
                                                   List<OrderListJsonData.DataEntity.ListEntity> newData;
                                                   newData = orderListJsonData
                                                           .getData().getList();
                                                   // Filter changes, pull-downs and returns from the
                                                   // detail screen set isRefresh, so their first page
                                                   // replaces the old rows. Pull-ups append.
                                                   if (isRefresh)
                                                   {
                                                       resList.clear();
                                                   }
                                                   isRefresh = false;
                                                   for (int i = 0; i < newData
                                                           .size(); i++)
                                                   {
                                                       // Orders whose delivery way is "0" are skipped, so a
                                                       // page can add fewer rows than it returned.
                                                       if (!"0".equals(newData
                                                               .get(i)
                                                               .getOrder_info()
                                                               .getDelivery_way()))
                                                       {
                                                           resList.add(newData
                                                                   .get(i));
                                                       }
                                                   }
                                               }

                                               // Pull-up is offered only while the reply reports
                                               // more pages; otherwise only pull-down is left.
                                               if (hasNextPage())
                                               {
                                                   order_manage_PTRListView
                                                           .setMode(PullToRefreshBase.Mode.BOTH);
                                               }
                                               else
                                               {
                                                   order_manage_PTRListView
                                                           .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                               }
                                               orderManageAdapter
                                                       .notifyDataSetChanged();
                                           }
                                           break;
                                       default:
                                           break;
                                   }
                               }
                           };

    private void initView()
    {
        order_manage_ivBack = (ImageView) findViewById(R.id.order_manage_ivBack);
        order_manage_rlRight = (RelativeLayout) findViewById(R.id.order_manage_rlRight);
        order_manage_tvState = (TextView) findViewById(R.id.order_manage_tvState);
        order_manage_PTRListView = (PullToRefreshListView) findViewById(R.id.order_manage_PTRListView);
        // The popup content is inflated once and kept. Its six entries all route to onClick
        // together with the back and menu buttons.
        popView = LayoutInflater.from(this).inflate(
                R.layout.order_manage_pop, null);
        pop_tvAll = (TextView) popView.findViewById(R.id.pop_tvAll);
        pop_tvNoPay = (TextView) popView.findViewById(R.id.pop_tvNoPay);
        pop_tvNoSend = (TextView) popView.findViewById(R.id.pop_tvNoSend);
        pop_tvSend = (TextView) popView.findViewById(R.id.pop_tvSend);
        pop_tvComplete = (TextView) popView.findViewById(R.id.pop_tvComplete);
        pop_tvevaluate = (TextView) popView.findViewById(R.id.pop_tvevaluate);
        httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
        // Width is 300 pixels. A background drawable is set because older Android versions need
        // one for outside touches and the back key to dismiss a PopupWindow.
        popupWindow = new PopupWindow(popView, 300, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        orderManageAdapter = new OrderManageAdapter(resList, OrderManageActivity.this);
        order_manage_PTRListView.setAdapter(orderManageAdapter);
        // Defaults before the first load: all orders, starting at page 1.
        status = "99";
        page = "1";
        // The progress dialog stays up until a reply arrives; onBackPressed cancels it rather than
        // leaving the screen.
        dialog = ProgressHUD.show(this, "加载订单列表", true, null);
        dialog.show();
        intent = new Intent(this, OrderDetailActivity.class);
        // The shop id is read once from the logged-in user model. loadData sends it, so this line
        // must come before the call below.
        shopId = TiaoshiSPApplication.globalUserLoginModel.getShop_id();
        loadData();
        order_manage_ivBack.setOnClickListener(this);
        order_manage_rlRight.setOnClickListener(this);
        pop_tvAll.setOnClickListener(this);
        pop_tvNoPay.setOnClickListener(this);
        pop_tvNoSend.setOnClickListener(this);
        pop_tvSend.setOnClickListener(this);
        pop_tvComplete.setOnClickListener(this);
        pop_tvevaluate.setOnClickListener(this);
    }

    private void loadData()
    {
        // A new requestParams holds the current filter; the pulls and the reload after the detail
        // screen send it again.
        requestParams = new com.lidroid.xutils.http.RequestParams();
        requestParams.addBodyParameter("shop_id", shopId);
        requestParams.addBodyParameter("token",
                TiaoshiSPApplication.globalUserLoginModel.getToken());
        requestParams.addBodyParameter("status", status);
        // The dialog is handed only to this callback. The handler also cancels it on message 1.
        httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.ORDER_MANAGE_LIST + "?page=" + page,
                requestParams, new MyRequestCallBack(this, handler,
                        1, new OrderListJsonData(), dialog));
    }

    private void initIndicator()
    {
        // The proxy for the start (pull-down) loading layout. Its labels read pull down to
        // refresh, loading and release to refresh.
        ILoadingLayout startLabels = order_manage_PTRListView.getLoadingLayoutProxy(true,
                false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开以刷新...");

        // The proxy for the end (pull-up) loading layout, with matching pull-up labels.
        ILoadingLayout endLabels = order_manage_PTRListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开以刷新...");
    }

    private void setRefreshDate(PullToRefreshBase<ListView> refreshView)
    {
        // Shows the current time, abbreviated with date and time, as the last refresh time on the
        // layout being pulled.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间  "
                + DateUtils.formatDateTime(this, System.currentTimeMillis(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onBackPressed()
    {
        // While the dialog shows, the first back press only cancels it; a second press leaves the
        // screen.
        if (dialog.isShowing())
        {
            dialog.cancel();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.order_manage_ivBack:
                finish();
                break;
            case R.id.order_manage_rlRight:
                // The menu button toggles the popup. It opens below the button, shifted right by
                // the button's width and 10 pixels down.
                if (!popupWindow.isShowing())
                {
                    popupWindow.showAsDropDown(order_manage_rlRight, order_manage_rlRight.getWidth(),
                            10);
                }
                else
                {
                    popupWindow.dismiss();
                }
                break;
            // Each status choice sets status, restarts at page 1 with isRefresh so the reply
            // replaces the list, and rebuilds requestParams through loadData. It then sets the
            // title text and closes the popup. The order of these assignments among themselves
            // does not matter, but all must precede loadData.
            case R.id.pop_tvAll:
                dialog.show();
                status = "99";
                page = "1";
                isRefresh = true;
                loadData();
                order_manage_tvState.setText("全部订单");
                popupWindow.dismiss();
                break;
            case R.id.pop_tvNoPay:
                dialog.show();
                // "0" is shown as unpaid.
                status = "0";
                page = "1";
                isRefresh = true;
                loadData();
                order_manage_tvState.setText("未付款");
                popupWindow.dismiss();
                break;
            case R.id.pop_tvNoSend:
                dialog.show();
                // "1" is shown as awaiting delivery.
                status = "1";
                isRefresh = true;
                page = "1";
                loadData();
                order_manage_tvState.setText("待配送");
                popupWindow.dismiss();
                break;
            case R.id.pop_tvSend:
                dialog.show();
                // "2" is shown as in delivery.
                status = "2";
                isRefresh = true;
                page = "1";
                loadData();
                order_manage_tvState.setText("配送中");
                popupWindow.dismiss();
                break;
            case R.id.pop_tvevaluate:
                dialog.show();
                // "3" is shown as awaiting review.
                status = "3";
                isRefresh = true;
                page = "1";
                loadData();
                order_manage_tvState.setText("待评价");
                popupWindow.dismiss();
                break;
            case R.id.pop_tvComplete:
                dialog.show();
                // "4" is shown as completed.
                status = "4";
                isRefresh = true;
                page = "1";
                loadData();
                order_manage_tvState.setText("已完成");
                popupWindow.dismiss();
                break;
        }
    }
    
    /**
     * This method reads the last stored response; without one, or without its data, there is no
     * next page.
     */
    public boolean hasNextPage()
    {
        boolean has_next = false;
        if (orderListJsonData == null || orderListJsonData.getData() == null)
            return has_next;
        // totalCount arrives as text and must parse as an integer, or parseInt throws. For
        // example, with totalCount "25", limit 10 and currentPage 2, the result is true; at
        // currentPage 3 it is false.
        int total_count = Integer.parseInt(orderListJsonData.getData().getTotalCount());
        int page_size = orderListJsonData.getData().getLimit();
        int cur_page = orderListJsonData.getData().getCurrentPage();
        int total_page = 0;
        // Rounds up: 20 orders at 10 per page make exactly 2 pages, and 25 make 3.
        if (total_count % page_size == 0)
            total_page = total_count / page_size;
        else
            total_page = total_count / page_size + 1;
        // Pages are counted from 1, so the current page is below the total only while more pages
        // remain.
        if (cur_page < total_page)
            return true;
        return has_next;
    }

}
