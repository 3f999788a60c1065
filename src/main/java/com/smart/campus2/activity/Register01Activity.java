/*
 * First registration step: the user enters a mobile number and must tick the agreement checkbox.
 * The next button checks the box, then that the number is not empty, then its format. It then asks
 * the server for an SMS code at reg/vc and, on success, opens the second step with the number in
 * the "mobile" extra. The protocol link fetches the agreement address from reg/agrt and opens it
 * in RegProtocolActivity. Both requests use AbstractHttpResponseHandler with an OnWebLoadListener,
 * and they share the progress dialog field.
 */
package com.smart.campus2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.http.AbstractHttpResponseHandler;
import com.smart.campus2.http.OnWebLoadListener;
import com.smart.campus2.utils.QlUtils;
import com.smart.campus2.utils.UIHelper;

/**
 * 用户注册第一步
 */
public class Register01Activity extends BaseActivity {

	private EditText et_moblie;
	/**
	 * Created only in the SMS request's OnStart and dismissed in its OnSuccess or OnError; it
	 * stays null until the first SMS request starts.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemBarBgColor(getResources().getColor(R.color.theme_color));
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.input_moblie);
		setContentView(R.layout.activity_register_f);
		initView();
	}

	private void initView() {
		et_moblie = (EditText) findViewById(R.id.id_et_mobile);

		final CheckBox cb = (CheckBox) findViewById(R.id.id_cb_agree);
		findViewById(R.id.id_btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!cb.isChecked())
							UIHelper.showToast(Register01Activity.this,
									"必须同意注册协议");
						else
							startActivity(
									new Intent(Register01Activity.this,
											Register02Activity.class),
									BaseActivity.EnterType.Enter_From_Right);
					}
				});

		findViewById(R.id.id_tv_protocol).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AbstractHttpResponseHandler httpHandler = new AbstractHttpResponseHandler();
						httpHandler
								.setOnWebLoadListener(new OnWebLoadListener() {

									@Override
									public void OnStart() {

									}

									@Override
									public void OnSuccess(int code, String json) {
										Gson gson = new Gson();
										SimpleModel model = gson.fromJson(json,
												SimpleModel.class);
										Intent intent = new Intent(
												Register01Activity.this,
												RegProtocolActivity.class);
										// The value returned by SimpleModel.get() becomes the
										// "url" extra that RegProtocolActivity loads.
										intent.putExtra("url", model.get());
										startActivity(intent);
									}

									@Override
									public void OnError(int code, String msg) {
										// 此请求不显示进度框，可能尚未创建
										if (dialog != null)
											dialog.dismiss();
										UIHelper.showToast(
												Register01Activity.this, msg);
									}
								});
						httpHandler.StartLoad(AppContext.API + "reg/agrt",
								false, null, AbstractHttpResponseHandler.Method.GET);
					}
				});

		findViewById(R.id.id_btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Captured as final so the success callback can put this same number into
						// the intent, even if the field is edited while the request runs.
						final String mobile = et_moblie.getText().toString();
						// The agreement check runs first, then the empty check, then the format
						// check. Only a number passing all three starts the SMS request.
						if (!cb.isChecked()) {
							UIHelper.showToast(Register01Activity.this,
									"必须同意注册协议");
						} else if (TextUtils.isEmpty(mobile)) {// 空判断
							UIHelper.showToast(Register01Activity.this,
									"手机号不能为空");
						} else if (!QlUtils.isPhoneNOValid(mobile)) {// 校验手机号是否有效
							UIHelper.showToast(Register01Activity.this,
									"手机号格式不正确");
						} else {
							AbstractHttpResponseHandler httpHandler = new AbstractHttpResponseHandler();
							httpHandler
									.setOnWebLoadListener(new OnWebLoadListener() {

										@Override
										public void OnStart() {
											// Shows an indeterminate dialog with an empty title
											// and stores it in the shared field so OnSuccess and
											// OnError can dismiss it; both rely on OnStart having
											// run first.
											dialog = ProgressDialog
													.show(Register01Activity.this,
															"", "正在发送短信验证码,请稍后...",
															true);
										}

										@Override
										public void OnSuccess(int code,
												String json) {
											dialog.dismiss();
											UIHelper.showToast(
													Register01Activity.this,
													"短信验证码已经发送成功");
											Intent intent = new Intent(
													Register01Activity.this,
													Register02Activity.class);
											// Register02Activity receives the validated number
											// under the "mobile" key.
											intent.putExtra("mobile", mobile);
											startActivity(intent);
										}

										@Override
										public void OnError(int code,
												String msg) {
											dialog.dismiss();
											// Status 400 is shown as an invalid number and 409 as
											// a number already taken; any other code shows the
											// server's message.
											switch (code) {
											case 400:
												UIHelper.showToast(
														Register01Activity.this,
														"手机号无效");
												break;
											case 409:
												UIHelper.showToast(
														Register01Activity.this,
														"手机号已经被占有");
												break;
											default:
												UIHelper.showToast(
														Register01Activity.this,
														msg);
												break;
											}
										}
									});
							// The validated number is sent as the m query parameter of a GET
							// request.
							httpHandler.StartLoad(AppContext.API + "reg/vc?m="
									+ mobile, false, null, AbstractHttpResponseHandler.Method.GET);
						}
					}
				});
	}

}
