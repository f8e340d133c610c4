/*
 * Turns one page of consumption orders into list rows, building each row's text from the order's
 * string fields when getView is called. ViewHolders held in the view tags save repeated lookups.
 * getState maps the status codes to labels, and the timestamp in seconds is formatted as local
 * date and time.
 */
package com.fentetor.tiaoshishop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.model.ConsumeModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the consumption list: order number, state, order time (add_time, in seconds) and total.
 */
public class ConsumeInfoAdapter extends BaseAdapter {

	private List<ConsumeModel.DataEntity.ListEntity.OrderEntity> mDataset;
	private Context mContext;

	public ConsumeInfoAdapter(List<ConsumeModel.DataEntity.ListEntity.OrderEntity> list, Context context) {
		mDataset = list;
		// Used only to get a LayoutInflater for new rows.
		mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.consume_info_item, parent, false);
			holder = new ViewHolder();
			holder.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
			holder.tv_order_total = (TextView) convertView.findViewById(R.id.tv_order_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConsumeModel.DataEntity.ListEntity.OrderEntity order = mDataset.get(position);
		holder.tv_order_code.setText("订单号：" + order.getOrder_code());
		holder.tv_state.setText(getState(order.getStatus(), order.getDelivery_way()));
		// add_time is seconds since the epoch, and Date wants milliseconds: "1500000000" becomes
		// 1500000000000 ms. The default time zone applies. Text that is not a number makes
		// Long.parseLong throw NumberFormatException, which is not caught here.
		holder.tv_add_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(Long.parseLong(order.getAdd_time()) * 1000)));
		holder.tv_order_total.setText("￥" + order.getTotal());
		return convertView;
	}

	/** The same labels as the order list: 0 unpaid, 1 to deliver, 2 delivering, 3 to evaluate, 4 done. */
	private String getState(String status, String deliveryWay) {
		// Calling equals on the constant means a null status never throws; it falls through to the
		// empty label. Status "2" with delivery_way "1" gives the 121 label, and any other
		// delivery way gives the shop label. An unknown code such as "5" gives "".
		if ("0".equals(status)) {
			return "未付款";
		} else if ("1".equals(status)) {
			return "待配送";
		} else if ("2".equals(status)) {
			return "1".equals(deliveryWay) ? "121配送中" : "商家配送中";
		} else if ("3".equals(status)) {
			return "待评价";
		} else if ("4".equals(status)) {
			return "已完成";
		}
		return "";
	}

	private static class ViewHolder {
		TextView tv_order_code;
		TextView tv_state;
		TextView tv_add_time;
		TextView tv_order_total;
	}
}
