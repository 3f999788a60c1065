/*
 * Shows the balance stored in AppPreference and refreshes it from AccountManager each time the
 * screen resumes, so returning from recharge or refund shows the new value. The cached value is
 * displayed first; a non-empty reply is parsed as SimpleModel, stored back into AppPreference and
 * displayed again. Each action row opens its screen with a slide-in from the right.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AccountManager;

/**
 * 我的余额: the stored balance, refreshed on each resume, with links to recharge, account
 * history, refund and the withhold description.
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {
	private TextView id_tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.user_balance);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_user_account);

		id_tv_balance = (TextView) findViewById(R.id.id_tv_balance);
		// All four rows share this listener; onClick maps each id to its screen.
		findViewById(R.id.id_btn_recharge).setOnClickListener(this);
		findViewById(R.id.ll_comsume_records).setOnClickListener(this);
		findViewById(R.id.ll_withdraw_deposit).setOnClickListener(this);
		findViewById(R.id.ll_withholding).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the cached balance at once instead of a blank field while the request runs.
		showBalance();
		AccountManager manager = new AccountManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			// Errors are ignored silently; the cached balance stays on screen.
			@Override
			public void OnError(String error, String msg) {
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String json) {
				if (TextUtils.isEmpty(json))
					return;
				// Stored before display because showBalance reads only AppPreference.
				AppPreference.I().setBalance(new Gson().fromJson(json, SimpleModel.class).get());
				showBalance();
			}
		});
		manager.getBlance();
	}

	private void showBalance() {
		// An empty stored balance is displayed as "0", as on the home page.
		String balance = AppPreference.I().getBalance();
		id_tv_balance.setText(!TextUtils.isEmpty(balance) ? balance : "0");
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.id_btn_recharge:
			target = RechargeActivity.class;
			break;
		case R.id.ll_comsume_records:
			target = AccountHistoryActivity.class;
			break;
		case R.id.ll_withdraw_deposit:
			target = WithdrawDepositInfoActivity.class;
			break;
		// Covers ll_withholding, the only other row given this listener.
		default:
			target = WithholdDescActivity.class;
			break;
		}
		startActivity(new Intent(this, target), EnterType.Enter_From_Right);
	}
}
