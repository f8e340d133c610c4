/*
 * Shows message-centre entries in swipeable rows and deletes an entry on the server when its row's
 * delete button is tapped. getView binds each entry's type label, read-state icon, date and
 * description, and records the row position on both the swipe view and the delete button. onClick
 * reads that position back, closes the row and posts the delete request. On a zero response code
 * it removes the entry, refreshes the list and shows the empty-state image once nothing is left.
 * The entry list belongs to the caller and is changed in place by the delete callback.
 */
package com.fentetor.tiaoshishop.adapter;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.fentetor.tiaoshishop.model.MessageJsonData;
import com.fentetor.tiaoshishop.widget.MySwipeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 消息中心数据适配器
 *
 *
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {


	/**
	 * Shared with the caller and mutated by the delete callback; a null list counts as zero rows
	 * in getCount.
	 */
	private List<MessageJsonData.DataEntity.ListEntity> resList;

	private Context context;
	/**
	 * Handed to every row's swipe view on each bind.
	 */
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Holds the most recently parsed delete reply; each reply overwrites it.
	 */
	private DeleteMsgJsonData deleteMsgJsonData;

	/**
	 * Entry for the row being bound, reassigned at the start of each getView and read only within
	 * that call.
	 */
	private MessageJsonData.DataEntity.ListEntity msgListEntity;



	/**
	 * Empty-state image, shown after a delete leaves the list empty and hidden otherwise.
	 */
	private ImageView iv_nosu;


	public MessageAdapter(List<MessageJsonData.DataEntity.ListEntity> resList, Context context,
						  PullToRefreshListView pullToRefreshListView,ImageView imageView) {
		super();
		this.resList = resList;
		this.context = context;
		this.pullToRefreshListView = pullToRefreshListView;
		this.iv_nosu =imageView;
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

		msgListEntity = resList.get(position);
		MessageViewHolder messageViewHolder;


		if (convertView == null) {
			// The message_item root is itself the MySwipeView, so the inflated view is cast
			// directly instead of being looked up by id.
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			messageViewHolder=new MessageViewHolder();
			messageViewHolder.mySwipeView= (MySwipeView) convertView;
			messageViewHolder.message_item_ivLogo = (ImageView) convertView.findViewById(R.id.message_item_ivLogo);
			messageViewHolder.message_item_tvType = (TextView) convertView.findViewById(R.id.message_item_tvType);
			messageViewHolder.message_item_tvDate = (TextView) convertView.findViewById(R.id.message_item_tvDate);
			messageViewHolder.message_item_tvContent = (TextView) convertView.findViewById(R.id.message_item_tvContent);
			messageViewHolder.msg_item_tvdel= (TextView) convertView.findViewById(R.id.msg_item_tvdel) ;
			convertView.setTag(messageViewHolder);
		}else {
			messageViewHolder= (MessageViewHolder) convertView.getTag();
		}

		// These bindings run for new and recycled rows alike, so a reused row always carries its
		// current position.
		messageViewHolder.mySwipeView.setPtrListView(pullToRefreshListView);
		// Stored as a keyed tag under the view's own id, which leaves the default tag free for the
		// holder.
		messageViewHolder.mySwipeView.setTag(messageViewHolder.mySwipeView.getId(),position);  //隐藏滑动控件ID存储位置信息
		// Stored as a string; onClick turns it back into an index with Integer.parseInt.
		messageViewHolder.msg_item_tvdel.setTag(""+position);	//设置删除控件,设置当前位置信息
		// The adapter is the single listener for every row's delete button, and the tag tells the
		// rows apart.
		messageViewHolder.msg_item_tvdel.setOnClickListener(this);	//设置监听


		// Types 1, 2 and 3 map to system, payment and review labels; within each type, status 0
		// picks the not-done icon and status 1 the done icon.
		if ("1".equals(msgListEntity.getMsg_type())) {
			messageViewHolder.message_item_tvType.setText("系统消息");
			if ("0".equals(msgListEntity.getMsg_status())) {
				messageViewHolder.message_item_ivLogo.setImageResource(R.mipmap.systemmessage_undone);
			} else if	("1".equals(msgListEntity.getMsg_status())){
				messageViewHolder.message_item_ivLogo.setImageResource(R.mipmap.systemmessage_done);
			}
		} else if ("2".equals(msgListEntity.getMsg_type())) {
			messageViewHolder.message_item_tvType.setText("付款通知");
			if ("0".equals(msgListEntity.getMsg_status())) {
				messageViewHolder.message_item_ivLogo.setImageResource(R.mipmap.paymessage_undone);
			} else if ("1".equals(msgListEntity.getMsg_status())){
				messageViewHolder.message_item_ivLogo.setImageResource(R.mipmap.paymessage_done);

			}
		} else if ("3".equals(msgListEntity.getMsg_type())) {
			messageViewHolder.message_item_tvType.setText("评价消息");
			if ("0".equals(msgListEntity.getMsg_status())) {
				messageViewHolder.message_item_ivLogo.setImageResource(R.mipmap.commentmessage_undone);
			} else if ("1".equals(msgListEntity.getMsg_status())){
				messageViewHolder.message_item_ivLogo.setImageResource(R.mipmap.commetmessage_done);

			}
		}



        // add_time holds seconds, so it is multiplied by 1000 for the calendar's milliseconds,
        // e.g. 1500 becomes 1500000.
        long time = Long.parseLong(msgListEntity.getAdd_time());

		GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time*1000);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        // The pattern contains no space, so split yields one element and timeArr[0] is the whole
        // formatted date.
        String[] timeArr = simpleDateFormat.format(gc.getTime()).split(" ");
        messageViewHolder.message_item_tvDate.setText(timeArr[0]);
		messageViewHolder.message_item_tvContent.setText(msgListEntity.getMsg_desc());

		return convertView;
	}

	/**
	 * Caches a row's views in its tag, including the swipe root and its delete button.
	 */
	private class MessageViewHolder {

		private ImageView message_item_ivLogo;
		private TextView message_item_tvType;
		private TextView message_item_tvDate;
		private TextView message_item_tvContent;

		private MySwipeView mySwipeView;
		private TextView msg_item_tvdel;	//删除按钮
	}



	@Override
	public void onClick(View view) {
		// Only the delete button is handled; clicks from any other id fall through.
		switch (view.getId()) {
			case R.id.msg_item_tvdel:

				final String postion = (String) view.getTag();
				// 获取ItemView并隐藏删除按钮
				final MySwipeView mySwipeView= (MySwipeView) view.getParent();

				// The row is closed at once, before the server replies, whatever the outcome.
				mySwipeView.quickClose();

				// The shop id and token come from the global login model, which must already be
				// set before any delete.
				HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("shop_id", TiaoshiSPApplication
						.globalUserLoginModel.getShop_id());
				requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel
						.getToken());
				// The message is looked up by the clicked index now, before the asynchronous
				// request, while the list still matches the view.
				final MessageJsonData.DataEntity.ListEntity message = resList.get(Integer.parseInt(postion));
				requestParams.addBodyParameter("msg_id", message.getMsg_id());

				// Posts shop_id, token and msg_id to the delete-message endpoint.
				httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.DELETE_MSG,
						requestParams, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								Log.e("responseInfo",responseInfo.result);

								if (responseInfo != null) {

									// Gson maps the reply; only respCode 0 removes the entry, and
									// any other code leaves the list as it was.
									deleteMsgJsonData=new Gson().fromJson(responseInfo.result,DeleteMsgJsonData.class);

									if (deleteMsgJsonData.getRespCode() == 0) {

										// The message itself is removed, since other deletes may
										// have moved it since the click.
										resList.remove(message);

										// Redraws the list so the remaining rows re-bind with
										// their new positions.
										notifyDataSetChanged();

										// Shows the empty-state image when the last entry is gone
										// and hides it otherwise.
										if (resList.size() == 0) {

											iv_nosu.setVisibility(View.VISIBLE);
										}else {
											iv_nosu.setVisibility(View.GONE);
										}

									}


								}


							}

							// On failure the row stays in the list and is already closed.
							@Override
							public void onFailure(HttpException e, String s) {
								Toast.makeText(context, "网络异常，请检查网络后重新再试", Toast.LENGTH_SHORT).show();
							}
						});

				break;

		}
	}
}
