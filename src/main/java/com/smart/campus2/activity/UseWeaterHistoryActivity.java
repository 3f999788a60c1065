/*
 * Lists the user's water orders in pages of SIZE through WaterOrderManager.getOrders. A
 * pull-to-refresh resets page to 0 and replaces the list; reaching the bottom increments page and
 * appends. Both paths go through loadData, whose callbacks hide the first-load spinner, stop the
 * refresh animation and, for appends, release the list's load-more state.
 */
package com.smart.campus2.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.UseWaterHistoryAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Indent;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.WaterOrderManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用水记录: all water orders, SIZE at a time. Swipe-to-refresh reloads page 0, scrolling to the
 * bottom appends the next page. Opened from the device screens with extra "from".
 */
public class UseWeaterHistoryActivity extends BaseActivity {
	private final int SIZE = 20;
	/**
	 * Index of the last page requested; moved before the request is made and moved back if an
	 * append fails.
	 */
	private int page = 0;
	private LoadMoreListView lmlv_history;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View loading_dialog;
	private List<Indent> indents = new ArrayList<Indent>();
	private UseWaterHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.comsumer_records);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_use_water_detail);

		lmlv_history = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog = findViewById(R.id.loading_dialog);
		adapter = new UseWaterHistoryAdapter(this, indents);
		lmlv_history.setAdapter(adapter);
		lmlv_history.setEmptyView(findViewById(R.id.tv_empty));
		lmlv_history.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				loadData(true);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				loadData(false);
			}
		});
		loading_dialog.setVisibility(View.VISIBLE);
		loadData(false);
	}

	/**
	 * loadMore appends the page; otherwise it replaces the list.
	 */
	private void loadData(final boolean loadMore) {
		// Captured so the error path can tell whether page has changed since this request, for
		// example a refresh resetting it to 0.
		final int requestedPage = page;
		WaterOrderManager manager = new WaterOrderManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String msg) {
				loading_dialog.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				if (loadMore)
					lmlv_history.onLoadMoreComplete();
				// Rolls back a failed append so the next scroll asks for the same page again: page
				// 1 becomes 2 on scroll, and an error sets it back to 1. Skipped if another
				// request changed page meanwhile.
				if (loadMore && page == requestedPage)
					page--;
				UIHelper.showToast(getBaseContext(), UIHelper.paserError(error));
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String result) {
				loading_dialog.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				if (loadMore)
					lmlv_history.onLoadMoreComplete();
				// An empty reply or null parse counts as no rows; with SIZE 20, a page of 20 rows
				// keeps load-more on, while 7 rows or none turn it off.
				List<Indent> loaded = TextUtils.isEmpty(result) ? null : new Gson().<List<Indent>>fromJson(
						result, new TypeToken<List<Indent>>() {
						}.getType());
				// Cleared only after a reply arrives, so a failed refresh keeps the old rows on
				// screen.
				if (!loadMore)
					indents.clear();
				if (loaded != null)
					indents.addAll(loaded);
				adapter.notifyDataSetChanged();
				// A page shorter than SIZE is the last one.
				lmlv_history.setHasMore(loaded != null && loaded.size() >= SIZE);
			}
		});
		manager.getOrders(page, SIZE, "all", "");
	}
}
