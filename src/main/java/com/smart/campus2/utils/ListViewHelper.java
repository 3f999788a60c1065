/*
 * Measures views to find their natural heights without a layout pass.
 */
package com.smart.campus2.utils;

import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {
	/**
	 * 动态计算ListView的高度
	 */
	public static int getTotalHeightofListView(ListView listView) {
		// Stays 0 when the list has no adapter.
		int NATActionBarHeight = 0;
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter != null) {
			int totalHeight = 0;
			// Each row is built fresh from the adapter, with no recycled view, and measured with
			// no size limit. The row heights plus one divider between each pair are added up: for
			// example, three 100 px rows with 2 px dividers give 300 + 4 = 304.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View mView = mAdapter.getView(i, null, listView);
				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
				Log.w("HEIGHT" + i, String.valueOf(totalHeight));
			}
			int dividersHeight = listView.getDividerHeight()
					* (mAdapter.getCount() - 1);
			totalHeight += dividersHeight;
			NATActionBarHeight = totalHeight;
		}
		return NATActionBarHeight;
	}
	/**
	 * 动态计算单个view的高度
	 * @param view
	 * @param spec
	 * @return
	 */
	public static int getViewHeight(View view, int spec) {
		int height = 0;
		// The spec argument is a measure mode, such as UNSPECIFIED, paired with size 0 for both
		// axes.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, spec),
				View.MeasureSpec.makeMeasureSpec(0, spec));
		height = view.getMeasuredHeight();
		return height;
	}
}
