/*
 * Binds refund records to item_refund_history rows showing title, apply time, amount and a
 * progress text. The progress text is colored by the refund's process code. Child views are cached
 * in a ViewHolder tag, so only new rows do the lookups.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.RefundHistory;

import java.util.List;

public class RefundHistoryAdapter extends ArrayAdapter<RefundHistory> {

    private LayoutInflater mInflater;
    private Context mContext;
    public RefundHistoryAdapter(Context context, List<RefundHistory> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefundHistory history = getItem(position);
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_refund_history, null);
            holder = new ViewHolder();
            // The title field is bound to the view with id id_type.
            holder.id_title = (TextView) convertView.findViewById(R.id.id_type);
            holder.id_right_money = (TextView) convertView.findViewById(R.id.id_right_money);
            holder.id_hint_state = (TextView) convertView.findViewById(R.id.id_hint_state);
            holder.id_time = (TextView) convertView.findViewById(R.id.id_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id_title.setText(history.getTitle());
        holder.id_time.setText(history.getApply_time());
        // getAmt() is turned into text with toString(), so each record needs a non-null amount.
        holder.id_right_money.setText(history.getAmt().toString());
        holder.id_hint_state.setText(history.getProcess_txt());

        // Process codes 1, 2 and 3 color the state text with the hint color. Codes 4 and 100 use
        // orange. Any other code leaves the color as the recycled row last had it.
        switch (history.getProcess()) {
            case 1:
                holder.id_hint_state.setTextColor(mContext.getResources().getColor(R.color.hint_color));
                break;

            case 2:
                holder.id_hint_state.setTextColor(mContext.getResources().getColor(R.color.hint_color));
                break;

            case 3:
                holder.id_hint_state.setTextColor(mContext.getResources().getColor(R.color.hint_color));
                break;

            case 4:
                holder.id_hint_state.setTextColor(mContext.getResources().getColor(R.color.orange_color));
                break;

            case 100:
                holder.id_hint_state.setTextColor(mContext.getResources().getColor(R.color.orange_color));
                break;

            default:
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView id_title;
        private TextView id_right_money;
        private TextView id_hint_state;
        private TextView id_time;
    }
}
