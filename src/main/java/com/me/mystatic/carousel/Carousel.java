/*
 * Keeps one number, angle, as the ring's state. Drags change it directly, while flings, taps and
 * releases hand it to a ValueAnimator. Every change ends in arrange, which places each child from
 * angle and rebuilds order, the index list used for both drawing and hit tests. A finished
 * animation calls select, which snaps angle to a whole step and fires the selection listener. stop
 * cancels any running animator before a new turn begins, so at most one runs.
 */
package com.me.mystatic.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.smart.campus2.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Rotating ring of CarouselItem views, seen from the front and slightly above: item i stands at
 * i * 360 / count degrees plus the ring's rotation, 0 degrees being the front. Items further back
 * are smaller and higher, and drawn first. Dragging turns the ring, a fling turns it further, and
 * on release the nearest item turns to the front and becomes the selected one. A tap turns the
 * tapped item to the front and clicks it.
 *
 * Attributes: android:gravity (TOP, BOTTOM or centred: where the ring sits vertically),
 * android:animationDuration, SelectedItem, maxTheta (tilt of the ring in degrees).
 */
public class Carousel extends CarouselAdapter<Adapter> {

	private Adapter adapter;
	private int gravity;
	private int animationDuration;
	private float maxTheta;
	private int selectedPosition;
	/** Rotation of the ring in degrees. */
	private float angle;
	private ValueAnimator animator;
	/**
	 * Rebuilt by every arrange; getChildDrawingOrder ignores it when its length no longer matches
	 * the child count.
	 */
	private Integer[] order = new Integer[0];
	private final GestureDetector gestureDetector;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Carousel);
		gravity = a.getInt(R.styleable.Carousel_android_gravity, Gravity.CENTER_VERTICAL);
		animationDuration = a.getInt(R.styleable.Carousel_android_animationDuration, 400);
		selectedPosition = a.getInt(R.styleable.Carousel_SelectedItem, 0);
		maxTheta = a.getFloat(R.styleable.Carousel_maxTheta, 15f);
		a.recycle();
		setChildrenDrawingOrderEnabled(true);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Catches the ring mid-turn; returning true lets the detector go on to report the
				// scroll and fling that follow.
				stop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging right raises angle;
				// a drag as long as the radius turns the ring one radian.
				angle -= toDegrees(distanceX);
				arrange();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Runs on by a quarter second of fling speed, then snaps: 1000 px/s on a 200 px
				// radius is about 286 degrees/s, so about 72 degrees on.
				animateTo(nearest(angle + toDegrees(velocityX) / 4));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = childAt(e.getX(), e.getY());
				if (child != null) {
					int position = indexOfChild(child);
					// Shortest turn that brings the item to 0 degrees, in [-180, 180); the +540
					// keeps the operand positive because Java's % keeps the sign. With 4 items,
					// angle 0 and position 3: -270 + 540 = 270, 270 % 360 = 270, and 270 - 180 =
					// 90.
					float delta = ((-position * step() - angle) % 360 + 540) % 360 - 180;
					animateTo(angle + delta);
					// The click fires at once, not when the turn ends.
					performItemClick(child, position);
				}
				return true;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Adds the adapter's views as the children.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		stop();
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		if (selectedPosition >= adapter.getCount())
			selectedPosition = 0;
		// Puts the selected item at the front; an empty adapter gives step 0 and angle 0.
		angle = -selectedPosition * step();
	}

	/**
	 * Places the items for the current rotation.
	 */
	public void setLayout() {
		arrange();
		requestLayout();
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
	}

	/**
	 * Turns the given item to the front at once and reports it as selected.
	 */
	public void setSelectedPositionInt(int position) {
		stop();
		selectedPosition = position;
		angle = -position * step();
		arrange();
		// Reports even an unchanged position, and reports nothing selected when there are no
		// children.
		fireSelected(getChildAt(position), getChildCount() == 0 ? -1 : position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int childWidth = getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredWidth();
		int childHeight = getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
		// Three item widths give a radius of one item width: 100 px items and no padding give
		// width 300 and radius (300 - 100) / 2 = 100.
		int width = resolveSize(childWidth * 3 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Room for one item plus the rise from back to front: 100 px items, radius 100 and
		// maxTheta 15 give 100 + 51.76, truncated to 151.
		int height = (int) (childHeight + 2 * radius(width, childWidth) * lift()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange();
	}

	private void arrange() {
		int count = getChildCount();
		if (count == 0 || getWidth() == 0)
			return;
		int childWidth = getChildAt(0).getMeasuredWidth();
		int childHeight = getChildAt(0).getMeasuredHeight();
		float radius = radius(getWidth(), childWidth);
		float band = childHeight + 2 * radius * lift();
		// The band of item positions is pinned to the top or bottom padding, or centred with
		// padding ignored.
		float top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? getPaddingTop()
				: (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() - getPaddingBottom() - band
				: (getHeight() - band) / 2;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = 0; i < count; i++) {
			CarouselItem item = (CarouselItem) getChildAt(i);
			float itemAngle = ((i * step() + angle) % 360 + 360) % 360;
			double rad = Math.toRadians(itemAngle);
			// Depth runs from 0 at the front through radius at the sides to 2 * radius at the
			// back. Scale follows it from 1 through 0.75 to 0.5, and y places the front item
			// lowest.
			float z = (float) (radius * (1 - Math.cos(rad)));
			float x = (float) (centerX + radius * Math.sin(rad));
			float y = top + childHeight / 2f + (2 * radius - z) * lift();
			float scale = radius > 0 ? 1 - z / (4 * radius) : 1;
			item.setCurrentAngle(itemAngle);
			item.setItemX(x);
			item.setItemY(y);
			item.setItemZ(z);
			item.setItemScale(scale);
			// Laid out at the measured size centred on x and y; the scale is applied afterwards,
			// about the view's centre.
			int left = Math.round(x - item.getMeasuredWidth() / 2f);
			int itemTop = Math.round(y - item.getMeasuredHeight() / 2f);
			item.layout(left, itemTop, left + item.getMeasuredWidth(), itemTop + item.getMeasuredHeight());
			item.setScaleX(scale);
			item.setScaleY(scale);
		}
		order = new Integer[count];
		for (int i = 0; i < count; i++)
			order[i] = i;
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer p, Integer q) {
				return ((CarouselItem) getChildAt(p)).compareTo((CarouselItem) getChildAt(q));
			}
		});
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Index order is used while order is stale.
		return order.length == childCount ? order[i] : i;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches; a tap reaches an item only through childAt and
		// performItemClick.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Runs first, so a fling or tap on this same up event has already started an animator and
		// the snap below is skipped.
		gestureDetector.onTouchEvent(ev);
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && animator == null)
			animateTo(nearest(angle));
		return true;
	}

	/**
	 * Front-most item under the point, with the items' scale applied.
	 */
	private View childAt(float x, float y) {
		// Searches from the end of order, so where items overlap, the one drawn last wins.
		for (int k = order.length - 1; k >= 0; k--) {
			View child = getChildAt(order[k]);
			float halfWidth = child.getWidth() * child.getScaleX() / 2;
			float halfHeight = child.getHeight() * child.getScaleY() / 2;
			float cx = child.getLeft() + child.getWidth() / 2f, cy = child.getTop() + child.getHeight() / 2f;
			if (Math.abs(x - cx) <= halfWidth && Math.abs(y - cy) <= halfHeight)
				return child;
		}
		return null;
	}

	private void animateTo(float target) {
		stop();
		// select takes a remainder by the child count, which would be zero here.
		if (getChildCount() == 0)
			return;
		animator = ValueAnimator.ofFloat(angle, target);
		animator.setDuration(animationDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				arrange();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the current animator selects. stop clears the field before cancel, and
				// cancel also ends the animation, so a cancelled turn never selects.
				if (animation == animator) {
					animator = null;
					select();
				}
			}
		});
		animator.start();
	}

	private void stop() {
		ValueAnimator old = animator;
		animator = null;
		if (old != null)
			old.cancel();
	}

	/**
	 * Makes the front item the selected one, reporting it when it changed.
	 */
	private void select() {
		int count = getChildCount();
		// With 4 items and angle -450: round(450 / 90) = 5, 5 % 4 = 1, and angle becomes -90.
		int position = ((Math.round(-angle / step()) % count) + count) % count;
		angle = -position * step();
		arrange();
		if (position != selectedPosition) {
			selectedPosition = position;
			fireSelected(getChildAt(position), position);
		}
	}

	private float nearest(float value) {
		return Math.round(value / step()) * step();
	}

	private float step() {
		return getChildCount() == 0 ? 0 : 360f / getChildCount();
	}

	private float radius(int width, int childWidth) {
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - childWidth) / 2f);
	}

	private float lift() {
		return (float) Math.sin(Math.toRadians(maxTheta));
	}

	private float toDegrees(float pixels) {
		float radius = radius(getWidth(), getChildCount() == 0 ? 0 : getChildAt(0).getWidth());
		return radius > 0 ? (float) Math.toDegrees(pixels / radius) : 0;
	}
}
