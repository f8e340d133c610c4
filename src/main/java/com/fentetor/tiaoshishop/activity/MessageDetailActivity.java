/*
 * Shows one message's type, time and content, and tells the message list when it should update.
 * The launching intent supplies the type, timestamp, id and the status the list had for this
 * message. The header is filled from those at once, then the content is fetched by POST and shown
 * when the handler receives what 1. That response also gives the server's current status, and
 * leaving by the back icon or the back key broadcasts "updateMessage" only when the old status was
 * "0" and the new one is "1".
 */
package com.fentetor.tiaoshishop.activity;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.MessageDetailJsonData;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class MessageDetailActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView message_detail_ivBack;
    private ImageView message_detail_ivLogo;
    private TextView message_detail_tvType;
    private TextView message_detail_tvDate;
    private TextView message_detail_tvContent;
    private HttpUtils httpUtils;
    private RequestParams requestParams;
    private String msgType;//消息标题类型
    private String msgStatus;//消息状态
    private String oldMsgStatus;//消息列表点击的此条消息状态
    private String msgDate;//消息时间
    private String msgId;//消息ID
    private Intent intent;
    /**
     * Broadcast with action "updateMessage" on exit, and only when the message status changed as
     * checked in onClick and onBackPressed.
     */
    private Intent broadcastIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        initView();
    }

    private void initView() {
        message_detail_ivBack = (ImageView) findViewById(R.id.message_detail_ivBack);
        message_detail_ivLogo = (ImageView) findViewById(R.id.message_detail_ivLogo);
        message_detail_tvType = (TextView) findViewById(R.id.message_detail_tvType);
        message_detail_tvDate = (TextView) findViewById(R.id.message_detail_tvDate);
        message_detail_tvContent = (TextView) findViewById(R.id.message_detail_tvContent);

        requestParams = new RequestParams();
        httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
        intent = getIntent();
        broadcastIntent = new Intent("updateMessage");
        msgType = intent.getStringExtra("msgType");
        msgDate = intent.getStringExtra("msgDate");
        msgId = intent.getStringExtra("msgId");
        oldMsgStatus = intent.getStringExtra("oldMsgStatus");
        //处理时间
        long time = Long.parseLong(msgDate);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(1000 * time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String totalTime = simpleDateFormat.format(gc.getTime());

        // Only types "1", "2" and "3" set the icon and label. Any other value leaves the layout's
        // defaults.
        if ("1".equals(msgType)) {
            message_detail_ivLogo.setImageResource(R.mipmap.detailsystemmsg);
            message_detail_tvType.setText("系统消息");
        } else if ("2".equals(msgType)) {
            message_detail_ivLogo.setImageResource(R.mipmap.detailpaymsg);
            message_detail_tvType.setText("付款通知");
        } else if ("3".equals(msgType)) {
            message_detail_ivLogo.setImageResource(R.mipmap.detailcommentmsg);
            message_detail_tvType.setText("评价消息");
        }

        message_detail_ivBack.setOnClickListener(this);
        message_detail_tvDate.setText(totalTime);

        requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        requestParams.addBodyParameter("msg_id", msgId);
        requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.MESSAGE_GET, requestParams, new MyRequestCallBack(MessageDetailActivity.this, handler, 1, new MessageDetailJsonData()));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    MessageDetailJsonData messageDetailJsonData = (MessageDetailJsonData) msg.obj;
                    // On a null result or a non-zero respCode, msgStatus stays null and the
                    // content stays empty, so no broadcast is sent on exit.
                    if (messageDetailJsonData != null && messageDetailJsonData.getRespCode() == 0) {
                        msgStatus = messageDetailJsonData.getData().getMsg_status();
                        Log.e("newMsgStatus",msgStatus);
                        message_detail_tvContent.setText(messageDetailJsonData.getData().getMsg_content());
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_detail_ivBack:
                // For example, the list had "0" and the server now reports "1", so the list is
                // told to update before this screen closes.
                if ("1".equals(msgStatus) && "0".equals(oldMsgStatus)) {
                    sendBroadcast(broadcastIntent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The same check as the back icon, done before super so that the broadcast goes out before
        // the activity finishes.
        if ("1".equals(msgStatus) && "0".equals(oldMsgStatus)) {
            sendBroadcast(broadcastIntent);
        }
        super.onBackPressed();
    }
}
