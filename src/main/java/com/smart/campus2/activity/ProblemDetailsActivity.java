/*
 * Opens the web page named by the "url" intent extra in a WebView, under a title taken from the
 * "title" extra. initView must run before the settings are applied so the WebView and progress bar
 * fields are set; the Chrome client then drives the progress bar until the page reports 100 and
 * hides it.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

public class ProblemDetailsActivity extends BaseActivity {

    private WebView wvProblemDetails;
    private ProgressBar pb_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_problem_details);
        initView();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // A missing title is shown as an empty title rather than passed on as null.
        if(title == null){
            title = "";
        }
        getTopTitle().setComTitle(title);
        WebSettings webSettings = wvProblemDetails.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持javascript
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小
        webSettings.setSupportZoom(true);// 可以缩放
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);// 默认值
        // A plain WebViewClient keeps links clicked in the page loading inside this WebView
        // instead of handing them to another app.
        wvProblemDetails.setWebViewClient(new WebViewClient());
        wvProblemDetails.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //改变网页加载时进度条
                pb_progressBar.setProgress(newProgress);
                //当加载进度为100%时，隐藏进度条
                if (newProgress == 100) {
                    pb_progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Loading starts only after the settings and both clients are attached, so the first page
        // already uses them.
        wvProblemDetails.loadUrl(url);
    }

    /**
     * 初始化布局
     */

    private void initView() {
        // Both views come from activity_problem_details, which must already be the content view
        // when this runs.
        wvProblemDetails = (WebView) findViewById(R.id.wv_problem_details);
        pb_progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);
    }


}
