// Stand-in for AndBase's AbPullToRefreshView (no registry serves AndBase): a vertical LinearLayout around its
// content with a header and a footer progress bar. Dragging down while the content is at its top starts a header
// refresh; dragging up while it is at its bottom starts a footer load (when load-more is enabled). Each shows its
// progress bar until the matching ...Finish call.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	public static class AbListViewHeader extends ProgressBar {
		AbListViewHeader(Context context) {
			super(context);
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			setIndeterminateDrawable(drawable);
		}
	}

	public static class AbListViewFooter extends ProgressBar {
		AbListViewFooter(Context context) {
			super(context);
		}

		public void setFooterProgressBarDrawable(Drawable drawable) {
			setIndeterminateDrawable(drawable);
		}
	}

	private final AbListViewHeader header;
	private final AbListViewFooter footer;
	private final int touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean loadMoreEnable = true;
	private float downY;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new AbListViewHeader(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer = new AbListViewFooter(context);
		footer.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public AbListViewHeader getHeaderView() {
		return header;
	}

	public AbListViewFooter getFooterView() {
		return footer;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void onHeaderRefreshFinish() {
		header.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return pull(event.getY() - downY) != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int pull = pull(event.getY() - downY);
			if (pull > 0) {
				header.setVisibility(VISIBLE);
				if (headerListener != null) {
					headerListener.onHeaderRefresh(this);
				}
			} else if (pull < 0) {
				footer.setVisibility(VISIBLE);
				if (footerListener != null) {
					footerListener.onFooterLoad(this);
				}
			}
		}
		return true;
	}

	/** 1 for a header pull, -1 for a footer pull, 0 for neither (too short, busy, or the content can scroll). */
	private int pull(float dy) {
		View content = getChildAt(1);
		if (dy > touchSlop && header.getVisibility() != VISIBLE && !content.canScrollVertically(-1)) {
			return 1;
		}
		if (dy < -touchSlop && loadMoreEnable && footer.getVisibility() != VISIBLE && !content.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}
}
