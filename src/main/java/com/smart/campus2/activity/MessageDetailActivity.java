/*
 * Opens one message's page in a WebView with JavaScript and zoom enabled, and hides the progress
 * bar once loading reaches 100. It also calls MessageManager.updateMessage with the message id;
 * the callbacks of that call only log.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MessageManager;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener{

	private WebView wv_m_content;
	private ProgressBar pb_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle()
				.setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_message_detail);

		Intent intent = getIntent();
		// The id arrives as a string and is parsed here; a non-numeric value makes
		// Integer.parseInt throw before the page loads.
		int id=Integer.parseInt(intent.getStringExtra("id"));
		String url = intent.getStringExtra("url");

		wv_m_content = (WebView) findViewById(R.id.wv_m_content);
		pb_progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);

		WebSettings webSettings = wv_m_content.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);   //设置出现缩放工具
		wv_m_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar follows progress from 0 to 100 and is hidden at 100; nothing on this
				// screen shows it again.
				pb_progressBar.setProgress(newProgress);
				if(newProgress == 100) {
					pb_progressBar.setVisibility(View.GONE);
				}
			}
		});

		wv_m_content.loadUrl(url);
		
		MessageManager manager = new MessageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

            }

            @Override
            public void OnSucceed() {
                Log.e("MessageDetailActivity", "OnSucceed");
            }

            @Override
            public void OnEnd(String result) {
                Log.e("MessageDetailActivity", "OnEnd");
            }

            @Override
            public void OnError(String error, String msg) {

            }
        });
        // Runs right after loadUrl is called, without waiting for the page, and its result does
        // not change the screen.
        manager.updateMessage(id);
	}
	
	@Override
	public void onClick(View arg0) {
		
	}

}
