/*
 * Splash screen that stores the app's version name in preferences and then, after two seconds,
 * opens one of three screens. On first use it opens the guide pages; otherwise it opens the main
 * screen if a user is logged in, or the login screen if not. It then finishes itself. JPush is
 * told of resume and pause, and pending handler work is cleared on destroy so the delayed routing
 * does not run after the activity is gone.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

/**
 * 开屏欢迎画面
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Created on the main thread with the activity, so the delayed runnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.bg_color));
        setContentView(R.layout.activity_launcher);

        //保存版本号
        PackageManager packageManager=getPackageManager();
        try {
            PackageInfo packageInfo =packageManager.getPackageInfo(getPackageName(),0);
            AppPreference.I().setVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the stack trace is printed and the stored version
            // is left unchanged.
            e.printStackTrace();
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                //首次使用进入引导页，否则已登录就跳到主页面，未登录就去登录
                if (AppPreference.I().getBoolean("isfirstuse",true)) {
                    Intent intent = new Intent(LauncherActivity.this, LandingPageActivity.class);
                    startActivity(intent);
                    /* 引导頁 */
                }  else {
                    if(AppPreference.I().isLogin()){
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }else{
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    }
                    /* 登录 */
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }

        }, 2000);

    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the 2000 ms routing
        // runnable.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
