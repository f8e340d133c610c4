/*
 * Runs the shop settings screen. Creating the view fetches the current settings once, and each
 * edit sends its own request through loadData, tagged with which request it is. Every reply comes
 * back to userDoInUI, which stops if commonHandleHttpError returns false and otherwise updates
 * views or shows a toast for that tag. city, area and address mirror the server's values so they
 * can be shown and handed to ChooseCityFragment. newImg holds a picked avatar until its upload is
 * accepted.
 */
package com.fentetor.tiaoshishop.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.constant.G;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.utils.TakePhotoUtil;
import com.fentetor.tiaoshishop.widget.CircleImageView;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop settings: avatar, name, address and opening hours. A new avatar is uploaded at once
 * and shown on Home ("updatehomebg"); a new address is saved when ChooseCityFragment returns it;
 * the hours are saved with the 保存 button.
 */
public class StoreSettingFragment extends BaseHttpFragment implements View.OnClickListener {

	/**
	 * Tags given to loadData and returned to userDoInUI to tell the replies apart; each must stay
	 * distinct.
	 */
	private static final int ASYNC_GET_SETTING = 1;
	private static final int ASYNC_UPLOAD_IMG = 2;
	private static final int ASYNC_SAVE_ADDRESS = 3;
	private static final int ASYNC_SAVE_TIME = 4;
	/**
	 * Request code for the address picker. Any other code that returns RESULT_OK goes to
	 * TakePhotoUtil, so this value must not match the photo requests' codes.
	 */
	private static final int REQUEST_CHOOSE_CITY = 0;

	/**
	 * Filled by ViewUtils.inject from the layout ids; they stay null until onCreateView has run
	 * inject.
	 */
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	@ViewInject(R.id.rl_store_img)
	private RelativeLayout rl_store_img;
	@ViewInject(R.id.iv_store_img)
	private CircleImageView iv_store_img;
	@ViewInject(R.id.tv_store_name)
	private TextView tv_store_name;
	@ViewInject(R.id.rl_store_address)
	private RelativeLayout rl_store_address;
	@ViewInject(R.id.tv_store_address)
	private TextView tv_store_address;
	@ViewInject(R.id.rl_open_time)
	private RelativeLayout rl_open_time;
	@ViewInject(R.id.tv_open_time)
	private TextView tv_open_time;
	@ViewInject(R.id.rl_close_time)
	private RelativeLayout rl_close_time;
	@ViewInject(R.id.tv_close_time)
	private TextView tv_close_time;
	@ViewInject(R.id.btn_save_time)
	private Button btn_save_time;

