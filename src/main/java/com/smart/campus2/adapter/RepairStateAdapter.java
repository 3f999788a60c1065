/*
 * Renders repair records as list rows, each showing the item name, state title and time, with an
 * icon and title colour chosen from the record's numeric state code. The list is fixed when the
 * adapter is built, and a null list becomes an empty one, so the count is zero. getView reuses
 * rows through a ViewHolder stored as the row's tag. Child views are therefore looked up only when
 * a row is first inflated.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.RepairState;

import java.util.ArrayList;
import java.util.List;

public class RepairStateAdapter extends BaseAdapter {

    /**
     * These are the state codes compared against RepairState.getSt(). Each value from 1 to 5 maps
     * to one drawable and one colour in getView.
     */
    private static final int REPAIR_STATE_APPLY = 1;
    private static final int REPAIR_STATE_MAINTAINING = 2;
    private static final int REPAIR_STATE_TO_EVALUATE = 3;
    private static final int REPAIR_STATE_ALREADY_EVALUATE = 4;
    private static final int REPAIR_STATE_ERROR = 5;

    private List<RepairState> repairStates;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The context serves two uses: it builds the inflater, and getView uses it to resolve colour
     * resources.
     */
    public RepairStateAdapter(Context context, List<RepairState> repairStates) {
        setData(repairStates);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replacing a null list with an empty one keeps getCount and getItem from dereferencing null.
     */
    private void setData(List<RepairState> repairStates) {
        this.repairStates = repairStates == null ? new ArrayList<RepairState>() : repairStates;
    }

    @Override
    public int getCount() {
        return repairStates.size();
    }

    @Override
    public Object getItem(int position) {
        return repairStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHoler = null;

        // A null convertView means there is no row to reuse. A new row is inflated, and its child
        // views are found once and cached in the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_repair_state, null);

            viewHoler = new ViewHolder();
            viewHoler.tvRepairItemName = (TextView) convertView.findViewById(R.id.tv_repair_item_name);
            viewHoler.tvRepairStateTitle = (TextView) convertView.findViewById(R.id.tv_repair_state_title);
            viewHoler.ivRepairImage = (ImageView) convertView.findViewById(R.id.iv_repair_image);
            viewHoler.tvTime = (TextView) convertView.findViewById(R.id.tv_repair_time);

            convertView.setTag(viewHoler);
        } else {
            viewHoler = (ViewHolder) convertView.getTag();
        }

        // The text fields are set on every call, so a reused row never keeps the previous record's
        // text.
        RepairState repairState = repairStates.get(position);
        viewHoler.tvRepairItemName.setText(repairState.getItns());
        viewHoler.tvRepairStateTitle.setText(repairState.getSts());
        viewHoler.tvTime.setText(repairState.getTm());

        // For example, a record with state 2 gets the maintaining icon and a blue title. A code
        // outside 1 to 5 matches no case, so neither the icon nor the colour is set.
        switch (repairState.getSt()) {
            case REPAIR_STATE_APPLY:
                viewHoler.ivRepairImage.setImageResource(R.drawable.repair_state_apply);
                viewHoler.tvRepairStateTitle.setTextColor(context.getResources().getColor(R.color.repair_state_red));
                break;
            case REPAIR_STATE_MAINTAINING:
                viewHoler.ivRepairImage.setImageResource(R.drawable.repair_state_maintaining);
                viewHoler.tvRepairStateTitle.setTextColor(context.getResources().getColor(R.color.repair_state_blue));
                break;
            case REPAIR_STATE_TO_EVALUATE:
                viewHoler.ivRepairImage.setImageResource(R.drawable.repair_state_to_evaluate);
                viewHoler.tvRepairStateTitle.setTextColor(context.getResources().getColor(R.color.repair_state_orange));
                break;
            case REPAIR_STATE_ALREADY_EVALUATE:
                viewHoler.ivRepairImage.setImageResource(R.drawable.repair_state_already_evaluate);
                viewHoler.tvRepairStateTitle.setTextColor(context.getResources().getColor(R.color.repair_state_green));
                break;
            case REPAIR_STATE_ERROR:
                viewHoler.ivRepairImage.setImageResource(R.drawable.repair_state_error);
                viewHoler.tvRepairStateTitle.setTextColor(context.getResources().getColor(R.color.hint_color));
                break;

        }
        return convertView;
    }

    /**
     * Holds a row's child views so that a reused row skips findViewById.
     */
    private class ViewHolder {
        private TextView tvRepairItemName, tvRepairStateTitle, tvTime;
        private ImageView ivRepairImage;
    }

}
