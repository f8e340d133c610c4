/*
 * Loads an existing product into an edit form, lets the user change its fields, categories and two
 * capped image grids, and then saves it to the server or deletes it there. onCreateView wires the
 * adapters and starts two requests whose results come back through handler. The unit list builds
 * the unit popup, and the product detail fills the form, the category list and, through a
 * background download thread, the image lists. mMainImgData and mDetailImgData each end in an
 * empty-string placeholder that the grids draw as the add tile; photos are inserted just before
 * it, into whichever list the static mCurrent names. Saving runs checkValid first, then posts
 * every real image as Base64 JPEG text through loadData, whose reply reaches userDoInUI.
 */
package com.fentetor.tiaoshishop.fragment;

import com.fentetor.tiaoshishop.constant.G;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fentetor.tiaoshishop.model.DeleteMsgJsonData;
import com.fentetor.tiaoshishop.model.ImageModel;
import com.fentetor.tiaoshishop.model.ProductsEdieInfoModel;
import com.fentetor.tiaoshishop.model.UnitModel;
import com.fentetor.tiaoshishop.myRequestCallBack.MyRequestCallBack;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.utils.TakePhotoUtil;
import com.fentetor.tiaoshishop.widget.NoScrollGridView;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseHttpFragment for loadData and the userDoInUI callback used by saving. It is itself
 * the click listener for the title bar's right button, the unit label, the category chooser, the
 * add-category icon and the save button, and onClick tells these apart by view id.
 */
public class ProductsEdit extends BaseHttpFragment implements View.OnClickListener {

    private TitleBarView titleBarView;
    /**
     * Picks the image grid that the next photo result goes to: 0 is the detail grid and 1 the main
     * grid. The start value -1 matches no case in onActivityResult, so a photo taken then is
     * dropped. Because the field is static, its value is shared by every instance of this fragment
     * and outlives any one of them.
     */
    private static int mCurrent = -1;

