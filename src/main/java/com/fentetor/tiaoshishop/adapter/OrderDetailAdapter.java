/*
 * Binds the goods lines of one order to rows showing quantity, name and line total. getView reuses
 * rows through a holder in the view's tag. It computes each line total with BigDecimal from string
 * price fields, using the old price when the current price is written as zero. The list comes from
 * the caller and is only read here.
 */
package com.fentetor.tiaoshishop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.OrderDetailDataJson;
import com.lidroid.xutils.BitmapUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单详情适配器
 *
 */

public class OrderDetailAdapter extends BaseAdapter {


    /**
     * Read only; a null list counts as zero rows in getCount.
     */
    private List<OrderDetailDataJson.DataEntity.OrderDetailEntity> resList;

    private Context context;

    /**
     * Fetched from the application on every getView call.
     */
    private BitmapUtils bitmapUtils;

    /**
     * Line being bound, reassigned at the start of each getView and read only within it.
     */
    private OrderDetailDataJson.DataEntity.OrderDetailEntity listEntity;

    public OrderDetailAdapter(List<OrderDetailDataJson.DataEntity.OrderDetailEntity> resList, Context context) {
        super();
        this.resList = resList;
        this.context = context;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        listEntity = resList.get(position);
        bitmapUtils = TiaoshiSPApplication.getGlobalBitmapUtils();

        OrderDetailViewHolder orderDetailViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_manage_item_item, null);
            orderDetailViewHolder = new OrderDetailViewHolder();
            // The three text views are looked up once per inflated row and cached in its tag.
            orderDetailViewHolder.order_manage_item_item_tvProductCount = (TextView) convertView.findViewById(R.id.order_manage_item_tvProductCount);

            orderDetailViewHolder.order_manage_item_item_tvproductName = (TextView) convertView.findViewById(R.id.order_manage_item_tvProductName);
            orderDetailViewHolder.order_manage_item_item_tvProductPrice = (TextView) convertView.findViewById(R.id.order_manage_item_tvProductPrice);

            convertView.setTag(orderDetailViewHolder);
        } else {
            orderDetailViewHolder = (OrderDetailViewHolder) convertView.getTag();
        }

        //本商品的数量
        orderDetailViewHolder.order_manage_item_item_tvProductCount.setText("x" + listEntity.getGoods_count());

        //商品名称
        orderDetailViewHolder.order_manage_item_item_tvproductName.setText(listEntity.getGoods_name());

        //计算商品总价

        //调用BigDecimal计算，减少计算误差

        if (listEntity.getPrice().equals("0") || listEntity.getPrice().equals("0.0") ||
                listEntity.getPrice().equals("0.00")) {

            // A price written as 0, 0.0 or 0.00 makes the line use old_price instead, e.g.
            // old_price 25.5 with count 2 shows ¥51.0.
            BigDecimal priceOld = new BigDecimal(listEntity.getOld_price());
            BigDecimal countitem = new BigDecimal(listEntity.getGoods_count());
            orderDetailViewHolder.order_manage_item_item_tvProductPrice.setText("\u00A5" + priceOld.multiply(countitem).doubleValue());


        } else {

            // Both strings must be valid decimals or the BigDecimal constructor throws
            // NumberFormatException. doubleValue drops trailing zeros, e.g. 19.90 times 3 is 59.70
            // and shows as ¥59.7.
            BigDecimal price = new BigDecimal(listEntity.getPrice());

            BigDecimal countitem = new BigDecimal(listEntity.getGoods_count());
            orderDetailViewHolder.order_manage_item_item_tvProductPrice.setText("\u00A5" + price.multiply(countitem).doubleValue());

        }


        return convertView;

    }

    /**
     * Caches a row's count, name and price views in its tag.
     */
    private class OrderDetailViewHolder {

        private TextView order_manage_item_item_tvProductCount;

        private TextView order_manage_item_item_tvproductName;
        private TextView order_manage_item_item_tvProductPrice;

    }

}
