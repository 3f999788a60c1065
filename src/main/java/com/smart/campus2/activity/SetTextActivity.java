/*
 * A reusable one-field text editor. The caller passes the title in "headtitle", the starting text
 * in "text", the hint in "text_hint" and the result code in "code". The save button in the title
 * bar returns the trimmed text under "text" with that same code. Text that is empty after trimming
 * shows a toast and keeps the screen open.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.utils.UIHelper;

/**
 * 设置文字页面
 *
 */
public class SetTextActivity extends BaseActivity {
	private EditText et_text;
	/**
	 * The result code is echoed back unchanged; it is 0 when the caller sent no "code" extra.
	 */
	private int resualtCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setRightTextVisable(View.VISIBLE);
		getTopTitle().setOnRightText(getResources().getString(R.string.sc_save));
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_settext);
		// et_text is bound before initView because initView writes the starting text and hint into
		// it.
		et_text=(EditText) findViewById(R.id.et_text);
		initView();
	}

	public void initView() {
		Intent mIntent=getIntent();
		getTopTitle().setComTitle(mIntent.getStringExtra("headtitle"));
		resualtCode=mIntent.getIntExtra("code",0);
        et_text.setText(mIntent.getStringExtra("text"));
        et_text.setHint(mIntent.getStringExtra("text_hint"));
        getTopTitle().setOnRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty and is refused.
				String text=et_text.getText().toString().trim();
				if(TextUtils.isEmpty(text))
			       UIHelper.showToast(SetTextActivity.this, "不能为空");
				else{
					Intent mIntent=new Intent();
					mIntent.putExtra("text",text);
					SetTextActivity.this.setResult(resualtCode, mIntent);
					SetTextActivity.this.finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
			}
		});
	}
}
