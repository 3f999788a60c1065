/*
 * Shows a web page whose address arrives in the "url" intent extra; Register01Activity opens it
 * with the registration agreement address. It enables JavaScript, wide viewport, overview mode and
 * zoom on the WebView. A progress bar follows the page's load progress.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

public class RegProtocolActivity extends BaseActivity {

	private WebView wvProblemDetails;// webview对象
	private ProgressBar pb_progressBar;// 上方进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);

		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_problem_details);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_problem_details);
		initView();

		Intent intent=getIntent();
		String url= intent.getStringExtra("url");
	

		// The settings are applied after initView binds the WebView and before loadUrl, so they
		// are in effect for the first page load.
		WebSettings webSettings = wvProblemDetails.getSettings();// 获取浏览器设置
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// 设置字体大小
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		wvProblemDetails.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_progressBar.setProgress(newProgress);
				// The bar is hidden once progress reaches 100 and nothing here makes it visible
				// again for later loads in the same WebView.
				if (newProgress == 100) {
					pb_progressBar.setVisibility(View.GONE);
				} 
			}
		});

		wvProblemDetails.loadUrl(url);// 加载网页
	}

	private void initView() {
		wvProblemDetails = (WebView) findViewById(R.id.wv_problem_details);
		pb_progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);
	}
}
