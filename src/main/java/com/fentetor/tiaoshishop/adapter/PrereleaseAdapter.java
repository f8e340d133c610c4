/*
 * Lists pre-release goods in swipeable rows showing tag icons, registration date, name, image, old
 * price, sales, unit and audit state, reusing rows through a holder kept in each row's tag. The
 * adapter itself handles clicks on every row's delete view and state label. Delete posts the
 * goods_id with the logged-in shop's id and token, and on a zero respCode drops that entry. It
 * then shows either the empty-state layout or the pull-to-refresh list. Tapping the label of an
 * approved item opens RuleDescriptionActivity with the goods' rule and rush URLs.
 */
package com.fentetor.tiaoshishop.adapter;

import com.fentetor.tiaoshishop.constant.G;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.RuleDescriptionActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.fentetor.tiaoshishop.model.PreleaseModel;
import com.fentetor.tiaoshishop.widget.MySwipeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class PrereleaseAdapter extends BaseAdapter implements View.OnClickListener {
	private List<PreleaseModel.DataEntity.ListEntity> resList = new ArrayList<PreleaseModel.DataEntity.ListEntity>();
	private Context context;
	/**
	 * Holder of the row bound most recently; getView reassigns it on each call, so it does not
	 * track any particular row.
	 */
	ViewHolder holder;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout prerelease_null_show;
	private DeleteMsgJsonData deleteMsgJsonData;

	public PrereleaseAdapter(List<PreleaseModel.DataEntity.ListEntity> resList, Context context,
			PullToRefreshListView pullToRefreshListView,LinearLayout prerelease_null_show) {
		super();
		this.resList = resList;
		this.context = context;
		this.pullToRefreshListView = pullToRefreshListView;
		this.prerelease_null_show= prerelease_null_show;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BitmapUtils bitmapUtil = TiaoshiSPApplication.getGlobalBitmapUtils();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.prerelease_item, null);
			holder.myswipview = (MySwipeView) convertView.findViewById(R.id.myswipview);
			holder.img_ivLogo = (ImageView) convertView.findViewById(R.id.img_ivLogo);
			holder.tv_item_price = (TextView) convertView.findViewById(R.id.prerelease_item_price);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.prerelease_item_tvName);
			holder.tv_sales_volume = (TextView) convertView.findViewById(R.id.prerelease_sales_volume);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.unit);
			holder.tv_state = (TextView) convertView.findViewById(R.id.prerelease_item_tvState);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.msg_item_tvdel = (TextView) convertView.findViewById(R.id.msg_item_tvdel);

			// 招牌
			holder.iv_tip1 = (ImageView) convertView.findViewById(R.id.iv_tips);
			holder.iv_tip2 = (ImageView) convertView.findViewById(R.id.iv_tips2);
			holder.iv_tip3 = (ImageView) convertView.findViewById(R.id.iv_tips3);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind rewires the row for its current position, since a recycled row still carries
		// tags from its previous item. The delete view's tag is the position as a String and the
		// state label's tag an Integer. onClick casts each to exactly that type, so changing one
		// side alone throws a ClassCastException.
		holder.myswipview.setPtrListView(pullToRefreshListView);
		holder.myswipview.setTag(holder.myswipview.getId(), position);
		holder.msg_item_tvdel.setTag(position + "");
		holder.msg_item_tvdel.setOnClickListener(this);
		// Setting a click listener makes the label clickable, so the switch below must stay after
		// this call for its setClickable(false) to take effect.
		holder.tv_state.setOnClickListener(this);
		holder.tv_state.setTag(position);

		/* 招牌 */
		holder.iv_tip1.setVisibility(View.GONE);
		holder.iv_tip2.setVisibility(View.GONE);
		holder.iv_tip3.setVisibility(View.GONE);

		if (resList.get(position).getGoods().getTags().size() == 1) {
			holder.iv_tip1.setVisibility(View.VISIBLE);
			bitmapUtil.display(holder.iv_tip1, resList.get(position).getGoods().getTags().get(0));

		} else if (resList.get(position).getGoods().getTags().size() == 2) {
			holder.iv_tip1.setVisibility(View.VISIBLE);
			holder.iv_tip2.setVisibility(View.VISIBLE);
			bitmapUtil.display(holder.iv_tip1, resList.get(position).getGoods().getTags().get(0));
			bitmapUtil.display(holder.iv_tip2, resList.get(position).getGoods().getTags().get(1));

		} else if (resList.get(position).getGoods().getTags().size() == 3) {
			holder.iv_tip1.setVisibility(View.VISIBLE);
			holder.iv_tip2.setVisibility(View.VISIBLE);
			holder.iv_tip3.setVisibility(View.VISIBLE);
			bitmapUtil.display(holder.iv_tip1, resList.get(position).getGoods().getTags().get(0));
			bitmapUtil.display(holder.iv_tip2, resList.get(position).getGoods().getTags().get(1));
			bitmapUtil.display(holder.iv_tip3, resList.get(position).getGoods().getTags().get(2));
		}

		// add_time is a string of seconds that must fit in an int, or parseInt throws a
		// NumberFormatException.
		holder.tv_time.setText("报名时间："+getTime(Integer.parseInt(resList.get(position).getGoods().getAdd_time())));
		holder.tv_Name.setText(resList.get(position).getGoods().getGoods_name());
		// 商品图片
		TiaoshiSPApplication.getGlobalBitmapUtils().display(holder.img_ivLogo,
				resList.get(position).getGoods().getGoods_img1());

		holder.tv_item_price.setText(resList.get(position).getGoods().getOld_price());
		holder.tv_sales_volume.setText("累计销量：" + resList.get(position).getGoods().getAmount());
		holder.tv_unit.setText("元/" + resList.get(position).getGoods().getUnit());
		/* 商品状态 0 审核中 1 已审核 2 审核失败 3 已下架 */
		
		switch (resList.get(position).getGoods().getAudit_status())
		{
		case "0":
			holder.tv_state.setText("审核中");
			holder.tv_state.setTextColor(Color.parseColor("#323232"));
			holder.tv_state.setClickable(false);
			break;
		case "1":
			holder.tv_state.setText("规则说明");
			holder.tv_state.setTextColor(Color.parseColor("#ff6600"));
			holder.tv_state.setClickable(true);
			break;
		case "2":
			holder.tv_state.setText("审核失败");
			holder.tv_state.setTextColor(Color.parseColor("#323232"));
			holder.tv_state.setClickable(false);
			break;
		case "3":
			holder.tv_state.setText("已下架");
			holder.tv_state.setTextColor(Color.parseColor("#323232"));
			holder.tv_state.setClickable(false);
			break;
		}

		return convertView;
	}

	class ViewHolder {
		private MySwipeView myswipview;
		private ImageView img_ivLogo;
		private TextView tv_Name;
		private TextView tv_item_price;
		private TextView tv_sales_volume;
		private TextView tv_unit;
		private TextView tv_state;
		private TextView msg_item_tvdel;
		// 招牌
		private ImageView iv_tip1;
		private ImageView iv_tip2;
		private ImageView iv_tip3;
		private TextView tv_time;
	}

	private String getTime(long time) {

		// Converts seconds to milliseconds and formats the date in the default time zone, e.g.
		// 86400 becomes 1970-01-02 in a UTC zone.
		GregorianCalendar gc = new GregorianCalendar();

		gc.setTimeInMillis(1000L * time);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return simpleDateFormat.format(gc.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_item_tvdel:
			// The tag is the position saved as a String in getView. The delete view must be a
			// direct child of the MySwipeView, since its parent is cast to that type to close the
			// row before the request is sent.
			final String postion = (String) v.getTag();
			((MySwipeView) v.getParent()).quickClose();
			HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
			requestParams.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
			// The entry itself is removed after the reply, since other deletes may move it meanwhile.
			final PreleaseModel.DataEntity.ListEntity entry = resList.get(Integer.parseInt(postion));
			requestParams.addBodyParameter("goods_id", entry.getGoods().getGoods_id());

			httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.DELETE_PRELEASE, requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("responseInfo", responseInfo.result);
							// Only respCode 0 removes the entry, refreshes the list and picks
							// which view to show; any other code leaves list and views unchanged.
							if (responseInfo != null) {
								deleteMsgJsonData = new Gson().fromJson(responseInfo.result, new DeleteMsgJsonData()
										.getClass());
								if (deleteMsgJsonData.getRespCode() == 0) {
									resList.remove(entry);

									notifyDataSetChanged();
									if (resList.size() == 0) {
										prerelease_null_show.setVisibility(View.VISIBLE);
										pullToRefreshListView.setVisibility(View.GONE);
									} else {
										prerelease_null_show.setVisibility(View.GONE);
										pullToRefreshListView.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							// A network failure only shows a toast; the row is already closed and
							// the entry stays in the list.
							Toast.makeText(context, "网络异常，请检查网络后重新再试", Toast.LENGTH_SHORT).show();
						}
					});

			break;
		// The label's Integer tag picks the entry whose rules_img and rush_url are passed as the
		// "rule_url" and "rush_url" extras. Labels for statuses "0", "2" and "3" are
		// non-clickable, so they never reach here.
		case R.id.prerelease_item_tvState:
			// 获取规则说明图片链接,抢购链接
			Intent intent = new Intent(context, RuleDescriptionActivity.class);
			intent.putExtra("rule_url", resList.get((int) v.getTag()).getGoods().getRules_img());
			intent.putExtra("rush_url", resList.get((int) v.getTag()).getGoods().getRush_url());
			context.startActivity(intent);
			break;
		}

	}
}
