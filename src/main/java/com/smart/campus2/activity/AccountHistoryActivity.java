/*
 * Shows the signed-in user's account history as a paged list fetched from the server through
 * AccountManager, with pull-to-refresh and scroll-to-load-more. The page counter and the isRefresh
 * flag are shared between the list listeners and the loadData callbacks. A request for page 0
 * replaces the whole list and adapter, while a load-more request appends to it. The page size
 * decides whether the list offers another page.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.AccountHistoryAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.AccountHistory;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AccountManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private LoadMoreListView lmlv_history;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Zero-based page index; a load-more increments it before the request, and a failed load-more
	 * decrements it so the same page is asked for again.
	 */
	private int page = 0;
	/**
	 * Rows per request; a reply shorter than this marks the list as having no more pages.
	 */
	private final int SIZE = 20;
	private List<AccountHistory> histories;
	private AccountHistoryAdapter adapter;
	private RelativeLayout loading_dialog;
	/**
	 * True while a swipe or load-more request runs, so OnStart skips the full-screen loading
	 * overlay; OnEnd resets it.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHelper.activities.add(this);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.account_history);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_account_history);

		initView();
		// The first load asks for page 0 as a non-append request, so its reply replaces the list.
		loadData(page, SIZE, false);
	}

	private void initView() {
		lmlv_history = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);

		histories = new ArrayList<AccountHistory>();
		adapter = new AccountHistoryAdapter(this, histories);
		lmlv_history.setAdapter(adapter);
		lmlv_history.setEmptyView(findViewById(R.id.tv_empty));
		lmlv_history
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefresh = true;
						page++;
						loadData(page, SIZE, true);
					}
				});

		// The spinner starts on so the initial load shows it; OnEnd turns it off.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				// Resetting to page 0 makes the reply replace the list instead of appending to it.
				page = 0;
				loadData(page, SIZE, false);
			}
		});
	}

	/**
	 * 加载历史记录
	 * 
	 * @param page
	 * @param size
	 */
	private void loadData(int page, int size, final boolean loadMore) {
		// A new manager and listener are built per call; the captured loadMore decides append
		// versus replace and whether a failure rolls the page back.
		AccountManager manager = new AccountManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnError(String error, String msg) {
				loading_dialog.setVisibility(View.GONE);
				if (loadMore) {
					// Example: scrolling moved page from 1 to 2, the request failed, so page
					// returns to 1 and the next scroll requests page 2 again.
					AccountHistoryActivity.this.page--;
					lmlv_history.onLoadMoreComplete();
				}
				// A toast appears only when an error text came back, passed through
				// UIHelper.paserError first.
				if (!TextUtils.isEmpty(error)) {
					UIHelper.showToast(getBaseContext(),
							UIHelper.paserError(error));
				}
			}
			@Override
			public void OnSucceed() {
				loading_dialog.setVisibility(View.GONE);
			}
			@Override
			public void OnStart() {
				if (!isRefresh)
					loading_dialog.setVisibility(View.VISIBLE);
			}
			@Override
			public void OnEnd(String result) {
				loading_dialog.setVisibility(View.GONE);
				isRefresh = false;
				swipeRefreshLayout.setRefreshing(false);
				if (loadMore) {
					lmlv_history.onLoadMoreComplete();
				}

				// A null result leaves the current list untouched.
				if (result != null) {
					List<AccountHistory> loadHistories = new Gson().fromJson(result,
							new TypeToken<List<AccountHistory>>() {
							}.getType());
					// A null parse is treated as an empty page, so the append and the size check
					// below still work.
					if (loadHistories == null)
						loadHistories = new ArrayList<AccountHistory>();
					if (loadMore) {
						histories.addAll(loadHistories);
						adapter.notifyDataSetChanged();
					} else {
						// Replacing swaps in the new list and a new adapter built on it, since the
						// old adapter still holds the old list.
						histories = loadHistories;
						adapter = new AccountHistoryAdapter(
								AccountHistoryActivity.this, histories);
						lmlv_history.setAdapter(adapter);
					}

					int count = loadHistories.size();
					// Example: 20 rows back gives hasMore true and the next page may come back
					// empty; 13 rows gives hasMore false.
					if (SIZE > count) {
						lmlv_history.setHasMore(false);
					} else {
						lmlv_history.setHasMore(true);
					}
				}
			}
		});
		manager.getHistory(page, size);
	}

	@Override
	public void onClick(View arg0) {

	}
}
