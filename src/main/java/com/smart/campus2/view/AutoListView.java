/*
 * onTouchEvent turns a drag that starts at the top into PULL, RELEASE or REFRESHING through
 * setState, which also sets the header height and tip. onScroll calls onLoad when the last row is
 * visible, a full page was reported and no load or refresh is running. Callers pair each onLoad
 * with setResultSize and onLoadComplete, and each onRefresh with onRefreshComplete.
 */
package com.smart.campus2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * ListView with a pull-down refresh header (row 0) and a footer that loads the next page when it
 * comes into view. setResultSize tells whether a page was full: only then is a next page asked for.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * RELEASE means the header is pulled past headerHeight, so letting go refreshes; REFRESHING
	 * holds the header at headerHeight.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private View header, footer;
	private int headerHeight;
	private int state = NONE;
	/**
	 * -1 means there is no drag origin yet, as when the touch began away from the top.
	 */
	private float startY = -1;
	private int pageSize = 10;
	/**
	 * False until a full page is reported; the constructor's setResultSize(-1) also hides every
	 * footer part.
	 */
	private boolean hasMore;
	private boolean loading;

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.header, this, false);
		headerHeight = ((ViewGroup) header).getChildAt(0).getLayoutParams().height;
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.listview_footer, this, false);
		addFooterView(footer, null, false);
		setResultSize(-1);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Size of the page just loaded: 0 shows "no data", less than the page size "all loaded", a full
	 * page allows the next load. A negative size hides the footer.
	 */
	public void setResultSize(int resultSize) {
		// With a page size of 10, a result of 10 allows a next load, 7 shows loadFull and 0 shows
		// noData.
		hasMore = resultSize >= pageSize;
		footer.findViewById(R.id.noData).setVisibility(resultSize == 0 ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.loadFull).setVisibility(resultSize > 0 && !hasMore ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.more).setVisibility(hasMore ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.loading).setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		// Collapses the header; loading and hasMore are left as they are.
		setState(NONE, 0);
	}

	public void onLoadComplete() {
		// Only clears the guard; the footer follows setResultSize.
		loading = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A list scrolled back to the top mid-gesture takes its origin here, so the pull
			// counts from that point.
			if (startY < 0 && getFirstVisiblePosition() == 0)
				startY = ev.getY();
			if (startY >= 0 && state != REFRESHING) {
				// Uses half the finger distance: 120 px gives 60, which with a headerHeight of 50
				// is RELEASE.
				int dy = (int) (ev.getY() - startY) / 2;
				setState(dy <= 0 ? NONE : dy >= headerHeight ? RELEASE : PULL, Math.max(dy, 0));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// NONE needs nothing, since the header is already at 0.
			if (state == RELEASE) {
				setState(REFRESHING, headerHeight);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			} else if (state == PULL) {
				setState(NONE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state, int height) {
		this.state = state;
		header.getLayoutParams().height = height;
		header.requestLayout();
		header.findViewById(R.id.arrow).setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		header.findViewById(R.id.arrow).setRotation(state == RELEASE ? 180 : 0);
		header.findViewById(R.id.refreshing).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		((TextView) header.findViewById(R.id.tip)).setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// There is no scroll-state check, so any onScroll with the last row visible loads, dragged
		// or not. The state != REFRESHING test keeps a load from overlapping a refresh.
		if (onLoadListener != null && hasMore && !loading && state != REFRESHING
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			onLoadListener.onLoad();
		}
	}
}