	/**
	 * Last known address parts, from the settings reply or from the picker; showAddress joins them
	 * for display.
	 */
	private String city;
	private String area;
	private String address;
	/**
	 * Held until the upload reply arrives, then shown and stored as the global avatar.
	 */
	private Bitmap newImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_setting_fragment, null);
		ViewUtils.inject(this, v);
		new TitleBarView(getActivity(), title_bar, "店铺设置");
		rl_store_img.setOnClickListener(this);
		rl_store_address.setOnClickListener(this);
		rl_open_time.setOnClickListener(this);
		rl_close_time.setOnClickListener(this);
		btn_save_time.setOnClickListener(this);
		// Fields stay empty until this reply arrives; userDoInUI fills them.
		loadData(ASYNC_GET_SETTING, G.Host.STORE_SETTING, shopParams(), false);
		return v;
	}

	/**
	 * Every request here carries shop_id and token from the logged-in model, so it needs
	 * globalUserLoginModel to be set.
	 */
	private RequestParams shopParams() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
		params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_store_img:
			TakePhotoUtil.showDialog(this);
			break;
		case R.id.rl_store_address:
			// The current address parts and shop_id travel as extras. FCActivity builds
			// ChooseCityFragment, which reads them from the activity's intent.
			Intent intent = FCActivity.getFCActivityIntent(getActivity(), ChooseCityFragment.class);
			intent.putExtra("city", city);
			intent.putExtra("area", area);
			intent.putExtra("address", address);
			intent.putExtra("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult with REQUEST_CHOOSE_CITY.
			startActivityForResult(intent, REQUEST_CHOOSE_CITY);
			break;
		case R.id.rl_open_time:
			pickTime(tv_open_time);
			break;
		case R.id.rl_close_time:
			pickTime(tv_close_time);
			break;
		case R.id.btn_save_time:
			// The times are sent as the displayed text, e.g. "08:30" and "22:00", as pickTime or
			// the server wrote them.
			RequestParams params = shopParams();
			params.addBodyParameter("open_time", tv_open_time.getText().toString());
			params.addBodyParameter("close_time", tv_close_time.getText().toString());
			loadData(ASYNC_SAVE_TIME, G.Host.SAVE_TIME, params, true);
			break;
		}
	}

	/** Opens a 24-hour time picker at the row's time and writes the choice back as HH:mm. */
	private void pickTime(final TextView tv) {
		// "9:05" splits into "9" and "05" and opens the picker at 9:05. Empty text gives a single
		// part, fails the check and opens at 00:00, so parseInt only ever sees digits.
		String[] hm = tv.getText().toString().split(":");
		boolean valid = hm.length == 2 && hm[0].matches("\\d+") && hm[1].matches("\\d+");
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// %02d pads both parts, so hour 7 and minute 5 become "07:05".
				tv.setText(String.format("%02d:%02d", hourOfDay, minute));
			}
		}, valid ? Integer.parseInt(hm[0]) : 0, valid ? Integer.parseInt(hm[1]) : 0, true).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The new address is shown at once and then saved; only the toast waits for the server to
		// accept it.
		if (requestCode == REQUEST_CHOOSE_CITY) {
			city = data.getStringExtra("city");
			area = data.getStringExtra("area");
			address = data.getStringExtra("address");
			showAddress();
			RequestParams params = shopParams();
			params.addBodyParameter("city", city);
			params.addBodyParameter("area", area);
			params.addBodyParameter("address", address);
			loadData(ASYNC_SAVE_ADDRESS, G.Host.STORE_SETTING, params, true);
			return;
		}
		// Any other request code is treated as a photo result. When it yields null, no upload is
		// sent.
		Bitmap bitmap = TakePhotoUtil.dealActivityResult(this, requestCode, resultCode, data, true);
		if (bitmap != null) {
			newImg = bitmap;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Encoded at JPEG quality 100 and sent as Base64 text in the shop_img form field.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			RequestParams params = shopParams();
			params.addBodyParameter("shop_img", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
			loadData(ASYNC_UPLOAD_IMG, G.Host.STORE_SETTING, params, true);
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (!commonHandleHttpError(httpTask, commonRespInfo)) {
			return;
		}
		// Parsed once for all tags. When data is not a JSON object, the empty object makes
		// optString below return "" instead of throwing.
		JSONObject data = toJson(commonRespInfo.data);
		switch (async_tag) {
		case ASYNC_GET_SETTING:
			String img = data.optString("shop_img");
			// An empty shop_img leaves the image view as it is.
			if (!"".equals(img)) {
				TiaoshiSPApplication.getUserphotoBitmapUtils().display(iv_store_img, img);
			}
			tv_store_name.setText(data.optString("shop_name"));
			city = data.optString("city");
			area = data.optString("area");
			address = data.optString("address");
			showAddress();
			tv_open_time.setText(data.optString("open_time"));
			tv_close_time.setText(data.optString("close_time"));
			break;
		case ASYNC_UPLOAD_IMG:
			// The avatar changes only after the server has accepted it. The broadcast lets Home
			// redraw from globalUserBitmap.
			iv_store_img.setImageBitmap(newImg);
			TiaoshiSPApplication.globalUserBitmap = newImg;
			getActivity().sendBroadcast(new Intent("updatehomebg"));
			showToast("头像修改成功");
			break;
		case ASYNC_SAVE_ADDRESS:
			showToast("地址保存成功");
			break;
		case ASYNC_SAVE_TIME:
			showToast("保存成功");
			break;
		}
	}

	private void showAddress() {
		// City "A", area "B" and address "C" show as "AB C": city and area are joined directly,
		// with a space before the street address.
		tv_store_address.setText(city + area + " " + address);
	}

	/** The reply's data as an object; an empty one when it is not an object. */
	private JSONObject toJson(String data) {
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
