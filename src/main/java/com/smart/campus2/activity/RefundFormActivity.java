/*
 * Shows the refund request form. It sets a titled top bar, inflates the form layout and looks up
 * the six input fields. It then wires the confirm button, whose click opens the refund-way screen
 * with a slide-in from the right.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;

/**
 * 提交退款表单
 * 
 */

public class RefundFormActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_refund_tel;// 申请退款手机号码
	private EditText et_refund_smscode;// 申请退款验证码
	private EditText et_refund_amount;// 申请退款额度
	private EditText et_refund_name;// 申请退款真实姓名
	private EditText et_refund_identityNO;// 申请退款证件号码
	private EditText et_refund_reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle("退款信息");
		getTopTitle()
				.setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_refund_form);
		init();
	}

	/**
	 * Must run after setContentView in onCreate, because findViewById only finds views in the
	 * inflated form layout.
	 */
	private void init() {
		findViewById(R.id.id_refund_confirm).setOnClickListener(this);
		et_refund_tel = (EditText) findViewById(R.id.id_refund_tel);//申请退款手机号码
		et_refund_smscode=(EditText) findViewById(R.id.id_refund_smscode);//申请退款验证码
		et_refund_amount = (EditText) findViewById(R.id.id_refund_amount);//退款额度
		et_refund_name =(EditText) findViewById(R.id.id_refund_name);//申请退款姓名
		et_refund_identityNO = (EditText) findViewById(R.id.id_refund_identityNO);//申请退款证件号码
		et_refund_reason=(EditText) findViewById(R.id.id_refund_reason);//申请退款原因
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button is registered with this listener, so any other id falls through
		// the switch and does nothing.
		switch (v.getId()) {
		case R.id.id_refund_confirm:
			startActivity(new Intent(this,RefundWayActivity.class),BaseActivity.EnterType.Enter_From_Right);//进入退款方式页面
			break;
		}
	}
}
