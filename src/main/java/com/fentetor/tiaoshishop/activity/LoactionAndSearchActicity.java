/*
 * Lets the user search for an address with AMap input tips and return the chosen one to the
 * calling screen. On creation it requests a single network-based location fix to learn the current
 * city, and that city then scopes each tips query. Each text change sends an asynchronous tips
 * request, and onGetInputtips rebuilds addressList and a new list adapter from the results.
 * Tapping a tip fills the field and stores the tip in info. The confirm button returns the tip's
 * district, name and coordinates as result extras, but only after a tip has been tapped.
 */
package com.fentetor.tiaoshishop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.fentetor.tiaoshishop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class LoactionAndSearchActicity extends Activity implements TextWatcher, View.OnClickListener, Inputtips.InputtipsListener {
    @ViewInject(R.id.et_address)
    private AutoCompleteTextView et_address;
    @ViewInject(R.id.btn)
    private Button btn;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.lv_tips)
    private ListView lv_tips;

    /**
     * Stays null until the location callback succeeds, so queries typed before the fix pass a null
     * city.
     */
    private String mCity;
    /**
     * Replaced on every successful tips response. The adapter and the item click handler both
     * index this list, so positions always refer to the latest results.
     */
    List<AddressInfo> addressList;
    /**
     * Becomes true on the first tapped tip and is never reset. It gates the confirm button so that
     * info is set before it is read.
     */
    private Boolean isClick = false;

    private AddressInfo info;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationandsearch);
        ViewUtils.inject(this);
        initLocation();
        initListener();
    }

    private void initLocation() {
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                if (aMapLocation != null) {
                    // Error code 0 means a fix was obtained, and only then is the city stored.
                    // Code 12 shows an insufficient-permission toast, and any other code shows a
                    // generic failure toast.
                    if (aMapLocation.getErrorCode() == 0) {
                        mCity = aMapLocation.getCity();
                        Log.e("amaplocationInfo", aMapLocation.getCity() + aMapLocation.getStreet() + aMapLocation.getAddress());
                    } else if (aMapLocation.getErrorCode() == 12) {
                        Toast.makeText(LoactionAndSearchActicity.this, "当前权限不够", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("getErrorCode", aMapLocation.getErrorCode() + "");
                        Toast.makeText(LoactionAndSearchActicity.this, "定位失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        //High_Accuracy 同时使用网络定位和GPS定位,优先返回最高精度的定位结果,
        //Battery_Saving 不使用GPS, 仅使用网络定位
        //Device_Sensors 不使用网络定位, 仅使用GPS定位

        AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());//初始化定位
        mLocationClient.setLocationListener(mLocationListener);//设置定位回调监听

        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();//初始化定位参数
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式
        // Asks for one fix only, so mCity is set from a single callback rather than tracked
        // continuously.
        aMapLocationClientOption.setOnceLocation(true);
        mLocationClient.setLocationOption(aMapLocationClientOption);//给定位客户端对象设置定位参数
        mLocationClient.startLocation();//启动定位
    }

    private void initListener() {
        btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        et_address.addTextChangedListener(this);

        lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isClick = true;
                // setText fires onTextChanged, which starts a new tips query for the chosen name.
                // info is read on the next line, before that asynchronous response can replace
                // addressList.
                et_address.setText(addressList.get(position).name);
                info = addressList.get(position);
                Log.e("info", info.district);

            }

        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = s.toString().trim();
        // Every change, including the setText from a tapped tip, issues a fresh asynchronous query
        // scoped to mCity.
        InputtipsQuery inputquery = new InputtipsQuery(newText, mCity);
        Inputtips inputTips = new Inputtips(LoactionAndSearchActicity.this,
                inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn:
                    // Taps on confirm are ignored until a tip has been chosen, because info is
                    // null before that.
                    if (isClick) {
                        Intent intent = new Intent();
                        Log.e("---", info.district + info.name + info.point.getLatitude() + info.point.getLongitude());
                        intent.putExtra("city", info.district);
                        intent.putExtra("address", info.name);
                        // Coordinates are sent as strings, not doubles, so the caller must parse
                        // them.
                        intent.putExtra("lat", info.point.getLatitude() + "");
                        intent.putExtra("lng", info.point.getLongitude() + "");
                        // The caller must check for RESULT_FIRST_USER to recognize a chosen
                        // address.
                        setResult(RESULT_FIRST_USER, intent);
                        finish();

                    }
                    break;
            }
        }

    }

    @Override
    public void onGetInputtips(List<Tip> list, int resultCode) {
        // Only resultCode 0 rebuilds the list. Any other code keeps the previous tips and adapter.
        if (resultCode == 0) {
            addressList = new ArrayList<AddressInfo>();
            addressList.clear();
            for (int j = 0; j < list.size(); j++) {
                AddressInfo addressinfo = new AddressInfo();
                addressinfo.district = list.get(j).getDistrict();
                addressinfo.point = list.get(j).getPoint();
                addressinfo.name = list.get(j).getName();
                addressList.add(addressinfo);
            }
            Log.e("===", addressList.size() + "");
            // A new adapter is built per response. Its constructor writes the list back to the
            // outer field.
            ShowTipsAdapter tipsAdapter = new ShowTipsAdapter(addressList);
            lv_tips.setAdapter(tipsAdapter);
            tipsAdapter.notifyDataSetChanged();
        }
    }

    public class ShowTipsAdapter extends BaseAdapter {

        /**
         * Assigning to the outer field keeps the adapter, the click handler and the confirm button
         * working on the same list.
         */
        public ShowTipsAdapter(List<AddressInfo> addressList) {
            LoactionAndSearchActicity.this.addressList = addressList;
        }

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();

            // A row is inflated only when no recycled view is offered. Its holder is stored as the
            // tag, and recycled views get their holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(LoactionAndSearchActicity.this).inflate(R.layout.route_inputs, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.online_user_list_item_textview);
                holder.tv_district = (TextView) convertView.findViewById(R.id.online_user_list_item_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(addressList.get(position).name);
            holder.tv_district.setText(addressList.get(position).district);

            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;
            private TextView tv_district;

        }
    }

    /**
     * Plain holder for one tip. Its private fields are read and written directly by the enclosing
     * activity, which nested classes allow.
     */
    public class AddressInfo {
        private LatLonPoint point;
        private String name;
        private String district;
    }
}
