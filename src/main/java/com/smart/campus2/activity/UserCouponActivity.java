/*
 * Shows the user's coupons in a paged list with pull-to-refresh and load-more, and lets the user
 * claim an offered coupon from its row. Pages of 20 are requested through CouponManager. Its
 * listener callbacks hide the loading overlay, stop the refresh spinner, and then either replace
 * the list (first page) or append to it (later pages). The shared fields page_index and isRefresh
 * link these steps: refresh resets the index to 0, load-more raises it, and a failed load-more
 * lowers it again. Each row's look comes from the coupon's type and status codes, and a successful
 * claim updates the row locally and then reloads from page 0.
 */
package com.smart.campus2.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Conpon;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.CouponManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserCouponActivity extends BaseActivity{
	
	private LoadMoreListView lmlv_coupones;
	private SwipeRefreshLayout swipeRefreshLayout;
	private CouponAdapter adapter;
	private List<Conpon> coupones;
	private RelativeLayout loading_dialog;
	private ProgressDialog progressDialog = null;
	/**
	 * Zero-based index of the last page requested. Load-more raises it before the request and
	 * OnError lowers it again, so a failed page is asked for again on the next scroll.
	 */
	private int page_index=0;
	/**
	 * Also the threshold for more pages: a reply with fewer than this many items turns load-more
	 * off.
	 */
	private final int page_size = 20;
	/**
	 * Set by pull-to-refresh, load-more and a successful claim, so that OnStart skips the
	 * full-screen loading overlay while another progress indicator is visible. The initial load
	 * leaves it false, so that load shows the overlay.
	 */
	private boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTopTitleVisable(View.VISIBLE);
		this.setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle("我的优惠券");
		getTopTitle().setRightTextVisable(View.VISIBLE);
		getTopTitle().setOnRightText(getResources().getString(R.string.coupon_rule_btn));
		getTopTitle().setRightTextFlags();
		setContentView(R.layout.activity_user_coupon);
		getTopTitle().setOnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right-hand title text opens ServiceCenterActivity, which enters from the
				// right.
				startActivity(new Intent(UserCouponActivity.this,ServiceCenterActivity.class),EnterType.Enter_From_Right);
			}
		});
		// Must run after setContentView, because initView looks up views in the inflated layout.
		init();
	}
	
	
	private void init() {
		initView();
		// The first page is a replacing load (isLoadMore false) with page_index still 0.
		loadData(page_index, page_size, false);
	}

	private void initView() {
		lmlv_coupones = (LoadMoreListView) findViewById(R.id.lmlv_coupon_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog =  (RelativeLayout)findViewById(R.id.loading_dialog);
		// Starts empty, so the tv_empty view shows until data arrives. A replacing load in OnEnd
		// later swaps in a new list and a new adapter.
		coupones = new ArrayList<Conpon>();
		adapter = new CouponAdapter(UserCouponActivity.this, coupones);
		lmlv_coupones.setAdapter(adapter);
		lmlv_coupones.setEmptyView(findViewById(R.id.tv_empty));

		lmlv_coupones.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// isRefresh keeps the overlay hidden while the list footer shows progress.
				// page_index is raised first so the request asks for the next page, e.g. 0 becomes
				// 1 after the first 20 items.
				isRefresh = true;
				page_index++;
				loadData(page_index, page_size, true);
			}
		});
		
		lmlv_coupones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Conpon coupon = (Conpon) parent.getAdapter().getItem(position);
			}
		});
		// The spinner shows during the initial load. OnEnd turns it off.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				// Refresh restarts from page 0 and replaces the list rather than appending to it.
				page_index = 0;
				loadData(page_index, page_size, false);
			}

		});
	}

	/**
	 * Sends one paged request with a new CouponManager. The listener closes over isLoadMore to
	 * choose between appending and replacing. The page_size parameter shadows the field, so the
	 * has-more check in OnEnd reads this parameter.
	 */
	private void loadData(int pageIndex, int page_size, final boolean isLoadMore) {
		CouponManager manager = new CouponManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				if(!isRefresh) loading_dialog.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnError(String errorCode, String message) {
				// A failed load-more undoes the earlier page_index increment and releases the
				// footer, so the same page is requested on the next scroll.
				if (isLoadMore) {
					page_index--;
					lmlv_coupones.onLoadMoreComplete();
				}
				// The overlay is hidden here only when there is a code to report. OnEnd also hides
				// it.
				if (!TextUtils.isEmpty(errorCode)) {
					loading_dialog.setVisibility(View.GONE);
					String showMsg = UIHelper.paserError(errorCode);
					UIHelper.showToast(getBaseContext(), showMsg);
				}
			}

			@Override
			public void OnSucceed() {
				loading_dialog.setVisibility(View.GONE);
			}

			@Override
			public void OnEnd(String message) {
				loading_dialog.setVisibility(View.GONE);
				// Clears the flag set by refresh, load-more or a claim.
				isRefresh = false;
				swipeRefreshLayout.setRefreshing(false);
				if(isLoadMore){
					lmlv_coupones.onLoadMoreComplete();				
				}
				// A null message leaves the list and the has-more state as they were.
				if (message != null) {
					Gson gson = new Gson();
					// TypeToken carries the full List<Conpon> type so that Gson builds Conpon
					// elements rather than generic maps.
					java.lang.reflect.Type type = new TypeToken<List<Conpon>>() {}.getType();
					List<Conpon> conpons = gson.fromJson(message, type);
					// A null page is treated as empty, so a refresh clears the items and the
					// has-more flag is switched off.
					if(conpons==null) conpons = new ArrayList<Conpon>();
					if (isLoadMore) {
						coupones.addAll(conpons);
						adapter.notifyDataSetChanged();
					} else {
						// A replacing load builds a new adapter on the new list instead of
						// notifying the old one, because the old adapter still wraps the previous
						// list object.
						coupones = conpons;
						adapter = new CouponAdapter(UserCouponActivity.this, coupones);
						lmlv_coupones.setAdapter(adapter);
					}
					int size = conpons.size();
					// A short page means there is nothing further to load. With page_size 20, a
					// reply of 7 items turns load-more off. A reply of exactly 20 keeps it on,
					// even if the next page then comes back empty.
					if (page_size > size) {
						lmlv_coupones.setHasMore(false);
					} else {
						lmlv_coupones.setHasMore(true);
					}
				}
			}
		});

		manager.getCoupon(pageIndex, page_size);
	}
	
	/*
	 * 优惠券列表适配器
	 * 
	 */

	public class CouponAdapter extends ArrayAdapter<Conpon> {

	    // viewHolder view,layout缓存类
	    private class ViewHolder {
	        //类型标签
	    	public Button btn_type;
	    	//优惠券名字
	    	public TextView tv_name;
	    	//金额
	    	public TextView tv_amount;
	    	//有效时间
	        public TextView tv_ut;
	        //使用时间
	    	public TextView tv_usetime;
	    	//领取按钮
	    	public Button btn_status_getnew;
	    	//到期或已经使用 标签
	    	public ImageView iv_status_image;
	    	/**
	    	 * Default text colours, captured when the row is inflated. getView restores them on
	    	 * every bind, so a recycled row that was greyed for a used or expired coupon does not
	    	 * stay grey.
	    	 */
	    	public ColorStateList nameColor, amountColor, utColor, usetimeColor;
	    }

	    private LayoutInflater mInflater;
	    /**
	     * A single field shared by all rows. Each getView call reassigns it before using it.
	     */
	    private   ViewHolder viewHolder;
	    public CouponAdapter(Context context, List<Conpon> objects) {
	        // Resource id 0 is passed because getView inflates item_usercoupon itself.
	        super(context, 0, objects);
	        mInflater = LayoutInflater.from(context);
	    }
	    

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        final Conpon coupon = getItem(position);

	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_usercoupon, null);
	            viewHolder = new ViewHolder();
	            viewHolder.btn_type = (Button) convertView.findViewById(R.id.id_btn_type);
	            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.id_tv_name);
	            viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.id_tv_amount);
	            viewHolder.tv_ut = (TextView) convertView.findViewById(R.id.id_tv_ut);
	            viewHolder.tv_usetime= (TextView) convertView.findViewById(R.id.id_tv_usetime);
	            viewHolder.btn_status_getnew= (Button) convertView.findViewById(R.id.id_btn_status_getnew);
	            viewHolder.iv_status_image= (ImageView) convertView.findViewById(R.id.id_iv_status_image);
	            viewHolder.nameColor = viewHolder.tv_name.getTextColors();
	            viewHolder.amountColor = viewHolder.tv_amount.getTextColors();
	            viewHolder.utColor = viewHolder.tv_ut.getTextColors();
	            viewHolder.usetimeColor = viewHolder.tv_usetime.getTextColors();
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        final int stu = coupon.getStatus();
	        final int cpType = coupon.getType();
	        switch (cpType) {
				case 1:
					viewHolder.btn_type.setText(R.string.coupon_type_1);
					break;
				case 2:
					viewHolder.btn_type.setText(R.string.coupon_type_2);
					break;
				default:
					break;
			}
	        viewHolder.tv_name.setText(coupon.getName());
	        viewHolder.tv_usetime.setText(coupon.getStart()+"~"+coupon.getEnd());
	        // Colours are reset before the status switch, which greys the text again for statuses
	        // 4, 16 and 8.
	        viewHolder.tv_name.setTextColor(viewHolder.nameColor);
	        viewHolder.tv_amount.setTextColor(viewHolder.amountColor);
	        viewHolder.tv_ut.setTextColor(viewHolder.utColor);
	        viewHolder.tv_usetime.setTextColor(viewHolder.usetimeColor);
	        /**
	         * 4、16已使用
	         * 8过期
	         * 1--未使用，待领取
	         * 2---可使用，未使用
	         */
	        switch (stu) {
				// Among the handled statuses, only 1 shows the claim button.
				case 1:
					viewHolder.btn_status_getnew.setVisibility(View.VISIBLE);
					viewHolder.iv_status_image.setVisibility(View.GONE);
					viewHolder.btn_type.setBackgroundResource(R.drawable.shape_border_unused_coupon);
					viewHolder.tv_ut.setVisibility(View.VISIBLE);
			        viewHolder.tv_usetime.setVisibility(View.VISIBLE);
					break;
				case 2:
					viewHolder.btn_status_getnew.setVisibility(View.GONE);
					viewHolder.iv_status_image.setVisibility(View.GONE);
					viewHolder.btn_type.setBackgroundResource(R.drawable.shape_border_unused_coupon);
					viewHolder.tv_ut.setVisibility(View.VISIBLE);
			        viewHolder.tv_usetime.setVisibility(View.VISIBLE);
					break;
				// 4 falls through to 16, so both render the same way.
				case 4:
					//已使用的
				case 16:
					viewHolder.btn_status_getnew.setVisibility(View.GONE);
					viewHolder.iv_status_image.setVisibility(View.VISIBLE);
					viewHolder.iv_status_image.setImageResource(R.drawable.coupon_used);
					viewHolder.btn_type.setBackgroundResource(R.drawable.shape_border_used_coupon);
					viewHolder.tv_name.setTextColor(getResources().getColor(R.color.hint_color));
					viewHolder.tv_ut.setTextColor(getResources().getColor(R.color.hint_color));
					viewHolder.tv_usetime.setTextColor(getResources().getColor(R.color.hint_color));
					viewHolder.tv_amount.setTextColor(getResources().getColor(R.color.hint_color));
					viewHolder.tv_ut.setVisibility(View.VISIBLE);
			        viewHolder.tv_usetime.setVisibility(View.VISIBLE);
					break;
				// Expired coupons grey only the name and the amount, and hide the dates with
				// INVISIBLE, which keeps the row height unchanged.
				case 8:
					viewHolder.btn_status_getnew.setVisibility(View.GONE);
					viewHolder.iv_status_image.setVisibility(View.VISIBLE);
					viewHolder.iv_status_image.setImageResource(R.drawable.coupon_expired);
					viewHolder.btn_type.setBackgroundResource(R.drawable.shape_border_used_coupon);
					viewHolder.tv_name.setTextColor(getResources().getColor(R.color.hint_color));
					viewHolder.tv_amount.setTextColor(getResources().getColor(R.color.hint_color));
					viewHolder.tv_ut.setVisibility(View.INVISIBLE);
			        viewHolder.tv_usetime.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
	        
	        // Captured here because inside the anonymous listener, this refers to the listener.
	        final CouponAdapter adapter=this;
	        // The listener is attached again on every bind, so a recycled button claims the coupon
	        // of its current row.
	        viewHolder.btn_status_getnew.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CouponManager manager = new CouponManager();
					manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

						@Override
						public void OnStart() {
						}

						@SuppressWarnings({ "deprecation", "null" })
						@Override
						public void OnError(String errorCode, String message) {
							// Known codes map to fixed messages. Any other non-empty code is
							// turned into text by UIHelper.paserError.
							switch (errorCode) {
							case "404":
								UIHelper.showToast(getApplicationContext(), "优惠券不存在");
								break;
							case "401":
								UIHelper.showToast(getApplicationContext(), "已经领取不能重复领取");
								break;
							case "406":
								UIHelper.showToast(getApplicationContext(), "优惠券已经被抢光了");
								break;
							case "400":
								UIHelper.showToast(getApplicationContext(), "没有领取权限");
								break;
							default:
								if (!TextUtils.isEmpty(errorCode)) {
									String showMsg = UIHelper.paserError(errorCode);
									UIHelper.showToast(getApplicationContext(), showMsg);
								}
								break;
							}
						}
						@Override
						public void OnSucceed() {
							UIHelper.showToast(getApplicationContext(), "优惠券领取成功");
							// Marking the coupon locally as status 2 hides its claim button at
							// once. The list is then reloaded from page 0.
							coupon.setStatus(2);
							adapter.notifyDataSetChanged();
							// The reload after a claim keeps the overlay hidden, just like a
							// pull-to-refresh.
							isRefresh = true;
							page_index = 0;
							loadData(page_index, page_size, false);
						}
						
						@Override
						public void OnEnd(String message) {
						}
					});
					// The claim sends the coupon id together with the stored account.
					manager.accept(coupon.getId(), AppPreference.I().getAccount());
				}
			});

	        return convertView;
	    }
	}

}
