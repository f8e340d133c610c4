/*
 * Product upload screen that gathers a name, prices, a count, a unit, a description, one or more
 * categories and two sets of photos, then posts them all as one form. onCreateView wires the
 * views, asks the server for the unit list (the unit popup is built only when that reply arrives)
 * and seeds both photo lists with an "add" tile. Chosen categories and taken photos both come back
 * through onActivityResult; photos are routed by the static mCurrent, which an "add" tile sets
 * just before opening the photo dialog. The upload button runs checkValid and then uploadProduct,
 * and the server reply lands in userDoInUI. Each photo list holds its photos in order followed by
 * one "add" tile with an empty bitmap string, and the tile is dropped once the list is full (6
 * detail photos, 3 main photos).
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.CategoryModel;
import com.fentetor.tiaoshishop.model.ImageModel;
import com.fentetor.tiaoshishop.model.UnitModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.utils.TakePhotoUtil;
import com.fentetor.tiaoshishop.widget.NoScrollGridView;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the category prompt, the add-category icon, the unit row,
 * the upload button and the title bar's right button; onClick tells them apart by view id.
 */
public class UploadFragment extends BaseHttpFragment implements View.OnClickListener
{
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;

    @ViewInject(R.id.tv_choose_category)
    private TextView tv_choose_category;

    /**
     * Tag passed to loadData by uploadProduct; userDoInUI checks it to find the upload reply.
     */
    private static final int ASYNC_UPLOAD_PRODUCT = 0;

    /**
     * Request code for ChooseCategoryFragment. onActivityResult matches it to add a category.
     */
    private static final int REQUEST_FROM_CATEGORY = 0;

    private static final int ASYNC_ADD_IMG = 1;

    @ViewInject(R.id.et_product_name)
    private EditText et_product_name;


    @ViewInject(R.id.et_old_price)
    private EditText et_old_price;

    @ViewInject(R.id.et_count)
    private EditText et_count;

    @ViewInject(R.id.upload_grid_view)
    private NoScrollGridView upload_grid_view;

    @ViewInject(R.id.upload_pic_grid_view)
    private NoScrollGridView upload_pic_grid_view;

    @ViewInject(R.id.et_price)
    private EditText et_price;

    @ViewInject(R.id.et_product_detail)
    private EditText et_product_detail;

    @ViewInject(R.id.btn_upload_product)
    private Button btn_upload_product;

    /**
     * Bitmap from the latest activity result, or null if TakePhotoUtil returned none.
     */
    private Bitmap currentbitmap;

    /**
     * Adapter for upload_grid_view, backed by mDetailImgData.
     */
    private BaseAdapter mAdapter;

    /**
     * Chooses which grid receives the next photo result: 0 for mDetailImgData, 1 for mMainImgData. It is
     * set when an "add" tile is tapped, before the photo dialog opens. Being static, it is shared
     * by every instance of this fragment.
     */
    private static int mCurrent = -1;

    @ViewInject(R.id.iv_add)
    private ImageView iv_add;

    private TitleBarView titleBarView;

    @ViewInject(R.id.ll_list)
    private LinearLayout ll_list;

    /**
     * Categories chosen so far, in order. Each is one row of lv_choose_category and one indexed
     * group of category fields in the upload form.
     */
    private List<CategoryModel> mData = new ArrayList<>();

    /**
     * Set true when a delete puts the detail grid's "add" tile back, and false when an insert
     * leaves five detail photos plus the tile.
     */
    private Boolean mReAdd = false;

    /**
     * Same as mReAdd, for the main grid at three entries.
     */
    private Boolean mReAdd1 = false;

    @ViewInject(R.id.lv_choose_category)
    private ListView lv_choose_category;

    @ViewInject(R.id.text_unit)
    private TextView text_unit;

    @ViewInject(R.id.rl_tv)
    private RelativeLayout rl_tv;

    private ListPopupWindow mListPopWindow;

    private BaseAdapter mCateAdapter;

    /**
     * Adapter for upload_pic_grid_view, backed by mMainImgData.
     */
    private BaseAdapter mImgAdapter;

    /**
     * Fields of the last category returned by the chooser. The iv_add click passes name, pid and
     * pname back to the chooser. They are not cleared when a category row is deleted.
     */
    private String cate_id;

    private String cate_name;

