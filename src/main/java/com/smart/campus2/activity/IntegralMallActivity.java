/*
 * Shows the school's points-mall products in a grid, loaded from the server one page at a time.
 * Pulling to refresh reloads the first page, and stopping a scroll at the last cell requests the
 * next page. Both paths go through loadData, whose callbacks share the isRefresh and isLoading
 * flags with the listeners. A first page replaces both the list and the adapter, while a later
 * page is appended to the same list. Two text links open the service center and the order list,
 * and onResume shows the current points balance from preferences.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.adapter.MallAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.SalesProduct;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.SalesProductManager;
import com.smart.campus2.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城
 */
public class IntegralMallActivity extends BaseActivity implements View.OnClickListener {

    private GridView gv_commodity_list;
    private RelativeLayout loading_dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only by pull-to-refresh and cleared in OnEnd; OnStart reads it so the loading overlay is
     * skipped while the swipe indicator is already spinning.
     */
    private boolean isRefresh;
    /**
     * Set just before every request and cleared in OnError or OnEnd; the scroll listener checks it
     * so stopping at the bottom again does not start a second page request.
     */
    private boolean isLoading;

    /**
     * Backing list of the adapter: a first-page load replaces it, and a next-page load appends to
     * it. Item clicks index it by grid position, which matches only because the adapter is built
     * on this same list object.
     */
    private List<SalesProduct> salesProducts=new ArrayList<>();
    private MallAdapter mallAdapter;
    /**
     * Zero-based page index passed to getProductList. A refresh resets it to 0, and a next page
     * that loads with items adds 1.
     */
    private int page=0;
    /**
     * Number of items requested per page; the same value is sent on refresh and on next-page
     * loads.
     */
    private final int SIZE=20;
    private TextView tv_get_more_integral;
    private TextView tv_integral_count;
    private TextView tv_mall_my_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.mall);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_integral_mall);
        init();
    }

    private void init() {
        tv_get_more_integral = (TextView) findViewById(R.id.tv_get_more_integral);
        // ORs the underline flag into the existing paint flags so the other text flags are kept.
        tv_get_more_integral.getPaint().setFlags(tv_get_more_integral.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);//下划线
        tv_get_more_integral.setOnClickListener(this);
        tv_integral_count= (TextView) findViewById(R.id.tv_integral_count);
        tv_mall_my_order= (TextView) findViewById(R.id.tv_mall_my_order);
        tv_mall_my_order.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
        // Starts the spinner for the first load in init; OnEnd turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                page = 0;
                loadData(page,SIZE,false);
            }
        });
        gv_commodity_list = (GridView) findViewById(R.id.gv_commodity_list);
        gv_commodity_list.setEmptyView(findViewById(R.id.tv_empty));
        gv_commodity_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Runs only once scrolling has stopped with the last cell on screen
                        // and no request is in flight.
                        if (!isLoading && view.getLastVisiblePosition() == view.getCount()-1){
                            isRefresh=false;
                            // Requests page+1 without changing the field. The field advances only
                            // in OnEnd when that page has items, so if page is 2 and page 3 comes
                            // back empty, page stays 2 and the next scroll asks for 3 again.
                            loadData(page+1,SIZE,true);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gv_commodity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SalesProduct salesProduct=salesProducts.get(position);
                Intent intent=new Intent(IntegralMallActivity.this,MallProductDetailActivity.class);
                // The detail screen receives the product id under "pid" and its name under "nm".
                intent.putExtra("pid",salesProduct.getId());
                intent.putExtra("nm",salesProduct.getNm());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        loadData(page,SIZE,false);
    }

    /**
     * The page parameter shadows the field and is final so that OnEnd can copy it into the field.
     * loadMore chooses between appending to the list and replacing the list and adapter.
     */
    private void loadData(final int page,int size,final boolean loadMore) {
        // A new manager is made for each call, so every request carries its own listener with its
        // own page and loadMore values.
        SalesProductManager salesProductManager=new SalesProductManager();
        salesProductManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                if (!isRefresh) {
                    loading_dialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnError(String error,String msg) {
                // Clearing isLoading lets the next scroll retry; the server message is shown as a
                // toast.
                isLoading = false;
                loading_dialog.setVisibility(View.GONE);
                UIHelper.showToast(IntegralMallActivity.this,msg);
            }

            @Override
            public void OnSucceed() {
                loading_dialog.setVisibility(View.GONE);
            }

            @Override
            public void OnEnd(String json) {
                isLoading = false;
                loading_dialog.setVisibility(View.GONE);
                isRefresh=false;
                swipeRefreshLayout.setRefreshing(false);
                // The body is parsed as a JSON array of SalesProduct. A null or empty result
                // returns early, so the grid, the list and page all keep their current values.
                if (json!=null){
                    Gson gson=new Gson();
                    List<SalesProduct> salesProducts1 =gson.fromJson(json,new TypeToken<List<SalesProduct>>(){}.getType());
                    if (salesProducts1==null||salesProducts1.size()==0){
                        return;
                    }
                    if (loadMore){
                        // The page index is committed only here, after a non-empty next page has
                        // arrived.
                        IntegralMallActivity.this.page = page;
                        salesProducts.addAll(salesProducts1);
                        mallAdapter.notifyDataSetChanged();
                    }else {
                        // A fresh adapter on the new list rebinds the grid, which also returns it
                        // to the top.
                        salesProducts = salesProducts1;
                        mallAdapter = new MallAdapter(IntegralMallActivity.this, salesProducts);
                        gv_commodity_list.setAdapter(mallAdapter);
                    }
                }
            }
        });
        isLoading = true;
        // Sends the school id from preferences with the page, the size and the "all" filter.
        salesProductManager.getProductList(AppPreference.I().getSchoolId(),page,size,"all");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_more_integral:
                Intent intent = new Intent(this, ServiceCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.tv_mall_my_order:
                Intent intent1 = new Intent(this, MallIndentActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    @Override
    public void onResume() {

        //显示最新积分
        tv_integral_count.setText(""+AppPreference.I().getIntegral());

        super.onResume();

    }
}
