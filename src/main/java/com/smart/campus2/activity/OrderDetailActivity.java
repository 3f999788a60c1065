/*
 * Shows the details of one order, identified by the "code" extra. It also uses the "desc" extra as
 * the screen title and the "rnm" extra as the room shown. After the views are bound, initViews
 * sends a single detail request. A Consume result is written into the text fields, while any other
 * non-null result is shown as a toast. The service-center label opens ServiceCenterActivity.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Consume;
import com.smart.campus2.request.IndentRequest;
import com.smart.campus2.request.RequestCallback;
import com.smart.campus2.utils.AppUtils;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	// views
	TextView surrenderValue;
	TextView advanceDeductions;
	TextView advanceDeductionsTime;
	TextView checkoutTime;
	TextView dormitory;
	TextView couponName;
	TextView bathState;
	TextView consumeAmount;
	TextView bathStateHint;
	private TextView serviceCenterLink;

	// intent params
	String roomNumber;
	/**
	 * Taken from the launching intent before initViews runs, because the detail request sent there
	 * needs it.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(0);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_order_detail);
		// load content from intent
		Intent intent = getIntent();
		String desc = intent.getStringExtra("desc");
		getTopTitle().setComTitle(desc);
		code = intent.getStringExtra("code");
		roomNumber = intent.getStringExtra("rnm");

		// Must run after the extras are read, because the request it sends uses code and the
		// success callback uses roomNumber.
		initViews();
	}

	private void initViews() {
		surrenderValue = (TextView) findViewById(R.id.order_detail_surrender_value);
		advanceDeductions = (TextView) findViewById(R.id.order_detail_advance_deductions);
		advanceDeductionsTime = (TextView) findViewById(R.id.order_detail_advance_deductions_time);
		checkoutTime = (TextView) findViewById(R.id.order_detail_checkout_time);
		dormitory = (TextView) findViewById(R.id.order_detail_dormitory);
		couponName = (TextView) findViewById(R.id.order_detail_coupon_name);
		bathState = (TextView) findViewById(R.id.order_detail_bath_state);
		consumeAmount = (TextView) findViewById(R.id.order_detail_consume_amount);
		bathStateHint = (TextView) findViewById(R.id.order_detail_bath_state_hint);
		serviceCenterLink = (TextView) findViewById(R.id.textView1);
		serviceCenterLink.setOnClickListener(this);
		// send detail request
		IndentRequest indentRequest = new IndentRequest();
		indentRequest.setCallback(new RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				if (data != null) {
					// The request can deliver a Consume object or some other value such as a
					// message. Only a Consume is bound, and anything else is shown as a toast
					// using its toString.
					if (data instanceof Consume) { // judging request data
						Consume con = (Consume) data;
						// bind data
						surrenderValue.setText(String.valueOf(con.surrenderValue));
						// The deduction is wrapped in brackets, so a value of 5 shows as [5].
						advanceDeductions.setText("["
								+ String.valueOf(con.advanceDeductions) + "]");
						advanceDeductionsTime.setText(AppUtils
								.parseDate(con.advanceDeductionsTime)); // 预抵扣时间
						checkoutTime.setText(AppUtils
								.parseDate(con.checkoutTime));
						// The room comes from the intent extra, not from the detail response.
						dormitory.setText(roomNumber); // 房间号码
						// Only the first entry of usedActivities is shown. An empty list shows
						// "--".
						if (con.usedActivities.size() > 0) { // 使用的活动
							couponName.setText(con.usedActivities.get(0).couponName);
						} else {
							couponName.setText("--");
						}
						// 订单使用状态
						if (con.isCheckOut == 0) {
							bathState.setText("未登记");
							bathStateHint.setVisibility(View.VISIBLE);
						} else {
							bathState.setText("已登记,可洗澡");
							bathStateHint.setVisibility(View.GONE);
						}
						consumeAmount.setText(AppUtils.formatMoney(con.consumeAmount));
					} else {
						AppUtils.showToast(OrderDetailActivity.this, data.toString());
					}
				}
			}

			@Override
			public void onFailed(Object error) {
				// Failures show a generic system-error string and leave the fields empty.
				AppUtils.showToast(OrderDetailActivity.this,
						getResources().getString(R.string.sys_error));
			}
		});
		indentRequest.requestIndentDetail(code); // send indentDetail request
	}

	@Override
	public void onClick(View v) {
		// The service-center label is the only view given this listener, so the default branch
		// does nothing.
		switch (v.getId()) {
		case R.id.textView1:
			Intent intent = new Intent(this, ServiceCenterActivity.class);
			startActivity(intent, BaseActivity.EnterType.Enter_From_Right);
			break;
		default:
			break;
		}
	}
}
