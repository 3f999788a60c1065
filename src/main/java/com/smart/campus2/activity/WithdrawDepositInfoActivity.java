/*
 * Runs the refund (withdrawal) request screen. On creation it asks the server whether a refund is
 * currently allowed and, if not, shows a dialog whose button closes the screen. Pressing confirm
 * checks the form fields in a fixed order and stops at the first failure with a toast. It then
 * fetches unsettled water orders. An empty result submits the request directly, while a non-empty
 * one asks the user first. The field type is shared: the two method buttons set it, and postData
 * sends it with the request.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.bean.WaterOrderLight;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.ErrorDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.dialog.RefundDialog;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.WaterOrderManager;
import com.smart.campus2.manager.WithdrawDepositManager;
import com.smart.campus2.utils.CashierInputFilter;
import com.smart.campus2.utils.QlUtils;
import com.smart.campus2.utils.UIHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawDepositInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_withdraw_deposit_amount;
	private EditText id_identityNO;
	private EditText et_input_moblie;
	private EditText et_username;
	private EditText et_content;
	private Button btn_alipay_mode;
	private Button btn_weixin_pay_mode;
	private EditText withdraw_deposit_account;
	/**
	 * Holds 1 or 2. Only the two method buttons change it. Its starting value 1 matches the Alipay
	 * button that initView marks as selected.
	 */
	private int type = 1;// 1 支付宝 2微信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.withdraw_deposit);
		this.setSystemBarBgColor(this.getResources().getColor(
				R.color.default_color));
		getTopTitle().setBackgroundColor(
				this.getResources().getColor(R.color.default_color));
		getTopTitle().setRightTextVisable(View.VISIBLE);
		getTopTitle().setOnRightText(R.string.detail);
		// The right-hand title text opens the refund history list.
		getTopTitle().setOnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WithdrawDepositInfoActivity.this,
						RefundHistoryActivity.class));
			}
		});
		// The layout must be set before initView looks up views. check() runs after that, so its
		// dialogs appear over a built screen.
		setContentView(R.layout.activity_withdraw_deposit_info);
		initView();
		check();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		et_withdraw_deposit_amount = (EditText) findViewById(R.id.et_withdraw_deposit_amount);
		// Amount text reaches the later parseDouble calls only through CashierInputFilter.
		InputFilter[] filters = { new CashierInputFilter() };
		et_withdraw_deposit_amount.setFilters(filters);
		// The hint shows the same stored balance string that confirm compares the entered amount
		// against.
		et_withdraw_deposit_amount.setHint("可退余额"
				+ AppPreference.I().getBalance() + "元");
		id_identityNO = (EditText) findViewById(R.id.id_identityNO);
		et_input_moblie = (EditText) findViewById(R.id.et_input_moblie);
		withdraw_deposit_account = (EditText) findViewById(R.id.withdraw_deposit_account);
		et_username = (EditText) findViewById(R.id.et_username);
		findViewById(R.id.tv_withdraw_deposit_explain).setOnClickListener(this);
		findViewById(R.id.btn_withdraw_deposit_confirm)
				.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_alipay_mode = (Button) findViewById(R.id.btn_alipay_mode);
		btn_alipay_mode.setSelected(true);
		btn_alipay_mode.setOnClickListener(this);
		btn_weixin_pay_mode = (Button) findViewById(R.id.btn_weixin_pay_mode);
		btn_weixin_pay_mode.setOnClickListener(this);
	}

	/**
	 * 退款前的验证
	 */
	private void check() {
		RequestParams entity = new RequestParams(AppContext.API
				+ "wdw/refundable");
		// The token comes from the cached OperationResult. If none is cached, the request is sent
		// without an Authorization header.
		final OperationResult result = (OperationResult) AppContext
				.getInstance().readObject(
						OperationResult.class.getSimpleName());
		if (result != null) {
			entity.addHeader("Authorization", result.getToken_type() + " "
					+ result.getAccess_token());
		}
		// The progress dialog shown here is dismissed in onFinished, which runs after either
		// onSuccess or onError.
		UIHelper.showDialog(this);
		x.http().get(entity, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Only allow == false changes anything. An empty body, or one with allow true or
				// missing, leaves the form open. For example, {"allow":false,"msg":"..."} shows a
				// RefundDialog with that msg.
				if (!TextUtils.isEmpty(result)) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						boolean allow = obj.optBoolean("allow");
						if (!allow) {
							final RefundDialog dialog = new RefundDialog(
									WithdrawDepositInfoActivity.this);
							// If msg is absent, getString throws JSONException. The catch below
							// then swallows it, so no dialog is shown and the form stays open.
							String msg = obj.getString("msg");
							dialog.setTime(msg);
							dialog.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors that are not HTTP errors are ignored. Of the HTTP errors, only code 400
				// shows the re-login toast and closes the screen; other codes leave the form
				// usable.
				if (!(ex instanceof HttpException)) {
					return;
				}
				HttpException e = (HttpException) ex;
				int code = e.getCode();
				if (code == 400) {
					UIHelper.showToast(x.app(),"登录失效请重新登录");
					finish();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				UIHelper.dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_alipay_mode:
			type = 1;
			// Switching methods clears the account, so an account typed for one method is not sent
			// with the other.
			withdraw_deposit_account.setText("");
			withdraw_deposit_account.setHint(R.string.withdraw_deposit_account);
			btn_alipay_mode.setSelected(true);
			btn_weixin_pay_mode.setSelected(false);
			break;
		case R.id.btn_weixin_pay_mode:
			type = 2;
			withdraw_deposit_account.setText("");
			withdraw_deposit_account.setHint("填写微信账号（可不用填写）");
			btn_alipay_mode.setSelected(false);
			btn_weixin_pay_mode.setSelected(true);
			break;
		case R.id.btn_withdraw_deposit_confirm:// 确认退款
			if (type != 1 && type != 2) {
				UIHelper.showToast(this, "请选择退款方式");
				return;
			}
			String withdrawDepositAccount = withdraw_deposit_account.getText()
					.toString().trim();
			// An account is required only for type 1. For type 2 an empty account passes and is
			// sent as an empty string.
			if (type == 1 && TextUtils.isEmpty(withdrawDepositAccount)) {
				UIHelper.showToast(this, "请填写提现帐户");
				return;
			}
			String amount = et_withdraw_deposit_amount.getText().toString()
					.trim();
			if (TextUtils.isEmpty(amount)) {
				UIHelper.showToast(this, "提现金额不能为空");
				return;
			}
			// Both values are compared as doubles. With a balance of "50.00", an amount of "60" is
			// rejected and "50" passes, because only a strictly greater amount fails.
			if (Double.parseDouble(amount) > Double.parseDouble(AppPreference
					.I().getBalance())) {
				UIHelper.showToast(this, "提现金额不能大于账户余额");
				return;
			}
			// The remaining checks run in order and each returns on failure, so at most one toast
			// appears per tap and nothing is sent until every field passes.
			String username = et_username.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				UIHelper.showToast(this, "请填写姓名");
				return;
			}
			String identityNO = id_identityNO.getText().toString().trim();
			if (TextUtils.isEmpty(identityNO)) {
				UIHelper.showToast(this, "请填写身份证号");
				return;
			}
			// Validity of the ID number is decided by QlUtils, beyond the emptiness check above.
			if (!QlUtils.isIdentityNOValid(identityNO)) {
				UIHelper.showToast(this, "请填写有效的身份证号");
				return;
			}
			String moblie = et_input_moblie.getText().toString().trim();
			if (TextUtils.isEmpty(moblie)) {
				UIHelper.showToast(this, "请填写联系手机");
				return;
			}
			if (!QlUtils.isPhoneNOValid(moblie)) {
				UIHelper.showToast(this, "请填写有效的手机号");
				return;
			}
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				UIHelper.showToast(this, "请填写退款原因");
				return;
			}
			// 验证未结账的订单，如果有未结账订单就需弹窗提示，如果没有未结账的订单就直接提交退款申请
			queryAllUnorder(amount, withdrawDepositAccount, identityNO, moblie,
					content, username);
			break;
		case R.id.tv_withdraw_deposit_explain:
			startActivity(new Intent(this, ServiceCenterActivity.class),
					EnterType.Enter_From_Right);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交退款申请请求
	 * 
	 * @param amount
	 *            申请金额
	 * @param withdrawDepositAccount
	 *            提现账号
	 * @param identityNO
	 *            身份证号
	 * @param moblie
	 *            联系手机
	 * @param content
	 *            提现原因
	 * @param username 用户真实姓名
	 */
	private void postData(String amount, String withdrawDepositAccount,
			String identityNO, String moblie, String content, String username) {
		// A new manager and listener are created for each submission, so the listener captures
		// this call's values.
		final WithdrawDepositManager manager = new WithdrawDepositManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				UIHelper.showDialog(WithdrawDepositInfoActivity.this, "正在提交...");
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				// For error "409", msg is read as JSON and its Message field replaces it when
				// non-empty. If msg is not valid JSON, the parser's exception message is shown
				// instead.
				if (error.equals("409")) {
					try {
						JSONObject obj = new JSONObject(msg);
						String string = obj.optString("Message");
						if (!TextUtils.isEmpty(string)) {
							msg = string;
						}
					} catch (JSONException e) {
						msg = e.getMessage();
					}
				}
				// Every error, 409 or not, ends in an ErrorDialog showing the resolved msg.
				ErrorDialog dialog = new ErrorDialog(
						WithdrawDepositInfoActivity.this, msg);
				dialog.show();
			}

			@Override
			public void OnSucceed() {
				// On success the screen closes with the same slide animation the back button uses.
				UIHelper.dismissDialog();
				UIHelper.showToast(getApplicationContext(), "预计七个工作日可收到退款金额");
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}

			@Override
			public void OnEnd(String result) {
			}
		});
		// type goes with the request, so the method button selected at confirm time decides the
		// refund method.
		manager.applyWithdraw(amount, type, withdrawDepositAccount, identityNO,
				moblie, content, username);
	}

	/**
	 * 查询未结账的订单. 如果存在未结账用户选择继续还是取消操作
	 * 
	 * @param amount
	 * @param withdrawDepositAccount
	 * @param identityNO
	 * @param moblie
	 * @param content
	 * @param username
	 */
	private void queryAllUnorder(final String amount,
			final String withdrawDepositAccount, final String identityNO,
			final String moblie, final String content, final String username) {
		final WaterOrderManager manager = new WaterOrderManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				UIHelper.showDialog(WithdrawDepositInfoActivity.this);
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				// A 409 here offers a dialog whose confirm opens the refund history. Any other
				// error only shows msg as a toast, and no request is submitted.
				if ("409".equals(error)) {
					ConfirmDialog confirmDialog = new ConfirmDialog(
							WithdrawDepositInfoActivity.this, msg, "", "点击查看");
					confirmDialog.setOnDialogListener(new IOnDialogListener() {

						@Override
						public void OnCosle() {
						}

						@Override
						public void OnConfirm() {
							startActivity(new Intent(
									WithdrawDepositInfoActivity.this,
									RefundHistoryActivity.class));
						}

						@Override
						public void OnCancel() {
						}
					});
					confirmDialog.show();
				} else {
					UIHelper.showToast(WithdrawDepositInfoActivity.this, msg);
				}
			}

			@Override
			public void OnSucceed() {
				// The progress dialog is dismissed here. Whether to submit is decided in OnEnd
				// from the returned body.
				UIHelper.dismissDialog();
			}

			@Override
			public void OnEnd(String result) {
				// The body is parsed as a JSON array of WaterOrderLight. A null list from Gson or
				// an empty array counts as no unsettled orders and submits at once.
				Gson gson = new Gson();
				List<WaterOrderLight> uncheckoutWaterOrders = gson.fromJson(
						result, new TypeToken<List<WaterOrderLight>>() {
						}.getType());
				if (uncheckoutWaterOrders == null
						|| uncheckoutWaterOrders.size() == 0) {
					postData(amount, withdrawDepositAccount, identityNO, moblie,
							content, username);
				} else {
					// If any unsettled order exists, the user must confirm. Continuing submits the
					// same values captured in the final parameters; cancel or close leaves the
					// form as it is.
					ConfirmDialog confirmDialog = new ConfirmDialog(
							WithdrawDepositInfoActivity.this, "是否继续退款？",
							"您有未结账的订单，", "继续提交", "取消");
					confirmDialog.setOnDialogListener(new IOnDialogListener() {

						@Override
						public void OnCosle() {
						}

						@Override
						public void OnConfirm() {
							postData(amount, withdrawDepositAccount, identityNO, moblie,
									content, username);
						}

						@Override
						public void OnCancel() {
						}
					});
					confirmDialog.show();
				}

			}
		});
		// The decision to submit is made from the list this single call returns. Any unsettled
		// order (status unf) in it means asking the user before the refund request goes out.
		manager.getOrders(0, 20, "unf", "");
	}

}
