/*
 * Shows suppliers in a ListView-style list, one row per entry. A ViewHolder cached in each row's
 * tag keeps recycled rows from repeating the view lookups. Each call to getView fills the name,
 * then the phone and address behind their 电话： and 地址： prefixes.
 */
package com.fentetor.tiaoshishop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.model.SuplierModel;

import java.util.List;

/**
 * Rows of the supplier list: name, phone and address.
 */
public class SupplierAdapter extends BaseAdapter {

	private List<SuplierModel.DataEntity.ListEntity> mDataset;

	public SupplierAdapter(List<SuplierModel.DataEntity.ListEntity> list) {
		mDataset = list;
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
		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed for layout parameters, and false leaves attaching the row to
			// the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.supplier_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The entry is read fresh for each position, so a recycled row never keeps the previous
		// supplier's text.
		SuplierModel.DataEntity.ListEntity supplier = mDataset.get(position);
		holder.tv_name.setText(supplier.getSupplier_name());
		holder.tv_tel.setText("电话：" + supplier.getTel());
		holder.tv_address.setText("地址：" + supplier.getAddress());
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
		TextView tv_address;
	}
}
