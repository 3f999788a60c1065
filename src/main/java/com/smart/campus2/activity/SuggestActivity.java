/*
 * A suggestion form that checks the phone number and content, then POSTs them to
 * schs/{schoolId}/sug. AbstractHttpResponseHandler runs the request and calls the listener.
 * OnStart shows a progress dialog. On success the dialog closes, a confirmation toast appears and
 * the screen finishes. On error the dialog closes and the server's message is shown.
 */
package com.smart.campus2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.http.AbstractHttpResponseHandler;
import com.smart.campus2.http.OnWebLoadListener;
import com.smart.campus2.utils.QlUtils;
import com.smart.campus2.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_tel;
	private EditText et_content;
	/**
	 * Created in OnStart and dismissed in OnSuccess or OnError, so those callbacks depend on
	 * OnStart having run first.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.suggest_name);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_suggest);
		initView();
	}

	private void initView() {
		et_tel = (EditText) findViewById(R.id.id_et_tel);
		et_content = (EditText) findViewById(R.id.id_et_content);
		findViewById(R.id.id_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_submit:
			// Checks run in order: an empty phone, then a phone that fails QlUtils.isPhoneNOValid,
			// then empty content. The first failure shows its toast and returns before any request
			// is made.
			final String tel = et_tel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				UIHelper.showToast(this, "联系电话不能为空");
				return;
			}

			if (!QlUtils.isPhoneNOValid(tel)) {
				UIHelper.showToast(this, "手机号格式不正确");
				return;
			}

			// Content is not trimmed, so text made only of spaces passes this check.
			String content = et_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				UIHelper.showToast(this, "投诉内容不能为空");
				return;
			}


			AbstractHttpResponseHandler httpHandler = new AbstractHttpResponseHandler();
			httpHandler.setOnWebLoadListener(new OnWebLoadListener() {
				@Override
				public void OnStart() {
					dialog = ProgressDialog.show(SuggestActivity.this, "",
							"正在提交数据,请稍后...", true);
				}

				@Override
				public void OnSuccess(int code, String data) {
					dialog.dismiss();
					UIHelper.showToast(SuggestActivity.this, "投诉内容已经提交成功");
					SuggestActivity.this.finish();
				}

				@Override
				public void OnError(int code, String msg) {
					dialog.dismiss();
					UIHelper.showToast(SuggestActivity.this, msg);
				}
			});
			// The school id from AppPreference is sent both as the "sid" parameter and inside the
			// URL path.
			Map<String, String> params = new HashMap<>();
			params.put("m", tel);
			params.put("cnt", content);
			params.put("sid", AppPreference.I().getSchoolId());
			httpHandler.StartLoad(AppContext.API + "schs/"
					+ AppPreference.I().getSchoolId() + "/sug", true, params,
					AbstractHttpResponseHandler.Method.POST);
			break;
		}
	}
}
