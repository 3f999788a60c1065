/*
 * Shows an advert page for the "id" extra and lets the user claim points once a countdown ends.
 * onCreate binds views, configures the WebView and calls loadData, which fetches an AdsStatus
 * holding sta, the countdown length and the page URL, then loads that URL. When the page first
 * reaches 100% progress, the chrome client reveals the bottom bar and uses sta to either start a
 * one-second Timer or set a fixed button look. Timer ticks reach mHandler on the main thread,
 * which decrements count and enables the claim button at zero. The click calls drawIntegral, whose
 * reply picks the final button look.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.AdsStatus;
import com.smart.campus2.bean.DrawAdIntegral;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AdvertManager;
import com.smart.campus2.utils.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 赚取积分页面
 *
 */
public class MakeIntegralActivity extends BaseActivity {
	
	private WebView webView;
	private Button btn_count_down;
	private String id;
	private Timer timer;
	private TimerTask timerTask;
	private RelativeLayout rl_bottom;
	/**
	 * Guards the one-time setup in onProgressChanged, because progress can reach 100 again on
	 * later loads inside the page.
	 */
	private boolean isFrist=true;
	/**
	 * Set from the status reply before loadUrl is called, so it already holds the server value
	 * when the first page load completes.
	 */
	private int count;
	/**
	 * Status code from AdsStatus, read in onProgressChanged to choose between the countdown and a
	 * fixed button look.
	 */
	private int sta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.make_integral);
		setContentView(R.layout.activity_make_integral);
		id = getIntent().getStringExtra("id");
		initView();
		
		initDatas();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and clearing queued messages stops any further ticks from reaching
		// the handler after the activity is destroyed.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**倒计时Hanlder*/
	private Handler mHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: with count 10, the page load shows "10". The first tick fires at once and
			// shows 9, and the tenth tick, about nine seconds later, reaches 0 and enables the
			// button.
			count--;
			String text=""+count;
			setButtonText(text);
			// Once zero is reached the timer is cancelled and dropped, so no more ticks arrive.
			if(count<=0){
				btn_count_down.setEnabled(true);
				setBtnNormal();
				Log.e("MakeIntegralActivity", count+"");
				if(timer!=null){
					Log.e("MakeIntegralActivity", "timer=!null");
					timer.cancel();
					timer=null;
				}
				if(timerTask!=null){
					Log.e("MakeIntegralActivity", "timerTask=!null");
					timerTask=null;
				}
			}
		}
	};

	/** 获取广告状态并在WebView中加载页面*/
	private void loadData() {
		AdvertManager manager=new AdvertManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				UIHelper.showDialog(MakeIntegralActivity.this);
			}
			
			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				UIHelper.showToast(MakeIntegralActivity.this, msg);
			}
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnEnd(String result) {
				// An empty reply only closes the progress dialog. Otherwise the dialog stays open
				// until the page reaches 100% in onProgressChanged.
				if(!TextUtils.isEmpty(result)){
					Gson gson=new Gson();
					AdsStatus status = gson.fromJson(result, AdsStatus.class);
					sta = status.getSta();
					count = status.getTime();
					webView.loadUrl(status.getUrl());
				} else {
					UIHelper.dismissDialog();
				}
			}
		});
		manager.getAdsStatus(id);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.wv_webview);
		btn_count_down=(Button) findViewById(R.id.btn_count_down);
		rl_bottom=(RelativeLayout) findViewById(R.id.rl_bottom);
		btn_count_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled on click so a second tap cannot send the claim again. OnError
				// re-enables it so the user can retry.
				btn_count_down.setEnabled(false);
				drawIntegral();
			}
		});
		// Starts disabled, and only the handler reaching zero enables it.
		btn_count_down.setEnabled(false);
	}

	/**领取积分*/
	private void drawIntegral() {
		AdvertManager advertManager=new AdvertManager();
		advertManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				UIHelper.showDialog(MakeIntegralActivity.this);
			}
			
			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				btn_count_down.setEnabled(true);
			}
			
			@Override
			public void OnSucceed() {
				UIHelper.dismissDialog();
			}
			
			@Override
			public void OnEnd(String result) {
				UIHelper.dismissDialog();
				if(!TextUtils.isEmpty(result)){
					Gson gson=new Gson();
					DrawAdIntegral adIntegral = gson.fromJson(result, DrawAdIntegral.class);
					// Sta 0 or 3 shows the unavailable look, and 1 or 2 shows the claimed look.
					// Other values leave the button unchanged and still disabled from the click.
					switch (adIntegral.getSta()) {
					case 0:
					case 3: 
						setBtnHint();
						break;
					case 1:
					case 2://已领取
						setBtnGreen();
						break;
					default:
						break;
					}
				}
			}
		});
		advertManager.postAds(id);
	}

	private void initDatas() {
		WebSettings webSettings=webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true); //js允许  
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小  
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小  
		webSettings.setBuiltInZoomControls(true); //下面缩放控件  
		webSettings.setSupportZoom(true); //开启缩放  
		webSettings.setTextSize(WebSettings.TextSize.NORMAL );//文字大小  
		
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new  WebViewClient() {
			
		});
		
		webView.setWebChromeClient(new  WebChromeClient() {
			@Override
			public  void onProgressChanged(WebView view,  int  progress) {
				if(progress==100&&isFrist){
					isFrist=false;//页面第一次加载完成后，下来加载不在开计时器
					UIHelper.dismissDialog();
					rl_bottom.setVisibility(View.VISIBLE);
					String text=""+count;
					setButtonText(text);
					// Sta 1 starts the countdown, 4 and 5 set fixed looks, and 0, 2 and 3 show the
					// unavailable look. The button stays disabled on every path except the
					// countdown.
					switch (sta) {
					case 0:
					case 2:
					case 3:
						setBtnHint();
						break;
					case 1://开始倒计时
						timer = new Timer();
						timerTask= new TimerTask() {
							@Override
							public void run() {
								Message msg = Message.obtain();
								mHandler.sendMessage(msg);
							}
						};
						// With zero delay the first tick comes right away, so the number shown
						// drops by one almost at once.
						timer.schedule(timerTask, 0, 1000); // 每秒启动
						break;
					case 4:
						btn_count_down.setBackground(null);
						btn_count_down.setText("敬请期待");
						btn_count_down.setTextColor(getResources().getColor(R.color.orange_color));
						break;
					case 5://5-已领取
						setBtnGreen();
						break;
					default:
						break;
					}
				}
			}
		});
		loadData();
	}
	
	/**修改按钮的显示状态：灰色不可点*/
	private void setBtnHint(){
		btn_count_down.setBackground(null);
		btn_count_down.setText("活动不存在");
		btn_count_down.setTextColor(getResources().getColor(R.color.hint_color));
	}
	
	/**修改按钮的显示状态：绿色不可点*/
	private void setBtnGreen(){
		btn_count_down.setBackground(null);
		btn_count_down.setText("已领取");
		btn_count_down.setTextColor(getResources().getColor(R.color.green_color));
	}
	
	/**修改按钮的显示状态：可点*/
	private void setBtnNormal(){
		btn_count_down.setBackgroundResource(R.drawable.selector_big_btn);
		btn_count_down.setText("立即领取");
		btn_count_down.setTextColor(getResources().getColor(R.color.white_color));
	}
	
	/**设置倒计时按钮的文字*/
	private void setButtonText(String text) {
		SpannableStringBuilder ssb=new SpannableStringBuilder("还有"+text+"可领取");
		RelativeSizeSpan span=new RelativeSizeSpan(0.5f);
		// Example: text "15" gives "还有15可领取". The span covers indices 2 to 4, which are the two
		// digits, and draws them at half size.
		ssb.setSpan(span, 2, 2+text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		btn_count_down.setText(ssb);
	}
}
