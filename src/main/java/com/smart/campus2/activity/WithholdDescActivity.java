/*
 * Shows the withholding description screen: a theme-coloured status bar, a visible title bar set
 * to withhold_desc, and the activity_withhold_desc layout.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.view.View;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

public class WithholdDescActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.theme_color));
        setTopTitleVisable(View.VISIBLE);
        getTopTitle().setComTitle(R.string.withhold_desc);
        // The title bar is set up before the layout is inflated, matching the order used by the
        // other activity.
        setContentView(R.layout.activity_withhold_desc);

    }

    @Override
    public void onClick(View v) {

    }
}
