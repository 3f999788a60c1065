/*
 * Resets a forgotten password with two requests through ForgetPwdManager: the verify button asks
 * for a code for the typed phone number, and the confirm button sends that number, the code and
 * the new password. After a code is sent, the verify button is disabled and greyed for sixty
 * seconds, then restored by a task posted on resendHandler, which onDestroy clears. Each request
 * builds its own manager and listener. Errors show the server message as a toast, and a successful
 * reset closes the screen.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.ForgetPwdManager;
import com.smart.campus2.utils.UIHelper;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button id_btn_verification;// 验证
	private EditText id_et_moblie;// 手机号
	private EditText id_et_code;// 验证码
	private EditText id_et_newpwd;// 新密码
	/**
	 * Timer for re-enabling the verify button; it is kept as a field so onDestroy can cancel the
	 * pending task.
	 */
	private final Handler resendHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemBarBgColor(getResources().getColor(R.color.theme_color));
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle("忘记密码");
		setContentView(R.layout.activity_forgetpwd);
		id_et_moblie = (EditText) findViewById(R.id.id_et_moblie);
		id_et_code = (EditText) findViewById(R.id.id_et_code);
		id_et_newpwd = (EditText) findViewById(R.id.id_et_newpwd);
		id_btn_verification = (Button) findViewById(R.id.id_btn_verification);
		id_btn_verification.setOnClickListener(this);
		findViewById(R.id.id_btn_confirm).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending re-enable task so it cannot run and touch this activity's views
		// after destruction.
		resendHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_verification:
			String moblie = id_et_moblie.getText().toString().trim();
			ForgetPwdManager forgetPwdManager = new ForgetPwdManager();
			forgetPwdManager
					.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
						@Override
						public void OnStart() {
						}

						@Override
						public void OnError(String error, String msg) {
							UIHelper.showToast(ForgetPwdActivity.this, msg);
							// A failed send restores the button's label, enabled state and
							// selector background, the same three steps the delayed task performs.
							id_btn_verification.setText("验证");
							id_btn_verification.setEnabled(true);
							id_btn_verification.setBackground(getResources()
									.getDrawable(R.drawable.selector_big_btn));
						}

						@Override
						public void OnSucceed() {
							UIHelper.showToast(ForgetPwdActivity.this, "发送验证码成功");
							id_btn_verification.setText("已发送");
							id_btn_verification.setEnabled(false);
							id_btn_verification.setBackgroundColor(getResources().getColor(R.color.hint_color));
							// 1000 * 60 ms is 60 000 ms, so sixty seconds pass before the button
							// can request another code.
							resendHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									id_btn_verification.setText("验证");
									id_btn_verification.setEnabled(true);
									id_btn_verification.setBackground(getResources()
											.getDrawable(R.drawable.selector_big_btn));
								}
							}, 1000 * 60);
						}

						@Override
						public void OnEnd(String result) {
						}
					});
			forgetPwdManager.getForgetPwdCode(moblie);
			break;
		case R.id.id_btn_confirm:

			// All three fields are trimmed, so spaces typed at either end of the new password are
			// dropped before it is sent.
			String phone = id_et_moblie.getText().toString().trim();
			String code = id_et_code.getText().toString().trim();
			String newpwd = id_et_newpwd.getText().toString().trim();
			ForgetPwdManager manager = new ForgetPwdManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String error, String msg) {
					UIHelper.showToast(ForgetPwdActivity.this, msg);
				}

				@Override
				public void OnSucceed() {
					UIHelper.showToast(ForgetPwdActivity.this, "重置成功");
					// The screen closes only on success, so after an error the entered values stay
					// on screen for another try.
					finish();
				}

				@Override
				public void OnEnd(String result) {
				}
			});
			manager.resetPwd(phone, code, newpwd);
			break;
		default:
			break;
		}
	}
}
