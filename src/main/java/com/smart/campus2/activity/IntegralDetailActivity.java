/*
 * Shows the user's points summary. One AdvertManager request returns JSON that is parsed into an
 * IntegralDetail; its three counts fill the text views and its URL is loaded into the WebView. The
 * root layout stays invisible and the progress dialog stays open until the WebView reports 100
 * percent progress, so the numbers and the page appear together. The dialog is shown in OnStart
 * and is closed by the error handler, by OnEnd when no usable result came back, or by the progress
 * callback. A button opens MyIntegralActivity.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.IntegralDetail;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AdvertManager;
import com.smart.campus2.utils.UIHelper;

public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_today_earnings_count, tv_surplus_earnings_count, tv_total_earnings_count;
    private WebView wv_m_content;
    private RelativeLayout rl_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        this.getTopTitle().setBackgroundColor(
                getResources().getColor(R.color.default_color));
        this.getTopTitle().setComTitle(R.string.integral_detail);
        setContentView(R.layout.activity_integral_detail);
        init();
    }

    private void init() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        // Hidden until the web page finishes loading; onProgressChanged makes it visible.
        rl_root.setVisibility(View.INVISIBLE);
        wv_m_content = (WebView) findViewById(R.id.wv_m_content);
        tv_today_earnings_count = (TextView) findViewById(R.id.tv_today_earnings_count);
        tv_surplus_earnings_count = (TextView) findViewById(R.id.tv_surplus_earnings_count);
        tv_total_earnings_count = (TextView) findViewById(R.id.tv_total_earnings_count);
        findViewById(R.id.btn_my_integral).setOnClickListener(this);

        WebSettings webSettings = wv_m_content.getSettings();
        // JavaScript is on, the page is laid out in a single column in overview mode, and pinch
        // zoom with built-in controls is allowed.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wv_m_content.setWebViewClient(new WebViewClient());

        wv_m_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress callbacks can repeat; at 100 the root is shown and the dialog opened in
                // OnStart is dismissed.
                if (newProgress == 100) {
                    rl_root.setVisibility(View.VISIBLE);
                    UIHelper.dismissDialog();
                }
            }
        });
        loadData();
    }

    // 获取数据
    private void loadData() {
        AdvertManager manager = new AdvertManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(IntegralDetailActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(IntegralDetailActivity.this, msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                if (result != null) {
                    IntegralDetail earnings = new Gson().fromJson(result,
                            IntegralDetail.class);
                    if (earnings != null) {
                        // getcInt fills the total count, getsInt the surplus count and gettInt
                        // today's count, each turned into text by appending an empty string.
                        tv_total_earnings_count.setText(earnings.getcInt() + "");
                        tv_surplus_earnings_count.setText(earnings.getsInt() + "");
                        tv_today_earnings_count.setText(earnings.gettInt() + "");
                        wv_m_content.loadUrl(earnings.getUrl());
                        // Returning here leaves the dialog open; the progress callback closes it
                        // once the page reaches 100.
                        return;
                    }
                }
                // Reached when the result or its parse is null, so the dialog does not stay up
                // with no page to load.
                UIHelper.dismissDialog();
            }
        });
        manager.getIntegralDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_my_integral:
                startActivity(new Intent(this, MyIntegralActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }
}
