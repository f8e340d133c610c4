/*
 * Backs a list popup with plain strings. Each row's TextView is looked up once when the row is
 * inflated and then kept in the row's tag, so recycled rows skip findViewById.
 */
package com.fentetor.tiaoshishop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;

import java.util.List;

/**
 * Rows of the bank-name popup on the add-card screen, one name per row.
 */
public class BankListAdapter extends BaseAdapter {

	private List<String> mDataset;

	public BankListAdapter(List<String> names) {
		// The caller's list is stored as is, not copied, so later changes to it show once the
		// adapter is told to refresh.
		mDataset = names;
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
		// The position doubles as the id; rows carry no ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row is needed; a recycled row already holds its
		// ViewHolder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_bank_name.setText(mDataset.get(position));
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_bank_name;
	}
}
