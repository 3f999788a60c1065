/*
 * Shows the user's mall orders as a paged list loaded through MallIndentManager. Pull-to-refresh
 * reloads page 0, and the list's load-more callback fetches the next page. Both paths go through
 * loadData, whose listener parses the JSON result. It either replaces the rows and installs a
 * fresh MallIndentAdapter, or appends to the shared mallIndents list, then sets the list's
 * has-more flag from the page size. The page counter and isRefresh flag are shared by these
 * callbacks. Tapping a row opens MallIndentDetailActivity with that row's order code.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.MallIndent;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MallIndentManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商城订单
 */
public class MallIndentActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout loading_dialog;
    private LoadMoreListView lmlv_indent;
    private MallIndentAdapter adapter;
    private List<MallIndent> mallIndents;
    /**
     * When true, a swipe spinner or a load-more is already showing progress, so OnStart skips the
     * full-screen loading overlay; OnEnd sets it back to false.
     */
    private boolean isRefresh = false;
    /**
     * Zero-based index of the last page requested; onLoadMore raises it before loading, and a
     * failed load-more lowers it again.
     */
    private int page = 0;

    /**
     * Page size sent to the server and also the has-more threshold: a page with fewer than 20 rows
     * is treated as the last one.
     */
    private final int SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.my_order);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_account_history);
        initView();
        // The first load asks for page 0 without loadMore, so OnEnd replaces the rows and creates
        // the adapter.
        loadData(page,SIZE,false);

    }

    private void initView() {
        lmlv_indent = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
        mallIndents = new ArrayList<>();
        // The adapter field has not been assigned yet at this point; OnEnd creates it and sets it
        // on the list once a non-load-more result arrives.
        lmlv_indent.setAdapter(adapter);
        lmlv_indent.setEmptyView(findViewById(R.id.tv_empty));
        lmlv_indent.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Marks a load in progress so OnStart does not also show the full-screen overlay.
                isRefresh = true;
                page++;
                loadData(page,SIZE,true);
            }
        });

        lmlv_indent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MallIndentActivity.this,MallIndentDetailActivity.class);
                // The position indexes mallIndents directly; this matches the adapter because the
                // adapter wraps that same list object, and OnEnd swaps both together on a refresh.
                intent.putExtra("code",mallIndents.get(position).getCode());
                startActivity(intent, EnterType.Enter_From_Right);
            }
        });

        // Shows the spinner for the first load started in onCreate; OnEnd turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // A refresh restarts from page 0 and replaces the rows instead of appending to
                // them.
                page = 0;
                loadData(page,SIZE,false);
            }
        });
    }

    /**
     * Requests one page; loadMore decides whether OnEnd appends to mallIndents or replaces it. The
     * page parameter shadows the field, so the callbacks reach the counter through
     * MallIndentActivity.this.page.
     */
    private void loadData(int page, int size, final boolean loadMore) {
        final MallIndentManager manager = new MallIndentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                if (!isRefresh) {
                    loading_dialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnError(String errorNo, String errorMessage) {
                // Undoes the increment made in onLoadMore so the next attempt asks for the same
                // page: a failed request for page 3 drops the counter to 2, and the next load-more
                // asks for 3 again.
                if (loadMore) {
                    MallIndentActivity.this.page--;
                    lmlv_indent.onLoadMoreComplete();
                }
                // The overlay is hidden and the message shown only when an error number is
                // present; with an empty one, nothing visible happens in this callback.
                if (!TextUtils.isEmpty(errorNo)) {
                    loading_dialog.setVisibility(View.GONE);
                    UIHelper.showToast(MallIndentActivity.this, errorMessage);
                }
            }

            @Override
            public void OnSucceed() {
                loading_dialog.setVisibility(View.GONE);
            }

            @Override
            public void OnEnd(String result) {
                loading_dialog.setVisibility(View.GONE);
                // Clearing the flag lets a later load started without it show the overlay again.
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                if(loadMore){
                    lmlv_indent.onLoadMoreComplete();
                }
                if (result != null) {
                    //获取某页的数据成功
                    List<MallIndent> loadIndents = new Gson().fromJson(result,
                            new TypeToken<List<MallIndent>>() {
                            }.getType());
                    // A null page leaves the current rows and the has-more flag unchanged.
                    if (loadIndents != null) {
                        //将新获取的数据添加到原有数据集合中
                        if (loadMore) {
                            // Appending to the list the adapter already wraps is why
                            // notifyDataSetChanged is enough here.
                            mallIndents.addAll(loadIndents);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-load-more result swaps in the parsed list and builds a new
                            // adapter on it, so mallIndents and the adapter keep sharing one list.
                            mallIndents = loadIndents;
                            adapter = new MallIndentAdapter(MallIndentActivity.this, mallIndents);
                            lmlv_indent.setAdapter(adapter);
                        }

                        int count = loadIndents.size();
                        // A short page ends paging: 20 rows keep load-more on, 7 rows turn it off;
                        // a final page of exactly 20 leads to one more request, which comes back
                        // short.
                        if (SIZE > count) {
                            lmlv_indent.setHasMore(false);
                        } else {
                            lmlv_indent.setHasMore(true);
                        }
                    }
                }

            }
        });
        manager.getMallIndentList(page,size);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Binds each order row and groups rows by month, showing the month label only where the month
     * changes from the row above.
     */
    public class MallIndentAdapter extends ArrayAdapter<MallIndent> {

        private LayoutInflater mInflater;

        public MallIndentAdapter(Context context, List<MallIndent> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallIndent mallIndent = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                // Each newly inflated row stores its ViewHolder in the tag, so a recycled row is
                // bound without repeating the findViewById lookups.
                convertView = mInflater.inflate(R.layout.item_mall_intent, null);
                holder = new ViewHolder();
                holder.id_indent_month = (TextView) convertView.findViewById(R.id.id_indent_month);
                holder.id_indent_name = (TextView) convertView.findViewById(R.id.id_indent_name);
                holder.id_indent_time = (TextView) convertView.findViewById(R.id.id_indent_time);
                holder.tv_indent_status = (TextView) convertView.findViewById(R.id.tv_indent_status);
                holder.tv_spend_amount = (TextView) convertView.findViewById(R.id.tv_spend_amount);
                holder.id_indent_image = (ImageView)convertView.findViewById(R.id.id_indent_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //绑定数据
            holder.id_indent_month.setText(mallIndent.getMonth());
            holder.id_indent_name.setText(mallIndent.getPnm());
            holder.id_indent_time.setText(mallIndent.getCrt_dt());
            holder.tv_indent_status.setText(mallIndent.getStatxt());
            holder.tv_spend_amount.setText(mallIndent.getAmttxt());
            ImageLoader.getInstance().displayImage(mallIndent.getP_url(), holder.id_indent_image, AppContext.defaultUserPicOptions());
            // The status code picks the colors: 1 gives a red status and a yellow amount, 2 a
            // hint-colored status and a green amount, and 3 and 4 a hint-colored status and a
            // yellow amount. Any other value sets no color here.
            switch (mallIndent.getSta()){
                case 1:
                    holder.tv_indent_status.setTextColor(getResources().getColor(R.color.sc_red));
                    holder.tv_spend_amount.setTextColor(getResources().getColor(R.color.yellow_color));
                    break;
                case 2:
                    holder.tv_indent_status.setTextColor(getResources().getColor(R.color.hint_color));
                    holder.tv_spend_amount.setTextColor(getResources().getColor(R.color.green_color));
                    break;
                case 3:
                    holder.tv_indent_status.setTextColor(getResources().getColor(R.color.hint_color));
                    holder.tv_spend_amount.setTextColor(getResources().getColor(R.color.yellow_color));
                    break;
                case 4:
                    holder.tv_indent_status.setTextColor(getResources().getColor(R.color.hint_color));
                    holder.tv_spend_amount.setTextColor(getResources().getColor(R.color.yellow_color));
                    break;

            }


            // The month label shows on the first row and wherever getMonth differs from the
            // previous row. For months A, A, B, it shows on rows 0 and 2 only, so grouping works
            // only when rows of one month are next to each other.
            if (position == 0) {
                holder.id_indent_month.setVisibility(View.VISIBLE);
            } else {
                // Calling equals on the previous row's month needs that month to be non-null.
                String lastSortKey = getItem(position-1).getMonth();
                String currentKey = getItem(position).getMonth();
                if (lastSortKey.equals(currentKey)) {
                    holder.id_indent_month.setVisibility(View.GONE);
                } else {
                    holder.id_indent_month.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's child views so a recycled row can be bound directly.
         */
        private class ViewHolder {
            private TextView id_indent_month;//月份
            private TextView id_indent_name;//出账项目
            private TextView id_indent_time;//出账时间
            private TextView tv_indent_status;//状态
            private TextView tv_spend_amount;//出账金额
            private ImageView id_indent_image;//商品图片

        }
    }

}
