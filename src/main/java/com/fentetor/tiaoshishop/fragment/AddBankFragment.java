/*
 * Lets the logged-in shop user add a bank card. When the view is created, it requests the list of
 * banks; the reply reaches the Handler, which fills bankList and builds the drop-down that sets
 * the card tag. The code button sends the user's phone number to the SMS-code endpoint and starts
 * a 60-second countdown, and the uuid from the reply is kept in relCode. The add button runs
 * checkValid and then posts the card details with the typed code and relCode. On success the
 * activity finishes with RESULT_OK, which the bank list screen uses to reload.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.adapter.BankListAdapter;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.BankListModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankFragment extends BaseHttpFragment implements View.OnClickListener {
    /**
     * Async tags passed to loadData and matched in userDoInUI to tell the two BaseHttpFragment
     * requests apart.
     */
    private static final int ASYNC_ADD_BANK = 0;
    private static final int ASYNC_GET_CODE = 1;

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.btn_get_code)
    private Button btn_get_code;
    @ViewInject(R.id.btn_add_bank)
    private Button btn_add_bank;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_id_card)
    private EditText et_id_card;
    @ViewInject(R.id.et_card_number)
    private EditText et_card_number;
    @ViewInject(R.id.et_card_tag)
    private TextView et_card_tag;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.ll_bank)
    private LinearLayout ll_bank;
    private TitleBarView titleBarView;
    /**
     * Stays null until the bank list reply has arrived, so tapping the card tag does nothing
     * before then.
     */
    private ListPopupWindow mListPopWindow;
    /**
     * Holds the uuid from the last successful code request and is sent with the add request. It
     * stays null if no code has been requested or the reply could not be parsed.
     */
    private String relCode = null;
    private static final int REQUEST_FROM_BANK_LIST = 0;
    private CountDownTimer timer;

    /**
     * Set to true only when a bank is picked from the drop-down; checkValid refuses the form while
     * it is false.
     */
    private Boolean isChoose = false;
    /**
     * Replaced wholesale by the bank list reply; its order must match the names in the popup so
     * that a click position indexes both.
     */
    private List<BankListModel.DataEntity.ListEntity> bankList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewUtils.inject must run before the helpers below, because they use the @ViewInject
        // fields.
        View view = inflater.inflate(R.layout.add_bank_fragment, null);
        ViewUtils.inject(this, view);
        initTitlebar();
        initListener();
        loadData();
        tv_phone.setText(TiaoshiSPApplication.globalUserLoginModel.getTel());
        // Counts down 60000 ms in steps of 1000 ms and keeps the code button disabled until
        // onFinish restores it.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left: with 42500 ms remaining, 42500 / 1000 gives 42.
                btn_get_code.setText("获取验证码" + "\n" + "(" + millisUntilFinished / 1000 + ")");
                btn_get_code.setBackgroundResource(R.drawable.bank_code_btn_press);
                btn_get_code.setTextSize(10.0f);
                btn_get_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                btn_get_code.setText("获取验证码");
                btn_get_code.setTextSize(12.0f);
                btn_get_code.setClickable(true);
                btn_get_code.setBackgroundResource(R.drawable.bank_code_btn_nopress);

            }
        };
        return view;
    }


    private void loadData() {
        // bank list result arrives in the handler with what == 1
        TiaoshiSPApplication.getGlobalHttpUtils().send(HttpRequest.HttpMethod.POST, G.Host.BANKLIST, new MyRequestCallBack(getActivity(), handler, 1, new BankListModel()));
    }

    private void initListener() {
        btn_get_code.setOnClickListener(this);
        btn_add_bank.setOnClickListener(this);
        et_card_tag.setOnClickListener(this);
    }

    /**
     * Called only after a successful bank list reply, so bankNames mirrors bankList index by
     * index.
     */
    private void initListPopupWindow() {
        List<String> bankNames = new ArrayList<String>();
        for (int i = 0; i < bankList.size(); i++) {
            bankNames.add(bankList.get(i).getBank_name());
        }
        mListPopWindow = new ListPopupWindow(getActivity());

        BankListAdapter adapter = new BankListAdapter(bankNames);
        mListPopWindow.setAdapter(adapter);
        mListPopWindow.setForceIgnoreOutsideTouch(false);
        mListPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes bankList directly, which works because the adapter was
                // built from names in the same order.
                et_card_tag.setText(bankList.get(position).getBank_name());
                isChoose = true;
                mListPopWindow.dismiss();
            }
        });
    }

    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "添加银行卡");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1, the bank list reply, is handled. A respCode other than 0 leaves
            // bankList and the popup unchanged.
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        BankListModel bankListModel = (BankListModel) msg.obj;
                        if (bankListModel.getRespCode() == 0) {
                            bankList = bankListModel.getData().getList();
                            initListPopupWindow();
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonInfo) {
        // For the code request, the uuid is read from the JSON in commonInfo.data. A parse failure
        // is ignored and leaves relCode as it was.
        if (async_tag == ASYNC_GET_CODE) {
            if (commonHandleHttpError(httpTask, commonInfo)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(commonInfo.data);
                    relCode = jsonObject.optString("uuid");
                } catch (Exception e) {
                }
            }
        } else if (async_tag == ASYNC_ADD_BANK) {
            // On success the activity returns RESULT_OK so the caller can refresh its card list.
            if (commonHandleHttpError(httpTask, commonInfo)) {
                showToast("添加成功");
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_card_tag:
                // Toggles the popup: a tap shows it under the card tag field, and a second tap
                // while it is showing closes it.
                if (mListPopWindow != null) {
                    if (!mListPopWindow.isShowing()) {
                        mListPopWindow.setAnchorView(et_card_tag);
                        // ListPopupWindow.setWidth takes pixels, so this is a fixed width in
                        // pixels.
                        mListPopWindow.setWidth(600);
                        mListPopWindow.show();
                    } else {
                        mListPopWindow.dismiss();
                    }
                }
                break;

            case R.id.btn_get_code:
                // The countdown starts as soon as the request is sent, whatever the server
                // replies.
                getCode();
                timer.start();
                break;

            case R.id.btn_add_bank:
                if (checkValid())
                    uploadBank();
                break;
        }
    }

    private void getCode() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", TiaoshiSPApplication.globalUserLoginModel.getTel());
        // Sends only the logged-in user's phone number; the reply is handled under ASYNC_GET_CODE.
        loadData(ASYNC_GET_CODE, HttpRequest.HttpMethod.POST, G.Host.GET_CODE, params, true, false);
    }

    private void uploadBank() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        params.addBodyParameter("card_no", et_card_number.getText().toString());
        params.addBodyParameter("owner_name", et_name.getText().toString());
        params.addBodyParameter("idcard", et_id_card.getText().toString());
        params.addBodyParameter("bank_name", et_card_tag.getText().toString());
        params.addBodyParameter("tel", TiaoshiSPApplication.globalUserLoginModel.getTel());
        params.addBodyParameter("verify_code", et_code.getText().toString());
        // Uses the uuid from the last code reply, which pairs the typed verify_code with that
        // request.
        params.addBodyParameter("uuid", relCode);
        loadData(ASYNC_ADD_BANK, G.Host.ADD_MY_BANK, params, true);
    }

    /**
     * Checks run in order and stop at the first failure with a toast. An ID number must be exactly
     * 18 characters, so 17 or 19 fail. The bank must have been chosen from the popup, as tracked
     * by isChoose.
     */
    private boolean checkValid() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            showToast("请输入姓名");
            return false;
        }
        if (TextUtils.isEmpty(et_id_card.getText().toString())) {
            showToast("请输入身份证号");
            return false;
        }
        if (et_id_card.getText().toString().length() != 18) {
            showToast("身份证输入非法");
            return false;
        }
        if (TextUtils.isEmpty(et_card_number.getText().toString())) {
            showToast("请输入银行卡号");
            return false;
        }
        if (TextUtils.isEmpty(et_card_tag.getText().toString())) {
            showToast("请输入此卡标记");
            return false;
        }
        if (TextUtils.isEmpty(et_code.getText().toString())) {
            showToast("请输入短信验证码");
            return false;
        }
        if (!isChoose) {
            showToast("请选择银行卡类型");
            return false;
        }
        return true;
    }

}
