/*
 * Binds a list of withdrawal records to list rows, one inflated get_money_history_item layout per
 * row. getView reuses a recycled row through the ViewHolder kept in its tag. It then fills the
 * time, amount, status, bank name and masked card number from the record at that position. The
 * constructor keeps the caller's list itself rather than a copy, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.fentetor.tiaoshishop.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.model.GetMoneyHistoryModel;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * description:提现记录adapter
 */
public class GetMoneyHistoryAdapter extends BaseAdapter {

    /**
     * Backing records, read directly by getCount, getItem and getView, so it must not be null.
     */
    private List<GetMoneyHistoryModel.DataEntity.ListEntity> mDataset;

    public GetMoneyHistoryAdapter(List<GetMoneyHistoryModel.DataEntity.ListEntity> records) {
        mDataset = records;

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
        // The id is just the position, so ids shift whenever records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // The five child views are looked up only when a fresh row is inflated and are cached in
        // the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            //实例化
            viewHolder = new ViewHolder();

            // With a null parent the inflater has no parent to take layout params from, so the
            // root's XML layout attributes are not applied.
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.get_money_history_item, null);

            viewHolder.tv_get_money_time = (TextView) convertView.findViewById(R.id.tv_get_money_time);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_card_number = (TextView) convertView.findViewById(R.id.tv_card_number);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Further down, add_time is parsed as an int count of seconds before getTime widens it to
        // long; a non-numeric or out-of-int-range string throws NumberFormatException.
        GetMoneyHistoryModel.DataEntity.ListEntity record = mDataset.get(position);

        /**
         * 设置提现时间
         */
        viewHolder.tv_get_money_time.setText(getTime(Integer.parseInt(record.getAdd_time())));

        /**
         * 设置提现额度
         */
        viewHolder.tv_money.setText("￥" + record.getAmount());

        /**
         * 设置提现状态
         */
        //0：提现中；1：提现成功；2：提现失败；
        if ("1".equals(record.getStatus())) {
            // Each known status sets both text and colour, so a recycled row that showed another
            // of these statuses is fully overwritten.
            viewHolder.tv_status.setText("提现成功");
            viewHolder.tv_status.setTextColor(Color.parseColor("#339c00"));
        } else if ("0".equals(record.getStatus())) {
            viewHolder.tv_status.setText("提现中...");
            viewHolder.tv_status.setTextColor(Color.parseColor("#1a1a1a"));
        } else if ("2".equals(record.getStatus())) {
            viewHolder.tv_status.setText("提现失败");
            viewHolder.tv_status.setTextColor(Color.parseColor("#6b6b6b"));
        }

        /**
         * 设置提现用户信息
         */
        viewHolder.tv_name.setText(record.getBank_name());
        String bankNumber = record.getCard_no();

        // With a null or empty card number the field is cleared, so a recycled row shows no
        // other row's card number.
        if (bankNumber != null && !"".equals(bankNumber)) {

            // Needs a card number of at least 10 characters. The text at indices 4 to 9 is taken
            // by value, and every occurrence of it becomes eight asterisks, e.g. 6222021234567890
            // becomes 6222********567890.
            viewHolder.tv_card_number.setText(bankNumber.replace(bankNumber.substring(4, 10), "********"));

        } else {
            viewHolder.tv_card_number.setText("");
        }

        return convertView;
    }

    /**
     * 通过时间戳得到格式化日期
     *
     * @param time 时间戳（秒）
     * @return 格式化后的日期<br>
     * 如：2015-11-11
     */
    private String getTime(long time) {
        // Seconds become milliseconds because the calendar works in milliseconds, e.g. 1500
        // becomes 1500000; the long parameter keeps the product from overflowing int.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time * 1000);

        // A new formatter on each call, using the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(gc.getTime());
    }

    /**
     * Caches a row's five text views in the row's tag; getView fills them on every bind.
     */
    public static class ViewHolder {
        //时间
        public TextView tv_get_money_time;
        //金额
        public TextView tv_money;

        //提现状态
        public TextView tv_status;

        //姓名
        public TextView tv_name;

        //卡号
        public TextView tv_card_number;

    }
}
