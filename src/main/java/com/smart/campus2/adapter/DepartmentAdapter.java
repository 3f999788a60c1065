/*
 * Shows departments as rows of the shared item_dormitory_history layout: the name plus a
 * right-hand marker that is either a checked view or an empty one. Rows are recycled, but the
 * child views are looked up again on every call.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.Department;

import java.util.List;

public class DepartmentAdapter extends ArrayAdapter<Department> {
    private LayoutInflater mInflater;

    public DepartmentAdapter(Context context, List<Department> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Department history = getItem(position);
        // Only a missing convertView is inflated. A recycled view is reused as-is and then fully
        // rebound below.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dormitory_history, null);
        }

        TextView tv_dh_name = (TextView) convertView.findViewById(R.id.id_dh_name);
        TextView tv_dh_right_none = (TextView) convertView.findViewById(R.id.id_dh_right_none);
        TextView tv_dh_right_checked = (TextView) convertView.findViewById(R.id.id_dh_right_checked);

        tv_dh_name.setText(history.getNm());

        // A cur value of 1 shows the checked marker. Any other value shows the empty one. Both
        // views are set each time, so a recycled row cannot show both markers or neither.
        switch (history.getCur()) {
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
