/*
 * Lets the user pick a goods category and returns it to the calling activity. On creation it
 * requests the full category list once. userDoInUI collects the distinct parent names, in order of
 * first appearance, into up to ten radio-button tabs and checks the first. Checking a tab sets
 * currentPosition, which updateGridView turns into a pid filter on the full list to fill the grid.
 * Tapping a grid item puts the category and its parent on the activity result and finishes the
 * activity, unless the caller's "pid" extra rules it out.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.CategoryModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ChooseCategoryFragment extends BaseHttpFragment
		implements View.OnClickListener {

	/**
	 * Tag that userDoInUI uses to recognise the category reply.
	 */
	private static final int ASYNC_GET_CATEGORY = 0;

	@ViewInject(R.id.category_grid_view)
	private GridView category_grid_view;

	@ViewInject(R.id.category_rg)
	private RadioGroup category_rg;

	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;

	private BaseAdapter mCategoryAdapter;
	/**
	 * mAllData holds every category from the server; mCategoryData is the subset shown in the grid
	 * and is what the adapter reads.
	 */
	private List<CategoryModel> mAllData = new ArrayList<CategoryModel>();
	private List<CategoryModel> mCategoryData = new ArrayList<CategoryModel>();
	private List<String> mNavNames = new ArrayList<String>();

    /**
     * Index of the checked tab, 0 to 9; set by the radio listener and read by the grid click to
     * build pname and pid.
     */
    private int currentPosition = 0;
    /**
     * Scratch flag for the duplicate check in userDoInUI, reset after each item.
     */
    private Boolean isRepeat = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.choose_category_fragment,
				null);
		ViewUtils.inject(this, rootView);
		initTitlebar();

		mCategoryAdapter = new CategoryAdapter(inflater);
		category_grid_view.setAdapter(mCategoryAdapter);

        // 分类列表设置监听事件
		category_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
				// position indexes the filtered list, not mAllData.
				CategoryModel data = mCategoryData.get(position);
                // When the caller passed a pid, only a category of that same parent may be chosen.
                // Picking any other one only shows a toast.
                if (getActivity().getIntent().getStringExtra("pid")
                        == null
                        || getActivity().getIntent().getStringExtra(
                                "pid").equals(data.getPid())) {
                    Intent i = new Intent();
                    i.putExtra("cate_id", data.getCate_id());
                    i.putExtra("cate_name", data.getCate_name());
                    // pname comes from the tab label list at the checked tab's index.
                    i.putExtra("pname", mNavNames.get(currentPosition));
                    // pid is derived rather than read from the item: with the third tab checked,
                    // currentPosition is 2 and pid becomes "3", the same value updateGridView
                    // matched on.
                    i.putExtra("pid", currentPosition + 1 + "");
                    i.putExtra("cate_img", data.getCate_img());

                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                } else {

                    showToast("请选择同一类商品");
                }

			}

		});

        // radio上的按钮选中事件
		category_rg
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps rb1 to rb10 onto 0 to 9; an unknown id keeps the previous position
						// and still refreshes the grid.
						switch (checkedId) {
						case R.id.rb1:
							currentPosition = 0;
							break;
						case R.id.rb2:
							currentPosition = 1;

							break;
						case R.id.rb3:
							currentPosition = 2;

							break;
						case R.id.rb4:
							currentPosition = 3;

							break;
						case R.id.rb5:
							currentPosition = 4;

							break;
						case R.id.rb6:
							currentPosition = 5;

							break;
						case R.id.rb7:
							currentPosition = 6;

							break;
						case R.id.rb8:
							currentPosition = 7;

							break;
						case R.id.rb9:
							currentPosition = 8;

							break;
						case R.id.rb10:
							currentPosition = 9;

							break;
						default:
							break;

						}
						updateGridView(currentPosition);
                    }
                });

		// Null params become an empty RequestParams in BaseHttpFragment; the dialog cannot be
		// dismissed with Back, so Back cannot drop the reply.
		loadData(ASYNC_GET_CATEGORY, HttpRequest.HttpMethod.POST,
				G.Host.GET_CATEGORY,
				null, true, false);

		return rootView;
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(getActivity(), title_bar, "选择分类");

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_CATEGORY) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// data is the reply's nested JSON text; parseArray maps each element to a
				// CategoryModel and replaces the whole list.
				mAllData = JSON.parseArray(commonRespInfo.data, CategoryModel.class);
				mNavNames.clear();
				// Keeps the first occurrence of each pname: for pnames A, B, A, C the tabs become
				// A, B, C.
				for (CategoryModel data : mAllData) {
					for (int i = 0; i < mNavNames.size(); i++) {
						if (mNavNames.get(i).equals(data.getPname())) {
                            isRepeat = true;
						}
					}
					if (!isRepeat) {
						mNavNames.add(data.getPname());
					}
					isRepeat = false;
				}
				// Labels the tabs first; checking the first button afterwards fires the radio
				// listener when it was not already checked, which sets position 0 and fills the
				// grid.
				showNavs();
				// 设置默认视图
				((RadioButton) category_rg.getChildAt(0)).setChecked(true);
			}
		}
	}

	/**
	 * Tab position p selects categories whose pid equals the string of p+1, so tab 0 shows pid
	 * "1"; the list is cleared first so rows from different tabs are never mixed.
	 */
	private void updateGridView(int position) {
		mCategoryData.clear();
		for (int i = 0; i < mAllData.size(); i++) {
			if ((position + 1 + "").equals(mAllData.get(i).getPid())) {
				mCategoryData.add(mAllData.get(i));
			}
		}
		mCategoryAdapter.notifyDataSetChanged();
	}

	private void showNavs() {
		// Expects the group to have ten RadioButton children; unused ones are hidden and blanked,
		// and names past the tenth get no tab.
		for (int i = 0; i < 10; i++) {
			if (i >= mNavNames.size()) {
				category_rg.getChildAt(i).setVisibility(View.GONE);
				((RadioButton) category_rg.getChildAt(i)).setText("");
			} else {
				category_rg.getChildAt(i).setVisibility(View.VISIBLE);
				((RadioButton) category_rg.getChildAt(i))
						.setText(mNavNames.get(i));
			}
		}
	}

	private class CategoryAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private CategoryAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mCategoryData.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoryData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and tags it with a holder only when no recycled view is given;
			// recycled rows reuse their holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CategoryModel categoryModel = mCategoryData.get(position);
			// The image is loaded from the category's cate_img through the application's
			// BitmapUtils.
			TiaoshiSPApplication.getGlobalBitmapUtils().display(holder.img,
					categoryModel.getCate_img());
			holder.text.setText(categoryModel.getCate_name());
			return convertView;
		}

		class ViewHolder {
			private ImageView img;
			private TextView text;

		}

	}

}
