/*
 * Shows the points mall, made up of the user's points, a looping product banner and a paged
 * product grid. The banner and grid are both fetched as JSON through SalesProductManager for the
 * stored school id. init wires up the views, then requests the banner once and the first grid
 * page. Header pulls reload page 0 and footer pulls fetch the next page, with page and isLoadMore
 * shared between the pull callbacks and the request callbacks. Tapping a banner item or a grid
 * cell opens the product detail screen with that product's id and name, and the two text links
 * open the service center and order screens.
 */
package com.smart.campus2.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.activity.MallIndentActivity;
import com.smart.campus2.activity.MallProductDetailActivity;
import com.smart.campus2.activity.ServiceCenterActivity;
import com.smart.campus2.adapter.MallAdapter;
import com.smart.campus2.bean.SalesProduct;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.SalesProductManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城界面
 */
public class MallFragment extends Fragment implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * 积分个数
	 */
	private TextView tv_integral_count;
	/**
	 * 获取更多积分
	 */
	private TextView tv_get_more_integral;
	/**
	 * 商品列表
	 */
	private MyGridView gv_commodity_list;
	/**
	 * 我的订单
	 */
	private TextView tv_mall_my_order;
	/**
	 * 顶部广告栏
	 */
	private AbSlidingPlayView mAbSlidingPlayView;
	/**
	 * 上、下拉刷新
	 */
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * 商品列表适配器
	 */
	private MallAdapter mallAdapter;
	/**
	 * 商品列表
	 */
	private List<SalesProduct> salesProducts = new ArrayList<SalesProduct>();
	/**
	 * 是否正在加载更多
	 */
	private boolean isLoadMore;
	/**
	 * 当前第几页
	 */
	private int page = 0;
	/**
	 * 每页大小
	 */
	private final int SIZE = 20;
	/**
	 * 顶部广告栏数据源
	 */
	private List<SalesProduct> bannerList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mall, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	private void init() {
		tv_get_more_integral = (TextView) getView().findViewById(R.id.tv_get_more_integral);
		// ORs in the underline flag so the paint flags already set are kept.
		tv_get_more_integral.getPaint().setFlags(tv_get_more_integral.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_get_more_integral.setOnClickListener(this);
		tv_integral_count = (TextView) getView().findViewById(R.id.tv_integral_count);
		tv_mall_my_order = (TextView) getView().findViewById(R.id.tv_mall_my_order);
		tv_mall_my_order.setOnClickListener(this);
		mAbSlidingPlayView = (AbSlidingPlayView) getView().findViewById(R.id.mAbSlidingPlayView);
		mAbSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				// bannerList stays null until the banner reply has been parsed, so taps that come
				// before then are ignored.
				if (bannerList != null) {
					SalesProduct topBean = bannerList.get(position);
					Intent intent = new Intent(getActivity(), MallProductDetailActivity.class);
					intent.putExtra("pid", topBean.getId());
					intent.putExtra("nm", topBean.getNm());
					startActivity(intent);
				}
			}
		});
		mAbPullToRefreshView = (AbPullToRefreshView) getView().findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		gv_commodity_list = (MyGridView) getView().findViewById(R.id.gv_commodity_list);
		gv_commodity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from salesProducts, which is the list the adapter was last built with and
				// the list that load-more appends to.
				SalesProduct salesProduct = salesProducts.get(position);
				Intent intent = new Intent(getActivity(), MallProductDetailActivity.class);
				intent.putExtra("pid", salesProduct.getId());
				intent.putExtra("nm", salesProduct.getNm());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// Both requests start here, once per view creation. isLoadMore is still false at this
		// point, so the first grid reply installs a new adapter.
		getBannerData();
		//加载下面数据
		loadData(page, SIZE, isLoadMore);
	}

	/**
	 * 获取广告栏数据
	 */
	private void getBannerData() {
		// Asks for up to 100 products of the "loop" kind, starting at page 0; an error only shows
		// a toast.
		SalesProductManager manager = new SalesProductManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.showToast(getActivity(), msg);
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String result) {
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					bannerList = gson.fromJson(result, new TypeToken<List<SalesProduct>>() {
					}.getType());
					// Each product becomes one inflated page whose image is loaded from its URL,
					// and play starts only after at least one page has been added.
					if (bannerList != null && bannerList.size() > 0) {
						mAbSlidingPlayView.setNavPageResources(R.drawable.pressed_dot,
								R.drawable.normal_dot);
						mAbSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						for (int i = 0; i < bannerList.size(); i++) {
							View mPlayView = inflater.inflate(R.layout.play_view_item, null);
							ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
							ImageLoader.getInstance().displayImage(bannerList.get(i).getUrl(), mPlayImage,
									AppContext.defaultUserPicOptions());
							mAbSlidingPlayView.addView(mPlayView);
						}
						mAbSlidingPlayView.startPlay();
					}
				}
			}
		});
		// loop 轮播加载
		manager.getProductList(AppPreference.I().getSchoolId(), 0, 100, "loop");
	}

	/**
	 * 获取商品列表数据
	 */
	private void loadData(int page, int size, final boolean loadMore) {
		// Fetches one grid page of "all" products. loadMore is captured so the reply closes the
		// matching footer or header indicator.
		SalesProductManager manager = new SalesProductManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.showToast(getActivity(), msg);
				if (loadMore) {
					// Undoes the page increment made in onFooterLoad, so the next footer pull asks
					// for the same page again.
					MallFragment.this.page--;
					mAbPullToRefreshView.onFooterLoadFinish();
				} else {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String result) {
				if (loadMore) {
					mAbPullToRefreshView.onFooterLoadFinish();
				} else {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					List<SalesProduct> loadHistories = gson.fromJson(result, new TypeToken<List<SalesProduct>>() {
					}.getType());
					// An empty reply leaves the current grid and the load-more setting as they
					// were.
					if (loadHistories == null || loadHistories.size() == 0)
						return;
					// Load-more appends to the existing list. A refresh, or a load-more before any
					// adapter exists, replaces the list and builds a new adapter.
					if (loadMore && mallAdapter != null) {
						salesProducts.addAll(loadHistories);
						mallAdapter.notifyDataSetChanged();
					} else {
						salesProducts = loadHistories;
						mallAdapter = new MallAdapter(getActivity(), salesProducts);
						gv_commodity_list.setAdapter(mallAdapter);
					}
					int count = loadHistories.size();
					// A page shorter than SIZE is treated as the last one. Example: a reply of 20
					// items keeps footer loading on, while a reply of 13 turns it off.
					if (SIZE > count) {
						mAbPullToRefreshView.setLoadMoreEnable(false);
					} else {
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
				}
			}
		});
		// all 所有加载
		manager.getProductList(AppPreference.I().getSchoolId(), page, size, "all");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_get_more_integral:
				// 获取更多积分
				startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.tv_mall_my_order:
				// 我的订单
				startActivity(new Intent(getActivity(), MallIndentActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}

	}

	@Override
	public void onResume() {
		// The points count is reread from preferences on every resume, not only once at creation.
		tv_integral_count.setText(AppPreference.I().getIntegral() + "");
		super.onResume();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		// page is advanced before the request is sent, and OnError steps it back if the request
		// fails.
		page++;
		isLoadMore = true;
		loadData(page, SIZE, isLoadMore);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
		// Resets to page 0 so the reply replaces the grid instead of appending to it.
		page = 0;
		isLoadMore = false;
		loadData(page, SIZE, isLoadMore);
	}
}
