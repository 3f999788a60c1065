/*
 * Shows each School's name in an item_school row, reading the caller's list directly; a null list
 * shows no rows.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.School;

import java.util.List;

/**
 * 学校列表。The list is the caller's own, so rows it appends show after notifyDataSetChanged.
 */
public class SchoolAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<School> schools;

    public SchoolAdapter(Context context, List<School> schools) {
        mInflater = LayoutInflater.from(context);
        this.schools = schools;
    }

    @Override
    public int getCount() {
        return schools == null ? 0 : schools.size();
    }

    @Override
    public School getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a school when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and tagged; a recycled one already carries its name view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_school, null);
            // The name view is cached in the row's tag so recycled rows skip the lookup.
            convertView.setTag(convertView.findViewById(R.id.tv_name));
        }
        ((TextView) convertView.getTag()).setText(getItem(position).getName());
        return convertView;
    }
}
