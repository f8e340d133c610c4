/*
 * Shows one order to the shop and lets the shop move it forward. initView reads the order id,
 * code, status and delivery way from the launching Intent. It posts an order-detail request whose
 * reply reaches the handler with code 1 and fills the views. The status and delivery way decide
 * what the single action label offers. At status 1 a dialog picks store or platform delivery, with
 * codes 2 or 3; at status 2 with store delivery a confirm dialog completes the order, with code 4.
 * Each successful reply updates orderStatus and deliveryWay and sets isUpdate, which makes leaving
 * return RESULT_OK with the launching Intent.
 */
package com.fentetor.tiaoshishop.activity;

import com.fentetor.tiaoshishop.constant.G;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.OrderDetailAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.AffirmOrderJsonData;
import com.fentetor.tiaoshishop.model.OrderDetailDataJson;
import com.fentetor.tiaoshishop.model.SendTypeJsonData;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView order_detail_ivBack;//返回键
    private TextView order_detail_tvOrderId;//订单号
    private ListView order_detail_lvProductList;//商品信息列表
    private TextView order_detail_tvCountAndCash;//共几件，总价钱
    private TextView order_detail_tvSendType;//送货类型，修改
    private TextView order_detail_tvOrderDate;//下单时间
    private TextView order_detail_tvCustomerName;//用户姓名
    private TextView order_detail_tvCustomerPhone;//用户电话
    private LinearLayout order_detail_llCall;//打电话
    private TextView order_detail_tvCustomerAddress;//用户地址
    /**
     * Receives every network reply. MyRequestCallBack posts a Message whose what is the code given
     * when the request was sent and whose obj is the parsed model. The Handler is built while the
     * activity object is constructed, so it takes that thread's looper and the branches may touch
     * views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1://订单详情接口数据返回
                    // Every request first shows the shared progress HUD, so each branch, including
                    // the error branches, cancels it before doing anything else.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    OrderDetailDataJson orderDetailDataJson = (OrderDetailDataJson) msg.obj;
                    if (orderDetailDataJson != null && orderDetailDataJson.getRespCode() == 0) {
                        // The call row is made visible here, after a successful load, so a tap on
                        // it always has a userName and phoneNumber to show.
                        order_detail_llCall.setVisibility(View.VISIBLE);

                        resList = orderDetailDataJson.getData().getOrder_detail();
                        orderDetailAdapter = new OrderDetailAdapter(resList, OrderDetailActivity.this);
                        order_detail_lvProductList.setAdapter(orderDetailAdapter);

                        // Must run after setAdapter, because it reads the adapter back from the
                        // ListView. It fixes the list height to the summed height of all rows.
                        setTotalHeightofListView(order_detail_lvProductList);

                        // Example: goods_kinds "3" and total "25.00" give "共3件,合计￥25.00元". The
                        // values are concatenated as received, with no number formatting.
                        order_detail_tvCountAndCash.setText("共" + orderDetailDataJson.getData().getGoods_kinds() + "件" + ",合计￥" + orderDetailDataJson.getData().getTotal() + "元");

                        // Replaces the code taken from the Intent in initView with the server's
                        // order_code.
                        order_detail_tvOrderId.setText("订单号：" + orderDetailDataJson.getData().getOrder_code());
      
                        // add_time must be a decimal string of seconds. Long.parseLong throws
                        // NumberFormatException on null or non-numeric text, and getTime scales
                        // the value to milliseconds.
                        long time = Long.parseLong(orderDetailDataJson.getData().getAdd_time());
                        order_detail_tvOrderDate.setText("下单时间：" + getTime(time));

                        // userName and phoneNumber stay null until this reply arrives. They are
                        // kept for the dialog that callPhone builds.
                        userName = orderDetailDataJson.getData().getContact();
                        order_detail_tvCustomerName.setText("姓名：" + orderDetailDataJson.getData().getContact());  //得到用户名
                        phoneNumber = orderDetailDataJson.getData().getTel();
                        order_detail_tvCustomerPhone.setText("电话：" + orderDetailDataJson.getData().getTel());    //得到电话号码
                        // address_1 and address are joined with no separator, with address_1
                        // first.
                        order_detail_tvCustomerAddress.setText("地址：" + orderDetailDataJson.getData().getAddress_1() + orderDetailDataJson.getData().getAddress());    //得到地址


                        // The server's status replaces the Intent value and from here drives
                        // onClick. deliveryWay is not refreshed here and keeps the value from the
                        // Intent.
                        orderStatus = orderDetailDataJson.getData().getStatus();
                    }
                    break;
                case 2://设置送货方式(选择商家配送)数据返回
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    SendTypeJsonData sendTypeJsonData = (SendTypeJsonData) msg.obj;
                    if (sendTypeJsonData != null && sendTypeJsonData.getRespCode() == 0) {
                        // Store delivery moves the order to status 2 with way 2, which is the pair
                        // onClick checks before opening the completion dialog. The label keeps its
                        // clickable theme style from status 1.
                        isUpdate = true;
                        orderStatus = "2";
                        deliveryWay = "2";
                        Toast.makeText(OrderDetailActivity.this, "您选择了商家配送,请尽快把宝贝送到用户手中", Toast.LENGTH_SHORT).show();
                        order_detail_tvSendType.setText("确认完成");
                    }
                    break;
                case 3://设置送货方式(选择平台配送)数据返回
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    SendTypeJsonData platformSendTypeJsonData = (SendTypeJsonData) msg.obj;
                    if (platformSendTypeJsonData != null && platformSendTypeJsonData.getRespCode() == 0) {
                        // Platform delivery becomes status 2 with way 1. The label is greyed and
                        // bolded because onClick offers nothing for this pair.
                        isUpdate = true;
                        orderStatus = "2";
                        deliveryWay = "1";
                        Toast.makeText(OrderDetailActivity.this, "您选择了平台配送，稍后121配送人员会联系您取货", Toast.LENGTH_SHORT).show();
                        order_detail_tvSendType.setText("121配送中");
                        order_detail_tvSendType.setClickable(false);
                        order_detail_tvSendType.setTextColor(getResources().getColor(R.color.hint_text_color));
                        order_detail_tvSendType.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 加粗

                    }
                    break;
                case 4://订单完成接口数据返回
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // The completion reply is treated as success only when respCode is 0. Any
                    // other code leaves the state and label unchanged, and the server message is
                    // logged either way.
                    AffirmOrderJsonData affirmOrderJsonData = (AffirmOrderJsonData) msg.obj;
                    if (affirmOrderJsonData != null) {
                        Log.e("====", affirmOrderJsonData.getRespMsg());
                        if (affirmOrderJsonData.getRespCode() == 0) {
                            Toast.makeText(OrderDetailActivity.this, "订单已完成", Toast.LENGTH_SHORT).show();
                            isUpdate = true;
                            // Status 3 matches the "待评价" label that initView shows for a freshly
                            // opened order in that state.
                            orderStatus = "3";
                            order_detail_tvSendType.setText("待评价");
                            order_detail_tvSendType.setClickable(false);
                            order_detail_tvSendType.setTextColor(getResources().getColor(R.color.hint_text_color));
                            order_detail_tvSendType.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 加粗
                        }
                    }
                    break;
                // On a parse error or a network failure only the HUD is closed. No state changes,
                // so the label still offers the same action for a retry.
                case MyRequestCallBack.PARSE_ERROR:
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    break;
                case MyRequestCallBack.FAILURE:
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    break;
            }
        }
    };


    private ProgressHUD progressDialog;//进度条对话框
    private HttpUtils httpUtils;//网络请求框架
    private Intent intent;//跳转意图
    private RequestParams sendTypeRequestParams;//送货类型请求参数
    private RequestParams orderDetailRequestParams;//订单详情请求参数
    private RequestParams affirmOrderRequestParams;//商家完成订单请求参数
    private String code;//远程：订单code
    private String order_id;//远程：订单id
    private String productKind;//远程：共多少种
    private String total;//远程：总价

    private String orderStatus;//订单状态 0：未付款,1：已付款,2：配送中,3：待评价,4：已完成
    private String userName;
    private String phoneNumber;
    private String deliveryWay;//配送方式 1：平台配送，2：商家配送
    private List<OrderDetailDataJson.DataEntity.OrderDetailEntity> resList;//订单详细信息数据源
    private OrderDetailAdapter orderDetailAdapter;//订单详细信息适配器
    /**
     * Becomes true after any successful delivery-way or completion reply. Both ways of leaving the
     * screen read it to decide whether to report RESULT_OK.
     */
    private boolean isUpdate = false;//接口调取的方法，控制完成后设置此次结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
    }

    /**
     * Order matters here. Views are bound and the extras are read before the detail request is
     * sent, because the reply lands on the handler and writes to those views. The label state is
     * applied before the click listeners are attached.
     */
    private void initView() {
        order_detail_ivBack = (ImageView) findViewById(R.id.order_detail_ivBack);
        order_detail_tvOrderId = (TextView) findViewById(R.id.order_detail_tvOrderId);
        order_detail_lvProductList = (ListView) findViewById(R.id.order_detail_lvProductList);
        order_detail_tvCountAndCash = (TextView) findViewById(R.id.order_detail_tvCountAndCash);
        order_detail_tvSendType = (TextView) findViewById(R.id.order_detail_tvSendType);
        order_detail_tvOrderDate = (TextView) findViewById(R.id.order_detail_tvOrderDate);
        order_detail_tvCustomerName = (TextView) findViewById(R.id.order_detail_tvCustomerName);
        order_detail_tvCustomerPhone = (TextView) findViewById(R.id.order_detail_tvCustomerPhone);
        order_detail_llCall = (LinearLayout) findViewById(R.id.order_detail_llCall);
        order_detail_tvCustomerAddress = (TextView) findViewById(R.id.order_detail_tvCustomerAddress);

        // The Intent is kept in a field because both exit paths pass this same Intent back through
        // setResult.
        intent = getIntent();
        code = intent.getStringExtra("code");
        order_id = intent.getStringExtra("order_id");
        productKind = intent.getStringExtra("productKind");
        total = intent.getStringExtra("total");
        orderStatus = intent.getStringExtra("orderStatus");
        deliveryWay = intent.getStringExtra("deliveryWay");

        // The shared HttpUtils from the application is reused for all three endpoints of this
        // screen.
        httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
        orderDetailRequestParams = new RequestParams();
        affirmOrderRequestParams = new RequestParams();

        // One HUD instance is created here and shown again before each later request. The handler
        // cancels it when a reply arrives.
        progressDialog = ProgressHUD.show(OrderDetailActivity.this, "详情加载中", true, null);
        progressDialog.show();

        //订单详情接口数据请求参数
        orderDetailRequestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        orderDetailRequestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        // order_id comes from the Intent. Both the detail request and the completion request use
        // it as their key.
        orderDetailRequestParams.addBodyParameter("order_id", order_id);

        //发送订单详情请求
        httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.ORDER_DETAIL, orderDetailRequestParams, new MyRequestCallBack(this, handler, 1, new OrderDetailDataJson()));


        //确认完成接口请求参数
        affirmOrderRequestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        // Completion parameters never change for this order, so they are built once and reused for
        // every confirm tap.
        affirmOrderRequestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        affirmOrderRequestParams.addBodyParameter("order_id", order_id);

        //填充弹出层视图
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.isperfect_dialog, null);
        // This inflation and styling of isperfect_dialog is repeated in callPhone. The content row
        // height is 120 in raw pixels, because LayoutParams sizes are not density-scaled.
        LinearLayout li_title = (LinearLayout) linearLayout.findViewById(R.id.li_title);
        LinearLayout li_middle = (LinearLayout) linearLayout.findViewById(R.id.content);
        //设置布局属性
        li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        li_title.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                120);
        li_middle.setLayoutParams(layoutParams_middle);
        //获得控件
        TextView tv_info = (TextView) linearLayout.findViewById(R.id.tv_info);
        TextView tv_title_show = (TextView) linearLayout.findViewById(R.id.tv_title_show);
        tv_title_show.setTextSize(20);
        tv_title_show.setTextColor(Color.parseColor("#ffffff"));
        Button but_sure = (Button) linearLayout.findViewById(R.id.sure_perfect_btn);
        Button but_cancel = (Button) linearLayout.findViewById(R.id.cancel_perfect_btn);
        //创建dialog
        completeDialog = new Dialog(this, R.style.add_dialog);
        completeDialog.setContentView(linearLayout);
        tv_title_show.setText("确认完成");
        tv_info.setText("请确认是否完成订单");

        //设定点击处理
        but_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after the request is sent. The outcome arrives later on
                // the handler as code 4 and shows as a toast and label change.
                progressDialog.show();
                httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.AFFIRM_ORDER, affirmOrderRequestParams, new MyRequestCallBack(OrderDetailActivity.this, handler, 4, new AffirmOrderJsonData()));
                completeDialog.dismiss();
            }
        });
        but_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeDialog.dismiss();
            }
        });

        // Shows the Intent's code at once, so the header is filled before the detail reply
        // arrives.
        order_detail_tvOrderId.setText("订单号：" + code);

        // Maps status to the action label. Statuses 0, 3 and 4 get a grey bold label, and status 1
        // gets an underlined theme label, "配送方式". Status 2 depends on deliveryWay: 1 is platform
        // delivery in progress and 2 is "确认完成". Any other status, or a null one, leaves the label
        // as the layout defines it. Paint.setFlags replaces the whole flag set, so bold and
        // underline never combine.
        if ("0".equals(orderStatus)) {
            order_detail_tvSendType.setText("未付款");
            order_detail_tvSendType.setClickable(false);
            order_detail_tvSendType.setTextColor(getResources().getColor(R.color.hint_text_color));
            order_detail_tvSendType.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 加粗
        } else if ("1".equals(orderStatus)) {
            order_detail_tvSendType.setText("配送方式");
            order_detail_tvSendType.setClickable(true);
            order_detail_tvSendType.setTextColor(getResources().getColor(R.color.theme_color));
            order_detail_tvSendType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线

        } else if ("2".equals(orderStatus)) {
            if ("1".equals(deliveryWay)) {
                order_detail_tvSendType.setText("121配送中");
                order_detail_tvSendType.setClickable(false);
                Log.e("isClickable", order_detail_tvSendType.isClickable() + "");
                order_detail_tvSendType.setTextColor(getResources().getColor(R.color.hint_text_color));
                order_detail_tvSendType.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 加粗
            } else if ("2".equals(deliveryWay)) {
                order_detail_tvSendType.setText("确认完成");
                order_detail_tvSendType.setClickable(true);
                order_detail_tvSendType.setTextColor(getResources().getColor(R.color.theme_color));
                order_detail_tvSendType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
            }
        } else if ("3".equals(orderStatus)) {
            order_detail_tvSendType.setText("待评价");
            order_detail_tvSendType.setClickable(false);
            order_detail_tvSendType.setTextColor(getResources().getColor(R.color.hint_text_color));
            order_detail_tvSendType.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 加粗
        } else if ("4".equals(orderStatus)) {
            order_detail_tvSendType.setText("已完成");
            order_detail_tvSendType.setClickable(false);
            order_detail_tvSendType.setTextColor(getResources().getColor(R.color.hint_text_color));
            order_detail_tvSendType.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 加粗
        }


        // A tap on the label does something only for the states onClick checks, status 1, or
        // status 2 with way 2.
        order_detail_ivBack.setOnClickListener(this);
        order_detail_tvSendType.setOnClickListener(this);
        order_detail_llCall.setOnClickListener(this);

    }

    /**
     * Reports RESULT_OK only when something changed. Otherwise the activity ends with the default
     * result, RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (isUpdate) {
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private Dialog sendTypeDialog;
    private View dialogView;
    private RelativeLayout send_type_dialog_rlStore;
    private RelativeLayout send_type_dialog_rlTerrace;
    private ImageView send_type_dialog_ivStore;
    private ImageView send_type_dialog_ivTerrace;
    private TextView send_type_dialog_tvCancel;
    private TextView send_type_dialog_tvSure;
    private String sendType;

    //弹出层
    private Dialog completeDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mirrors onBackPressed for the on-screen back icon and then finishes the activity
            // directly.
            case R.id.order_detail_ivBack://返回键
                if (isUpdate) {
                    setResult(RESULT_OK, intent);
                }
                OrderDetailActivity.this.finish();
                break;
            case R.id.order_detail_tvSendType://送货类型，修改
                // A new delivery-way dialog is built on each tap. It is shown first and its
                // content is then replaced with send_type_dialog.
                if ("1".equals(orderStatus)) {

                    // Defaults the choice to store delivery, so tapping Sure without picking an
                    // option sends delivery_way 2.
                    sendType = "商家配送";

                    sendTypeDialog = new AlertDialog.Builder(this).create();
                    sendTypeDialog.show();
                    dialogView = LayoutInflater.from(this).inflate(R.layout.send_type_dialog, null);
                    sendTypeDialog.setContentView(dialogView);
                    send_type_dialog_rlStore = (RelativeLayout) dialogView.findViewById(R.id.send_type_dialog_rlStore);
                    send_type_dialog_rlTerrace = (RelativeLayout) dialogView.findViewById(R.id.send_type_dialog_rlTerrace);
                    send_type_dialog_ivStore = (ImageView) dialogView.findViewById(R.id.send_type_dialog_ivStore);
                    send_type_dialog_ivTerrace = (ImageView) dialogView.findViewById(R.id.send_type_dialog_ivTerrace);
                    send_type_dialog_tvCancel = (TextView) dialogView.findViewById(R.id.send_type_dialog_tvCancel);
                    send_type_dialog_tvSure = (TextView) dialogView.findViewById(R.id.send_type_dialog_tvSure);


                    // The two rows act as a radio pair. Each tap records its label in sendType and
                    // swaps the done and undo icons.
                    send_type_dialog_rlStore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendType = "商家配送";
                            send_type_dialog_ivStore.setImageResource(R.mipmap.done);
                            send_type_dialog_ivTerrace.setImageResource(R.mipmap.undo);
                        }
                    });
                    send_type_dialog_rlTerrace.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendType = "平台配送";
                            send_type_dialog_ivStore.setImageResource(R.mipmap.undo);
                            send_type_dialog_ivTerrace.setImageResource(R.mipmap.done);
                        }
                    });

                    send_type_dialog_tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendTypeDialog.dismiss();
                        }
                    });
                    send_type_dialog_tvSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //设置送货方式请求参数: new for each choice, so a retry sends one delivery_way
                            sendTypeRequestParams = new RequestParams();
                            sendTypeRequestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
                            sendTypeRequestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
                            sendTypeRequestParams.addBodyParameter("order_id", order_id);
                            // The label text chooses the request. Store delivery sends
                            // delivery_way 2 and is answered as code 2, while platform delivery
                            // sends 1 and is answered as code 3, the same codes deliveryWay uses.
                            if ("商家配送".equals(sendType)) {
                                progressDialog.show();
                                sendTypeRequestParams.addBodyParameter("delivery_way", "2");
                                httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.SEND_TYPE, sendTypeRequestParams, new MyRequestCallBack(OrderDetailActivity.this, handler, 2, new SendTypeJsonData()));
                            } else if ("平台配送".equals(sendType)) {
                                progressDialog.show();
                                sendTypeRequestParams.addBodyParameter("delivery_way", "1");
                                httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.SEND_TYPE, sendTypeRequestParams, new MyRequestCallBack(OrderDetailActivity.this, handler, 3, new SendTypeJsonData()));
                            }
                            // Sure closes the dialog without waiting; the reply updates the label
                            // later through the handler.
                            sendTypeDialog.dismiss();
                        }
                    });
                } else if ("2".equals(orderStatus) && "2".equals(deliveryWay)) {
                    completeDialog.show();
                }
                break;
            case R.id.order_detail_llCall://打电话
                // phoneNumber is the tel value from the detail reply, and the row is visible only
                // after that reply has arrived.
                callPhone("用户：" + userName, phoneNumber);
                break;
        }
    }

    /**
     * Builds a new confirmation dialog on each call, with the caller's name as title and the
     * number as body. phone is final because the Sure listener captures it.
     */
    private void callPhone(String name, final String phone) {
        //填充弹出层视图
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.isperfect_dialog, null);
        LinearLayout li_title = (LinearLayout) linearLayout.findViewById(R.id.li_title);
        LinearLayout li_middle = (LinearLayout) linearLayout.findViewById(R.id.content);
        //设置布局属性
        li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        li_title.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                120);
        li_middle.setLayoutParams(layoutParams_middle);
        //获得控件
        TextView tv_info = (TextView) linearLayout.findViewById(R.id.tv_info);
        TextView tv_title_show = (TextView) linearLayout.findViewById(R.id.tv_title_show);
        tv_title_show.setTextSize(20);
        tv_title_show.setTextColor(Color.parseColor("#ffffff"));
        Button but_sure = (Button) linearLayout.findViewById(R.id.sure_perfect_btn);
        Button but_cancel = (Button) linearLayout.findViewById(R.id.cancel_perfect_btn);
        //创建dialog
        final Dialog dialog = new Dialog(this, R.style.add_dialog);
        dialog.setContentView(linearLayout);
        tv_title_show.setText(name);
        tv_info.setText(phone);

        //设定点击处理
        but_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL with a tel: URI places the call directly rather than opening the
                // dialer with the number filled in.
                Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentCall);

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
    }

    /**
     * Reports true only when the SIM state is SIM_STATE_READY. Any exception while reading it
     * yields false.
     */
    public boolean isCanUseSim() {
        try {
            TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //得到时间
    private String getTime(long time) {
        // Takes seconds since the epoch, so the value is multiplied by 1000 for milliseconds. The
        // result is formatted in the device's default time zone. Example: 1 becomes "1970/01/01
        // 00:00:01" when that zone is UTC.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDateFormat.format(gc.getTime());
    }

    //动态设置ListView的高度
    public void setTotalHeightofListView(ListView listView) {
        // Sums the measured height of every row, then adds one divider between each pair of rows.
        // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. With no
        // rows the sum is 0 and the divider term uses count − 1 = −1.
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Log.e("size", mAdapter.getCount() + "");
            // Passing null as convertView makes the adapter inflate a new row for each index, and
            // that row is used only for measuring.
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }
        // The new height goes into the existing LayoutParams, and requestLayout makes the list lay
        // out again at that size.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

}