    /**
     * mReAdd is set true when a delete puts the add tile back at the end of mDetailImgData, and
     * false when an inserted photo leaves that list at exactly six entries. mReAdd1 does the same
     * for mMainImgData, with three entries as the limit.
     */
    private Boolean mReAdd = false;
    private Boolean mReAdd1 = false;
    private String cate_id;//分类id
    private String cate_name;//分类名称
    private String pid;//父id
    private String pname;//父名称
    private String cate_img;//图片
    /**
     * Request code for the category chooser, which onActivityResult checks together with
     * RESULT_OK. ASYNC_UPLOAD_PRODUCT is the loadData tag that userDoInUI checks for the save
     * reply.
     */
    private static final int REQUEST_FROM_CATEGORY = 0;
    private static final int ASYNC_UPLOAD_PRODUCT = 0;
    private static final int ASYNC_ADD_IMG = 1;
    @ViewInject(R.id.text_unit)
    private TextView text_unit;
    @ViewInject(R.id.tv_choose_category)
    private TextView tv_choose_category;
    @ViewInject(R.id.ll_list)
    private LinearLayout ll_list;
    @ViewInject(R.id.lv_choose_category)
    private ListView lv_choose_category;
    @ViewInject(R.id.btn_upload_product)
    private Button btn_upload_product;
    @ViewInject(R.id.upload_grid_view)
    private NoScrollGridView upload_grid_view;
    @ViewInject(R.id.upload_pic_grid_view)
    private NoScrollGridView upload_pic_grid_view;
    @ViewInject(R.id.et_count)
    private EditText et_count;
    @ViewInject(R.id.et_price)
    private EditText et_price;
    @ViewInject(R.id.et_old_price)
    private EditText et_old_price;
    @ViewInject(R.id.et_product_name)
    private EditText et_product_name;
    @ViewInject(R.id.et_product_detail)
    private EditText et_product_detail;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.iv_add)
    private ImageView iv_add;

    /**
     * mAdapter draws mDetailImgData in upload_grid_view, mImgAdapter draws mMainImgData in
     * upload_pic_grid_view, and mCateAdapter draws mData in lv_choose_category. The handlers below
     * call notifyDataSetChanged on these after they change the lists.
     */
    private BaseAdapter mAdapter;
    private BaseAdapter mImgAdapter;
    private BaseAdapter mCateAdapter;
    private Bitmap currentbitmap;
    private ListPopupWindow mListPopWindow;
    private ProgressHUD progressHUD;
    /**
     * Unit entries from the unit-list reply. handleMessage case 1 replaces the whole list, and the
     * popup's item positions index into it.
     */
    private List<UnitModel.DataEntity> mUnitData = new ArrayList<UnitModel.DataEntity>();
    /**
     * Detail images, shown as at most six cells; while the list has room, its last entry is the
     * placeholder whose bitmap string is empty.
     */
    private List<ImageModel> mDetailImgData = new ArrayList<ImageModel>();
    /**
     * Main images, shown as at most three cells, with the same trailing placeholder rule; on save,
     * the entry at position i is sent as goods_img(i+1).
     */
    private List<ImageModel> mMainImgData = new ArrayList<ImageModel>();
    /**
     * Chosen categories, filled from the product reply and from each chooser result. A pick is
     * appended without checking whether it is already in the list, and every entry is sent on
     * save.
     */
    private List<CategoryModel> mData = new ArrayList<CategoryModel>();
    /**
     * The product detail from the case 2 reply; the download thread reads its image URLs.
     */
    private ProductsEdieInfoModel.DataEntity productInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_fragment, null);
        ViewUtils.inject(this, view);
        mAdapter = new UploadImgAdapter(inflater);
        mImgAdapter = new UploadImg2Adapter(inflater);
        mCateAdapter = new CategoryListAdapter(inflater);
        upload_grid_view.setAdapter(mAdapter);
        upload_pic_grid_view.setAdapter(mImgAdapter);
        lv_choose_category.setAdapter(mCateAdapter);
        initTitlebar();
        initData();
        initListener();
        initAddImageBtn();
        btn_upload_product.setText("保存");
        return view;
    }

    /**
     * Sends two requests through xUtils. The first is a POST for the product detail carrying the
     * logged-in shop id and token; the second is a GET for the unit list. The numbers 2 and 1
     * given to MyRequestCallBack are the message codes that handleMessage switches on.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        // The product being edited is named by the goods_id extra of the hosting activity's
        // intent, and both save and delete read the same extra.
        params.addBodyParameter("goods_id", getActivity().getIntent().getStringExtra("goods_id"));
        httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.GET_GOODS_DETAIL, params, new MyRequestCallBack(getActivity(), handler, 2, new ProductsEdieInfoModel()));
        httpUtils.send(HttpRequest.HttpMethod.GET, G.Host.LIST_UNIT, new MyRequestCallBack(getActivity(), handler, 1, new UnitModel()));
    }

    /**
     * Every listener is this fragment, so the switch in onClick routes by view id.
     */
    private void initListener() {
        tv_choose_category.setOnClickListener(this);
        btn_upload_product.setOnClickListener(this);
        titleBarView.rl_right.setOnClickListener(this);
        text_unit.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Puts one placeholder entry at the end of each image list; every other method tells it apart
     * from a real photo by its empty bitmap string. The same ImageModel object sits in both lists.
     * Its bitmap is not what the grids show, because the adapters draw icon_add_img for any
     * empty-string entry.
     */
    private void initAddImageBtn() {
        ImageModel imgModel = new ImageModel();
        imgModel.setBitmapString("");
        imgModel.setBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.recicle));
        mDetailImgData.add(imgModel);
        mMainImgData.add(imgModel);
    }

    /**
     * Builds the title bar on the injected title_bar layout and shows its right button, whose
     * rl_right area opens the delete dialog in onClick.
     */
    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(), title_bar, "商品编辑");
        titleBarView.nav_right.setVisibility(View.VISIBLE);
        titleBarView.nav_right.setBackgroundResource(R.mipmap.recicle);
    }

    /**
     * Handles two kinds of result. A category pick becomes a CategoryModel appended to mData, and
     * the list then replaces the choose-category text, with its container resized to fit every
     * row. After that, for any OK result, TakePhotoUtil is handed the result, and any bitmap it
     * returns is encoded and inserted into the grid that mCurrent names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
                // Sizes ll_list to the full height of all category rows plus 20 pixels, and
                // getTotalHeightofListView also sets the ListView's own height. It reads the
                // adapter's rows directly, so the new entry is counted even though
                // notifyDataSetChanged runs afterwards. Example: three rows measured at 50 px each
                // give 150, so ll_list becomes 170.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getTotalHeightofListView(lv_choose_category) + 20);
                ll_list.setLayoutParams(layoutParams);
                mCateAdapter.notifyDataSetChanged();
            }
        }
        // This block runs for every OK result, the category pick included, and only acts when
        // TakePhotoUtil returns a bitmap for the request code.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("==========", requestCode + "");
            currentbitmap = TakePhotoUtil.dealActivityResult(this, requestCode, resultCode, data, true);
            if (currentbitmap != null) {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                // The photo is kept in two forms: the bitmap for display and a Base64 text of a
                // full-quality JPEG for the save request. Base64.DEFAULT breaks the text into
                // lines.
                currentbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
                String bitmapString = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
                Log.e("==========", requestCode + "abcde");
                // mCurrent was set by the add tile tapped last; with -1, or any value other than 0
                // and 1, the photo is encoded and then discarded.
                switch (mCurrent) {
                    case 0:
                        Log.e("==========", requestCode + "asdfg");
                        ImageModel imgModel = new ImageModel();
                        imgModel.setBitmap(currentbitmap);
                        imgModel.setBitmapString(bitmapString);
                        // Inserts before the last slot, which holds the placeholder while the list
                        // has room. Trace: [A,B,C,D,E,placeholder] has six entries, and adding F
                        // makes seven, so index 6 (the placeholder) is removed. The grid then
                        // shows six photos with no add tile.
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
                        // Same scheme with a cap of three: [A,B,placeholder] plus C gives four
                        // entries, and remove(3) drops the placeholder.
                        mMainImgData.add(mMainImgData.size() - 1, imgModel1);
                        Log.e("mImgData2.size()", mMainImgData.size() + "");
                        if (mMainImgData.size() > 3) {
                            mMainImgData.remove(3);
                        } else if (mMainImgData.size() == 3) {
                            mReAdd1 = false;
                        }
                        mImgAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }

    }

    /**
     * Handles only the save reply. The progress dialog opened by uploadProduct is closed first.
     * When commonHandleHttpError returns true, the fragment shows a toast and finishes the hosting
     * activity.
     */
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_UPLOAD_PRODUCT) {
            progressHUD.dismiss();
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast("修改成功！");
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a confirmation dialog from a layout and restyles its title; tapping outside
            // the dialog does not close it.
            case R.id.rl_right:
                final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isperfect_dialog, null);
                LinearLayout li_title = (LinearLayout) linearLayout.findViewById(R.id.li_title);
                LinearLayout li_middle = (LinearLayout) linearLayout.findViewById(R.id.content);
                li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                li_title.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                li_middle.setLayoutParams(layoutParams_middle);
                final TextView textView = (TextView) linearLayout.findViewById(R.id.tv_info);
                final TextView tv_title = (TextView) linearLayout.findViewById(R.id.tv_title_show);
                tv_title.setTextSize(20.0f);
                tv_title.setTextColor(Color.parseColor("#ffffff"));
                final Button but_sure = (Button) linearLayout.findViewById(R.id.sure_perfect_btn);
                Button but_cancel = (Button) linearLayout.findViewById(R.id.cancel_perfect_btn);
                final Dialog dialog = new Dialog(getActivity(),R.style.add_dialog);
                dialog.setContentView(linearLayout);
                dialog.setCanceledOnTouchOutside(false);
                tv_title.setText("删除");
                textView.setText("是否删除该商品信息？");
                // Confirming posts the delete for the same goods_id with the shop id and token,
                // and parses the raw string reply with Gson.
                but_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
                        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
                        params.addBodyParameter("goods_id", getActivity().getIntent().getStringExtra("goods_id"));
                        httpUtils.send(HttpRequest.HttpMethod.POST, G.Host.DEL_GOODS, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo.result != null) {
                                    DeleteMsgJsonData del = new Gson().fromJson(responseInfo.result, DeleteMsgJsonData.class);
                                    // Only a respCode of 0 acts on the reply: it opens the product
                                    // list screen, closes the dialog and finishes this activity.
                                    // Any other code, or a null body, leaves the dialog open with
                                    // no message.
                                    if (del.getRespCode() == 0) {
                                        showToast("删除商品信息成功");
                                        startActivity(FCActivity.getFCActivityIntent(getActivity(), MyProductsFragment.class));
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }
                            }

                            // A network failure only shows a toast. The dialog stays open, and
                            // confirming again resends the request.
                            @Override
                            public void onFailure(HttpException e, String s) {
                                showToast("网络异常，请检查网络后重新再试");
                            }
                        });
                    }
                });
                but_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            // Both category buttons open ChooseCategoryFragment in an FCActivity under
            // REQUEST_FROM_CATEGORY, and the result arrives in onActivityResult.
            case R.id.tv_choose_category:
                Intent intent = FCActivity.getFCActivityIntent(getActivity(), ChooseCategoryFragment.class);
                startActivityForResult(intent, REQUEST_FROM_CATEGORY);
                break;
            case R.id.iv_add:
                Intent intent1 = FCActivity.getFCActivityIntent(getActivity(), ChooseCategoryFragment.class);
                // cate_id is assigned only by a chooser result, so categories loaded from the
                // server never add these extras. After a pick, the last chosen name, parent id and
                // parent name go to the chooser.
                if (cate_id != null) {
                    intent1.putExtra("cate_name", cate_name);
                    intent1.putExtra("pid", pid);
                    intent1.putExtra("pname", pname);
                }
                startActivityForResult(intent1, REQUEST_FROM_CATEGORY);
                break;
            case R.id.text_unit:
                Log.e("--", "我被点了");
                if (mListPopWindow == null) {
                    // No unit list has come: there is nothing to choose from.
                    break;
                }
                // Tapping the label toggles the popup: it is shown under the unit label at a fixed
                // width of 100 pixels, or dismissed if it is already visible.
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.setAnchorView(text_unit);
                    mListPopWindow.setWidth(100);
                    mListPopWindow.show();
                } else {
                    mListPopWindow.dismiss();
                }
                break;
            // checkValid shows its own toast and returns false at the first failed rule, in which
            // case nothing is sent.
            case R.id.btn_upload_product:
                if (checkValid()) {
                    uploadProduct();
                }
                break;
        }
    }

    /**
     * Builds one multi-field POST from the form. Categories go as parallel indexed fields,
     * cate_id[0], cate_name[0] and so on, one index per mData entry. Main images go as goods_img1
     * to goods_img3 by list position, and detail images as goods_imgs[i]. Placeholders are skipped
     * by their empty string, and since a placeholder is only ever last, the indices have no gaps.
     * Images loaded from the server were re-encoded when they were downloaded, so they are sent
     * again as Base64 text, just like new photos.
     */
    private void uploadProduct() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id", TiaoshiSPApplication.globalUserLoginModel.getShop_id());
        params.addBodyParameter("token", TiaoshiSPApplication.globalUserLoginModel.getToken());
        params.addBodyParameter("shop_name", TiaoshiSPApplication.globalUserLoginModel.getShop_name());
        params.addBodyParameter("goods_id", getActivity().getIntent().getStringExtra("goods_id"));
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
        for (int i = 0; i < mMainImgData.size(); i++) {
            if (!"".equals(mMainImgData.get(i).getBitmapString())) {
                params.addBodyParameter("goods_img" + (i + 1), mMainImgData.get(i).getBitmapString());
            }
            Log.e("goods_img" + (i + 1), mMainImgData.get(i).getBitmapString());
        }
        for (int i = 0; i < mDetailImgData.size(); i++) {
            if(!"".equals(mDetailImgData.get(i).getBitmapString())){
                params.addBodyParameter("goods_imgs[" + i + "]", mDetailImgData.get(i).getBitmapString());
            }
            Log.e("goods_imgs[" + i + "]", mDetailImgData.get(i).getBitmapString());
        }
        // Sent through BaseHttpFragment with tag ASYNC_UPLOAD_PRODUCT, so the reply reaches
        // userDoInUI, which dismisses the progress dialog created next.
        this.loadData(ASYNC_UPLOAD_PRODUCT, HttpRequest.HttpMethod.POST, G.Host.SAVE_GOODS, params, false, false);
        progressHUD = ProgressHUD.show(getActivity(),"加载中...",true,null);
        progressHUD.show();
        progressHUD.setCanceledOnTouchOutside(false);
    }

    /**
     * Checks the form in a fixed order and toasts the first problem it finds. The order is: name,
     * at least one category, amount, both prices against the G.Local.AMOUNT pattern, price below
     * old price, old price present, description, then the two image lists. Returns true only when
     * every check passes.
     */
    private boolean checkValid() {
        if (TextUtils.isEmpty(et_product_name.getText().toString())) {
            showToast("请输入商品名称");
        } else if (mData.size() == 0) {
            showToast("分类不能为空");
        } else if (TextUtils.isEmpty(et_count.getText().toString())) {
            showToast("请输入计量数量");
        } else if (!et_price.getText().toString().matches(G.Local.AMOUNT) || !et_old_price.getText().toString().matches(G.Local.AMOUNT)) {
            showToast("请输入正确的价格");
        } else if ((et_old_price.getText().toString() != null && et_price.getText().toString() != null) && (!"".equals(et_old_price.getText().toString())) && (!"".equals(et_price.getText().toString())) && ((Double.parseDouble(et_price.getText().toString()) - Double.parseDouble(et_old_price.getText().toString())) >= 0)) {
            showToast("促销价不能大于原价");
        } else if (TextUtils.isEmpty(et_old_price.getText().toString())) {
            showToast("请输入现价价");
        } else if (TextUtils.isEmpty(et_product_detail.getText().toString())) {
            showToast("请输入商品详情");
        } else if (mDetailImgData.size() < 2) {
            showToast("请至少上传一张图片哦");
        } else if (mMainImgData.size() < 2) {
            showToast("请至少上传一张图片哦");
        } else {
            return true;
        }
        return false;
    }

    //计算listview高度
    public static int getTotalHeightofListView(ListView listView) {
        // Measures every row the adapter builds, sums the heights, and fixes the ListView to that
        // total so every row shows without scrolling. It returns the new height so callers can
        // size a container around the list. An empty adapter gives 0.
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Log.e("size", mAdapter.getCount() + "");
            View mView = mAdapter.getView(i, null, listView);
            // UNSPECIFIED specs let each row report its natural height; each row is built fresh,
            // with no convertView.
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
        return params.height;
    }

    /**
     * Copies each unit name into a string list for a plain dropdown adapter, and the item handler
     * uses the same position to index mUnitData when writing the chosen unit into text_unit. It
     * runs on every successful unit reply, replacing any earlier popup.
     */
    private void initListPopupWindow() {
        Context mContext = getActivity();
        List<String> unit = new ArrayList<>();
        for (int i = 0; i < mUnitData.size(); i++) {
            unit.add(mUnitData.get(i).getUnit());
        }
        mListPopWindow = new ListPopupWindow(getActivity());
        mListPopWindow.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, unit));
        mListPopWindow.setForceIgnoreOutsideTouch(false);
        mListPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                text_unit.setText(mUnitData.get(position).getUnit());
                mListPopWindow.dismiss();
            }
        });
    }

    /**
     * Grid adapter over mDetailImgData. Real photos get a delete button. The placeholder gets the
     * add icon, and tapping it sets mCurrent to 0 and opens TakePhotoUtil's dialog, so the
     * resulting photo lands in this list.
     */
    private class UploadImgAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private UploadImgAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        /**
         * Never reports more than six cells, even when the list holds more entries.
         */
        @Override
        public int getCount() {
            return Math.min(mDetailImgData.size(), 6);
        }

        @Override
        public Object getItem(int position) {
            return mDetailImgData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on every call and ignores convertView. A cell counts as a photo when
         * its bitmap string is neither empty nor null; otherwise it is the add tile.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.upload_img_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
            // When the list holds exactly seven entries, index 6 is removed before the cell is
            // read, which brings the list back to the six-cell cap.
            if (mDetailImgData.size() == 7) {
                mDetailImgData.remove(6);
            }
            ImageModel imgModel = mDetailImgData.get(position);
            if (!"".equals(imgModel.getBitmapString()) && imgModel.getBitmapString() != null) {
                img.setImageBitmap(imgModel.getBitmap());
                img.setOnClickListener(null);
                // Deleting removes the photo at this cell's position. If the list now ends in a
                // real photo, it had been full with no placeholder, so a fresh one is appended.
                // Example: with six photos, deleting the third leaves five, and the new
                // placeholder makes six entries again. If a placeholder was already there, nothing
                // is added.
                btn_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDetailImgData.remove(position);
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
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrent = 0;
                        TakePhotoUtil.showDialog(ProductsEdit.this);
                    }
                });
                btn_delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Same design as UploadImgAdapter, but over mMainImgData with a cap of three, mCurrent set to
     * 1 and the update_img_item2 cell layout.
     */
    private class UploadImg2Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private UploadImg2Adapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return Math.min(mMainImgData.size(), 3);
        }

        @Override
        public Object getItem(int position) {
            return mMainImgData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.update_img_item2, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
            // Trims a fourth entry in the same way the detail adapter trims a seventh.
            if (mMainImgData.size() == 4) {
                mMainImgData.remove(3);
            }
            ImageModel imgModel = mMainImgData.get(position);
            if (!"".equals(imgModel.getBitmapString()) && imgModel.getBitmapString() != null) {
                img.setImageBitmap(imgModel.getBitmap());
                img.setOnClickListener(null);
                btn_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mMainImgData.remove(position);
                        // Re-adds a placeholder only when the removal left the list ending in a
                        // real photo, that is, when it had been full at three.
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
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrent = 1;
                        TakePhotoUtil.showDialog(ProductsEdit.this);
                    }
                });
                btn_delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Lists each mData entry as parent name then category name, with a delete button. Rows are
     * reused through a Holder kept in the view tag, so each bind sets a new delete listener that
     * captures the current position.
     */
    private class CategoryListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private CategoryListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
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
            holder.bt_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a removal, the list and its container are resized to the remaining
                    // rows. When none remain, the list and the add icon hide, and the
                    // choose-category text returns as the way to pick.
                    mData.remove(position);
                    mCateAdapter.notifyDataSetChanged();
                    if (mData.size() > 0) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getTotalHeightofListView(lv_choose_category) + 20);
                        ll_list.setLayoutParams(layoutParams);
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

        private class Holder {
            TextView tv_category;
            Button bt_category;
        }
    }

    /**
     * Runs on the thread that created the fragment and receives three codes: 1 for the unit list,
     * 2 for the product detail, and 3 (sent by itself) to refresh both image grids once downloaded
     * images are inserted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A respCode of 0 replaces mUnitData and rebuilds the popup; any other code leaves
                // the popup as it was.
                case 1:
                    UnitModel unitModel = (UnitModel) msg.obj;
                    if (unitModel.getRespCode() == 0) {
                        mUnitData = unitModel.getData();
                        initListPopupWindow();
                    }
                    break;
                // Copies the product fields into the form. Name and amount are set only when they
                // are not null, and a price of "0" leaves the price field unchanged. Categories
                // are appended to mData, so any picked before the reply arrived are kept.
                case 2:
                    ProductsEdieInfoModel productsEdieInfoModel = (ProductsEdieInfoModel) msg.obj;
                    if (productsEdieInfoModel.getRespCode() == 0) {
                        productInfo = productsEdieInfoModel.getData();
                        if (productInfo.getGoods_name() != null) {
                            et_product_name.setText(productInfo.getGoods_name());
                        }
                        if (productInfo.getAmount() != null) {
                            et_count.setText(productInfo.getAmount());
                        }
                        text_unit.setText(productInfo.getUnit());
                        if (!("0".equals(productInfo.getPrice()))) {
                            et_price.setText(productInfo.getPrice());
                        }
                        et_old_price.setText(productInfo.getOld_price());
                        et_product_detail.setText(productInfo.getDescription());
                        // Each server category is copied field by field into a CategoryModel, so
                        // it is saved with the same indexed fields as chooser picks.
                        for (int i = 0; i < productInfo.getGoods_categories().size(); i++) {
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setPname(productInfo.getGoods_categories().get(i).getPname());
                            categoryModel.setPid(productInfo.getGoods_categories().get(i).getPid());
                            categoryModel.setCate_name(productInfo.getGoods_categories().get(i).getCate_name());
                            categoryModel.setCate_id(productInfo.getGoods_categories().get(i).getCate_id());
                            categoryModel.setCate_img(productInfo.getGoods_categories().get(i).getCate_img());
                            mData.add(categoryModel);
                        }
                        if (mData.size() > 0) {
                            lv_choose_category.setVisibility(View.VISIBLE);
                            tv_choose_category.setVisibility(View.GONE);
                            iv_add.setVisibility(View.VISIBLE);
                        }
                        // Resizes only when the reply carried categories, and the height counts
                        // every row in mData.
                        if (productInfo.getGoods_categories().size() > 0) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getTotalHeightofListView(lv_choose_category) + 20);
                            ll_list.setLayoutParams(layoutParams);
                        }
                        mCateAdapter.notifyDataSetChanged();
                        // The images are fetched off the main thread into these lists; the grids'
                        // lists take them on the main thread.
                        final List<ImageModel> mainImgs = new ArrayList<ImageModel>();
                        final List<ImageModel> detailImgs = new ArrayList<ImageModel>();
                        // Downloads run on a new thread because urlToBitMap does blocking network
                        // reads. Each of goods_img1 to goods_img3 that is present and decodes goes
                        // into mainImgs in that order, and every entry in the image list with an
                        // image goes into detailImgs. A failed download is skipped, so later
                        // images move up.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (productInfo.getGoods_img1() != null) {
                                    ImageModel imageModel = new ImageModel();
                                    Bitmap bitmap = urlToBitMap(productInfo.getGoods_img1());
                                    if (bitmap != null) {
                                        imageModel.setImgURL(productInfo.getGoods_img1());
                                        imageModel.setBitmap(bitmap);
                                        imageModel.setBitmapString(bitMapToBase64(bitmap));
                                        mainImgs.add(imageModel);
                                        Log.e("1", imageModel.getBitmap().toString() + "  " + imageModel.getImgURL());
                                    }
                                }
                                if (productInfo.getGoods_img2() != null) {
                                    ImageModel imageModel = new ImageModel();
                                    Bitmap bitmap = urlToBitMap(productInfo.getGoods_img2());
                                    if (bitmap != null) {
                                        imageModel.setImgURL(productInfo.getGoods_img2());
                                        imageModel.setBitmap(bitmap);
                                        imageModel.setBitmapString(bitMapToBase64(bitmap));
                                        mainImgs.add(imageModel);
                                        Log.e("2", imageModel.getBitmap().toString() + "  " + imageModel.getImgURL());
                                    }
                                }
                                if (productInfo.getGoods_img3() != null) {
                                    ImageModel imageModel = new ImageModel();
                                    Bitmap bitmap = urlToBitMap(productInfo.getGoods_img3());
                                    if (bitmap != null) {
                                        imageModel.setImgURL(productInfo.getGoods_img3());
                                        imageModel.setBitmap(bitmap);
                                        imageModel.setBitmapString(bitMapToBase64(bitmap));
                                        mainImgs.add(imageModel);
                                    }
                                }
                                for (int i = 0; i < productInfo.getGoods_img_list().size(); i++) {
                                    if (productInfo.getGoods_img_list().get(i).getImg() != null) {
                                        ImageModel imageModel = new ImageModel();
                                        Bitmap bitmap = urlToBitMap(productInfo.getGoods_img_list().get(i).getImg());
                                        if (bitmap != null) {
                                            imageModel.setImgURL(productInfo.getGoods_img_list().get(i).getImg());
                                            imageModel.setBitmap(bitmap);
                                            imageModel.setBitmapString(bitMapToBase64(bitmap));
                                            detailImgs.add(imageModel);
                                        }
                                    }
                                }
                                // Posting back to handler moves the list changes onto its thread,
                                // where the adapters read the lists. Both batches go before the
                                // trailing placeholder, and message 3 then refreshes the grids.
                                // getCount caps what they show at three and six cells.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMainImgData.addAll(mMainImgData.size() - 1, mainImgs);
                                        mDetailImgData.addAll(mDetailImgData.size() - 1, detailImgs);
                                        handler.sendEmptyMessage(3);
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                case 3:
                    mAdapter.notifyDataSetChanged();
                    mImgAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Fetches an image URL with a five-second connect timeout and reads the whole body into memory
     * in 1 KB chunks before decoding it. Returns null when the URL is malformed, when connecting
     * or reading throws an IOException, or when the bytes do not decode as an image.
     */
    private Bitmap urlToBitMap(String imgUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // try-with-resources closes the stream, and the finally block disconnects, whether the
            // read succeeds or throws.
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] result = baos.toByteArray();
                // decodeByteArray returns null for data it cannot decode, and the download thread
                // checks for that before keeping an image.
                bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Re-encodes a bitmap as a full-quality JPEG in Base64, the same form onActivityResult
     * produces for new photos. Downloaded images therefore pass the empty-string filter in
     * uploadProduct and are sent with the save.
     */
    private String bitMapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
        return Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
    }
}
