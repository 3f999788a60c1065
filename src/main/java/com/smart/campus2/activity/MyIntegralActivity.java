/*
 * Shows the user's points history as a paged list fetched from the server, 20 records per page,
 * with pull-to-refresh and scroll-to-load-more. Every load goes through loadData, which creates an
 * IntegtalManager and handles its callbacks; the fields page, isRefresh and isFrist carry state
 * between loads. A refresh resets page to 0 and replaces the list and adapter, while load-more
 * increments page and appends to the same list. The inner adapter renders each record and shows a
 * month header only where the month changes.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.ItglIndent;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.IntegtalManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {

    private LoadMoreListView lmlv_history;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout loading_dialog;
    /**
     * Zero-based index of the last requested page; load-more increments it before the request and
     * OnError steps it back on failure.
     */
    private int page = 0;
    private final int SIZE = 20;
    /**
     * True while a pull-to-refresh or load-more is in flight; it keeps the full-screen loading
     * overlay hidden for those loads, so the overlay only appears on the first load from onCreate.
     */
    private boolean isRefresh = false;
    private List<ItglIndent> itglIndents;
    private ItglHistoryAdapter adapter;
    /**
     * Cleared after the first finished load so the bottom menu is made visible only once.
     */
    private boolean isFrist = true;
    private TextView tv_get_more_integral;
    private TextView tv_my_integral_count;
    private RelativeLayout rl_bottom_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.my_integral01);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_my_integral);
        initView();
        loadData(page, SIZE, false);
    }

    private void initView() {
        rl_bottom_menu = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
        tv_get_more_integral = (TextView) findViewById(R.id.tv_get_more_integral);
        tv_get_more_integral.getPaint().setFlags(tv_get_more_integral.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //获取更多积分的下划线
        tv_get_more_integral.setOnClickListener(this);
        lmlv_history = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
        findViewById(R.id.btn_integral_excharge).setOnClickListener(this);
        tv_my_integral_count = (TextView) findViewById(R.id.tv_my_integral_count);
        itglIndents = new ArrayList<>();
        adapter = new ItglHistoryAdapter(this, itglIndents);
        lmlv_history.setAdapter(adapter);
        // The tv_empty view is shown by the list whenever the adapter holds no items.
        lmlv_history.setEmptyView(findViewById(R.id.tv_empty));
        lmlv_history.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = true;
                // The page is advanced before the request; if it fails, OnError decrements it so
                // the next scroll asks for the same page again.
                page++;
                loadData(page, SIZE, true);
            }
        });
        // The spinner is started by hand because the first load comes from onCreate, not from a
        // pull gesture; OnEnd stops it.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                page = 0;
                loadData(page, SIZE, false);
            }
        });

        // Read once at creation from stored preferences; loading history does not update this
        // total.
        tv_my_integral_count.setText(AppPreference.I().getIntegral() + " 积分");
    }

    /**
     * The page parameter shadows the field of the same name, which is why the error callback
     * writes MyIntegralActivity.this.page.
     */
    private void loadData(int page, int size, final boolean loadMore) {
        IntegtalManager manager = new IntegtalManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                if (!isRefresh)
                    loading_dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnError(String error, String msg) {
                // The overlay is hidden and the toast shown only when an error code is present;
                // with an empty error code neither happens here.
                if (!TextUtils.isEmpty(error)) {
                    loading_dialog.setVisibility(View.GONE);
                    UIHelper.showToast(MyIntegralActivity.this, msg);
                }
                if (loadMore) {
                    MyIntegralActivity.this.page--;
                    lmlv_history.onLoadMoreComplete();
                }
            }

            @Override
            public void OnSucceed() {
                loading_dialog.setVisibility(View.GONE);
            }

            @Override
            public void OnEnd(String result) {
                // OnEnd does the shared cleanup for every load, hiding the overlay, clearing
                // isRefresh, stopping the swipe spinner and ending a pending load-more, before it
                // parses the result.
                if (isFrist) {
                    isFrist = false;
                    rl_bottom_menu.setVisibility(View.VISIBLE);
                }
                loading_dialog.setVisibility(View.GONE);
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                if (loadMore)
                    lmlv_history.onLoadMoreComplete();
                // A null result skips parsing and keeps the current list; Gson throws on a
                // malformed JSON body and nothing here catches it.
                if (result != null) {
                    Gson gson = new Gson();
                    List<ItglIndent> loadItglIndents = gson.fromJson(result,
                            new TypeToken<List<ItglIndent>>() {
                            }.getType());
                    // A null or empty page returns without touching the list. On a load-more it
                    // also clears the has-more flag. On a refresh, the records already shown stay on screen.
                    if (loadItglIndents == null || loadItglIndents.size() == 0) {
                        if (loadMore)
                            lmlv_history.setHasMore(false);
                        return;
                    } else {
                        if (loadMore) {
                            // Appending to itglIndents reaches the adapter because the adapter was
                            // built over this same list object, so notifyDataSetChanged is enough.
                            itglIndents.addAll(loadItglIndents);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A first load or a refresh swaps in the new list and a new adapter,
                            // dropping records from earlier pages.
                            itglIndents = loadItglIndents;
                            adapter = new ItglHistoryAdapter(MyIntegralActivity.this, itglIndents);
                            lmlv_history.setAdapter(adapter);
                        }
                        int count = loadItglIndents.size();
                        // A page shorter than SIZE marks the end: 13 records give hasMore false,
                        // while exactly 20 give true, and the next request then returns empty and
                        // clears the flag through the branch above.
                        if (SIZE > count) {
                            lmlv_history.setHasMore(false);
                        } else {
                            lmlv_history.setHasMore(true);
                        }
                    }

                }
            }
        });
        manager.getItglIndent(page, size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_more_integral:
                startActivity(new Intent(this, ServiceCenterActivity.class));
                break;
            case R.id.btn_integral_excharge:
                // Sends a broadcast with this custom action, then finishes this screen.
                Intent mIntent = new Intent("com.smart.campus2.startmallfragment");
                sendBroadcast(mIntent);
                finish();
                break;
        }
    }

    //======================积分记录适配器=======================================
    private class ItglHistoryAdapter extends ArrayAdapter<ItglIndent> {
        private LayoutInflater mInflater;

        public ItglHistoryAdapter(Context context, List<ItglIndent> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItglIndent itglIndent = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated without a parent, so the root layout params from the XML are
                // not applied; the ViewHolder is kept in the tag so recycled rows skip the
                // findViewById calls.
                convertView = mInflater.inflate(R.layout.item_itgl_history, null);
                holder = new ViewHolder();
                holder.id_month = (TextView) convertView.findViewById(R.id.id_month);
                holder.id_itgl_type = (TextView) convertView.findViewById(R.id.id_itgl_type);
                holder.id_time = (TextView) convertView.findViewById(R.id.id_time);
                holder.id_chg = (TextView) convertView.findViewById(R.id.id_chg);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.id_itgl_type.setText(itglIndent.getItgl_type());
            holder.id_time.setText(itglIndent.getCrt_tm());
            // An fd_type of 1 marks a gain, shown with a plus sign and the first icon; every other
            // value is shown as a deduction with a minus sign and the second icon.
            if (itglIndent.getFd_type() == 1){
                holder.id_chg.setText("+" + itglIndent.getChg());
                holder.iv_image.setImageResource(R.drawable.icon_my_integral_image01);
            }else {
                holder.id_chg.setText("-" + itglIndent.getChg());
                holder.iv_image.setImageResource(R.drawable.icon_my_integral_image02);
            }
            // Four leading spaces indent the month label text.
            holder.id_month.setText("    " + itglIndent.getMonth());

            // A month header shows on the first row and wherever the month differs from the row
            // above, so months A, A, B give headers on rows 0 and 2 only; this needs records
            // grouped by month and a non-null month on the previous item.
            if (position == 0) {
                holder.id_month.setVisibility(View.VISIBLE);
            } else {
                String lastSortKey = getItem(position - 1).getMonth();
                String currentKey = getItem(position).getMonth();
                if (lastSortKey.equals(currentKey)) {
                    holder.id_month.setVisibility(View.GONE);
                } else {
                    holder.id_month.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Holds the five row views of one recycled convertView.
         */
        private class ViewHolder {
            private TextView id_month;
            private TextView id_itgl_type;
            private TextView id_time;
            private TextView id_chg;
            private ImageView iv_image;
        }
    }
}
