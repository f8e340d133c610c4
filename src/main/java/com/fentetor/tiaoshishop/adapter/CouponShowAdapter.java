/*
 * Shows coupon images in a list where each row is a MySwipeView with a delete action, and deletes
 * a coupon on the server when that action is tapped. getView gives each swipe row the ListView and
 * its position. onClick closes the row and posts shop_id, token and discount_id to DEL_COUPON. On
 * respCode 0 it removes the coupon from the shared list, refreshes, broadcasts "updatecoupon" and
 * shows or hides the empty view depending on how many coupons remain.
 */
package com.fentetor.tiaoshishop.adapter;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.CouponModel;
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.fentetor.tiaoshishop.widget.MySwipeView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class CouponShowAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The caller's list itself; removals made here change it for the caller too.
	 */
	private List<CouponModel> mDataset;

	private Context mContext;
	/**
	 * Passed to every swipe row; mEmptyView is shown once the last coupon is deleted.
	 */
	private ListView mListview;
	private RelativeLayout mEmptyView;

	private DeleteMsgJsonData deleteMsgJsonData;
	private Intent broadcastIntent;

	public CouponShowAdapter(Context context, List<CouponModel> coupons,
			ListView listView, RelativeLayout emptyView) {
		mDataset = coupons;
		mContext = context;
		mListview = listView;
		mEmptyView = emptyView;
	}

	@Override
	public int getCount() {
		return mDataset.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataset.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("-----", "" + position);
		CouponModel coupon = mDataset.get(position);
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coupon_item, null);
			mViewHolder.mySwipeView = (MySwipeView) convertView
					.findViewById(R.id.myswipview);
			mViewHolder.coupon_item_tvdel = (TextView) convertView
					.findViewById(R.id.coupon_item_tvdel);
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		/** 这里给侧滑菜单设置listview对象 **/
		mViewHolder.mySwipeView.setListView(mListview);
		/** 这里设置侧滑菜单缓存position **/
		mViewHolder.mySwipeView.setTag(mViewHolder.mySwipeView.getId(),
				position);

		// The position is stored as a String and parsed back in onClick. It is reset on every bind
		// because rows are recycled.
		mViewHolder.coupon_item_tvdel.setTag("" + position);
		mViewHolder.coupon_item_tvdel.setOnClickListener(this);
		TiaoshiSPApplication
				.getGlobalBitmapUtils()
				.display(mViewHolder.img, mDataset.get(position).getDiscount_img());
		return convertView;
	}

	public class ViewHolder {

		private MySwipeView mySwipeView;
		private TextView coupon_item_tvdel;
		private ImageView img;

	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.coupon_item_tvdel:
				// Read as a String to match getView. The delete view's parent must be the
				// MySwipeView, which is closed before the request goes out.
				final String postion = (String) v.getTag();
				((MySwipeView) v.getParent()).quickClose();
				HttpUtils httpUtils = TiaoshiSPApplication
						.getGlobalHttpUtils();
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("shop_id",
						TiaoshiSPApplication.globalUserLoginModel.getShop_id());
				requestParams.addBodyParameter("token",
						TiaoshiSPApplication.globalUserLoginModel.getToken());
				// The coupon itself is removed after the reply, since other deletes may move it
				// meanwhile.
				final CouponModel coupon = mDataset.get(Integer.parseInt(postion));
				requestParams.addBodyParameter("discount_id", coupon.getDiscount_id());
				httpUtils.send(HttpRequest.HttpMethod.POST,
						G.Host.DEL_COUPON,
						requestParams, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e("responseInfo", responseInfo.result);
								if (responseInfo != null) {
									broadcastIntent = new Intent("updatecoupon");
									deleteMsgJsonData = new Gson().fromJson(
											responseInfo.result,
											DeleteMsgJsonData.class);
									if (deleteMsgJsonData.getRespCode() == 0) {
										// Removes by object rather than by index, so the right
										// coupon goes even if positions changed while the request
										// was pending.
										mDataset.remove(coupon);
										notifyDataSetChanged();
										mContext.sendBroadcast(broadcastIntent);
										// The empty view appears only when this delete removed the
										// last coupon.
										if (mDataset.size() == 0) {
											mEmptyView.setVisibility(View.VISIBLE);
										} else {
											mEmptyView.setVisibility(View.GONE);
										}
									}

								}
							}

							@Override
							public void onFailure(HttpException e,
									String s) {
								// On failure the row is already closed and the coupon stays in the
								// list, so the user can swipe and try again.
								Toast.makeText(mContext, "网络异常，请检查网络后重新再试", Toast.LENGTH_SHORT).show();
							}
						});

				break;

			default:
				break;
			}
		}

	}

}
