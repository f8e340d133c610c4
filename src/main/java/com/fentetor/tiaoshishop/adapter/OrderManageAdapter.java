/*
 * Binds each order to a row showing its order code, a status label, the goods-kind count with the
 * total, and a nested list of the order's detail lines. getView reuses inflated rows through a
 * view holder kept in the row's tag. It then builds a fresh OrderManagerItemAdapter over the
 * order's details for the nested list. setTotalHeightofListView then sizes that nested list so
 * every detail row shows at once.
 */
package com.fentetor.tiaoshishop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.model.OrderListJsonData;
import com.fentetor.tiaoshishop.widget.ItemListView;

import java.util.List;

public class OrderManageAdapter extends BaseAdapter {
	private List<OrderListJsonData.DataEntity.ListEntity> resList;
	private Context context;
	/**
	 * Holds the order being bound; getView overwrites it on every call, so it only has meaning
	 * during one getView.
	 */
	private OrderListJsonData.DataEntity.ListEntity listEntity;

	public OrderManageAdapter(List<OrderListJsonData.DataEntity.ListEntity> resList, Context context) {
		super();
		this.resList = resList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the outer list simply shows nothing.
		return resList != null ? resList.size() : 0;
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
		private TextView order_manage_item_tvOrderNumber;// 订单号
		private TextView order_manage_item_tvState;// 订单状态
		private TextView order_manage_item_tvCashAndCount;// 金额数量
		private ItemListView lv_order_manage_item;// 订单详情

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderManageViewHolder orderManageViewHolder;
		listEntity = resList.get(position);
		if (convertView == null) {
			orderManageViewHolder = new OrderManageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manage_item, null);
			orderManageViewHolder.order_manage_item_tvOrderNumber = (TextView) convertView
					.findViewById(R.id.order_manage_item_tvOrderNumber);
			orderManageViewHolder.order_manage_item_tvState = (TextView) convertView
					.findViewById(R.id.order_manage_item_tvState);
			orderManageViewHolder.order_manage_item_tvCashAndCount = (TextView) convertView
					.findViewById(R.id.order_manage_item_tvCashAndCount);
			orderManageViewHolder.lv_order_manage_item = (ItemListView) convertView
					.findViewById(R.id.lv_order_manage_item);// 订单详情listview

			convertView.setTag(orderManageViewHolder);

		} else {
			orderManageViewHolder = (OrderManageViewHolder) convertView.getTag();
		}

		orderManageViewHolder.order_manage_item_tvOrderNumber.setText("订单号："
				+ listEntity.getOrder_info().getOrder_code());

		// Status codes are compared as strings. "0" to "4" pick the label, and for "2" a
		// delivery_way of "1" picks one in-delivery label while any other value picks the other.
		// Any other status leaves the text untouched, so a recycled row keeps the label of the
		// order it showed before.
		if ("0".equals(listEntity.getOrder_info().getStatus())) {
			orderManageViewHolder.order_manage_item_tvState.setText("未付款");

		} else if ("1".equals(listEntity.getOrder_info().getStatus())) {
			orderManageViewHolder.order_manage_item_tvState.setText("待配送");
		}
		else if ("2".equals(listEntity.getOrder_info().getStatus())) {
			if ("1".equals(listEntity.getOrder_info().getDelivery_way())) {
				orderManageViewHolder.order_manage_item_tvState.setText("121配送中");
				
			} else {
				orderManageViewHolder.order_manage_item_tvState.setText("商家配送中");
				
			}
		}
		else if ("3".equals(listEntity.getOrder_info().getStatus())) {
			orderManageViewHolder.order_manage_item_tvState.setText("待评价");

		} else if ("4".equals(listEntity.getOrder_info().getStatus())) {
			orderManageViewHolder.order_manage_item_tvState.setText("已完成");

		}

		orderManageViewHolder.order_manage_item_tvCashAndCount.setText("共"
				+ listEntity.getOrder_info().getGoods_kinds() + "件,合计￥" + listEntity.getOrder_info().getTotal() + "元");

		// A new detail adapter is made on every bind, since a recycled row would otherwise still
		// list the details of another order.
		OrderManagerItemAdapter orderManagerItemAdapter = new OrderManagerItemAdapter(resList.get(position).getOrder_detail(),
				context);
		orderManageViewHolder.lv_order_manage_item.setAdapter(orderManagerItemAdapter);
		orderManagerItemAdapter.notifyDataSetChanged();
		// Must come after setAdapter, because the height is computed from the adapter just
		// attached.
		setTotalHeightofListView(orderManageViewHolder.lv_order_manage_item);

		return convertView;
	}

	/**
	 * 计算ItemList高度
	 * 
	 * @param listView
	 */
	public void setTotalHeightofListView(ListView listView) {
		// Sums the height of every adapter row, each built with getView and measured with
		// UNSPECIFIED specs so it reports its natural size. It then adds one divider between each
		// pair of rows and writes the sum as a fixed layout height. For 3 rows of 60 px with a 2
		// px divider: 180 + 2 × 2 = 184 px.
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Log.e("size", "" + mAdapter.getCount());
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
			Log.w("HEIGHT" + i, String.valueOf(totalHeight));
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
