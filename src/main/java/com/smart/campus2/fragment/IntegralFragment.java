/*
 * Shows the points screen: a pinned-section list of adverts fetched page by page through
 * AdvertManager, plus buttons that open the points detail and points mall screens. Loading walks
 * through six stages held in loadMoreType, and each stage passes a fixed type and mode to getAds.
 * A reply shorter than the requested size advances the stage, and the end of stage six stops
 * loading. Refresh restarts at stage one, while load-more chains requests across stages until
 * enough items arrive, with all of this tracked in fields shared by the callbacks.
 */
package com.smart.campus2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.activity.IntegralDetailActivity;
import com.smart.campus2.activity.IntegralMallActivity;
import com.smart.campus2.adapter.PinnedAdapter;
import com.smart.campus2.bean.Advert;
import com.smart.campus2.bean.IntegralAd;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AdvertManager;
import com.smart.campus2.pinnedview.PinnedSectionListView;
import com.smart.campus2.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分主界面
 */
public class IntegralFragment extends Fragment implements View.OnClickListener {
	private PinnedSectionListView pslv_listview;
	private List<IntegralAd> integralAds = new ArrayList<IntegralAd>();
	private PinnedAdapter adapter;
	/**
	 * These are the header flags. While either is set, a non-empty reply starts with a section
	 * header row. Both are cleared once a header is added, and each is set again when the stage
	 * moves on to type 2 or type 3.
	 */
	private boolean fristUnclaimed;
	private boolean fristAlreayGet;

