/*
 * Touch events size the refresh header, scroll callbacks start load-more and find the section to
 * pin, and dispatchDraw paints that section over the rows. A release past headerHeight holds the
 * header open and calls onRefresh until stopRefresh. onLoadMore shows the footer spinner, and
 * loadingMore blocks further loads until stopLoadMore. updatePinned sets pinnedView and
 * pinnedOffset, which the next dispatchDraw uses.
 */
package com.smart.campus2.pinnedview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * ListView whose section rows (view types the adapter calls pinned) stay at the top while their
 * rows scroll under them, the next section pushing the pinned one up. It has a pull-down refresh
 * header and a footer that loads more once per drag that brings or finds the footer in view, until
 * setHasMore(false). A footer that shows without a drag (a list being filled) loads nothing:
 * IntegralFragment chains its own requests then.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private PinnedSectionListAdapter adapter;
	private View header, footer;
	private int headerHeight;
	private float lastY = -1;
	private boolean refreshing, loadingMore, hasMore = true, scrolling;
	private View pinnedView;
	/**
	 * -1 when nothing is pinned; otherwise the position pinnedView was built from, so it is
	 * rebuilt only on a section change.
	 */
	private int pinnedPosition = -1;
	private int pinnedOffset;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		// Pulling the header past this height arms a refresh, and the header is held at this
		// height while refreshing; the header row itself starts at 0, hidden.
		headerHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		addFooterView(footer, null, false);
		setHeaderState(false);
		// Another OnScrollListener set later replaces this one and stops both load-more and
		// pinning.
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A plain ListAdapter leaves adapter null, which turns off pinning and load-more. The
		// cached pinned view belongs to the old data, so it is dropped.
		this.adapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		setHeaderState(false);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (hasMore)
			setFooterText(getContext().getString(R.string.xlistview_footer_hint_normal));
	}

	public void setFooterText(String text) {
		((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is the move since the previous event, or 0 when no down was seen. The header
			// grows by dy/1.8, so a 90 px drag adds 50 px; an upward move shrinks an open header,
			// floored at 0.
			float dy = lastY < 0 ? 0 : ev.getY() - lastY;
			lastY = ev.getY();
			int height = header.getLayoutParams().height;
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight(Math.max(0, height + (int) (dy / 1.8f)));
				setHeaderState(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Past headerHeight the header snaps to it and a refresh starts. A shorter pull
			// collapses it; while refreshing, the header waits for stopRefresh.
			if (!refreshing && header.getLayoutParams().height > headerHeight) {
				refreshing = true;
				setHeaderHeight(headerHeight);
				setHeaderState(true);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	private void setHeaderState(boolean loading) {
		boolean ready = !loading && header.getLayoutParams().height > headerHeight;
		header.findViewById(R.id.xlistview_header_arrow).setVisibility(loading ? View.GONE : View.VISIBLE);
		header.findViewById(R.id.xlistview_header_arrow).setRotation(ready ? 180 : 0);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(loading ? View.VISIBLE : View.GONE);
		((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).setText(loading ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrolling = scrollState != SCROLL_STATE_IDLE;
		// Re-running onScroll here lets a drag that starts with the footer already on screen load.
		// getCount includes header and footer, so the test passes only when the last row is
		// visible.
		onScroll(view, getFirstVisiblePosition(), getChildCount(), getCount());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrolling && listener != null && hasMore && !loadingMore && !refreshing && adapter != null && !adapter.isEmpty()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			// Later onScroll calls of the same gesture then load nothing until the scroll state
			// changes.
			scrolling = false;
			footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.VISIBLE);
			listener.onLoadMore();
		}
		updatePinned(firstVisibleItem - getHeaderViewsCount(), visibleItemCount);
	}

	/**
	 * first is the adapter position of the first visible row, negative while the header shows.
	 */
	private void updatePinned(int first, int visibleCount) {
		int section = first;
		while (adapter != null && section >= 0 && section < adapter.getCount()
				&& !adapter.isItemViewTypePinned(adapter.getItemViewType(section)))
			section--;
		// No pin while the refresh header shows (first negative), when no pinned row precedes
		// first, or when only the footer is left.
		if (adapter == null || section < 0 || first >= adapter.getCount()) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			// A fresh view is measured to the inner width and its natural height and laid out by
			// hand, as it gets no layout pass from the list.
			pinnedView = adapter.getView(section, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		pinnedOffset = 0;
		// Only the first visible pinned row after first can push. A pinned height of 40 with that
		// row's top at 25 gives pinnedOffset -15.
		for (int i = first + 1; i < first + visibleCount && i < adapter.getCount(); i++) {
			if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
				View next = getChildAt(i + getHeaderViewsCount() - getFirstVisiblePosition());
				if (next != null && next.getTop() < pinnedView.getHeight())
					pinnedOffset = next.getTop() - pinnedView.getHeight();
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the pinned section covers the rows scrolling under it.
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			drawChild(canvas, pinnedView, getDrawingTime());
			canvas.restore();
		}
	}
}
