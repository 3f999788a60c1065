/*
 * Builds a fixed set of carousel views, one CarouselItem per function entry, when the adapter is
 * created. getView hands back the prebuilt view for a position, not an inflated or recycled one.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.me.mystatic.carousel.CarouselItem;
import com.smart.campus2.bean.SchoolFunction;

import java.util.List;

public class MyCarouselAdapter extends BaseAdapter {

	private CarouselItem[] carouselItems;
	private Context context;
	private List<SchoolFunction.FucsBean> fucs;

	public MyCarouselAdapter(List<SchoolFunction.FucsBean> fucs,Context context) {
		super();
		this.fucs=fucs;
		this.context=context;
		// The array is sized from the list at construction time. Entries added to or removed from
		// fucs later do not change getCount.
		carouselItems=new CarouselItem[fucs.size()];
		for (int i = 0; i < fucs.size(); i++) {
			SchoolFunction.FucsBean fucsBean=fucs.get(i);
			CarouselItem item = new CarouselItem(context);
			
			// Each item carries its list index and its FucsBean data.
			item.setIndex(i);
			item.setData(fucsBean);
			carouselItems[i]=item;
		}
		
	}

	@Override
	public int getCount() {
		return carouselItems==null?0:carouselItems.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, not the FucsBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each position always maps to its own prebuilt CarouselItem.
		return carouselItems[position];
	}

}