	/**
	 * Counts the items gathered since load-more began; while it is below SIZE, each reply triggers
	 * another loadMore.
	 */
	private int needCount;
	/**
	 * 当前页号
	 */
	private int PAGE = 0;
	/**
	 * 每页多少数据
	 */
	private int SIZE = 2;
	/**
	 * 当前加载更多方式
	 */
	private int loadMoreType = 1;
	/**
	 * 加载更多是否继续请求标志
	 */
	private boolean isRequest;
	/**
	 * 当前加载的条数
	 */
	private int currentCount;
	private FrameLayout rl_frameLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_integral, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		initViews();
		initData();
	}

	private void initViews() {
		getView().findViewById(R.id.btn_integral_detail).setOnClickListener(this);
		getView().findViewById(R.id.btn_integral_mall).setOnClickListener(this);
		pslv_listview = (PinnedSectionListView) getView().findViewById(R.id.pslv_listview);
		rl_frameLayout = (FrameLayout) getView().findViewById(R.id.rl_frameLayout);
		adapter = new PinnedAdapter(getActivity(), integralAds);
		pslv_listview.setAdapter(adapter);
		pslv_listview.setEmptyView(getView().findViewById(R.id.tv_empty));
		pslv_listview.setXListViewListener(new PinnedSectionListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {
				needCount = 0;
				loadMore();
			}
		});
	}

	/**
	 * 加载更多
	 */
	protected void loadMore() {
		// A short last page means the stage has just advanced, so the new stage starts at page 0.
		// Example: after a full refresh of 8 items, PAGE = (0 + 1) * 8 / 4 = 2 and SIZE becomes 4.
		// Later full pages give (PAGE + 1) * 4 / 4, which is one page further on.
		if (currentCount < SIZE) {
			PAGE = 0;
		} else {
			PAGE = (PAGE + 1) * SIZE / 4;
		}
		SIZE = 4;
		switch (loadMoreType) {
		case 1:
			loadData(PAGE, SIZE, false, 1, 2);
			break;
		case 2:
			loadData(PAGE, SIZE, false, 1, 1);
			break;
		case 3:
			loadData(PAGE, SIZE, false, 2, 2);
			break;
		case 4:
			loadData(PAGE, SIZE, false, 2, 1);
			break;
		case 5:
			loadData(PAGE, SIZE, false, 3, 2);
			break;
		case 6:
			loadData(PAGE, SIZE, false, 3, 1);
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// Re-arms the paging state so a refresh starts at stage one, page 0 and size 8, with both
		// header flags set.
		fristUnclaimed = true;
		fristAlreayGet = true;
		isRequest = true;
		needCount = 0;
		pslv_listview.setHasMore(true);
		loadMoreType = 1;
		PAGE = 0;
		SIZE = 8;
		loadData(PAGE, SIZE, true, 1, 2);
	}

	/**
	 * 根据网络加载通告
	 */
	private void loadData(int page, int size, final boolean isRefresh, final int type, final int mode) {
		// The listener captures isRefresh, type and mode, so each reply is handled with the
		// settings of the request that produced it.
		AdvertManager manager = new AdvertManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.showToast(getActivity(), msg);
				if (isRefresh)
					pslv_listview.stopRefresh();
				else
					pslv_listview.stopLoadMore();
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String result) {
				if (isRefresh)
					pslv_listview.stopRefresh();
				else
					pslv_listview.stopLoadMore();
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					List<Advert> list = gson.fromJson(result, new TypeToken<List<Advert>>() {
					}.getType());
					if (list != null && list.size() >= 0) {
						List<IntegralAd> tempIntegralAds = new ArrayList<IntegralAd>();
						// The header row has mode 0 and holds one Advert built from type. It is
						// added when the reply has items and either this is a refresh or a header
						// flag is set.
						if (!(list.size() == 0 || (!isRefresh && !fristUnclaimed && !fristAlreayGet))) {
							fristUnclaimed = false;
							fristAlreayGet = false;
							List<Advert> adverts = new ArrayList<Advert>();
							adverts.add(new Advert(type));
							tempIntegralAds.add(new IntegralAd(adverts, 0));
						}

						// Even stages pack two adverts per row and odd stages pack one; for
						// example, 5 adverts in an even stage give rows of 2, 2 and 1.
						if (loadMoreType == 2 || loadMoreType == 4 || loadMoreType == 6) {
							// 每两条一组
							for (int i = 0; i < list.size(); i = i + 2) {
								List<Advert> tempAdverts = new ArrayList<Advert>();
								tempAdverts.add(list.get(i));
								if (i + 1 < list.size())
									tempAdverts.add(list.get(i + 1));
								IntegralAd ad = new IntegralAd(tempAdverts, mode);
								tempIntegralAds.add(ad);
							}
						} else if (loadMoreType == 1 || loadMoreType == 3 || loadMoreType == 5) {// 每条一组
							for (int i = 0; i < list.size(); i++) {
								List<Advert> tempAdverts = new ArrayList<Advert>();
								tempAdverts.add(list.get(i));
								IntegralAd ad = new IntegralAd(tempAdverts, mode);
								tempIntegralAds.add(ad);
							}

						}
						currentCount = list.size();
						// A short reply ends the stage. The end of stage six stops further
						// requests and marks the footer as fully loaded.
						if (currentCount < SIZE)
							switch (loadMoreType) {
							case 1:
								loadMoreType = 2;
								break;
							case 2:
								loadMoreType = 3;
								fristUnclaimed = true;
								break;
							case 3:
								loadMoreType = 4;
								break;
							case 4:
								loadMoreType = 5;
								fristAlreayGet = true;
								break;
							case 5:
								loadMoreType = 6;
								break;
							case 6:
								isRequest = false;
								pslv_listview.setHasMore(false);
								pslv_listview.setFooterText("已加载全部");
								break;
							}
						// A refresh swaps in the new list and builds a fresh adapter for it;
						// load-more appends to the list and notifies the current adapter.
						if (isRefresh) {
							integralAds = tempIntegralAds;
							adapter = new PinnedAdapter(getActivity(), integralAds);
							pslv_listview.setAdapter(adapter);
						} else {
							integralAds.addAll(tempIntegralAds);
							adapter.notifyDataSetChanged();
						}
						// Keeps fetching until SIZE items have been gathered or loading has ended.
						// Example: with SIZE 4, a reply of 1 item advances the stage and at once
						// requests page 0 of the next stage.
						needCount += currentCount;
						if (isRequest && needCount < SIZE)
							loadMore();
					}
				}

			}
		});
		manager.getAds(page, size, type, mode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_integral_mall:
			// 积分商城
			startActivity(new Intent(getActivity(), IntegralMallActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btn_integral_detail:
			// 积分明细
			startActivity(new Intent(getActivity(), IntegralDetailActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result returned from a started activity reloads the list from stage one.
		super.onActivityResult(requestCode, resultCode, data);
		// 刷新
		initData();
	}
}
