/*
 * Binds each account history record to a row of item_account_history, showing type, time, changed
 * amount, a month header and a charge or consume marker. getView inflates the row once per
 * recycled view and caches its child views in a ViewHolder stored as the view tag. Later calls
 * reuse that holder. The month header is shown only when a row starts a new month, so the list is
 * expected to arrive grouped by month.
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
import com.smart.campus2.bean.AccountHistory;

import java.util.List;

public class AccountHistoryAdapter extends ArrayAdapter<AccountHistory> {

    private LayoutInflater mInflater;

    public AccountHistoryAdapter(Context context, List<AccountHistory> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountHistory history = getItem(position);
        ViewHolder holder;
        // A fresh row gets its children looked up once and saved in the tag, and a recycled row
        // reads them back. The tag therefore always holds this adapter's ViewHolder.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_account_history, null);
            holder = new ViewHolder();
            holder.id_ah_month = (TextView) convertView.findViewById(R.id.id_ah_month);
            holder.id_ah_image = (ImageView) convertView.findViewById(R.id.id_ah_image);
            holder.id_ah_type = (TextView) convertView.findViewById(R.id.id_ah_type);
            holder.id_ah_time = (TextView) convertView.findViewById(R.id.id_ah_time);
            holder.id_ah_blance_amount = (TextView) convertView.findViewById(R.id.id_ah_blance_amount);
            holder.id_ah_amount_symbol = (TextView) convertView.findViewById(R.id.id_ah_amount_symbol);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id_ah_type.setText(history.getAct_type());
        holder.id_ah_time.setText(history.getCrt_tm());
        // getChg() is turned into text with toString(), so each record needs a non-null amount
        // here.
        holder.id_ah_blance_amount.setText(history.getChg().toString());
        // The month text gets a fixed four-space prefix before the value.
        holder.id_ah_month.setText("    " + history.getMonth());


        // The header shows only where the month changes from the row above. For months A, A, B the
        // rows get visible, gone, visible. Both branches set visibility, so a recycled row never
        // keeps a stale state.
        if(position == 0) {
            holder.id_ah_month.setVisibility(View.VISIBLE);
        }else {
            String lastSortKey = getItem(position - 1).getMonth();
            String currentKey = getItem(position).getMonth();
            if(lastSortKey.equals(currentKey)) {
                holder.id_ah_month.setVisibility(View.GONE);
            }else {
                holder.id_ah_month.setVisibility(View.VISIBLE);
            }
        }

        // An fd_type of 1 picks the charge icon and "+". Any other value falls to the consume icon
        // and "-".
        if(history.getFd_type() == 1) {
            holder.id_ah_image.setImageResource(R.drawable.icon_charge);
            holder.id_ah_amount_symbol.setText("+");
        }else {
            holder.id_ah_image.setImageResource(R.drawable.icon_consume);
            holder.id_ah_amount_symbol.setText("-");
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView id_ah_month;
        private ImageView id_ah_image;
        private TextView id_ah_type;
        private TextView id_ah_time;
        private TextView id_ah_blance_amount;
        private TextView id_ah_amount_symbol;
    }
}
