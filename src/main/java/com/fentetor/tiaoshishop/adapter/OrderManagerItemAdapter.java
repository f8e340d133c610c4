/*
 * Binds one order's detail lines to rows showing "x" plus the goods count, the goods name and a
 * line amount of unit price times count, reusing rows through a holder kept in each row's tag.
 * OrderManageAdapter creates one of these per order for its nested list.
 */
package com.fentetor.tiaoshishop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.model.OrderListJsonData;

import java.math.BigDecimal;
import java.util.List;

public class OrderManagerItemAdapter extends BaseAdapter {
	private List<OrderListJsonData.DataEntity.ListEntity.OrderDetailEntity> resList;
	private Context context;
	/**
	 * Detail line being bound, overwritten on every getView call.
	 */
	private OrderListJsonData.DataEntity.ListEntity.OrderDetailEntity orderDetailEntity;

	public OrderManagerItemAdapter(List<OrderListJsonData.DataEntity.ListEntity.OrderDetailEntity> resList,
			Context context) {
		super();
		this.resList = resList;
		this.context = context;
	}

	@Override
	public int getCount() {

		return resList.size();
	}

	@Override
	public Object getItem(int position) {
		return resList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重用Item布局
	 */
	private class OrderManageViewHolder {
		private TextView order_manage_item_item_tvProductCount;// 商品数量
		private TextView order_manage_item_item_tvproductName;// 商品名称
		private TextView order_manage_item_item_tvProductPrice;// 商品金额

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderManageViewHolder orderManageViewHolder;
		orderDetailEntity = resList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manage_item_item, null);
			orderManageViewHolder = new OrderManageViewHolder();
			orderManageViewHolder.order_manage_item_item_tvProductCount = (TextView) convertView
					.findViewById(R.id.order_manage_item_tvProductCount);
			orderManageViewHolder.order_manage_item_item_tvproductName = (TextView) convertView
					.findViewById(R.id.order_manage_item_tvProductName);
			orderManageViewHolder.order_manage_item_item_tvProductPrice = (TextView) convertView
					.findViewById(R.id.order_manage_item_tvProductPrice);
			convertView.setTag(orderManageViewHolder);

		} else {
			orderManageViewHolder = (OrderManageViewHolder) convertView.getTag();

		}

		orderManageViewHolder.order_manage_item_item_tvProductCount.setText("x" + orderDetailEntity.getGoods_count());
		orderManageViewHolder.order_manage_item_item_tvproductName.setText(resList.get(position).getGoods_name());
		// The price string chooses the unit price: anything other than "0", "0.0" or "0.00" is
		// used as is, while those three fall back to old_price. getPrice must be non-null. Both
		// the chosen price and the count must parse as BigDecimal numbers, or a
		// NumberFormatException is thrown.
		if (!orderDetailEntity.getPrice().equals("0") && !orderDetailEntity.getPrice().equals("0.0") && !orderDetailEntity.getPrice().equals("0.00")) {
			BigDecimal price = new BigDecimal(resList.get(position).getPrice());
			BigDecimal count = new BigDecimal(orderDetailEntity.getGoods_count());
			// BigDecimal keeps the product exact before doubleValue turns it into text, e.g. price
			// "12.50" and count 3 give 37.50, shown as ¥37.5.
			orderManageViewHolder.order_manage_item_item_tvProductPrice.setText("¥" + price.multiply(count).doubleValue());
		} else {
			BigDecimal price = new BigDecimal(resList.get(position).getOld_price());
			BigDecimal count = new BigDecimal(orderDetailEntity.getGoods_count());
			orderManageViewHolder.order_manage_item_item_tvProductPrice.setText("¥" + price.multiply(count).doubleValue());
		}

		return convertView;
	}
}
