package com.smart.campus2.adapter;

import android.content.Context;

import com.smart.campus2.bean.Indent;

import java.util.List;

/**
 * 订单列表，rows as UseWaterHistoryAdapter (item_my_intent).
 */
public class IndentAdapter extends UseWaterHistoryAdapter {

    public IndentAdapter(Context context, List<Indent> objects) {
        super(context, objects);
    }

    /**
     * IndentActivity passes the list it already handed to the constructor, so a redraw is enough.
     */
    public void setList(List<Indent> indents) {
        notifyDataSetChanged();
    }
}
