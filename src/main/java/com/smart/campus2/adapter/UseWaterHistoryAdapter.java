/*
 * Lists hot-water orders grouped by month. Each row shows the order description, time, an optional
 * status note, the amount, and a bath or water icon chosen by order type. Rows are reused through
 * a ViewHolder kept in the view tag. A row shows the month header only when its month differs from
 * the row before it. The list must therefore keep each month's orders next to each other, or a
 * month's header will appear more than once.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.Indent;

import java.util.List;

/**
 * 热水使用记录
 */

public class UseWaterHistoryAdapter extends ArrayAdapter<Indent> {
    private LayoutInflater mInflater;

    public UseWaterHistoryAdapter(Context context, List<Indent> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default text view.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Indent indent = getItem(position);
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_my_intent, null);

            holder = new ViewHolder();
            holder.id_indent_month = (TextView) convertView.findViewById(R.id.id_ident_month);
            holder.id_indent_type = (TextView) convertView.findViewById(R.id.id_ident_type);
            holder.id_indent_time = (TextView) convertView.findViewById(R.id.id_ident_time);
            holder.id_indent_hint_state = (TextView) convertView.findViewById(R.id.id_ident_hint_state);
            holder.id_indent_blance_amount = (TextView) convertView.findViewById(R.id.id_ident_blance_amount);

            holder.id_ident_image_bath = (ImageView) convertView.findViewById(R.id.id_ident_image_bath);
            holder.id_ident_image_water = (ImageView) convertView.findViewById(R.id.id_ident_image_water);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Every field is rebound on each call, because a reused row still holds the previous
        // order's values.
        holder.id_indent_type.setText(indent.getDesc());
        holder.id_indent_time.setText(indent.getCrt_dt());
        holder.id_indent_hint_state.setText(indent.getStatxt());

        // A show flag of 1 makes the status note visible. Any other value hides it with INVISIBLE,
        // which keeps the note's space in the row.
        switch (indent.getShow_sta()) {
            case 1:
                holder.id_indent_hint_state.setVisibility(View.VISIBLE);
                break;
            default:
                holder.id_indent_hint_state.setVisibility(View.INVISIBLE);
                break;
        }
        // Type 1 shows only the bath icon and type 2 shows only the water icon. Any other type
        // shows neither.
        switch (indent.getTp()) {
            case 1:
                holder.id_ident_image_bath.setVisibility(View.VISIBLE);
                holder.id_ident_image_water.setVisibility(View.GONE);
                break;
            case 2:
                holder.id_ident_image_bath.setVisibility(View.GONE);
                holder.id_ident_image_water.setVisibility(View.VISIBLE);
                break;
            default:
                holder.id_ident_image_bath.setVisibility(View.GONE);
                holder.id_ident_image_water.setVisibility(View.GONE);
                break;
        }
        holder.id_indent_blance_amount.setText(indent.getCnsm().toString());
        // The month text gets four leading spaces as indentation.
        holder.id_indent_month.setText("    " + indent.getMonth());
        //只在每个月份的第一项显示月份标题
        if (position == 0) {
            holder.id_indent_month.setVisibility(View.VISIBLE);
        } else {
            //获取上一个item的title
            String lastSortKey = getItem(position - 1).getMonth();
            //获取当前title
            String currentKey = getItem(position).getMonth();
            //判断两个title是否相同
            if (lastSortKey.equals(currentKey)) {
                // For example, with months A, A, B, rows 0 and 2 show a header and row 1 hides its
                // header.
                holder.id_indent_month.setVisibility(View.GONE);
            } else {
                //区分不同名称的列表
                holder.id_indent_month.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that a reused row skips the lookups.
     */
    private class ViewHolder {
        // 月份
        private TextView id_indent_month;
        // base订单名称
        private TextView id_indent_type;
        // base 下单时间
        private TextView id_indent_time;
        // base 状态说明
        private TextView id_indent_hint_state;
        // base 消费金额
        private TextView id_indent_blance_amount;

        private ImageView id_ident_image_bath;
        private ImageView id_ident_image_water;
    }

}
