package com.smart.campus2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.smart.campus2.R;

/**
 * ListView that asks for the next page when its last row comes into view. The footer shows a
 * spinner while a page loads and a "no more" text once setHasMore(false) was called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private View footer;
	private boolean loading;
	private boolean hasMore = true;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		footer = view.findViewById(R.id.load_more_footer);
		footer.setVisibility(View.GONE);
		addFooterView(view, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * Hides the spinner; the next time the last row shows, the next page is asked for.
	 */
	public void onLoadMoreComplete() {
		loading = false;
		showFooter();
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		showFooter();
	}

	public void setCanLoadMore(boolean canLoadMore) {
		setHasMore(canLoadMore);
	}

	/**
	 * Shows the list itself, without footer.
	 */
	public void showActuallyView() {
		footer.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	private void showFooter() {
		footer.setVisibility(loading || !hasMore ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.load_more_bar).setVisibility(loading ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.loading_txt).setVisibility(loading ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.noData).setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadMoreListener != null && hasMore && !loading && totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			showFooter();
			onLoadMoreListener.onLoadMore();
		}
	}
}
