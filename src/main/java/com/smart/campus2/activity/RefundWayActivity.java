/*
 * Shows the refund-way screen: a top bar with the theme colour and a fixed title above a static
 * layout, with no listeners and no data loading.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.view.View;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

/**
 * 选择退款方式
 * 
 */
public class RefundWayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle()
				.setBackgroundColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle("退款方式");
		setContentView(R.layout.activity_refundway);
	}

}
