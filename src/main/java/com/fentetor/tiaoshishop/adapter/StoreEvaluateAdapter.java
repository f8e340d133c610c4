/*
 * Binds a list of evaluation entries to list rows, one row per entry. getView either inflates a
 * new row and caches its child views in a ViewHolder stored as the row's tag, or reuses a recycled
 * row through that tag. The shared BitmapUtils is fetched when a row is first inflated and then
 * loads the avatar and up to five attached pictures. The fields evaluateModel and images are
 * overwritten on every getView call, so they only ever describe the row currently being bound.
 */
package com.fentetor.tiaoshishop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.EvaluateModel;
import com.fentetor.tiaoshishop.widget.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

public class StoreEvaluateAdapter extends BaseAdapter {

	private List<EvaluateModel.DataEntity.ListEntity> mDataset;
	private Context mContext;

	private BitmapUtils mBitmapUtil;

	/**
	 * Reassigned at the start of each getView call and read only within that call.
	 */
	private EvaluateModel.DataEntity.ListEntity evaluateModel;
	private List<EvaluateModel.DataEntity.ListEntity.EvaluationImgEntity> images;

	public StoreEvaluateAdapter(List<EvaluateModel.DataEntity.ListEntity> mData, Context context) {
		mDataset = mData;
		mContext = context;
	}

	public int getCount() {
		return mDataset.size();
	}

	public Object getItem(int position) {
		return mDataset.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		evaluateModel = mDataset.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.evaluate_item, null);
			// Assigned only when a new row is inflated; rows bound from a recycled view reuse the
			// instance set by an earlier inflation.
			mBitmapUtil = TiaoshiSPApplication.getGlobalBitmapUtils();


			holder.iv_img = (CircleImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_img01 = (ImageView) convertView.findViewById(R.id.iv_img01);
			holder.iv_img02 = (ImageView) convertView.findViewById(R.id.iv_img02);
			holder.iv_img03 = (ImageView) convertView.findViewById(R.id.iv_img03);
			holder.iv_img04 = (ImageView) convertView.findViewById(R.id.iv_img04);
			holder.iv_img05 = (ImageView) convertView.findViewById(R.id.iv_img05);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar URL is kept as the image view's tag, so a recycled row already showing the
		// same URL skips reloading; an untagged view or a different URL triggers display and
		// re-tagging.
		String imgURL = evaluateModel.getEvaluation().getHead_img_url();
		//如果要刷新图片
		if (null == holder.iv_img.getTag() || !imgURL.equals(holder.iv_img.getTag())) {
			mBitmapUtil.display(holder.iv_img, imgURL);
			holder.iv_img.setTag(evaluateModel.getEvaluation().getHead_img_url());
		}

		// The order number is shown after a fixed Chinese label.
		holder.tv_id.setText("订单号:" + evaluateModel.getEvaluation().getOrder_id());
		holder.tv_name.setText(evaluateModel.getEvaluation().getNick_name());
		// update_time is a string of seconds since the epoch, parsed as int and handed to getTime;
		// for example "86400" shows 1970-01-02 in a UTC time zone.
		holder.tv_add_time.setText(getTime(Integer.parseInt(evaluateModel.getEvaluation().getUpdate_time())));
		// The score string becomes the star rating directly, so "4.5" shows four and a half stars.
		holder.rating_bar.setRating(Float.parseFloat(evaluateModel.getEvaluation().getScore()));
		holder.tv_content.setText(evaluateModel.getEvaluation().getDescription());

		// All five thumbnails are hidden first because a recycled row may still show pictures from
		// an entry that had more of them.
		holder.iv_img01.setVisibility(View.GONE);
		holder.iv_img02.setVisibility(View.GONE);
		holder.iv_img03.setVisibility(View.GONE);
		holder.iv_img04.setVisibility(View.GONE);
		holder.iv_img05.setVisibility(View.GONE);

		images = evaluateModel.getEvaluation_img();

		// A null or empty list leaves all five thumbnails hidden.
		if (!(images == null || images.size() == 0)) {
			Log.i("----images---", images.size() + "");
			// Picture i fills slot i; with three pictures slots 01 to 03 become visible and 04 and
			// 05 stay gone, while any picture from index 5 on hits the default branch and is not
			// shown.
			for (int i = 0; i < images.size(); i++) {
				switch (i) {
					case 0:
						mBitmapUtil.display(holder.iv_img01,images.get(i).getImg());
						holder.iv_img01.setVisibility(View.VISIBLE);
						break;
					case 1:
						mBitmapUtil.display(holder.iv_img02,images.get(i).getImg());
						holder.iv_img02.setVisibility(View.VISIBLE);
						break;
					case 2:
						mBitmapUtil.display(holder.iv_img03,images.get(i).getImg());
						holder.iv_img03.setVisibility(View.VISIBLE);
						break;
					case 3:
						mBitmapUtil.display(holder.iv_img04,images.get(i).getImg());
						holder.iv_img04.setVisibility(View.VISIBLE);
						break;
					case 4:
						mBitmapUtil.display(holder.iv_img05,images.get(i).getImg());
						holder.iv_img05.setVisibility(View.VISIBLE);
						break;
					default:
						break;

				}
			}
		}

		return convertView;
	}

	/**
	 * The int argument widens to long before multiplying by 1000, so seconds past about 24 days do
	 * not overflow; the date is formatted without the time of day in the device's default time
	 * zone.
	 */
	private String getTime(long time) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(time * 1000);
		SimpleDateFormat simpleDateFormat;
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return simpleDateFormat.format(gc.getTime());
	}

	/**
	 * One instance per inflated row, stored in the row's tag so findViewById runs only once per
	 * row view.
	 */
	public class ViewHolder {
		public CircleImageView iv_img;
		public TextView tv_name, tv_id, tv_add_time, tv_content;
		public RatingBar rating_bar;
		public ImageView iv_img01, iv_img02, iv_img03, iv_img04, iv_img05;

	}
}
