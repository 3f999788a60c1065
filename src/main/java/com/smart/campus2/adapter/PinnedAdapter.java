/*
 * Backs a PinnedSectionListView of point-earning ads. Each IntegralAd's status selects one of
 * three row kinds: 0 for a pinned header, 1 for a row of up to two small ads, and 2 for one big
 * ad. getView inflates and caches a holder per row kind, then binds image, point count and a click
 * label from the contained Advert list. Tapping an ad's image or label starts MakeIntegralActivity
 * for a result, with the ad's id. refresh swaps in a new list and redraws.
 */
package com.smart.campus2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.activity.MakeIntegralActivity;
import com.smart.campus2.bean.Advert;
import com.smart.campus2.bean.IntegralAd;
import com.smart.campus2.pinnedview.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class PinnedAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private LayoutInflater inflater;
	/**
	 * Status 0 is handled as the header row and is the only pinned type. Status 1 is the small
	 * two-ad row.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	private Context context;

	private List<IntegralAd> list;

	public List<IntegralAd> getList() {
		return list;
	}

	/**
	 * A null list becomes an empty one, so getCount and getItem never see null.
	 */
	public void setList(List<IntegralAd> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<IntegralAd>();
		}
	}

	public PinnedAdapter(Context context, List<IntegralAd> list) {
		setList(list);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IntegralAd getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGrop) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		final IntegralAd ad = getItem(position);
		// The view type comes straight from the item's status, so statuses must stay within 0 to
		// 2, matching getViewTypeCount.
		int type = getItemViewType(position);
		// Each row kind has its own layout and holder class. A recycled convertView is only ever
		// passed back for the same type, so the cast from its tag matches.
		if (convertView == null) {
			switch (type) {
			case ITEM:
				// 标题
				convertView = inflater.inflate(
						R.layout.item_pinnedlistview_title, null);
				holder1 = new ViewHolder1();
				holder1.iv_head_image = (ImageView) convertView
						.findViewById(R.id.iv_head_image);
				holder1.tv_head_title = (TextView) convertView
						.findViewById(R.id.tv_head_title);
				convertView.setTag(holder1);
				break;
			case SECTION:
				// 正文
				convertView = inflater.inflate(
						R.layout.item_pinnedlistview_content_small, null);
				holder3 = new ViewHolder3();
				holder3.iv_small_image_left = (ImageView) convertView
						.findViewById(R.id.iv_small_image_left);
				holder3.tv_small_integral_count_left = (TextView) convertView
						.findViewById(R.id.tv_small_integral_count_left);
				holder3.tv_small_click_left = (TextView) convertView
						.findViewById(R.id.tv_small_click_left);
				holder3.iv_small_image_right = (ImageView) convertView
						.findViewById(R.id.iv_small_image_right);
				holder3.tv_small_integral_count_right = (TextView) convertView
						.findViewById(R.id.tv_small_integral_count_right);
				holder3.tv_small_click_right = (TextView) convertView
						.findViewById(R.id.tv_small_click_right);
				holder3.ll_small_right = (LinearLayout) convertView
						.findViewById(R.id.ll_small_right);
				convertView.setTag(holder3);
				break;
			case 2:
				// 正文
				convertView = inflater.inflate(
						R.layout.item_pinnedlistview_content_big, null);
				holder2 = new ViewHolder2();
				holder2.iv_big_image = (ImageView) convertView
						.findViewById(R.id.iv_big_image);
				holder2.tv_big_integral_count = (TextView) convertView
						.findViewById(R.id.tv_big_integral_count);
				holder2.tv_big_click = (TextView) convertView
						.findViewById(R.id.tv_big_click);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case ITEM:

				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case SECTION:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			case 2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case ITEM:
			// The header reads the first advert's type: 1, 2 and 3 each set their own icon, label
			// and text color. Other values leave the recycled header unchanged, and an empty
			// advert list fails on get(0).
			int title_type = ad.getAdverts().get(0).getType();
			// 标题
			switch (title_type) {
			case 1:
				holder1.iv_head_image.setImageResource(R.drawable.icon_able_get);
				holder1.tv_head_title.setText("可领取");
				holder1.tv_head_title.setTextColor(context.getResources()
						.getColor(R.color.orange_color));
				break;
			case 2:
				holder1.iv_head_image.setImageResource(R.drawable.icon_stay_open);
				holder1.tv_head_title.setText("待开放");
				holder1.tv_head_title.setTextColor(context.getResources()
						.getColor(R.color.hint_color));
				break;
			case 3:
				holder1.iv_head_image
						.setImageResource(R.drawable.icon_alreay_get);
				holder1.tv_head_title.setText("已领取");
				holder1.tv_head_title.setTextColor(context.getResources()
						.getColor(R.color.font_default_color));
				break;
			}
			break;
		case SECTION:
			// 正文
			List<Advert> adverts = ad.getAdverts();
			ImageLoader.getInstance().displayImage(adverts.get(0).getImg(),
					holder3.iv_small_image_left,
					AppContext.defaultUserPicOptions());
			holder3.tv_small_integral_count_left.setText(adverts.get(0)
					.getIntegral() + "分");
			// An advert of type 1 gets the fixed orange label. Any other type shows its own
			// showstr on the hint color.
			if (adverts.get(0).getType() == 1) {
				holder3.tv_small_click_left.setText("点击领取");
				holder3.tv_small_click_left.setBackgroundColor(context
						.getResources().getColor(R.color.orange_color));
			} else {
				holder3.tv_small_click_left.setText(adverts.get(0).getShowstr());
				holder3.tv_small_click_left.setBackgroundColor(context
						.getResources().getColor(R.color.hint_color));
			}
			// Both the image and the label of an ad carry a listener holding that advert.
			holder3.iv_small_image_left
					.setOnClickListener(new MyListener(adverts.get(0)));
			holder3.tv_small_click_left
					.setOnClickListener(new MyListener(adverts.get(0)));
			// A second advert fills the right slot. Without one, the slot becomes INVISIBLE, which
			// keeps the row's width split but hides stale content.
			if (adverts.size() > 1) {
				holder3.ll_small_right.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(adverts.get(1).getImg(),
						holder3.iv_small_image_right,
						AppContext.defaultUserPicOptions());
				holder3.tv_small_integral_count_right.setText(adverts.get(1)
						.getIntegral() + "分");
				if (adverts.get(1).getType() == 1) {
					holder3.tv_small_click_right.setText("点击领取");
					holder3.tv_small_click_right.setBackgroundColor(context
							.getResources().getColor(R.color.orange_color));
				} else {
					holder3.tv_small_click_right.setText(adverts.get(1)
							.getShowstr());
					holder3.tv_small_click_right.setBackgroundColor(context
							.getResources().getColor(R.color.hint_color));
				}
				holder3.iv_small_image_right
						.setOnClickListener(new MyListener(adverts.get(1)));
				holder3.tv_small_click_right
						.setOnClickListener(new MyListener(adverts.get(1)));
			} else {
				holder3.ll_small_right.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			// 正文
			List<Advert> adv = ad.getAdverts();
			ImageLoader.getInstance().displayImage(adv.get(0).getImg(),
					holder2.iv_big_image, AppContext.defaultUserPicOptions());
			holder2.tv_big_integral_count.setText(adv.get(0).getIntegral() + "分");
			if (adv.get(0).getType() == 1) {
				holder2.tv_big_click.setText("点击领取");
				holder2.tv_big_click.setBackgroundColor(context.getResources()
						.getColor(R.color.orange_color));
			} else {
				holder2.tv_big_click.setText(adv.get(0).getShowstr());
				holder2.tv_big_click.setBackgroundColor(context.getResources()
						.getColor(R.color.hint_color));
			}
			holder2.iv_big_image.setOnClickListener(new MyListener(adv.get(0)));
			holder2.tv_big_click.setOnClickListener(new MyListener(adv.get(0)));
			break;
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, type 0, stay pinned at the top while scrolling.
		return viewType == 0;
	}

	@Override
	public int getViewTypeCount() {

		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getStatus();
	}

	class ViewHolder1 {
		ImageView iv_head_image;
		TextView tv_head_title;
	}

	class ViewHolder2 {
		ImageView iv_big_image;
		TextView tv_big_integral_count;
		TextView tv_big_click;
	}

	class ViewHolder3 {
		ImageView iv_small_image_left;
		TextView tv_small_integral_count_left;
		TextView tv_small_click_left;
		LinearLayout ll_small_right;
		ImageView iv_small_image_right;
		TextView tv_small_integral_count_right;
		TextView tv_small_click_right;
	}

	/**
	 * Click handler that opens MakeIntegralActivity with the advert id as the "id" extra.
	 */
	class MyListener implements View.OnClickListener {

		private Advert advert;

		public MyListener(Advert advert) {
			super();
			this.advert = advert;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MakeIntegralActivity.class);
			intent.putExtra("id", advert.getId());
			((Activity) context).startActivityForResult(intent, 18);
		}

	}

	/**
	 * Replaces the data through setList, so a null list empties the view, then triggers a redraw.
	 */
	public void refresh(ArrayList<IntegralAd> arr) {
		setList(arr);
		notifyDataSetChanged();
	}

}
