/*
 * Shows an "about us" screen. onCreateView inflates the layout, binds the @ViewInject fields with
 * xUtils, then runs initData, initTitlebar and initListener. initData underlines two fields and
 * sends an asynchronous GET to the ABOUTUS endpoint; on success the parsed model fills the text
 * views and is kept in aboutUsmodel. onClick reads that model, so taps before the reply arrives
 * are ignored; a tap on the phone or website field opens a confirmation dialog whose confirm
 * button either places a call or opens WebViewShowActivity with the URL.
 */
package com.fentetor.tiaoshishop.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.WebViewShowActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.constant.G;
import com.fentetor.tiaoshishop.model.AboutUsModel;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    /**
     * Created in initTitlebar and held only in this field.
     */
    private TitleBarView titleBarView;

    @ViewInject(R.id.service_tel_time)
    private TextView service_tel_time;

    @ViewInject(R.id.tv_contact)
    private TextView tv_contact;

    @ViewInject(R.id.tv_wangzhi)
    private TextView tv_wangzhi;

    @ViewInject(R.id.tv_weixin)
    private TextView tv_weixin;

    @ViewInject(R.id.tv_weibo)
    private TextView tv_weibo;

    @ViewInject(R.id.tv_mail)
    private TextView tv_mail;

    @ViewInject(R.id.tv_address)
    private TextView tv_address;


    /**
     * Stays null until the request succeeds. Until then, or when the reply has no data, a tap on
     * the phone or the address does nothing.
     */
    private AboutUsModel aboutUsmodel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, null);
        // Must run before the init methods, because they dereference the injected view fields,
        // which stay null until injection.
        ViewUtils.inject(this, view);

        initData();
        initTitlebar();
        initListener();

        return view;
    }

    private void initData() {

        // setFlags replaces the paint's whole flag set with only the underline flag rather than
        // adding it.
        tv_wangzhi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_contact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
        // The request is asynchronous, so onCreateView returns before any data arrives and the
        // fields first show the layout's own text.
        httpUtils.send(HttpRequest.HttpMethod.GET, G.Host.ABOUTUS, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null response is ignored silently, with no toast.
                if (responseInfo != null) {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and the null check then skips the
                    // update, as it does for a response without a data object.
                    aboutUsmodel = gson.fromJson(responseInfo.result, AboutUsModel.class);
                    if (aboutUsmodel != null && aboutUsmodel.getData() != null) {
                        // The hotline time is shown after a fixed Chinese label followed by four
                        // spaces.
                        service_tel_time.setText("客服热线    " + aboutUsmodel.getData().getService_tel_time());
                        tv_contact.setText(aboutUsmodel.getData().getService_tel());
                        tv_wangzhi.setText(aboutUsmodel.getData().getUrl());
                        tv_weixin.setText(aboutUsmodel.getData().getWeixin());
                        tv_weibo.setText(aboutUsmodel.getData().getWeibo());
                        tv_mail.setText(aboutUsmodel.getData().getEmail());
                        tv_address.setText(aboutUsmodel.getData().getAddress());
                    }
                }
            }

            // The fields keep their layout text and aboutUsmodel stays null.
            @Override
            public void onFailure(HttpException e, String s) {
                showToast("网络异常，请检查网络后重新再试");
            }
        });
    }

    /**
     * Weibo and WeChat fields get listeners too, but onClick has no case for them, so their taps
     * reach the default branch.
     */
    private void initListener() {
        tv_contact.setOnClickListener(this);
        tv_wangzhi.setOnClickListener(this);
        tv_weibo.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
    }

    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "关于我们");
    }

    @Override
    public void onClick(View v) {
        if (aboutUsmodel == null || aboutUsmodel.getData() == null) {
            return;
        }
        // Both cases build the same dialog layout and differ only in title, body text and confirm
        // action.
        switch (v.getId()) {
            case R.id.tv_contact:
                // 拨打客服电话
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).
                        inflate(R.layout.isperfect_dialog, null);
                LinearLayout li_title = (LinearLayout) linearLayout.findViewById(R.id.li_title);
                LinearLayout li_middle = (LinearLayout) linearLayout.findViewById(R.id.content);
                li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                li_title.setLayoutParams(layoutParams);
                // The middle area gets a fixed height of 120 pixels, since LayoutParams sizes are
                // in pixels, while the title bar wraps its content.
                LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
                li_middle.setLayoutParams(layoutParams_middle);
                TextView phoneText = (TextView) linearLayout.findViewById(R.id.tv_info);
                TextView tv_call_title = (TextView) linearLayout.findViewById(R.id.tv_title_show);
                // setTextSize with one argument uses scaled pixels, so this title follows the
                // user's font scale.
                tv_call_title.setTextSize(20);
                tv_call_title.setTextColor(Color.parseColor("#ffffff"));
                Button but_sure = (Button) linearLayout.findViewById(R.id.sure_perfect_btn);
                Button but_cancel = (Button) linearLayout.findViewById(R.id.cancel_perfect_btn);
                // A new dialog is built on each tap; it is final so the button listeners below can
                // dismiss it.
                final Dialog callDialog = new Dialog(getActivity(), R.style.add_dialog);
                callDialog.setContentView(linearLayout);
                tv_call_title.setText("拨打电话");
                phoneText.setText(aboutUsmodel.getData().getService_tel());
                but_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials straight away with no system dialer step, which is why
                        // the custom dialog serves as confirmation; the number is read again from
                        // aboutUsmodel when the button is pressed.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aboutUsmodel.getData().getService_tel()));
                        // NEW_TASK lets the call screen start as its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        callDialog.dismiss();
                    }
                });
                but_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callDialog.dismiss();
                    }
                });
                // Nothing dismisses the dialog except the two buttons and the dialog's own default
                // handling.
                callDialog.show();
                break;

            case R.id.tv_wangzhi:
                LinearLayout linearLayout2 = (LinearLayout) LayoutInflater.from(getActivity()).
                        inflate(R.layout.isperfect_dialog, null);
                LinearLayout li_title2 = (LinearLayout) linearLayout2.findViewById(R.id.li_title);
                LinearLayout li_middle2 = (LinearLayout) linearLayout2.findViewById(R.id.content);
                li_title2.setBackgroundResource(R.drawable.bg_title_custom_dialog);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                li_title2.setLayoutParams(layoutParams2);
                LinearLayout.LayoutParams layoutParams_middle2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
                li_middle2.setLayoutParams(layoutParams_middle2);
                TextView urlText = (TextView) linearLayout2.findViewById(R.id.tv_info);
                TextView tv_url_title = (TextView) linearLayout2.findViewById(R.id.tv_title_show);
                tv_url_title.setTextSize(20);
                tv_url_title.setTextColor(Color.parseColor("#ffffff"));
                Button but_sure2 = (Button) linearLayout2.findViewById(R.id.sure_perfect_btn);
                Button but_cancel2 = (Button) linearLayout2.findViewById(R.id.cancel_perfect_btn);
                final Dialog urlDialog = new Dialog(getActivity(), R.style.add_dialog);
                urlDialog.setContentView(linearLayout2);
                tv_url_title.setText("跳转网页");
                urlText.setText(aboutUsmodel.getData().getUrl());
                but_sure2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page URL goes to WebViewShowActivity under the extra key "url",
                        // which that activity is expected to read.
                        Intent intent = new Intent(getActivity(), WebViewShowActivity.class);
                        intent.putExtra("url", aboutUsmodel.getData().getUrl());
                        // Unlike the call branch, this uses the fragment's startActivity and sets
                        // no intent flags.
                        startActivity(intent);
                        urlDialog.dismiss();
                    }
                });
                but_cancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlDialog.dismiss();
                    }
                });
                urlDialog.show();
                break;
            // Taps on the Weibo and WeChat fields end here and do nothing.
            default:
                break;
        }
    }
}