    private String pid;

    private String pname;

    private String cate_img;


    /**
     * Detail photos, ending with the "add" tile while there are fewer than six photos.
     */
    private List<ImageModel> mDetailImgData = new ArrayList<>();

    /**
     * Main photos, ending with the "add" tile while there are fewer than three photos.
     */
    private List<ImageModel> mMainImgData = new ArrayList<>();

    /**
     * Units from the server. Item positions in the unit popup map straight onto this list.
     */
    private List<UnitModel.DataEntity> mUnitData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initTitlebar must run before initListener, because initListener reads
        // titleBarView.nav_right. Both photo lists must be seeded before their adapters are
        // attached, so each grid first shows a single "add" tile.
        View view = inflater.inflate(R.layout.upload_fragment, null);
        ViewUtils.inject(this, view);
        initTitlebar();
        initListener();
        initData();
        initAddImageBtn();
        mAdapter = new UploadImgAdapter(inflater);
        mImgAdapter = new UploadImg2Adapter(inflater);
        mCateAdapter = new CategoryListAdapter(inflater);
        upload_grid_view.setAdapter(mAdapter);
        upload_pic_grid_view.setAdapter(mImgAdapter);
        lv_choose_category.setAdapter(mCateAdapter);
        return view;
    }

    private void initData()
    {
        // Unit list request. Only a reply with respCode 0 replaces mUnitData and builds the popup.
        // A failed request leaves mListPopWindow null, so the unit row does nothing.
        httpUtils.send(HttpRequest.HttpMethod.GET, G.Host.LIST_UNIT, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                UnitModel unitModel = new Gson().fromJson(responseInfo.result, UnitModel.class);
                if (unitModel.getRespCode() == 0) {
                    mUnitData = unitModel.getData();
                    Log.e("---", mUnitData.size() + "");
                    initListPopupWindow();
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {

            }
        });
    }

    private void initListener()
    {
        tv_choose_category.setOnClickListener(this);
        btn_upload_product.setOnClickListener(this);
        titleBarView.nav_right.setOnClickListener(this);
        rl_tv.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }


    /**
     * A single ImageModel instance becomes the tile in both lists. Its empty bitmap string is the
     * marker that the adapters and uploadProduct use to tell the tile from a photo.
     */
    private void initAddImageBtn()
    {
        ImageModel imgModel = new ImageModel();
        imgModel.setBitmapString("");
        imgModel.setBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.icon_add_img));
        mDetailImgData.add(imgModel);
        mMainImgData.add(imgModel);
    }

    private void initTitlebar()
    {
        titleBarView = new TitleBarView(getActivity(), title_bar, "上传商品");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen category is appended, not swapped in, so choosing twice gives two rows. The
        // list is then shown in place of the prompt, and ll_list is sized to the measured list
        // height plus 20 so every row is visible without scrolling.
        if (requestCode == REQUEST_FROM_CATEGORY && resultCode == Activity.RESULT_OK) {
            cate_id = data.getStringExtra("cate_id");
            cate_name = data.getStringExtra("cate_name");
            pid = data.getStringExtra("pid");
            pname = data.getStringExtra("pname");
            cate_img = data.getStringExtra("cate_img");

            CategoryModel categoryModel = new CategoryModel();
            categoryModel.setCate_id(cate_id);
            categoryModel.setCate_img(cate_img);
            categoryModel.setCate_name(cate_name);
            categoryModel.setPid(pid);
            categoryModel.setPname(pname);
            mData.add(categoryModel);
            if (mData.size() > 0) {
                lv_choose_category.setVisibility(View.VISIBLE);
                tv_choose_category.setVisibility(View.GONE);
                iv_add.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightofListView(lv_choose_category) + 20);
                ll_list.setLayoutParams(linearParams);
                mCateAdapter.notifyDataSetChanged();
            }

        }
        // Runs for every OK result, including the category result above. It acts only when
        // TakePhotoUtil returns a bitmap.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("==========", requestCode + "");
            currentbitmap = TakePhotoUtil.dealActivityResult(this, requestCode, resultCode, data, true);
            if (currentbitmap != null) {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                // The bitmap goes out as a JPEG at quality 100 and is Base64-encoded; that string
                // is the form value sent on upload.
                currentbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
                final String bitmapString = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
                Log.e("==========", requestCode + "abcde");
                switch (mCurrent) {
                    case 0:
                        Log.e("==========", requestCode + "asdfg");
                        ImageModel imgModel = new ImageModel();
                        imgModel.setBitmap(currentbitmap);
                        imgModel.setBitmapString(bitmapString);
                        // Inserts just before the last entry so the tile stays at the end.
                        // Example: five photos plus the tile (6 entries) become 7, and remove(6)
                        // drops the tile, leaving six photos.
                        mDetailImgData.add(mDetailImgData.size() - 1, imgModel);
                        Log.e("mImgData.size()", mDetailImgData.size() + "");
                        if (mDetailImgData.size() > 6) {
                            mDetailImgData.remove(6);
                        } else if (mDetailImgData.size() == 6) {
                            mReAdd = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        ImageModel imgModel1 = new ImageModel();
                        imgModel1.setBitmap(currentbitmap);
                        imgModel1.setBitmapString(bitmapString);
                        // Same scheme with a cap of 3. Example: two photos plus the tile become 4
                        // entries, and remove(3) drops the tile.
                        mMainImgData.add(mMainImgData.size() - 1, imgModel1);
                        Log.e("mImgData2.size()", mMainImgData.size() + "");
                        if (mMainImgData.size() > 3) {
                            mMainImgData.remove(3);
                        } else if (mMainImgData.size() == 3) {
                            mReAdd1 = false;
                        }
                        mImgAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo)
    {
        // Only the upload reply is handled. When commonHandleHttpError returns true, a toast is
        // shown and the hosting activity is finished.
        if (async_tag == ASYNC_UPLOAD_PRODUCT) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast("上传成功！");
                getActivity().finish();
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        Intent it = null;
        switch (v.getId()) {
            case R.id.tv_choose_category:
                it = FCActivity.getFCActivityIntent(getActivity(), ChooseCategoryFragment.class);
                startActivityForResult(it, REQUEST_FROM_CATEGORY);
                break;

            // Opens the same chooser as the prompt. When a category has already been chosen, the
            // last one's name, pid and pname are passed along.
            case R.id.iv_add:
                it = FCActivity.getFCActivityIntent(getActivity(), ChooseCategoryFragment.class);
                if (cate_id != null) {
                    it.putExtra("cate_name", cate_name);
                    it.putExtra("pid", pid);
                    it.putExtra("pname", pname);
                }
                startActivityForResult(it, REQUEST_FROM_CATEGORY);
                break;

            case R.id.rl_tv:
                if (mListPopWindow == null) {
                    // No unit list has come: there is nothing to choose from.
                    break;
                }
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.setAnchorView(text_unit);
                    // The width is given in pixels.
                    mListPopWindow.setWidth(100);
                    mListPopWindow.show();
                } else {
                    mListPopWindow.dismiss();
                }
                break;
            case R.id.btn_upload_product:
                if (checkValid()) {
                    uploadProduct();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Builds a multipart-style body. Shop id, token and shop name come from the global login
     * model, categories go as indexed arrays (cate_id[0], pname[0], …) in mData order, and then
     * the text fields follow.
     */
    private void uploadProduct()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        params.addBodyParameter("shop_name", TiaoshiSPApplication.globalUserLoginModel.getShop_name());
        params.addBodyParameter("goods_name", et_product_name.getText().toString());

        for (int i = 0; i < mData.size(); i++) {
            params.addBodyParameter("cate_id[" + i + "]", mData.get(i).getCate_id());
            params.addBodyParameter("cate_name[" + i + "]", mData.get(i).getCate_name());
            params.addBodyParameter("pid[" + i + "]", mData.get(i).getPid());
            params.addBodyParameter("pname[" + i + "]", mData.get(i).getPname());
            params.addBodyParameter("cate_img[" + i + "]", mData.get(i).getCate_img());
        }

        params.addBodyParameter("amount", et_count.getText().toString());
        params.addBodyParameter("unit", text_unit.getText().toString());
        params.addBodyParameter("price", et_price.getText().toString());
        params.addBodyParameter("old_price", et_old_price.getText().toString());
        params.addBodyParameter("description", et_product_detail.getText().toString());

        // Main photos are keyed goods_img1, goods_img2, … by list position plus one, skipping the
        // tile. Example: [A, B, tile] gives goods_img1 and goods_img2.
        for (int i = 0; i < mMainImgData.size(); i++) {
            if (!"".equals(mMainImgData.get(i).getBitmapString()))
                params.addBodyParameter("goods_img" + (i + 1), mMainImgData.get(i).getBitmapString());
            Log.e("goods_img" + (i + 1), mMainImgData.get(i).getBitmapString());
        }
        // Detail photos are keyed goods_imgs[i] by list position, and the trailing tile is
        // skipped.
        for (int i = 0; i < mDetailImgData.size(); i++) {
            if (!"".equals(mDetailImgData.get(i).getBitmapString()))
                params.addBodyParameter("goods_imgs[" + i + "]", mDetailImgData.get(i).getBitmapString());
            Log.e("goods_imgs[" + i + "]", mDetailImgData.get(i).getBitmapString());
        }
        // The reply comes back through userDoInUI with tag ASYNC_UPLOAD_PRODUCT.
        loadData(ASYNC_UPLOAD_PRODUCT, HttpRequest.HttpMethod.POST, G.Host.UPLOAD_PRODUCT, params, true, false);

    }

    /**
     * Checks run in a fixed order. The first one that fails shows its toast and returns false, so
     * the user sees one problem at a time.
     */
    private boolean checkValid()
    {
        boolean valid = true;
        if (TextUtils.isEmpty(et_product_name.getText().toString())) {
            showToast("请输入商品名称");
            return valid = false;
        } else if (mData.size() == 0) {
            showToast("分类不能为空");
            return valid = false;
        } else if (TextUtils.isEmpty(et_count.getText().toString())) {
            showToast("请输入计量数量");
            return valid = false;
        } else if (TextUtils.isEmpty(et_old_price.getText().toString())) {
            showToast("请输入现价");
            return valid = false;
        } else if (!et_price.getText().toString().matches(G.Local.AMOUNT) || !et_old_price.getText().toString().matches(G.Local.AMOUNT)) {
            showToast("请输入正确的价格");
            return valid = false;
        } else if ((et_old_price.getText().toString() != null && et_price.getText().toString() != null && !"".equals(et_old_price.getText().toString()) && !"".equals(et_price.getText().toString())) && (Double.parseDouble(et_price.getText().toString()) - Double.parseDouble(et_old_price.getText().toString()) >= 0)) {
            showToast("促销价不能大于原价");
            return valid = false;
        } else if (TextUtils.isEmpty(et_product_detail.getText().toString())) {
            showToast("请输入商品详情");
            return valid = false;
        } else if (mDetailImgData.size() < 2) {
            showToast("请至少上传一张图片哦");
            return valid = false;
        } else if (mMainImgData.size() < 2) {
            showToast("请至少上传一张图片哦");
            return valid = false;
        }

        return valid;

    }

    /**
     * Builds each row afresh with no recycled view and measures it with no constraints, then sums
     * the heights and adds one divider per gap. Example: 3 rows of 40 px with a 1 px divider give
     * 120 + 2 = 122. The result is also written to the list's own layout params. Callers in this
     * class call it only when mData is non-empty.
     */
    public static int getTotalHeightofListView(ListView listView)
    {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        return params.height;
    }

    /**
     * Unit names are copied in mUnitData order, so a clicked position indexes straight back into
     * mUnitData.
     */
    private void initListPopupWindow()
    {
        final Context mContext = getActivity();
        List<String> unit = new ArrayList<String>();
        for (int i = 0; i < mUnitData.size(); i++) {
            unit.add(mUnitData.get(i).getUnit());
        }

        mListPopWindow = new ListPopupWindow(mContext);
        mListPopWindow.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, unit));
        // With false, touches outside the popup are not forcibly ignored, so the window can be
        // dismissed by tapping elsewhere.
        mListPopWindow.setForceIgnoreOutsideTouch(false);
        mListPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                text_unit.setText(mUnitData.get(position).getUnit());
                mListPopWindow.dismiss();
            }
        });
    }

    /**
     * Rows of chosen categories, each showing the parent name and category name with a delete
     * button. Rows are recycled through a Holder kept in the view tag.
     */
    private class CategoryListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        private CategoryListAdapter(LayoutInflater inflater)
        {
            mInflater = inflater;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.categorylist_item, null);
                holder.tv_category = (TextView) convertView.findViewById(R.id.tv_categorylist);
                holder.bt_category = (Button) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_category.setText(mData.get(position).getPname() + " " + mData.get(position).getCate_name());
            // The listener is replaced on each bind, so it always removes the position this row
            // currently shows.
            holder.bt_category.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mData.remove(position);
                    mCateAdapter.notifyDataSetChanged();
                    // With rows left, ll_list is resized to the new height. Once the last row is
                    // gone, the prompt returns and the add icon is hidden.
                    if (mData.size() > 0) {
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightofListView(lv_choose_category) + 20);
                        ll_list.setLayoutParams(linearParams);
                    }
                    if (mData.size() == 0) {
                        lv_choose_category.setVisibility(View.GONE);
                        tv_choose_category.setVisibility(View.VISIBLE);
                        iv_add.setVisibility(View.GONE);
                    }
                }
            });
            return convertView;
        }

        private class Holder
        {
            Button bt_category;
            TextView tv_category;
        }
    }

    /**
     * Grid for mMainImgData. Each call inflates a new cell with no recycling. An entry with a
     * non-empty bitmap string shows its photo and a delete button; the tile shows the add icon.
     */
    private class UploadImg2Adapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        private UploadImg2Adapter(LayoutInflater inflater)
        {
            mInflater = inflater;
        }

        @Override
        public int getCount()
        {
            return mMainImgData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mMainImgData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            View view = mInflater.inflate(R.layout.update_img_item2, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            Button btn_delete = (Button) view.findViewById(R.id.btn_delete);

            ImageModel imgModel = mMainImgData.get(position);
            if (!"".equals(imgModel.getBitmapString()) && imgModel.getBitmapString() != null) {
                img.setImageBitmap(imgModel.getBitmap());

                img.setOnClickListener(null);
                btn_delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Shifts the later photos down one place, so the next notifyDataSetChanged
                        // rebinds every cell with new positions.
                        mMainImgData.remove(position);
                        // A full list (3 photos, no tile) gets its "add" tile back; a list that
                        // still ends with the tile keeps just that one.
                        if (!"".equals(mMainImgData.get(mMainImgData.size() - 1).getBitmapString())) {
                            ImageModel imgModel = new ImageModel();
                            imgModel.setBitmapString("");
                            imgModel.setBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.icon_add_img));
                            mMainImgData.add(imgModel);
                            mReAdd1 = true;
                        }
                        mImgAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                img.setImageResource(R.mipmap.icon_add_img);

                img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Routes the coming photo result to mMainImgData.
                        mCurrent = 1;
                        TakePhotoUtil.showDialog(UploadFragment.this);
                    }
                });
                btn_delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Grid for mDetailImgData, built the same way as the main grid but paired with mCurrent 0 and
     * a six-photo cap.
     */
    private class UploadImgAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        private UploadImgAdapter(LayoutInflater inflater)
        {
            mInflater = inflater;
        }

        @Override
        public int getCount()
        {
            return mDetailImgData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDetailImgData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {


            View view = mInflater.inflate(R.layout.upload_img_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            Button btn_delete = (Button) view.findViewById(R.id.btn_delete);

            ImageModel imgModel = mDetailImgData.get(position);
            if (!"".equals(imgModel.getBitmapString()) && imgModel.getBitmapString() != null) {
                img.setImageBitmap(imgModel.getBitmap());

                img.setOnClickListener(null);
                btn_delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Shifts the later photos down one place; the rebind after
                        // notifyDataSetChanged gives every cell its new position.
                        mDetailImgData.remove(position);
                        // A full list (6 photos, no tile) gets its "add" tile back; a list that
                        // still ends with the tile keeps just that one.
                        if (!"".equals(mDetailImgData.get(mDetailImgData.size() - 1).getBitmapString())) {
                            ImageModel imgModel = new ImageModel();
                            imgModel.setBitmapString("");
                            imgModel.setBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.icon_add_img));
                            mDetailImgData.add(imgModel);
                            mReAdd = true;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                img.setImageResource(R.mipmap.icon_add_img);

                img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Routes the coming photo result to mDetailImgData.
                        mCurrent = 0;
                        TakePhotoUtil.showDialog(UploadFragment.this);
                    }
                });
                btn_delete.setVisibility(View.GONE);
            }
            return view;
        }
    }


}
