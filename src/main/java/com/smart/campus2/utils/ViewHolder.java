package com.smart.campus2.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Child lookup for adapter rows. The children found are kept in a SparseArray stored as the row's
 * tag, so each id is searched once per row.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
