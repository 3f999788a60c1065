/*
 * Shows a questionnaire page in a WebView, loading the address from the "url" intent extra into
 * the activity_message_detail layout with JavaScript and zoom enabled. The progress bar follows
 * loading progress and hides once the page reaches 100.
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

/**
 * Des:问卷调查列表的详情
 **/
public class QuestionSurveyActivity extends BaseActivity {

	private WebView wv_m_content;
	private ProgressBar pb_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_message_detail);
		Intent mIntent = getIntent();
		Integer.parseInt(mIntent.getStringExtra("id"));
		String url = mIntent.getStringExtra("url");

		// Views are looked up only after setContentView, since they live in that layout.
		wv_m_content = (WebView) findViewById(R.id.wv_m_content);
		pb_progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);

		WebSettings webSettings = wv_m_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// SINGLE_COLUMN fits page content to the view width, and overview mode starts zoomed out
		// to the whole page.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		wv_m_content.setWebChromeClient(new WebChromeClient() {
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

		// Loading starts after the Chrome client is attached, so progress from the very start
		// reaches the bar.
		wv_m_content.loadUrl(url);

	}
}
