/*
 * Base screen for the app's activities. It locks portrait orientation, installs a shared shell
 * layout with a title bar and a content frame, and adds each instance to UIHelper.activities.
 * Subclasses call setContentView after super.onCreate, and their layout is inflated into that
 * frame instead of replacing the shell. startActivity can add a slide transition chosen by
 * EnterType.
 */
package com.smart.campus2.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.smart.campus2.R;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.ComTitleView;

public class BaseActivity extends FragmentActivity {

    public enum EnterType {
        Default,
        Enter_Form_Left,
        Enter_From_Right,
    }

    /**
     * Dialog
     */
    private static Dialog mBusyLineDialog;
    private ComTitleView topTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //禁止旋转屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /** 设置状态栏底色 **/
        setSystemBarBgColor(this.getResources().getColor(R.color.default_color));

        // super is called directly because the overriding setContentView below only inserts into
        // the shell's content frame. That frame does not exist until this layout is set.
        super.setContentView(R.layout.activity_base);

        //将当前的activity加入到集合中
        UIHelper.activities.add(this);

        topTitleBar = (ComTitleView) findViewById(R.id.id_ctv_top);
        topTitleBar.setBackgroundColor(this.getResources().getColor(R.color.default_color));

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkBluetoothPermisson();
    }

    public ComTitleView getTopTitle() {
        return topTitleBar;
    }

    public void setTopTitleVisable(int visable) {
        topTitleBar.setVisibility(visable);
    }

    /**
     * Index 0 places the subclass layout first among the frame's children, so it draws beneath
     * anything else the frame holds.
     */
    public void setContentView(int layoutResID) {
        FrameLayout content = (FrameLayout) findViewById(R.id.id_content);
        content.addView(LayoutInflater.from(this).inflate(layoutResID, null), 0);
    }

    /**
     * Default matches no case, so the platform's standard transition plays.
     */
    public void startActivity(Intent intent, EnterType enterType) {
        super.startActivity(intent);
        // overridePendingTransition takes effect on this launch only because it runs right after
        // startActivity.
        switch (enterType) {
            case Enter_Form_Left:
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case Enter_From_Right:
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    public void setSystemBarBgColor(int res) {
    }

    private void checkBluetoothPermisson() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
