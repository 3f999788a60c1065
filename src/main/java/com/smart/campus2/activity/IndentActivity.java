/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more, and opens a detail
 * screen when an order is tapped. Every fetch goes through loadIndents, whose callback appends or
 * replaces the rows in the shared indents list, advances the page counter and decides whether more
 * pages can be loaded. Pull-to-refresh resets the page to 0 and replaces the list. Load-more
 * requests the current page and appends to the list.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.smart.campus2.R;
import com.smart.campus2.adapter.IndentAdapter;
import com.smart.campus2.AppPreference;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Indent;
import com.smart.campus2.request.IndentRequest;
import com.smart.campus2.request.RequestCallback;
import com.smart.campus2.utils.AppUtils;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class IndentActivity extends BaseActivity implements View.OnClickListener {

	// views
	LoadMoreListView listView;

	SwipeRefreshLayout refreshLayout;
	RelativeLayout loadingView;

	IndentAdapter adapter;
	List<Indent> indents;

	/**
	 * Holds the next page to request. It starts at 0 and only a successful response advances it,
	 * so a failed load retries the same page.
	 */
	int page = 0; // current page
	private final int pageSize = 10; // page size of each load
	/**
	 * Set for the length of a request. Only the load-more listener checks it, so a scroll cannot
	 * start a second fetch while one is in flight.
	 */
	boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.activityList.add(this);
		setTopTitleVisable(0);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.my_indent);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_account_history);
		initViews();
		loadIndents(page, pageSize, false); // load from 0 page on create
	}

	private void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loadingView = (RelativeLayout) findViewById(R.id.loading_dialog);
		indents = new ArrayList<Indent>();
		adapter = new IndentAdapter(this, indents);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		// load the next page when the list reaches its end
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Skipping here while a request is in flight means reaching the list end several
				// times still sends one request.
				if (loading)
					return;
				loadingView.setVisibility(View.VISIBLE);
				loadIndents(page, pageSize, false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Indent indent = (Indent) adapter.getItem(pos); // init detail activity
				Intent intent = new Intent(IndentActivity.this,
						OrderDetailActivity.class);
				// These three extra keys are the ones OrderDetailActivity reads. "code" is the
				// order id it sends to the detail request.
				intent.putExtra("desc", indent.getDesc()); // title
				intent.putExtra("code", indent.getCode()); // id
				intent.putExtra("rnm",
						AppPreference.I().getRoomName()); // room
				startActivity(intent);
				// 入场动画
				IndentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// Pull down refresh listener
		refreshLayout.setRefreshing(true);
		// The refresh indicator was already switched on just before this, so it shows during the
		// first load from onCreate. Both onSuccess and onFailed switch it off.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Rewinding to page 0 and passing replace=true throws away the rows already loaded
				// instead of appending a duplicate first page.
				page = 0;
				loadIndents(page, pageSize, true);
			}
		});
	}

	/**
	 * The page parameter shadows the field. The callback updates the field through
	 * IndentActivity.this.page, so the value sent and the counter kept are separate.
	 */
	final void loadIndents(int page, final int pageSize, final boolean replace) {
		loading = true;
		IndentRequest indentRequest = new IndentRequest();
		indentRequest.setCallback(new RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				loading = false;
				// A null result only clears the loading flag. The list, the page counter and the
				// indicators are left unchanged.
				if (data == null)
					return;
				if (replace)
					indents.clear();
				List<Indent> latest = (List<Indent>) data;
				if (!latest.isEmpty()) {
					indents.addAll(latest);
				}
				adapter.setList(indents);
				// The page advances even when the response is empty. For example, after loading
				// page 0 the next load-more requests page 1.
				IndentActivity.this.page += 1;
				// A full page means more data may follow. With pageSize 10, 10 results keep
				// load-more on, and 4 results turn it off.
				if (latest != null && latest.size() >= pageSize)
					listView.setCanLoadMore(true);
				else {
					listView.setCanLoadMore(false); // prevent load more
					// When the whole list fits in one page (10 rows or fewer), the list view is
					// told to show its plain state without the load-more footer.
					if (indents.size() <= 10)
						listView.showActuallyView();
				}
				loadingView.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailed(Object error) {
				loading = false;
				loadingView.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				AppUtils.showToast(IndentActivity.this,
						getResources().getString(R.string.request_failed));
			}
		});
		indentRequest.requestIndents(page, pageSize);
	}

	@Override
	public void onClick(View v) {
	}

}
