/*
 * Binds coupon types to RecyclerView rows. onCreateViewHolder inflates a row, and its ViewHolder
 * looks up the views once. onBindViewHolder then fills them for each position and registers the
 * row with listenTo, so the listener set on ItemClickAdapter learns which coupon was tapped.
 */
package com.fentetor.tiaoshishop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.AddCouponModel;

import java.util.List;

/**
 * Rows of the coupon types a shop can add: the coupon picture and "spend condition, save discount".
 */
public class CouponAdapter extends ItemClickAdapter<CouponAdapter.ViewHolder> {

	private List<AddCouponModel.DataEntity.ListEntity> mDataset;

	public CouponAdapter(List<AddCouponModel.DataEntity.ListEntity> list) {
		mDataset = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_type_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		AddCouponModel.DataEntity.ListEntity coupon = mDataset.get(position);
		TiaoshiSPApplication.getGlobalBitmapUtils().display(holder.img, coupon.getDiscount_img());
		// Condition "100" with discount "10" reads 满100元减10元.
		holder.tv_coupon.setText("满" + coupon.getCondition() + "元减" + coupon.getDiscount() + "元");
		// Registered again on every bind because a recycled row now stands at a new position, and
		// the click handlers hold the position given at bind time.
		listenTo(holder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView tv_coupon;

		public ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			tv_coupon = (TextView) itemView.findViewById(R.id.tv_coupon);
		}
	}
}
