/*
 * Lets the user choose a gender and returns it to the caller as "sex" with result code 2. initView
 * marks the current choice from the incoming "sex" extra, and onClick records the tapped choice,
 * updates the check marks and finishes.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

/**
 * 设置性别页面
 *
 */

public class SetGenderActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_man_selector,iv_woman_selector;
	private RelativeLayout rl_man,rl_woman;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle("设置性别");
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_setgender);
		initView();
	}

	public void initView() {
		rl_man=(RelativeLayout) findViewById(R.id.rl_man);
		rl_woman=(RelativeLayout) findViewById(R.id.rl_woman);
		iv_man_selector=(ImageView) findViewById(R.id.iv_man_selector);
		iv_woman_selector=(ImageView) findViewById(R.id.iv_woman_selector);
		// Only the exact value "男" marks the man row; any other value, such as "女", marks the
		// woman row.
		String checkedText=getIntent().getStringExtra("sex");
		if(checkedText.equals("男")){
			iv_man_selector.setVisibility(View.VISIBLE);
			iv_woman_selector.setVisibility(View.GONE);
		}else{
			iv_man_selector.setVisibility(View.GONE);
			iv_woman_selector.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		Intent mIntent=new Intent();
		// Any clicked view other than rl_man counts as the woman choice.
		if(v.getId()==R.id.rl_man){
			mIntent.putExtra("sex","男");
			iv_man_selector.setVisibility(View.VISIBLE);
			iv_woman_selector.setVisibility(View.GONE);
		}else{
			mIntent.putExtra("sex","女");
			iv_man_selector.setVisibility(View.GONE);
			iv_woman_selector.setVisibility(View.VISIBLE);
		}
		// Result code 2 and the key "sex" are what the caller must match, with the value "男" or
		// "女".
		this.setResult(2, mIntent);
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}
}
