/*
 * Shows one evaluation handed in through the host activity's intent: avatar, nickname, date, text,
 * score, order number and up to five images. Everything is filled in once from the extras during
 * onCreateView, and no network request is made, which is why userDoInUI is empty. All five image
 * slots start hidden, and only those with an image are shown. Tapping a shown image opens
 * ShowImgActivity with that image's address plus the thumbnail's place and size on screen.
 */
package com.fentetor.tiaoshishop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.ShowImgActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.model.EvaluateModel;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.CircleImageView;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

public class EvaluationDetailsFragment extends BaseHttpFragment{
    private TitleBarView titleBarView;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.tv_id)
    private TextView tv_id;
    @ViewInject(R.id.iv_img)
    private CircleImageView iv_img;
    @ViewInject(R.id.iv_img01)
    private ImageView iv_img01;
    @ViewInject(R.id.iv_img02)
    private ImageView iv_img02;
    @ViewInject(R.id.iv_img03)
    private ImageView iv_img03;
    @ViewInject(R.id.iv_img04)
    private ImageView iv_img04;
    @ViewInject(R.id.iv_img05)
    private ImageView iv_img05;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.rating_bar)
    private RatingBar rating_bar;
    @ViewInject(R.id.tv_add_time)
    private TextView tv_add_time;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    /**
     * Kept as a field because the click listeners read it when tapped, well after initView has
     * returned.
     */
    private List<EvaluateModel.DataEntity.ListEntity.EvaluationImgEntity> images;
    /**
     * Set in initView and used later by the listeners to build and start the image activity.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated fresh on each call; the views are injected before initView uses them.
        View view = inflater.inflate(R.layout.evaluate_details,null);
        ViewUtils.inject(this,view);
        initView();
        initTitlebar();
        return view;
    }
    private void initTitlebar() {
        titleBarView = new TitleBarView(getActivity(),title_bar, "评价详情");
    }
    private void initView() {
        // The shared loader from the application, used for all five image slots.
        BitmapUtils bitmapUtils = TiaoshiSPApplication.getGlobalBitmapUtils();
        mContext = getActivity();
        // The host intent must carry a Bundle extra under "bundle" that holds the evaluation under
        // "mEvaluate"; every field shown below comes from it.
        EvaluateModel.DataEntity.ListEntity evaluateModel = (EvaluateModel.DataEntity.ListEntity) getActivity().getIntent().getBundleExtra("bundle").getSerializable("mEvaluate");
        // Every slot is hidden first, and the loop shows only those that get an image. With 2
        // images, img01 and img02 appear and the other three stay gone.
        iv_img01.setVisibility(View.GONE);
        iv_img02.setVisibility(View.GONE);
        iv_img03.setVisibility(View.GONE);
        iv_img04.setVisibility(View.GONE);
        iv_img05.setVisibility(View.GONE);
        TiaoshiSPApplication.getGlobalBitmapUtils().display(iv_img,evaluateModel.getEvaluation().getHead_img_url());
        tv_name.setText(evaluateModel.getEvaluation().getNick_name());
        // add_time is a string of seconds that must fit in an int; getTime turns it into
        // milliseconds.
        tv_add_time.setText(getTime(Integer.parseInt(evaluateModel.getEvaluation().getAdd_time())));
        tv_content.setText(evaluateModel.getEvaluation().getDescription());
        // The score string is parsed as a float to fill the rating bar, so a non-numeric score
        // throws here.
        rating_bar.setRating(Float.parseFloat(evaluateModel.getEvaluation().getScore()));
        // Prefixes the order id with the label "订单号:".
        tv_id.setText("订单号:"+evaluateModel.getEvaluation().getOrder_id());
        images = evaluateModel.getEvaluation_img();
        if (images!=null&&images.size() != 0){
            for (int i=0;i<images.size();i++){
                // Maps list position to a slot; positions from 5 on fall to the default branch and
                // are never shown.
                switch (i){
                    case 0:
                        bitmapUtils.display(iv_img01,images.get(i).getImg());
                        iv_img01.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bitmapUtils.display(iv_img02,images.get(i).getImg());
                        iv_img02.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bitmapUtils.display(iv_img03,images.get(i).getImg());
                        iv_img03.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bitmapUtils.display(iv_img04,images.get(i).getImg());
                        iv_img04.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        bitmapUtils.display(iv_img05,images.get(i).getImg());
                        iv_img05.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
        iv_img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener opens its image only if the list is long enough for its position;
                // slot 1 needs at least one image.
                if(images.size() >= 1){
                    Log.e("click----","1");
                    Intent intent = new Intent(mContext,ShowImgActivity.class);
                    intent.putExtra("images",images.get(0).getImg());
                    // getLocationOnScreen fills this with the slot's x and y on screen. These are
                    // sent with its width and height so the viewer has the thumbnail's position
                    // and size.
                    int[] location = new int[2];
                    iv_img01.getLocationOnScreen(location);
                    intent.putExtra("locationX",location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width",iv_img01.getWidth());
                    intent.putExtra("height",iv_img01.getHeight());
                    mContext.startActivity(intent);
                }
            }
        });
        // Same as the first slot, but for position 1, so at least 2 images are needed.
        iv_img02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(images.size() >= 2){
                    Log.e("click----","2");
                    Intent intent = new Intent(mContext,ShowImgActivity.class);
                    intent.putExtra("images",images.get(1).getImg());
                    int[] location = new int[2];
                    iv_img02.getLocationOnScreen(location);
                    intent.putExtra("locationX",location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width",iv_img02.getWidth());
                    intent.putExtra("height",iv_img02.getHeight());
                    mContext.startActivity(intent);
                }
            }
        });
        // Same pattern for position 2; at least 3 images are needed.
        iv_img03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(images.size() >= 3){
                    Log.e("click----","3");
                    Intent intent = new Intent(mContext,ShowImgActivity.class);
                    intent.putExtra("images",images.get(2).getImg());
                    int[] location = new int[2];
                    iv_img03.getLocationOnScreen(location);
                    intent.putExtra("locationX",location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width",iv_img03.getWidth());
                    intent.putExtra("height",iv_img03.getHeight());
                    mContext.startActivity(intent);
                }
            }
        });
        // Same pattern for position 3; at least 4 images are needed.
        iv_img04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(images.size() >= 4){
                    Log.e("click----","4");
                    Intent intent = new Intent(mContext,ShowImgActivity.class);
                    intent.putExtra("images",images.get(3).getImg());
                    int[] location = new int[2];
                    iv_img04.getLocationOnScreen(location);
                    intent.putExtra("locationX",location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width",iv_img04.getWidth());
                    intent.putExtra("height",iv_img04.getHeight());
                    mContext.startActivity(intent);
                }
            }
        });
        // Same pattern for the last slot, position 4; at least 5 images are needed.
        iv_img05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(images.size() >= 5){
                    Log.e("click----","5");
                    Intent intent = new Intent(mContext,ShowImgActivity.class);
                    intent.putExtra("images",images.get(4).getImg());
                    int[] location = new int[2];
                    iv_img05.getLocationOnScreen(location);
                    intent.putExtra("locationX",location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width",iv_img05.getWidth());
                    intent.putExtra("height",iv_img05.getHeight());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {

    }

    /**
     * Takes seconds and multiplies by 1000 for the calendar, so 86400 becomes 86,400,000 ms. The
     * result is the date part only, in the device's default time zone.
     */
    private String getTime(long time){
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time * 1000);
        // The pattern keeps year, month and day and drops the time of day.
        SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd");
        return  simpleDateFormat.format(gc.getTime());
    }
}
