/*
 * Hosts the three bottom tabs and the app-wide behavior around them. onCreate registers a receiver
 * that jumps to the mall tab, hides rl_root until the home fragment calls process, and adds one
 * tab per fragmentArray entry under the matching tagArray tag. Radio button clicks and the
 * broadcast switch tabs by tag. Each onResume asks AppUpdateManager for the latest Version, and
 * update offers a download dialog when the remote number is higher than the installed one. A
 * second back press within two seconds sends the task to the background and sets isexit, so the
 * next onResume returns to the home tab.
 */
package com.smart.campus2.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Version;
import com.smart.campus2.fragment.HomeFragment;
import com.smart.campus2.fragment.MallFragment;
import com.smart.campus2.fragment.OnSelectChangedListener;
import com.smart.campus2.fragment.UserFragment;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AppUpdateManager;
import com.smart.campus2.manager.UpdateManager;
import com.smart.campus2.utils.QlUtils;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.FragmentTabHost;

/**
 * 主activity
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,OnSelectChangedListener,HomeFragment.FragmentInteraction{
	
	private String TAG = "MainActivity";
	private FragmentTabHost mTabHost;
	private RadioButton nav_home;
	private RadioButton nav_mall;
	private RadioButton nav_user;
	
	private long exitTime;
	private RelativeLayout rl_root;
	
	/**
	 * These tags pair by index with fragmentArray: "1" home, "2" mall, "3" user. The radio buttons
	 * and the receiver select tabs by these strings, so a change on one side must be matched on
	 * the other.
	 */
	private String TAB_HOME = "1";
	private String TAB_INTEGAL = "2";
	private String TAB_USER = "3";
	private String[] tagArray = { TAB_HOME, TAB_INTEGAL, TAB_USER };
	
	private	boolean isexit = false;
	
	private Class<?> fragmentArray[] = { HomeFragment.class,MallFragment.class, UserFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_main);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smart.campus2.startmallfragment");
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of this activity instance.
		registerReceiver(broadcastReceiver, filter);
		
		nav_home = (RadioButton) findViewById(R.id.id_nav_home);
		nav_mall = (RadioButton) findViewById(R.id.id_nav_mall);
		nav_user = (RadioButton) findViewById(R.id.id_nav_user);
		nav_home.setOnClickListener(this);
		nav_mall.setOnClickListener(this);
		nav_user.setOnClickListener(this);
		
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// Stays invisible until the home fragment calls process.
		rl_root.setVisibility(View.INVISIBLE);
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),R.id.container);
		mTabHost.getTabWidget().setDividerDrawable(null); // 去掉分割线

		int count = fragmentArray.length;
		// Index i ties each tag to its fragment class, so both arrays must keep the same length
		// and order.
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagArray[i]);
			tabSpec.setIndicator(tagArray[i]);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_nav_home:
			mTabHost.setCurrentTabByTag(TAB_HOME);
			break;
		case R.id.id_nav_mall:
			mTabHost.setCurrentTabByTag(TAB_INTEGAL);
			break;
		case R.id.id_nav_user:
			mTabHost.setCurrentTabByTag(TAB_USER);
			break;
		default:
			break;
		}

	}

	@Override
	public void onChanged(String target) {
		
	}
	
    /**
	 * 检查更新
	 */
	private void checkUpdate() {
		AppUpdateManager manager = new AppUpdateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Version>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error, String msg) {
				Log.e(TAG, "升级失败：" + error + ",msg=" + msg);
			}

			@Override
			public void OnSucceed() {

			}

			@Override
			public void OnEnd(Version result) {
				// A null result means no new version. A non-null one still passes through the
				// version comparison in update.
				if(result != null) {
					Log.e(TAG, "发现新版本：" + result);
					update(result);
				} else {
					Log.e(TAG, "未发现新版本");
				}
			}
		});
		manager.getVersion();
	}
	
	/**
	 * 弹出升级确认对话框
	 */
	public void update(Version result) {
		int versionCode = result.getNb();
		final boolean isForceUpdate = result.isForce();
		String description = result.getDes();
		final String absoluteUrl = result.getUrl();
		
		Log.e(TAG, "APK url：" + absoluteUrl);
		
		int tVersion = QlUtils.getVersionCode(getApplicationContext());
		Log.e(TAG, "Remote version is " + versionCode + ", and local version is " + tVersion);
		
		// Example: remote 12 against installed 11 shows the dialog. An equal or lower remote
		// number shows nothing.
		if(versionCode > tVersion) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.soft_updating_title);
			// The description is rendered as HTML, so markup in the server text is formatted
			// rather than shown raw.
			builder.setMessage(Html.fromHtml(description));
			builder.setPositiveButton(R.string.soft_update_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dg, int arg1) {
					dg.cancel();
					UpdateManager manager = new UpdateManager(MainActivity.this);
					manager.setOnDownloadListener(new UpdateManager.OnDownloadListener() {
						
						@Override
						public void cancel() {
						}
					});
					manager.showDownloadDialog(absoluteUrl, isForceUpdate);
				}
			});
			
			// A forced update gets no cancel button and cannot be dismissed with back or an
			// outside touch, so downloading is the only choice left.
			if(isForceUpdate) {
				builder.setCancelable(false);
			} else {
				builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			}
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, so returning to the activity shows the dialog again for as
		// long as a newer version exists.
		checkUpdate();
		
		
		// isexit is only true after the double back press moved the task back. Clearing it keeps
		// later resumes on whatever tab is current.
		if(isexit){
			mTabHost.setCurrentTabByTag(TAB_HOME);
			nav_home.setChecked(true);
			Log.e(TAG, "onResume");
			isexit = false;
		}
		super.onResume();
		
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("com.smart.campus2.startmallfragment")) {
				mTabHost.setCurrentTabByTag(TAB_INTEGAL);
				// Checking nav_mall keeps the bottom bar matching the tab selected here.
				nav_mall.setChecked(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void process(boolean isHide) {
		// When isHide is true, GONE removes the mall button from the bar. In either case rl_root
		// is revealed, so the bar appears only after the home fragment calls in.
		nav_mall.setVisibility(isHide?View.GONE:View.VISIBLE);
		rl_root.setVisibility(View.VISIBLE);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass runs for every key first, and only the back key's result is overridden
        // below.
        boolean flag = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the toast. Example: a press at
            // time t stores t, and a second press before t+2000 ms backgrounds the task. A later
            // press shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                UIHelper.showToast(getApplicationContext(), "再按一次退出校OK");
                exitTime = System.currentTimeMillis();
            } else {
            	isexit = true;
            	// moveTaskToBack keeps the activity alive instead of finishing it, which is why
            	// onResume later checks isexit.
            	moveTaskToBack(true);
            }
            // The back key returns false, and every other key returns the superclass result.
            flag = false;
        }
        return flag;
    }
}
