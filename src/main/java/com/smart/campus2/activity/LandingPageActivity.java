/*
 * Shows the three drawables of PAGES as stretched image pages and reveals the start button only
 * while the last page is selected. The button finishes this screen and opens MainActivity when
 * AppPreference reports a login, otherwise LoginActivity, so Back cannot return here.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.adapter.ViewPagerAdapter;
import com.smart.campus2.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用的引导页。The button on the last page goes on to the main screen when logged in, else
 * to login. "isfirstuse" is cleared by LoginActivity, not here.
 */
public class LandingPageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page order; the last index, PAGES.length - 1, decides where the start button appears.
	 */
	private static final int[] PAGES = { R.drawable.sc_yingdaoye01, R.drawable.sc_yingdaoye02,
			R.drawable.sc_yingdaoye03 };
	private View btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.GONE);
		setContentView(R.layout.activity_loadingpage);

		List<View> views = new ArrayList<View>();
		for (int page : PAGES) {
			ImageView image = new ImageView(this);
			// FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(page);
			views.add(image);
		}
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new ViewPagerAdapter(views));
		btn_start = findViewById(R.id.btn_confirm);
		btn_start.setOnClickListener(this);
		// 只在最后一页显示进入按钮
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages only position 2 shows the button. This runs only on a page
				// change, so before the first swipe the button keeps the visibility set in the
				// layout.
				btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (AppPreference.I().isLogin()) {
			startActivity(new Intent(this, MainActivity.class), EnterType.Enter_From_Right);
		} else {
			startActivity(new Intent(this, LoginActivity.class), EnterType.Enter_From_Right);
		}
		finish();
	}
}
