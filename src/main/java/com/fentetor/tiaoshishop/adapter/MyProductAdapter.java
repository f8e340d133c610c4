/*
 * Lists the shop's goods in a RecyclerView. Binding picks the price to show, loads the first goods
 * image through the shared BitmapUtils, and registers the row with listenTo so the tapped position
 * reaches the listener. All values arrive as strings and are shown without parsing.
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
import com.fentetor.tiaoshishop.model.MyProductsModel;

import java.util.List;

/**
 * Rows of the shop's goods: main picture, name, and price per amount and unit. A price of "0"
 * means no promotion price, so the original price (old_price) is shown.
 */
public class MyProductAdapter extends ItemClickAdapter<MyProductAdapter.ViewHolder> {

	private List<MyProductsModel.DataEntity.ListEntity> mDataset;

	public MyProductAdapter(List<MyProductsModel.DataEntity.ListEntity> list) {
		mDataset = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_product_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		MyProductsModel.DataEntity.ListEntity goods = mDataset.get(position);
		TiaoshiSPApplication.getGlobalBitmapUtils().display(holder.img, goods.getGoods_img1());
		holder.tv_name.setText(goods.getGoods_name());
		// Only the exact string "0" counts as no price. Price "0" with old_price "12.5" shows
		// 12.5, price "9.9" shows 9.9, and "0.00" would be shown unchanged.
		String price = "0".equals(goods.getPrice()) ? goods.getOld_price() : goods.getPrice();
		// Amount "500" with unit "g" gives "￥9.9 / 500g"; amount and unit are joined with no
		// space.
		holder.tv_price.setText("￥" + price + " / " + goods.getAmount() + goods.getUnit());
		listenTo(holder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_price;

		public ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_price = (TextView) itemView.findViewById(R.id.tv_price);
		}
	}
}
