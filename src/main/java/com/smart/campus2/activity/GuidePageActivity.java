/*
 * Shows two inflated Bluetooth hint layouts as swipeable pages in a ViewPager under a visible top
 * title. Both the title's left button and the system Back key end in onBackPressed, so either way
 * the activity finishes with RESULT_OK and a slide-out animation.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.smart.campus2.R;
import com.smart.campus2.adapter.ViewPagerAdapter;
import com.smart.campus2.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用指南: the bath and heater Bluetooth hints. Leaving returns RESULT_OK to the caller (Bath,
 * request 46).
 */
public class GuidePageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.title_guide);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		// The layout must contain R.id.viewpager; the first-use landing pages use the same layout.
		setContentView(R.layout.activity_loadingpage);

		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.bath_bulebooth_hint, null));
		views.add(inflater.inflate(R.layout.heater_bulebooth_hint, null));
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new ViewPagerAdapter(views));

		getTopTitle().setOnLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the title button also sets RESULT_OK instead of
				// a plain finish.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		// Called after finish so the closing transition slides out to the right instead of the
		// default one.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
