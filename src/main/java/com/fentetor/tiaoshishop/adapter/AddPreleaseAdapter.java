/*
 * Binds a list of goods entries to rows that show an image, price, name, sales count, date range
 * and up to three tag images, and handles two clicks inside each row. Each clickable view carries
 * its row position as a tag, and onClick reads it back to find the entry. The rule text opens
 * RuleDescriptionActivity with the entry's rush_url. The apply button posts shop_id, token and
 * goods_id to the prerelease endpoint, and on respCode 0 it broadcasts "updatePrelease" and
 * finishes the hosting context, which must be an AddPreleaseActivity.
 */
package com.fentetor.tiaoshishop.adapter;

import com.fentetor.tiaoshishop.constant.G;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.AddPreleaseActivity;
import com.fentetor.tiaoshishop.activity.RuleDescriptionActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.AddPreleaseModel;
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class AddPreleaseAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's own list, so later changes the
	 * caller makes to that list show up after notifyDataSetChanged.
	 */
	private ArrayList<AddPreleaseModel.DataEntity.ListEntity> mlist = new ArrayList<AddPreleaseModel.DataEntity.ListEntity>();
	/**
	 * Holds the entry of whichever row getView bound last; each call overwrites it, so only
	 * getView reads it.
	 */
	private AddPreleaseModel.DataEntity.ListEntity addPreleaseModel;
	/**
	 * Both this and broadcastIntent are written by the apply request's success callback.
	 */
	private DeleteMsgJsonData deleteMsgJsonData;
	private Intent broadcastIntent;

	public AddPreleaseAdapter(Context c, ArrayList<AddPreleaseModel.DataEntity.ListEntity> list) {
		mContext = c;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever entries before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Shared loader, used below for the tag images.
		BitmapUtils bitmapUtil = TiaoshiSPApplication.getGlobalBitmapUtils();
		AddPreleaseViewHolder addPreleaseViewHolder;
		addPreleaseModel = mlist.get(position);
		// A row is inflated and its views looked up only when there is no recycled row; otherwise
		// the holder stored in the row's tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.addprelease_item, null);
			addPreleaseViewHolder = new AddPreleaseViewHolder();
			addPreleaseViewHolder.img_ivLogo = (ImageView) convertView
					.findViewById(R.id.img_ivLogo);
			addPreleaseViewHolder.tv_item_price = (TextView) convertView
					.findViewById(R.id.prerelease_item_price);
			addPreleaseViewHolder.tv_Name = (TextView) convertView
					.findViewById(R.id.prerelease_item_tvName);
			addPreleaseViewHolder.tv_sales_volume = (TextView) convertView
					.findViewById(R.id.prerelease_sales_volume);
			addPreleaseViewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.prerelease_item_tvState);
			addPreleaseViewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			addPreleaseViewHolder.btn_application = (Button) convertView
					.findViewById(R.id.btn_application);
			// Looked up by the same id as tv_state, so both fields hold one TextView; onClick
			// therefore matches prerelease_item_tvState for the rule click.
			addPreleaseViewHolder.tv_rule = (TextView) convertView
					.findViewById(R.id.prerelease_item_tvState);
			addPreleaseViewHolder.iv_tip1 = (ImageView) convertView
					.findViewById(R.id.iv_tips);
			addPreleaseViewHolder.iv_tip2 = (ImageView) convertView
					.findViewById(R.id.iv_tips2);
			addPreleaseViewHolder.iv_tip3 = (ImageView) convertView
					.findViewById(R.id.iv_tips3);
			convertView.setTag(addPreleaseViewHolder);
		} else {
			addPreleaseViewHolder = (AddPreleaseViewHolder) convertView
					.getTag();
		}

		addPreleaseViewHolder.tv_item_price.setText(addPreleaseModel.getGoods()
				.getOld_price());
		TiaoshiSPApplication.getGlobalBitmapUtils().display(
				addPreleaseViewHolder.img_ivLogo,
				addPreleaseModel.getGoods().getGoods_img1());
		// All three tags are hidden first because a recycled row may still show another entry's
		// tags. Only sizes 1 to 3 reveal any, so with 2 tags tip1 and tip2 appear and tip3 stays
		// hidden, while 0 or more than 3 tags leave all hidden.
		addPreleaseViewHolder.iv_tip1.setVisibility(View.GONE);
		addPreleaseViewHolder.iv_tip2.setVisibility(View.GONE);
		addPreleaseViewHolder.iv_tip3.setVisibility(View.GONE);
		if (addPreleaseModel.getGoods().getTags().size() == 1) {
			addPreleaseViewHolder.iv_tip1.setVisibility(View.VISIBLE);
			bitmapUtil.display(addPreleaseViewHolder.iv_tip1, addPreleaseModel
					.getGoods().getTags().get(0));
		} else if (addPreleaseModel.getGoods().getTags().size() == 2) {
			addPreleaseViewHolder.iv_tip1.setVisibility(View.VISIBLE);
			addPreleaseViewHolder.iv_tip2.setVisibility(View.VISIBLE);
			bitmapUtil.display(addPreleaseViewHolder.iv_tip1, addPreleaseModel
					.getGoods().getTags().get(0));
			bitmapUtil.display(addPreleaseViewHolder.iv_tip2, addPreleaseModel
					.getGoods().getTags().get(1));
		} else if (addPreleaseModel.getGoods().getTags().size() == 3) {
			addPreleaseViewHolder.iv_tip1.setVisibility(View.VISIBLE);
			addPreleaseViewHolder.iv_tip2.setVisibility(View.VISIBLE);
			addPreleaseViewHolder.iv_tip3.setVisibility(View.VISIBLE);
			bitmapUtil.display(addPreleaseViewHolder.iv_tip1, addPreleaseModel
					.getGoods().getTags().get(0));
			bitmapUtil.display(addPreleaseViewHolder.iv_tip2, addPreleaseModel
					.getGoods().getTags().get(1));
			bitmapUtil.display(addPreleaseViewHolder.iv_tip3, addPreleaseModel
					.getGoods().getTags().get(2));
		}
		addPreleaseViewHolder.tv_Name.setText(addPreleaseModel.getGoods()
				.getGoods_name());
		addPreleaseViewHolder.tv_sales_volume.setText("累计销量："
				+ addPreleaseModel.getGoods().getAmount());
		// Start and end times arrive as strings of seconds; Integer.parseInt throws
		// NumberFormatException on text that is not a number or that is outside int range.
		addPreleaseViewHolder.tv_time.setText("活动时间："
				+ getTime(Integer.parseInt(addPreleaseModel.getGoods()
						.getStart_time()))
				+ "-"
				+ getTime(Integer.parseInt(addPreleaseModel.getGoods()
						.getEnt_time())));
		// Listeners and position tags are set on every bind so that a recycled row reports its
		// current position, not the one it was built for.
		addPreleaseViewHolder.btn_application.setOnClickListener(this);
		addPreleaseViewHolder.btn_application.setTag(position);
		addPreleaseViewHolder.tv_rule.setOnClickListener(this);
		addPreleaseViewHolder.tv_rule.setTag(position);
		return convertView;
	}

	public class AddPreleaseViewHolder {

		private ImageView img_ivLogo;
		private TextView tv_item_price;
		private TextView tv_Name;
		private TextView tv_sales_volume;
		private TextView tv_time;
		private Button btn_application;
		private TextView tv_state;
		private TextView tv_rule;
		private ImageView iv_tip1;
		private ImageView iv_tip2;
		private ImageView iv_tip3;

	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.prerelease_item_tvState: {
				// The Integer set by setTag in getView, unboxed back to an index into mlist.
				int position = (Integer) v.getTag();
				Intent intent = new Intent(mContext,
						RuleDescriptionActivity.class);
				intent.putExtra("rush_url",
						mlist.get(position).getGoods().getRush_url());
				mContext.startActivity(intent);
				break;
			}

			case R.id.btn_application: {
				int position = (Integer) v.getTag();
				Log.e("__", "我被点了");
				String url = G.Host.ADDPRELEASE;
				RequestParams requestParams = new RequestParams();
				// Both values come from the global login model, so a user must be logged in before
				// this button is used.
				requestParams.addBodyParameter("shop_id",
						TiaoshiSPApplication.globalUserLoginModel.getShop_id());
				requestParams.addBodyParameter("token",
						TiaoshiSPApplication.globalUserLoginModel.getToken());
				requestParams.addBodyParameter("goods_id", mlist.get(position)
						.getGoods().getGoods_id());
				TiaoshiSPApplication.getGlobalHttpUtils().send(
						HttpRequest.HttpMethod.POST, url, requestParams,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e("---", responseInfo.result);
								if (responseInfo != null) {
									// Action name that other receivers listen for to refresh their
									// prerelease data.
									broadcastIntent = new Intent("updatePrelease");
									deleteMsgJsonData = new Gson().fromJson(
											responseInfo.result,
											DeleteMsgJsonData.class);
									// Only respCode 0 acts. Any other code leaves the screen open
									// with no message.
									if (deleteMsgJsonData.getRespCode() == 0) {
										// The broadcast goes out before the cast and finish. The
										// cast throws ClassCastException if the adapter was built
										// with any context other than an AddPreleaseActivity.
										mContext.sendBroadcast(broadcastIntent);
										((AddPreleaseActivity) mContext).finish();
									}

								}
							}

							@Override
							public void onFailure(HttpException e,
									String s) {
								// On network failure the user only gets a toast and can tap the
								// button again.
								Toast.makeText(mContext, "网络异常，请检查网络后重新再试", Toast.LENGTH_SHORT).show();
							}
						});

				break;
			}

			default:
				break;
			}
		}

	}

	/**
	 * 
	 * @param currentMil
	 *            秒数
	 * @return 格式化时间
	 */
	private String getTime(long currentMil) {
		// Multiplies seconds by 1000 to get milliseconds, e.g. 86400 becomes 86,400,000. The value
		// is formatted in the default time zone as two-digit month and day separated by a slash,
		// with no year.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(currentMil * 1000);
		// Silences lint's warning about a SimpleDateFormat built without an explicit Locale.
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
		return simpleDateFormat.format(gc.getTime());
	}

}
