/*
 * Shows demo stores in a RecyclerView. Each ViewHolder finds its image and two text views once.
 * Every bind loads the store picture through the shared BitmapUtils, sets the name and address,
 * and hands the row to listenTo so taps report the store's position.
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
import com.fentetor.tiaoshishop.model.StoreModel;

import java.util.List;

/**
 * Rows of the demo store list: picture, name and address.
 */
public class DemoAdapter extends ItemClickAdapter<DemoAdapter.ViewHolder> {

	private List<StoreModel> mDataset;

	public DemoAdapter(List<StoreModel> list) {
		mDataset = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		StoreModel store = mDataset.get(position);
		TiaoshiSPApplication.getGlobalBitmapUtils().display(holder.img, store.getStore_img());
		holder.tv_name.setText(store.getStore_name());
		holder.tv_address.setText(store.getAddress());
		// Listeners are replaced on each bind because the captured position changes when a row is
		// recycled.
		listenTo(holder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_address;

		/**
		 * Views are looked up once per holder; later binds only change their content.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_address = (TextView) itemView.findViewById(R.id.tv_address);
		}
	}
}
