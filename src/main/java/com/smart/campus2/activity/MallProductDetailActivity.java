/*
 * Shows one mall product fetched by its pid and lets the user pick a quantity and, where the
 * product allows both, choose between paying with money or with points. onCreate reads the intent
 * and calls init, which wires the views and requests the product detail. The response fills the
 * image carousel and the texts and is kept in detail, which every later step reads. setBottomMenu
 * recomputes total from number, detail and the payment choice; the judge methods then compare it
 * with the stored balance or points and show either the buy button or a shortage message. Buying
 * asks for confirmation, sends pid, number and k_money through MallNewIndentManager, reloads the
 * user info and opens MallIndentActivity.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.MallProductDetail;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.dialog.MallDialog;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MallNewIndentManager;
import com.smart.campus2.manager.SalesProductManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.UserHelper;

import java.math.BigDecimal;

public class MallProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private AbSlidingPlayView mAbSlidingPlayView;

	private TextView tv_product_title, tv_product_desc, tv_product_number,
			tv_product_total, tv_account_insufficient, tv_used_k_money_text,
			tv_product_price;
	private LinearLayout ll_used_ok_money;

	private ImageView iv_product_add, iv_product_subtract, iv_used_k_money;

	private TextView tv_mall_product_buy;

	/**
	 * isusedOkMoney is true while points are not chosen and k_money is 0. Each toggle in onClick
	 * flips the two together, and setBottomMenu reads this flag to pick money or points.
	 */
	private boolean isusedOkMoney = true;
	private String pid;
	private int number = 1;
	/**
	 * Sent with the order in buyProduct. setBottomMenu forces it to 1 when the product can only be
	 * paid with points.
	 */
	private int k_money = 0;// 商品是否使用积分支付,0不使用积分,1使用积分
	/**
	 * Holds the last amount computed by setBottomMenu, in yuan or in points depending on the
	 * branch. balanceJudge and okMoneyJudge read it, so it must be set before they run.
	 */
	private BigDecimal total;

	/**
	 * Stays null until the detail request returns a non-empty result. Until then the buy click
	 * does nothing and setBottomMenu only clears the price texts.
	 */
	private MallProductDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle()
				.setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_mall_product_detail);
		
		// The caller passes the product name for the title and the pid that both the detail
		// request and the order use.
		Intent intent = getIntent();
		String nm = intent.getStringExtra("nm");
		pid = intent.getStringExtra("pid");
		getTopTitle().setComTitle(nm);

		init();
	}

	private void init() {
		// 初始化页面
		tv_product_title = (TextView) findViewById(R.id.tv_product_title);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_product_desc = (TextView) findViewById(R.id.tv_product_desc);
		tv_used_k_money_text = (TextView) findViewById(R.id.tv_used_k_money_text);
		// ORs in the underline flag so the paint flags already set are kept.
		tv_used_k_money_text.getPaint().setFlags(tv_used_k_money_text.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_product_number = (TextView) findViewById(R.id.tv_product_number);
		iv_product_add = (ImageView) findViewById(R.id.iv_product_add);
		iv_product_add.setOnClickListener(this);
		iv_product_subtract = (ImageView) findViewById(R.id.iv_product_subtract);
		iv_product_subtract.setOnClickListener(this);
		tv_product_total = (TextView) findViewById(R.id.tv_product_total);
		tv_mall_product_buy = (Button) findViewById(R.id.tv_mall_product_buy);
		tv_mall_product_buy.setOnClickListener(this);
		tv_account_insufficient = (TextView) findViewById(R.id.tv_account_insufficient);
		ll_used_ok_money = (LinearLayout) findViewById(R.id.ll_used_ok_money);
		ll_used_ok_money.setOnClickListener(this);
		iv_used_k_money = (ImageView) findViewById(R.id.iv_used_k_money);
		// 实例化轮播
		mAbSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
		SalesProductManager manager=new SalesProductManager();
		// On a non-empty result this listener fills the page: it parses the product, adds one
		// carousel page per image URL, starts autoplay and then prices the current quantity.
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				UIHelper.showDialog(MallProductDetailActivity.this);
			}
			
			@Override
			public void OnSucceed() {
				UIHelper.dismissDialog();
			}
			
			@Override
			public void OnEnd(String result) {
				UIHelper.dismissDialog();
				if (!TextUtils.isEmpty(result)) {
					detail = new Gson().fromJson(result, MallProductDetail.class);
					String[] imgs = detail.getImgs();
					mAbSlidingPlayView.setNavPageResources(R.drawable.pressed_dot,
							R.drawable.normal_dot);
					mAbSlidingPlayView
					.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					LayoutInflater inflater = LayoutInflater
							.from(MallProductDetailActivity.this);
					for (int i = 0; i < imgs.length; i++) {
						View mPlayView = inflater.inflate(R.layout.play_view_item,
								null);
						ImageView mPlayImage = (ImageView) mPlayView
								.findViewById(R.id.mPlayImage);
						ImageLoader.getInstance().displayImage(
								imgs[i],
								mPlayImage,
								AppContext.defaultUserPicOptions());
						mAbSlidingPlayView.addView(mPlayView);
					}
					mAbSlidingPlayView.startPlay();
					
					tv_product_title.setText(detail.getNm());
					setBottomMenu(number);
					tv_product_desc.setText(detail.getDesc());
				}
			}
			
			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				UIHelper.showToast(MallProductDetailActivity.this, msg);
			}
		});
		// The request is keyed by the stored school id plus the pid from the intent.
		manager.getProductDetail(AppPreference.I().getSchoolId(), pid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_product_add:// 增加数量
			// There is no upper bound here, and the total and the shortage message are recomputed
			// at once.
			number++;
			tv_product_number.setText(number + "");
			setBottomMenu(number);
			break;
		case R.id.iv_product_subtract:// 减少数量
			// Keeps number at 1 or more.
			if (number > 1) {
				number--;
				tv_product_number.setText(number + "");
				setBottomMenu(number);
			}
			break;
		case R.id.tv_mall_product_buy:// 购买
			// Ignored until the detail has loaded. A product that allows neither money (getEx_bal)
			// nor points (getEx_itgl) only gets a toast.
			if (detail != null) {
				if (detail.getEx_bal() == 1 || detail.getEx_itgl() == 1) {// 可以购买
					buyProduct();
				}else {
					UIHelper.showToast(this, "该商品暂时不能购买");
				}
			}
			break;
		case R.id.ll_used_ok_money:// 是否使用积分
			// The first tap turns points on (k_money 1, checked icon), the next turns them off,
			// and the total is recomputed for the new choice.
			if (isusedOkMoney) {
				isusedOkMoney = false;
				k_money = 1;
				iv_used_k_money
						.setImageResource(R.drawable.icon_mall_check);
			} else {
				isusedOkMoney = true;
				k_money = 0;
				iv_used_k_money.setImageResource(R.drawable.icon_mall_uncheck);
			}
			setBottomMenu(number);
			break;
		}
	}

	/***
	 * 点击购买
	 */
	private void buyProduct() {
		if (number <= 0) {
			UIHelper.showToast(this, "购买数量必须大于1");
		} else {
			String ask = "确认购买" + number + "个" + detail.getNm() + "吗？";
			// Nothing is sent until the user confirms; the close and cancel callbacks do nothing.
			new MallDialog(MallProductDetailActivity.this, ask, "购买确认",
					"确定", "取消").setOnDialogListener(new IOnDialogListener() {
				@Override
				public void OnConfirm() {
					// The order carries pid, the chosen number and k_money, so the payment choice
					// shown on screen is the one sent.
					MallNewIndentManager mallNewIndentManager = new MallNewIndentManager();
					mallNewIndentManager
							.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
								@Override
								public void OnStart() {
									UIHelper.showDialog(MallProductDetailActivity.this);
								}

								@Override
								public void OnError(String error, String msg) {
									UIHelper.dismissDialog();
									UIHelper.showToast(MallProductDetailActivity.this, msg);
								}

								@Override
								public void OnSucceed() {
									UIHelper.showToast(
											MallProductDetailActivity.this,
											"购买成功");
									// After a successful order the user info is fetched again and
									// stored through UserHelper, and only then does the activity
									// open MallIndentActivity and finish.
									UserManager userManager = new UserManager();
									userManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
										@Override
										public void OnStart() {
											
										}
										
										@Override
										public void OnError(String error, String msg) {
											UIHelper.dismissDialog();
											UIHelper.showToast(MallProductDetailActivity.this, msg);
										}
										
										@Override
										public void OnSucceed() {
											UIHelper.dismissDialog();
										}
										
										@Override
										public void OnEnd(String result) {
											UIHelper.dismissDialog();
											// If the result is empty or parses to null, the page
											// stays open with no message.
											if (!TextUtils.isEmpty(result)) {
												UserInfo info=new Gson().fromJson(result, UserInfo.class);
												if (info!=null) {
													UserHelper.setUserInfo(info);
													Intent intent = new Intent(MallProductDetailActivity.this, MallIndentActivity.class);
													startActivity(intent, EnterType.Enter_From_Right);
													finish();
												}
											}
										}
									});
									userManager.getUserInfo();
								}

								@Override
								public void OnEnd(String result) {
									// Dismisses the loading dialog shown in OnStart; the callbacks
									// of the user info request also dismiss it.
									UIHelper.dismissDialog();
								}
							});
					mallNewIndentManager.NewMallIndet(pid, number, k_money);
				}

				@Override
				public void OnCosle() {

				}

				@Override
				public void OnCancel() {

				}
			}).show();
		}
	}

	/**
	 * 设置底部菜单栏
	 * 
	 * @param number
	 */
	public void setBottomMenu(int number) {
		// Three cases: money allowed (with a points toggle when points are also allowed), points
		// only, or neither, which clears both price texts.
		if (detail != null && detail.getEx_bal()==1 ) {// 可以用钱购买
			BigDecimal amt =  detail.getAmt();
			// multiply turns the quantity into a BigDecimal with scale 1, so 3 becomes 3.0 and the
			// product carries one more decimal than amt before rounding.
			total = multiply(number, amt);
			// Rounds half up. For example, 3 × 9.995 = 29.985 becomes 29.99.
			total = total.setScale(2, BigDecimal.ROUND_HALF_UP);
			tv_product_total.setText(total + "元");
			// The unit price stays in yuan here even when points are chosen for the total.
			tv_product_price.setText(detail.getAmt() + "元");				
			if (detail!=null) {
				if (detail.getEx_itgl()==1) {// 可以用钱 和 积分兑换
					ll_used_ok_money.setVisibility(View.VISIBLE);
					if (isusedOkMoney) {// 是否选择积分
						balanceJudge();// 判断余额
					} else {
						// Paying by points: the total is counted in points and checked against
						// the points the user has.
						total = multiply(number, BigDecimal.valueOf(detail.getItgl()));
						// intValue drops any fraction. With whole points the product is whole,
						// e.g. 2 × 150 = 300.0, shown as "300 积分".
						tv_product_total.setText(total.intValue() + " 积分");
						okMoneyJudge();
					}
				} else {
					balanceJudge();// 判断余额
				}
			}
			
		}else if (detail!=null && detail.getEx_itgl()==1) {//可以用积分兑换
			// A points-only product is always ordered with k_money 1, whatever the toggle held,
			// and the toggle row is hidden.
			k_money= 1;
			int itgl = detail.getItgl();
			total = multiply(number, BigDecimal.valueOf(itgl));
			int count = total.intValue();
			tv_product_total.setText(count + " 积分");
			tv_product_price.setText(detail.getItgl() + "积分");
			ll_used_ok_money.setVisibility(View.GONE);
			okMoneyJudge();
		}else {
			tv_product_price.setText("");
			tv_product_total.setText("");
		}

	}

	// 数量乘以BigDecimal单价
	private BigDecimal multiply(double quantity, BigDecimal price) {
		// BigDecimal.valueOf(double) goes through Double.toString, so whole quantities convert
		// exactly, for example 3 becomes 3.0.
		BigDecimal bd1 = BigDecimal.valueOf(quantity);
		BigDecimal r = bd1.multiply(price);
		return r;
	}

	/***
	 * 有钱 可以兑换 可以购买
	 */
	public void clickBuy() {
		// The buy button and the shortage text are shown one at a time; each of the four state
		// methods sets both views.
		tv_mall_product_buy.setVisibility(View.VISIBLE);
		tv_mall_product_buy.setText("点击购买");
		tv_account_insufficient.setVisibility(View.GONE);
	}

	/***
	 * 可以兑换
	 */
	public void clickExchange() {
		tv_mall_product_buy.setVisibility(View.VISIBLE);
		tv_mall_product_buy.setText("点击兑换");
		tv_account_insufficient.setVisibility(View.GONE);
	}

	/***
	 * 余额不足
	 */
	public void accountInsufficient() {
		tv_mall_product_buy.setVisibility(View.GONE);
		tv_account_insufficient.setVisibility(View.VISIBLE);
		tv_account_insufficient.setText("余额不足");
	}

	/***
	 * K币不足
	 */
	public void okMoneyInsufficient() {
		tv_mall_product_buy.setVisibility(View.GONE);
		tv_account_insufficient.setVisibility(View.VISIBLE);
		tv_account_insufficient.setText("积分不足");
	}

	/**
	 * 判断余额是否够用
	 */
	public void balanceJudge() {
		// The balance is stored as a string and parsed on each call, and parseDouble throws on
		// null or non-numeric text. A total equal to the balance counts as enough: 29.99 against
		// "29.99" shows the buy button.
		if (total.doubleValue() > Double.parseDouble(AppPreference.I()
				.getBalance())) {// 余额不足
			accountInsufficient();
		} else {
			clickBuy();
		}
	}

	/**
	 * 判断K币是否够用
	 */
	public void okMoneyJudge() {
		// Points follow the same rule: the total must not exceed getIntegral, so 300 against 300
		// still allows the exchange.
		if (total.doubleValue() > AppPreference.I().getIntegral()) {// 积分不足
			okMoneyInsufficient();
		} else {
			clickExchange();
		}
	}
}
