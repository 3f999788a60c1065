/*
 * Shows rooms as rows of item_dormitory_history, labeled with the room name and its band. A
 * checked or empty marker on the right reflects the room's curt flag. Like the department list, it
 * reuses convertView but finds the child views again on each call.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.Room;

import java.util.List;

public class DormitoryHistoryAdapter extends ArrayAdapter<Room> {

    private LayoutInflater mInflater;

    public DormitoryHistoryAdapter(Context context, List<Room> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Room history = getItem(position);
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dormitory_history, null);
        }

        TextView tv_dh_name = (TextView) convertView.findViewById(R.id.id_dh_name);
        TextView tv_dh_right_none = (TextView) convertView.findViewById(R.id.id_dh_right_none);
        TextView tv_dh_right_checked = (TextView) convertView.findViewById(R.id.id_dh_right_checked);

        // The label joins the name and band. A name "A" and band "B" give "A (B)".
        tv_dh_name.setText(history.getName() + " (" + history.getBand() + ")");

        // A curt of 1 selects the checked marker, and all other values select the empty marker.
        // Both visibilities are always written.
        switch (history.getCurt()) {
            case 1:
                tv_dh_right_none.setVisibility(View.GONE);
                tv_dh_right_checked.setVisibility(View.VISIBLE);
                break;

                default:
                    tv_dh_right_none.setVisibility(View.VISIBLE);
                    tv_dh_right_checked.setVisibility(View.GONE);
                    break;
        }

        return convertView;
    }
}
