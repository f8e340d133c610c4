/*
 * Lists the user's bank cards in swipeable rows with the card number and ID number partly masked,
 * and deletes a card on the server from its row's delete button. getView binds each card and
 * stores its position on the swipe view and the delete button. onClick reads the position back,
 * closes the row and posts the card id. On a zero response code it removes the card, refreshes the
 * list and shows the no-card layout once the list is empty. The card list is the caller's and is
 * changed in place.
 */
package com.fentetor.tiaoshishop.adapter;

import com.fentetor.tiaoshishop.constant.G;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.BankModel;
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.fentetor.tiaoshishop.widget.MySwipeView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 我的银行卡
 */


public class MyBankAdapter extends BaseAdapter implements View.OnClickListener {


    /**
     * Must be non-null, since getCount reads its size directly.
     */
    private List<BankModel> mDataset;
    /**
     * Handed to every row's swipe view on each bind.
     */
    private ListView listView;
    /**
     * Layout shown when a delete leaves no cards and hidden otherwise.
     */
    private RelativeLayout rl_nocard;


    /**
     * Last parsed delete reply, which uses the same reply type as message deletion.
     */
    private DeleteMsgJsonData deleteMsgJsonData;


    public MyBankAdapter(List<BankModel> cards, ListView listView, RelativeLayout rl_nocard) {
        mDataset = cards;
        this.listView = listView;
        this.rl_nocard = rl_nocard;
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

        ViewHolder viewHolder;
        // The card is read before any inflating, so an out-of-range position throws before the row
        // is touched.
        BankModel bankModel = mDataset.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.my_bank_item, null);

            // Here the swipe view is found by id inside the row layout rather than being the root.
            viewHolder.myswipview = (MySwipeView) convertView.findViewById(R.id.myswipview);

            viewHolder.tv_tag_and_number = (TextView) convertView.findViewById(R.id.tv_tag_and_number);
            viewHolder.tv_name_and_id_card = (TextView) convertView.findViewById(R.id.tv_name_and_id_card);

            viewHolder.bank_item_tvdel = (TextView) convertView.findViewById(R.id.bank_item_tvdel);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.myswipview.setListView(listView);
        // The position is kept as a keyed tag under the view's own id, separate from the holder in
        // the default tag.
        viewHolder.myswipview.setTag(viewHolder.myswipview.getId(), position);

        // Stored as a string; onClick parses it back into an index.
        viewHolder.bank_item_tvdel.setTag(""+position);

        viewHolder.bank_item_tvdel.setOnClickListener(this);


          /*
        这里需要进行银行卡卡号隐藏处理
       标签和卡号
         */

        String bankNumber = bankModel.getCard_no();

        // Needs at least 6 characters. The text from index 6 up to index 13, or to the end if the
        // number is shorter, becomes seven asterisks, e.g. 1234567890123456 gives
        // 123456*******456.
        viewHolder.tv_tag_and_number.setText(bankModel.getBank_name() + "        " +
                bankNumber.replace(bankNumber.substring(6, bankNumber.length() > 13 ? 13 : bankNumber.length()), "*******"));

       /*
        姓名和身份证号
         */

        String idCard = bankModel.getIdcard();

        // Needs at least 5 characters. The text from index 5 up to index 14 becomes ten asterisks,
        // e.g. 123456789012345678 gives 12345**********5678.
        viewHolder.tv_name_and_id_card.setText(bankModel.getOwner_name() + "        " + idCard.replace(idCard.substring(5,
                idCard.length() > 14 ? 14 : idCard.length()), "**********"));


        return convertView;
    }

    /**
     * Caches a row's swipe view, its two text lines and its delete button.
     */
    class ViewHolder {
        //可滑动的布局
        public MySwipeView myswipview;
        //卡+号码
        public TextView tv_tag_and_number;
        //姓名+身份证号
        public TextView tv_name_and_id_card;
        //删除
        public TextView bank_item_tvdel;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bank_item_tvdel:

                // Index captured at click time. The card is read from the same position and removed
                // itself after the reply, since other deletes may move it meanwhile.
                final String postion = (String) view.getTag();
                // 获取ItemView并隐藏删除按钮
                final MySwipeView mySwipeView = (MySwipeView) view.getParent();

                // The row is closed at once, before the server replies.
                mySwipeView.quickClose();

                HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
                RequestParams requestParams = new RequestParams();
                // Shop id and token come from the global login model, which must be set before any
                // delete.
                requestParams.addBodyParameter("shop_id", TiaoshiSPApplication
                        .globalUserLoginModel.getShop_id());
                requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel
                        .getToken());
                final BankModel card = mDataset.get(Integer.parseInt(postion));
                // The server identifies the card by bankcard_id, read from the card captured at
                // click time.
                requestParams.addBodyParameter("bankcard_id", card.getBankcard_id());

                // Posts the request to the delete-card endpoint.
                httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.DELETE_CARD,
                        requestParams, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                Log.e("responseInfo",responseInfo.result);

                                if (responseInfo != null) {

                                    deleteMsgJsonData=new Gson().fromJson(responseInfo.result,DeleteMsgJsonData.class);

                                    // Only respCode 0 removes the card; any other code leaves the
                                    // list unchanged.
                                    if (deleteMsgJsonData.getRespCode() == 0) {

                                        mDataset.remove(card);

                                        // Redraws the list so the remaining rows re-bind with
                                        // their new positions.
                                        notifyDataSetChanged();

                                        // Shows the no-card layout when the last card is gone and
                                        // hides it otherwise.
                                        if (mDataset.size() == 0) {

                                            rl_nocard.setVisibility(View.VISIBLE);
                                        }else {
                                            rl_nocard.setVisibility(View.GONE);
                                        }

                                    }


                                }


                            }

                            // On failure nothing is shown, and the row stays in the list, already
                            // closed.
                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });

                break;

        }
    }
}
