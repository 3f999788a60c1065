/*
 * Fills the cells of a product grid with a round image, a name and a price text. getView casts its
 * parent to MyGridView and binds data only while that grid is not measuring. Images load
 * asynchronously through ImageLoader with the app's default picture options.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.bean.SalesProduct;
import com.smart.campus2.view.MyGridView;
import com.smart.campus2.view.RoundImageView;

import java.util.List;

public class MallAdapter extends ArrayAdapter<SalesProduct> {

    private LayoutInflater mInflater;

    public MallAdapter(Context context, List<SalesProduct> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each new cell caches its three child views in a ViewHolder tag, and recycled cells read
        // them back.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mall_fragment_gridview, null);
            holder = new ViewHolder();
            holder.iv_mall_image = (RoundImageView) convertView.findViewById(R.id.iv_mall_image);
            holder.tv_mall_price = (TextView) convertView.findViewById(R.id.tv_mall_price);
            holder.tv_mall_name = (TextView) convertView.findViewById(R.id.tv_mall_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The parent must be a MyGridView, or the cast fails. During a measure pass the cell is
        // returned unbound, so only its layout size is taken.
        if(!((MyGridView)parent).isMeasure()) {
            SalesProduct salesProduct = getItem(position);
            holder.tv_mall_name.setText(salesProduct.getNm());
            // The price source is picked in order: ex_bal of 1 uses amt_txt, otherwise ex_itgl of
            // 1 uses itgl_txt. With neither flag set, the text is cleared so a recycled cell shows
            // no old price.
            if(salesProduct.getEx_bal() == 1) {
                holder.tv_mall_price.setText(salesProduct.getAmt_txt());
            }else if (salesProduct.getEx_itgl() == 1) {
                holder.tv_mall_price.setText(salesProduct.getItgl_txt());
            } else {
                holder.tv_mall_price.setText("");
            }
            Log.e("MallAdatper", "imageUrl->" + salesProduct.getUrl());
            ImageLoader.getInstance().displayImage(salesProduct.getUrl(), holder.iv_mall_image, AppContext.defaultUserPicOptions());
        }
        return convertView;
    }

    private class ViewHolder {
        private RoundImageView iv_mall_image;
        private TextView tv_mall_name;
        private TextView tv_mall_price;
    }
}
