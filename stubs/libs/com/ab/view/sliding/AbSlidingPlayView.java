// Stand-in for AndBase's AbSlidingPlayView (no registry serves AndBase): a small pager. Each added view is a page,
// one page shows at a time with a row of nav dots below, startPlay moves to the next page every few seconds, and
// a tap on a page reports its position (insertion order).
package com.ab.view.sliding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AbSlidingPlayView extends FrameLayout {

	private static final long PLAY_DELAY = 5000;

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private final FrameLayout pages;
	private final LinearLayout nav;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int selectedRes;
	private int normalRes;
	private int current;
	private AbOnItemClickListener listener;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			show((current + 1) % pages.getChildCount());
			handler.postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new FrameLayout(context);
		super.addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nav = new LinearLayout(context);
		super.addView(nav, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setNavPageResources(int selectedRes, int normalRes) {
		this.selectedRes = selectedRes;
		this.normalRes = normalRes;
		show(current);
	}

	public void setNavHorizontalGravity(int gravity) {
		nav.setHorizontalGravity(gravity);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void removeAllViews() {
		handler.removeCallbacks(next);
		pages.removeAllViews();
		nav.removeAllViews();
		current = 0;
	}

	@Override
	public void addView(View page) {
		final int position = pages.getChildCount();
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(position);
				}
			}
		});
		pages.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nav.addView(new ImageView(getContext()));
		show(current);
	}

	public void startPlay() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, PLAY_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private void show(int position) {
		current = position;
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
			((ImageView) nav.getChildAt(i)).setImageResource(i == position ? selectedRes : normalRes);
		}
	}
}
