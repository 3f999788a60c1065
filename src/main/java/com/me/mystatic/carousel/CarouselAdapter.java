/*
 * Holds the two listeners and turns a view and position into listener calls, adding the item id
 * taken from the subclass's adapter; subclasses supply the adapter and decide when to call
 * performItemClick and fireSelected.
 */
package com.me.mystatic.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the carousel: a ViewGroup whose children are the adapter's views, with item click and
 * selection listeners.
 */
public abstract class CarouselAdapter<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	private OnItemClickListener onItemClickListener;
	private OnItemSelectedListener onItemSelectedListener;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	/**
	 * The adapter must be set by then, since the id is read from it.
	 */
	protected void performItemClick(View view, int position) {
		if (onItemClickListener != null)
			onItemClickListener.onItemClick(this, view, position, getAdapter().getItemId(position));
	}

	/**
	 * position -1 tells that nothing is selected.
	 */
	protected void fireSelected(View view, int position) {
		// Without a listener nothing is reported, not even the nothing-selected call.
		if (onItemSelectedListener == null)
			return;
		// Any negative position counts as nothing selected, such as the -1 from
		// setSelectedPositionInt on an empty carousel.
		if (position < 0)
			onItemSelectedListener.onNothingSelected(this);
		else
			onItemSelectedListener.onItemSelected(this, view, position, getAdapter().getItemId(position));
	}
}
