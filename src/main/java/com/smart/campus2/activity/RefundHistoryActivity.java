/*
 * Lists the user's refund history in pages of SIZE entries. loadData fetches one page through
 * RefundHistoryManager and parses the JSON array with Gson. The first load, a swipe refresh and an
 * OK result from the detail screen all fetch page 0 and replace the list and adapter. The list's
 * load-more callback fetches the next page and appends it. The page and isRefresh fields are
 * shared by these callbacks: page tracks the last requested page, and isRefresh decides whether
 * the full-screen loading view is shown. Tapping an entry opens the detail screen with that
 * entry's id.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.RefundHistoryAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.RefundHistory;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.RefundHistoryManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款历史记录
 */
public class RefundHistoryActivity extends BaseActivity {

	/**
	 * Zero-based index of the last page requested; it is lowered by one again when a load-more
	 * request fails.
	 */
	private int page = 0;
	private final int SIZE = 20;
	private LoadMoreListView mlv_ah_list;
	private List<RefundHistory> histories;
	private RefundHistoryAdapter adapter;
	/**
	 * True while a swipe refresh, load-more or result-triggered reload runs, so OnStart keeps the
	 * full-screen loading view hidden; the first load in onCreate leaves it false, so the view is
	 * shown.
	 */
	private boolean isRefresh = false;
	private android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout loading_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.detail);
		getTopTitle()
				.setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_refund_history);
		initView();
		loadData(page, SIZE, false);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		mlv_ah_list = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
		histories = new ArrayList<RefundHistory>();
		adapter = new RefundHistoryAdapter(this, histories);
		mlv_ah_list.setAdapter(adapter);
		mlv_ah_list.setEmptyView(findViewById(R.id.tv_empty));
		mlv_ah_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				isRefresh = true;
				// page is raised before the request is sent; if the request fails, OnError lowers
				// it again so the next scroll retries the same page.
				page += 1;
				loadData(page, SIZE, true);
			}
		});
		mlv_ah_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//获取ID传递到详情页面
				Intent intent = new Intent(RefundHistoryActivity.this,
						RefundDetailActivity.class);
				// Reads the histories field at click time, which OnEnd may already have swapped
				// for a freshly loaded list after a refresh.
				intent.putExtra("id", histories.get(position).getId());//获取到id向下一个页面传递
				startActivityForResult(intent, 18);
			}
		});
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						isRefresh = true;
						page = 0;
						loadData(page, SIZE, false);
					}
				});
	}

	/**
	 * 上拉下拉后加载数据
	 */
	private void loadData(int page, int size, final boolean loadMore) {
		RefundHistoryManager manager = new RefundHistoryManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				if (!isRefresh) {
					loading_dialog.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnError(String error, String msg) {
				loading_dialog.setVisibility(View.GONE);
				if (loadMore) {
					// Undoes the increment made in onLoadMore; for example, a failed request for
					// page 3 leaves page at 2, so the next load-more asks for page 3 again.
					RefundHistoryActivity.this.page--;
					mlv_ah_list.onLoadMoreComplete();
				}
				UIHelper.showToast(RefundHistoryActivity.this, msg);
			}

			@Override
			public void OnSucceed() {
				loading_dialog.setVisibility(View.GONE);
			}

			@Override
			public void OnEnd(String result) {
				loading_dialog.setVisibility(View.GONE);
				isRefresh = false;
				swipeRefreshLayout.setRefreshing(false);
				if (loadMore)//加载更多
					mlv_ah_list.onLoadMoreComplete();
				if (result != null) {
					Gson gson = new Gson();
					List<RefundHistory> loadHistorys = gson.fromJson(result,
							new TypeToken<List<RefundHistory>>() {
							}.getType());
					// A null page changes neither the list nor the hasMore flag.
					if (loadHistorys != null) {
						if (loadMore) {
							histories.addAll(loadHistorys);
							adapter.notifyDataSetChanged();
						} else {
							// A load that does not append swaps in the new list and a new adapter,
							// so entries from earlier pages are dropped rather than merged.
							histories = loadHistorys;
							adapter = new RefundHistoryAdapter(
									RefundHistoryActivity.this, histories);
							mlv_ah_list.setAdapter(adapter);
						}
						int count = loadHistorys.size();
						// A short page turns load-more off: with SIZE 20, a page of 12 entries
						// sets hasMore to false, while a page of exactly 20 keeps it true.
						if (SIZE > count)
							mlv_ah_list.setHasMore(false);
						else
							mlv_ah_list.setHasMore(true);
					}
				}
			}
		});
		manager.getRefundHistory(page, SIZE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 18 matches the request code used when the detail screen is opened; an OK result from
			// it reloads the list from page 0.
			if (requestCode == 18) {
				isRefresh = true;
				page = 0;
				loadData(page, SIZE, false);
			}
		}
	}
}
