/*
 * Lets the user refresh or load more by dragging past either end of a scrolling child. Touches
 * pass through to the child until onInterceptTouchEvent sees a vertical move beyond the touch slop
 * while the child cannot scroll further that way. From then on, onTouchEvent follows the finger,
 * moving the header's top margin and switching the header or footer between pull, release and
 * refreshing. A release far enough calls the matching listener. busy then blocks new pulls until
 * onHeaderRefreshFinish or onFooterLoadFinish calls reset.
 */
package com.smart.campus2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * Vertical layout around one scrolling child (from XML) with a header above and a footer below it.
 * Pulling down while the child is at its top shows the header and, released far enough, refreshes;
 * pulling up at its bottom shows the footer and loads more. The header's top margin moves all three.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}

	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterLoadListener onFooterLoadListener;
	private View header, footer, content;
	/**
	 * Read from the inflated layout params, so the header layout needs a fixed pixel height. The
	 * margin arithmetic also assumes the footer, inflated from the same layout, has this height.
	 */
	private int headerHeight;
	private int touchSlop;
	private float startY;
	/** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
	private int pulling;
	private boolean busy;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerHeight = header.getLayoutParams().height;
		footer.findViewById(R.id.arrow).setRotation(180);
		addView(header, 0);
		// A negative margin of the full header height keeps the header just above the visible area
		// at rest.
		setMargin(-headerHeight);
		setState(header, NONE);
		setState(footer, NONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header went in at index 0 in the constructor, before the XML children were added, so
		// index 1 is the first XML child. The footer is appended after it.
		content = getChildAt(1);
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		onFooterLoadListener = listener;
	}

	/**
	 * Shows the refreshing header and calls the header listener.
	 */
	public void headerRefreshing() {
		busy = true;
		setMargin(0);
		setState(header, REFRESHING);
		if (onHeaderRefreshListener != null)
			onHeaderRefreshListener.onHeaderRefresh(this);
	}

	public void onHeaderRefreshFinish() {
		reset();
	}

	public void onFooterLoadFinish() {
		reset();
	}

	private void reset() {
		busy = false;
		setMargin(-headerHeight);
		setState(header, NONE);
		setState(footer, NONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !busy && content != null) {
			float dy = ev.getY() - startY;
			// A pull starts only after a move larger than the touch slop: downward with the child
			// at its top, or upward with it at its bottom. A footer pull also needs a footer
			// listener, which is why the release branch calls it without a null check.
			if (dy > touchSlop && !content.canScrollVertically(-1))
				pulling = 1;
			else if (dy < -touchSlop && !content.canScrollVertically(1) && onFooterLoadListener != null)
				pulling = -1;
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == 0)
			return super.onTouchEvent(ev);
		// dy is half the finger travel, so the content moves at half speed. For example, a 200 px
		// drag gives dy 100. With a header height of 80, that reaches 80, so the state becomes
		// RELEASE and the top margin 100 - 80 = 20.
		int dy = (int) (ev.getY() - startY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pulling > 0) {
				dy = Math.max(dy, 0);
				setState(header, dy >= headerHeight ? RELEASE : PULL);
			} else {
				dy = Math.min(dy, 0);
				setState(footer, -dy >= headerHeight ? RELEASE : PULL);
			}
			setMargin(dy - headerHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling > 0 && dy >= headerHeight) {
				headerRefreshing();
			} else if (pulling < 0 && -dy >= headerHeight) {
				busy = true;
				// Shifts everything up by a second header height, so the footer, which is as tall
				// as the header, stays fully shown while loading.
				setMargin(-2 * headerHeight);
				setState(footer, REFRESHING);
				onFooterLoadListener.onFooterLoad(this);
			} else {
				reset();
			}
			pulling = 0;
			break;
		}
		return true;
	}

	private void setMargin(int topMargin) {
		((LayoutParams) header.getLayoutParams()).topMargin = topMargin;
		header.requestLayout();
	}

	private void setState(View view, int state) {
		view.findViewById(R.id.arrow).setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.refreshing).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		int text;
		if (view == header)
			text = state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
					: state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label;
		else
			text = state == REFRESHING ? R.string.com_loading
					: state == RELEASE ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal;
		((TextView) view.findViewById(R.id.tip)).setText(text);
	}
}
