/*
 * Runs two kinds of view animation from one lazily created shared instance. search_anim starts
 * repeating grow-and-fade animators and records each one in a list, so search_anim_stop can end
 * them all together. moveLeft and moveRight play one-shot 200 ms scale-and-slide swaps between a
 * pair of tab views. While a swap plays, a RelativeLayout's first child is hidden and its second
 * child shown, and both are restored just after it ends.
 */
package com.smart.campus2.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AnimsHelper {
	private static AnimsHelper mInstance;
	/**
	 * True once search_anim has registered at least one animator; search_anim_stop does nothing
	 * while it is false.
	 */
	private boolean _status = false;
	private List<android.animation.ObjectAnimator> mAnimators = new ArrayList<android.animation.ObjectAnimator>();

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static AnimsHelper getInstance() {
		// Lazy creation without locking, so a single instance is guaranteed only when calls come
		// from one thread, such as the UI thread.
		if (mInstance == null) {
			mInstance = new AnimsHelper();
		}
		return mInstance;
	}

	/**
	 * 在控件周围出现在外扩散的动画效果
	 * 
	 * @param view
	 *            将要动画的控件
	 * @param dely
	 *            动画出现的延迟时间
	 */
	public void search_anim(final View view, long dely) {
		PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX",
				1.0f, 1.4f);
		PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY",
				1.0f, 1.4f);
		// With four evenly spaced keyframes the view stays fully opaque for the first third of
		// each cycle, then fades to 0.5 and finally to transparent while it scales from 1.0 to
		// 1.4.
		PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("alpha", 1.0f,
				1.0f, 0.5f, 0f);
		final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
				pvh1, pvh2, pvh3);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(1000); //设置动画时长
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The repeat count is infinite, so this runs only when end() is called from
				// search_anim_stop. end() jumps to the final values, scale 1.4 and alpha 0; scale
				// is put back to 1.0 here and alpha stays at its end value.
				view.setScaleX(1.0f);
				view.setScaleY(1.0f);
			}
		});
		anim.setRepeatCount(ValueAnimator.INFINITE);
		// Staggers several views; for example, calls with delays of 0 and 500 run half a 1000 ms
		// cycle apart.
		anim.setStartDelay(dely);
		anim.start();
		// Each call adds another animator, and the list is cleared on stop.
		mAnimators.add(anim);
		_status = true;
	}

	/**
	 * 停止所有控件的动画效果
	 */
	public void search_anim_stop() {
		if (_status) {
			// end(), not cancel(), so each animator's onAnimationEnd listener runs and resets its
			// view's scale.
			for (ObjectAnimator anim : mAnimators) {
				anim.end();
			}
			mAnimators.clear();
			_status = false;
		}
	}

	/**
	 * 热门和全部切换动画,热门在左，全部在右
	 */
	public void moveLeft(final LinearLayout middleView,
			final RelativeLayout rightView) {
		// Scale1 doubles a view and Scale2 halves it, both about the view's own centre.
		ScaleAnimation Scale1 = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ScaleAnimation Scale2 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Slides a view left by half of its parent's width; both sets below use this same
		// translation.
		TranslateAnimation Trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				-0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				0);
		// Passing true makes the set's children share its interpolator, and the 200 ms duration
		// set on the set applies to each child.
		AnimationSet setLeft = new AnimationSet(true);
		setLeft.addAnimation(Scale2);
		setLeft.addAnimation(Trans);
		setLeft.setDuration(200);
		AnimationSet setRight = new AnimationSet(true);
		setRight.addAnimation(Scale1);
		setRight.addAnimation(Trans);
		setRight.setDuration(200);
		setRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The swapped view needs at least two children; otherwise getChildAt returns null
				// and this throws.
				rightView.getChildAt(0).setVisibility(View.GONE);
				rightView.getChildAt(1).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The restore is posted to the current thread's looper with a 1 ms delay, so it
				// runs after this end callback has returned.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						rightView.getChildAt(0).setVisibility(View.VISIBLE);
						rightView.getChildAt(1).setVisibility(View.GONE);
					}
				}, 1);
			}
		});

		// The middle view shrinks to half size while the right view doubles, and both slide left
		// together.
		middleView.startAnimation(setLeft);
		rightView.startAnimation(setRight);
	}

	/**
	 * 热门和全部的切换动画
	 * 
	 * @param leftView
	 * @param middleView
	 */
	public void moveRight(final RelativeLayout leftView,
			final LinearLayout middleView) {
		ScaleAnimation Scale1 = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ScaleAnimation Scale2 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Slides right by half the parent's width; the start offset is 0, so its RELATIVE_TO_SELF
		// type makes no difference.
		TranslateAnimation Trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT,
				0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				0);
		AnimationSet setLeft = new AnimationSet(true);
		setLeft.addAnimation(Scale1);
		setLeft.addAnimation(Trans);
		setLeft.setDuration(200);
		AnimationSet setRight = new AnimationSet(true);
		setRight.addAnimation(Scale2);
		setRight.addAnimation(Trans);
		setRight.setDuration(200);
		// Mirrors moveLeft: the listener sits on the left set, so the left view's children are
		// swapped. The left view grows and the middle view shrinks.
		setLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				leftView.getChildAt(0).setVisibility(View.GONE);
				leftView.getChildAt(1).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						leftView.getChildAt(0).setVisibility(View.VISIBLE);
						leftView.getChildAt(1).setVisibility(View.GONE);
					}
				}, 1);
			}
		});
		leftView.startAnimation(setLeft);
		middleView.startAnimation(setRight);
	}

}
