/*
 * Lets the user pick a city and area and type a detailed address, then hands them back to the
 * calling activity as its result. The starting values come from the host activity's intent extras
 * "city", "area" and "address". Tapping the city label opens a picker activity with request code
 * 1. When the picker returns RESULT_FIRST_USER, the fragment stores city, area, lat and lng,
 * updates the label, and posts shop_id, lng and lat through loadData; the reply comes back to
 * userDoInUI under ASYNC_SET_LNG_LAT. The confirm button checks both fields and finishes the
 * activity with RESULT_OK.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.LoactionAndSearchActicity;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChooseCityFragment extends BaseHttpFragment implements View.OnClickListener {
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.btn_check_address)
    private Button btn_check_address;
    private TitleBarView titleBarView;
    /**
     * city and area are the values sent back to the caller; they are filled either from the
     * launching intent or from the picker result.
     */
    private String city;
    private String area;
    /**
     * lat and lng are set only by the picker result and are uploaded right away by setLngLat.
     */
    private String lat;
    private String lng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflater
        View view = inflater.inflate(R.layout.choose_city_fragment,null);
        // Injection must run before initTitleBar, initData and setListener, because all three use
        // the injected views.
        ViewUtils.inject(this,view);
        //初始化标题栏
        initTitleBar();
        initData();
        setListener();
        return view;
    }

    private void initData() {
        // With no city extra, or an empty one, the label and address field keep their layout
        // defaults and city and area stay null until the picker returns.
        if(getActivity().getIntent().getStringExtra("city") == null || "".equals(getActivity().getIntent().getStringExtra("city")))
            return;
        // City and area are joined with no separator, e.g. "A" and "B" show as "AB".
        tv_city.setText(getActivity().getIntent().getStringExtra("city") + getActivity().getIntent().getStringExtra("area"));
        et_address.setText(getActivity().getIntent().getStringExtra("address"));
        city = getActivity().getIntent().getStringExtra("city");
        area = getActivity().getIntent().getStringExtra("area");
    }

    private void setListener() {
        tv_city.setOnClickListener(this);
        btn_check_address.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "选择地址");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_city:
                // 选择城市
                Intent intent = new Intent(getActivity(), LoactionAndSearchActicity.class);
                // Request code 1 is the only case that onActivityResult handles.
                startActivityForResult(intent,1);
                break;
            case R.id.btn_check_address:
                // 检测地址合理性
                if ("   请输入所在街道".equals(tv_city.getText().toString())) {
                    showToast("请输入所在街道");
                } else if (TextUtils.isEmpty(et_address.getText().toString())) {
                    showToast("请输入详细地址");
                } else {
                    Intent back_intent = new Intent();
                    // The result carries the stored city and area fields, not the label text.
                    back_intent.putExtra("city", city);
                    back_intent.putExtra("area", area);
                    back_intent.putExtra("address", et_address.getText().toString());
                    getActivity().setResult(Activity.RESULT_OK, back_intent);
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Passed to loadData and matched in userDoInUI, so the response reaches the right case.
     */
    public static final int ASYNC_SET_LNG_LAT = 1;

    private void setLngLat() {
        RequestParams params = new RequestParams();
        // shop_id is read from the host activity's intent on each call.
        params.addBodyParameter("shop_id", getActivity().getIntent().getStringExtra("shop_id"));
        params.addBodyParameter("lng",lng);
        params.addBodyParameter("lat",lat);
        loadData(ASYNC_SET_LNG_LAT, HttpRequest.HttpMethod.POST, G.Host.SET_LAT_LNG,params,true,false);
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        Log.e("-------------",commonRespInfo.data+"  "+commonRespInfo.respCode);
        switch (async_tag){
            case ASYNC_SET_LNG_LAT:
                // The success toast shows only when commonHandleHttpError returns true.
                if (commonHandleHttpError(httpTask, commonRespInfo)) {
                    showToast("地址上传成功");

                }
                break;
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Only RESULT_FIRST_USER is accepted; any other result code leaves the earlier
                // values and label as they were.
                if(resultCode==Activity.RESULT_FIRST_USER){
                    //地址选择（城市）
                    city = data.getStringExtra("city");
                    // area is taken from the picker's "address" extra, not from an "area" extra.
                    area = data.getStringExtra("address");
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    // Prefixed with two spaces, so the label no longer matches the prompt text
                    // checked on confirm.
                    tv_city.setText("  "+city+area);
                    // The coordinates are uploaded as soon as a place is picked, before the user
                    // presses confirm.
                    setLngLat();
                }
                break;
        }

    }
}
