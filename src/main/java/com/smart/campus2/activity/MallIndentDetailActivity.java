/*
 * Shows one mall order's details, fetched by the order code passed in the "code" extra from the
 * order list. onCreate reads the code and calls init, which binds the views and calls loadData.
 * MallIndentManager reports back through a listener that shows and dismisses a modal dialog. On a
 * non-empty result, the listener parses it as MallIndentDetail and fills the text fields and an
 * image carousel. The title bar's right-hand text opens ServiceCenterActivity.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.MallIndentDetail;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MallIndentManager;
import com.smart.campus2.utils.UIHelper;

import java.util.List;

/**
 * 描述：商城订单
 */
public class MallIndentDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_mall_detail_code;
    private TextView tv_mall_detail_name;
    private TextView tv_mall_detail_time;
    private TextView tv_mall_detail_spend_amount;
    private TextView tv_mall_detail_spend_kmoney;
    private TextView tv_address;
    private TextView tv_goods_detail;

    private String code;
    private AbSlidingPlayView mAbSlidingPlayView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.mall_indent_detail);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        getTopTitle().setRightTextVisable(View.VISIBLE);
        getTopTitle().setOnRightText("我有疑问");
        getTopTitle().setRightTextFlags();
        setContentView(R.layout.activity_mall_indent_detail);
        // The right-hand title text opens the service center with the same slide-in-from-right
        // transition the order list uses.
        getTopTitle().setOnRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MallIndentDetailActivity.this,ServiceCenterActivity.class);
                startActivity(intent, EnterType.Enter_From_Right);
            }
        });
        // The order code must be read before init, because init starts the request that sends it.
        code  = getIntent().getStringExtra("code");
        init();

    }

    private void init(){
        tv_mall_detail_code = (TextView)findViewById(R.id.tv_mall_detail_code);
        tv_mall_detail_name = (TextView)findViewById(R.id.tv_mall_detail_name);
        tv_mall_detail_time = (TextView)findViewById(R.id.tv_mall_detail_time);
        tv_mall_detail_spend_amount = (TextView)findViewById(R.id.tv_mall_detail_spend_amount);
        tv_mall_detail_spend_kmoney = (TextView)findViewById(R.id.tv_mall_detail_spend_kmoney);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_goods_detail= (TextView)findViewById(R.id.tv_goods_detail);

        mAbSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
        loadData();
    }
    /**
     * Creates a manager for a single detail request; the listener writes straight into the views
     * bound in init.
     */
    private void loadData(){
        MallIndentManager manager = new MallIndentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // A modal dialog is the progress indicator here; OnError, OnSucceed and OnEnd each
                // dismiss it.
                UIHelper.showDialog(MallIndentDetailActivity.this);
            }

            @Override
            public void OnError(String errorNo, String errorMessage) {
                UIHelper.dismissDialog();
                UIHelper.showToast(MallIndentDetailActivity.this,errorMessage);
            }

            @Override
            public void OnSucceed() {
                UIHelper.dismissDialog();
            }

            @Override
            public void OnEnd(String result) {
                UIHelper.dismissDialog();
                // A null or empty result leaves every field at its layout default.
                if(result!=null && !result.isEmpty()){
                    MallIndentDetail mallIndentDetail = new Gson().fromJson(result,MallIndentDetail.class);
                    if(mallIndentDetail!=null){
                        tv_mall_detail_code.setText(mallIndentDetail.getCode());
                        tv_mall_detail_name.setText(mallIndentDetail.getPnm());
                        tv_mall_detail_time.setText(mallIndentDetail.getCrt_dt());
                        // Concatenating with an empty string turns the value into text, so setText
                        // gets a String; an int passed directly would be read as a resource id.
                        tv_mall_detail_spend_amount.setText(mallIndentDetail.getPrice()+"");
                        tv_mall_detail_spend_kmoney.setText(mallIndentDetail.getItgl()+"");

                        List<String> imgs = mallIndentDetail.getImgs();
                        // The indicator dot drawables and their centering are set before any pages
                        // are added.
                        mAbSlidingPlayView.setNavPageResources(R.drawable.pressed_dot, R.drawable.normal_dot);
                        mAbSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        LayoutInflater inflater = LayoutInflater.from(MallIndentDetailActivity.this);
                        // Adds one carousel page per image URL, each loaded asynchronously into
                        // its own inflated item. Playback starts only after all pages are added,
                        // and an empty list adds no pages.
                        for(int i=0; i<imgs.size(); i++){
                            View mPlayView = inflater.inflate(R.layout.play_view_item, null);
                            final ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
                            ImageLoader.getInstance().displayImage(imgs.get(i), mPlayImage, AppContext.defaultUserPicOptions());
                            mAbSlidingPlayView.addView(mPlayView);
                        }
                        mAbSlidingPlayView.startPlay();
                        // The address and goods detail are set to empty text rather than filled
                        // from the response.
                        tv_address.setText("");
                        tv_goods_detail.setText("");
                    }
                }
            }
        });
        manager.getMallIndentDetails(code);
    }

    @Override
    public void onClick(View v) {

    }
}
