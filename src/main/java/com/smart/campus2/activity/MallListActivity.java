/*
 * Lists sale products for the current school in a grid, 20 at a time, from SalesProductManager,
 * filtered by the "status" extra. The first page loads in init, and pull-to-refresh reloads page 0
 * and replaces the list. Stopping a scroll with the last cell visible requests the next page and
 * appends it. The page counter and isRefresh flag are shared across these callbacks. Tapping a
 * cell opens MallProductDetailActivity with the product's id and name; the back view finishes with
 * a reverse slide.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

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
 * 描述：商品列表
 */
public class MallListActivity extends BaseActivity implements View.OnClickListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * While true, the swipe spinner shows progress, so OnStart skips the full-screen overlay.
     */
    private boolean isRefresh;//是否在刷新
    private RelativeLayout loading_dialog;
    private GridView gv_commodity_list;
    private List<SalesProduct> salesProducts = new ArrayList<>();
    private MallAdapter mallAdapter;
    private int page = 0;//默认查询第一页数据
    private final int SIZE = 20;//默认每页的条数
    /**
     * Passed unchanged to getProductList; getStringExtra gives null when the launching intent
     * lacks the extra.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_list);
        status = getIntent().getStringExtra("status");
        init();
    }

    private void init(){
        findViewById(R.id.ll_back).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
        // Shows the spinner for the first load, started at the end of init; OnEnd turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // A refresh restarts from page 0 with loadMore false, so the result replaces the
                // products.
                page = 0;
                loadData(page,SIZE, false);
            }
        });

        gv_commodity_list = (GridView)findViewById(R.id.gv_commodity_list);
        gv_commodity_list.setEmptyView(findViewById(R.id.tv_empty));

        gv_commodity_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Fires each time scrolling stops with the last cell in view: with 20
                        // cells, the last visible position is 19, which equals getCount() - 1.
                        // Every such stop requests page + 1, whether or not the previous page was
                        // short.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // With isRefresh false, OnStart shows the full-screen overlay during
                            // this load-more.
                            isRefresh = false;
                            //加载下一页数据
                            page++;
                            loadData(page, SIZE, true);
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
                // salesProducts is the list the adapter wraps, set together with it in OnEnd, so
                // the position maps straight to the product.
                SalesProduct salesProduct = salesProducts.get(position);
                Intent intent = new Intent(MallListActivity.this,MallProductDetailActivity.class);
                intent.putExtra("pid",salesProduct.getId());
                intent.putExtra("nm",salesProduct.getNm());
                startActivity(intent);
                // The slide animation is applied right after startActivity so it covers this
                // transition.
                MallListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        loadData(page,SIZE,false);
    }


    /**
     * 加载商品数据
     * @param page 代表返回第几页的数据 从第0页开始计数
     * @param size 代表一页返回多少条记录
     * @param loadMore  是否加载更多
     */
    private void loadData(int page, int size, final boolean loadMore) {
        // The page parameter shadows the field, so the error callback adjusts the counter through
        // MallListActivity.this.page.
        SalesProductManager manager = new SalesProductManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                if(!isRefresh){
                    loading_dialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnError(String error, final String errorMessage) {
                loading_dialog.setVisibility(View.GONE);
                // Steps the counter back after a failed load-more, but never below 0, so the same
                // page is asked for next time.
                if (loadMore && MallListActivity.this.page > 0) {
                    MallListActivity.this.page--;
                }
                UIHelper.showToast(MallListActivity.this,errorMessage);
            }

            @Override
            public void OnSucceed() {
                loading_dialog.setVisibility(View.GONE);
            }

            @Override
            public void OnEnd(String result) {
                loading_dialog.setVisibility(View.GONE);
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                // The result is parsed as a JSON array of SalesProduct.
                if (result != null) {
                    //获取某页的数据成功
                    List<SalesProduct> loadHistories = new Gson().fromJson(result,
                            new TypeToken<List<SalesProduct>>() {
                            }.getType());
                    // A null or empty page changes nothing on screen, but the page counter stays
                    // advanced, so the next load-more asks for the page after it.
                    if (loadHistories != null && loadHistories.size() != 0) {
                        //将新获取的数据添加到原有数据集合中
                        if (loadMore) {
                            // Appending to the list the adapter already holds is why
                            // notifyDataSetChanged is enough.
                            salesProducts.addAll(loadHistories);
                            mallAdapter.notifyDataSetChanged();
                        } else {
                            // The list and the adapter are replaced together, so click positions
                            // stay aligned with the new rows.
                            salesProducts = loadHistories;
                            mallAdapter = new MallAdapter(MallListActivity.this,salesProducts);
                            gv_commodity_list.setAdapter(mallAdapter);
                        }
                    }
                }
            }
        });
        // The school id comes from the AppPreference singleton, and status narrows which products
        // are returned.
        manager.getProductList(AppPreference.I().getSchoolId(),page,size,status);
    }


    @Override
    public void onClick(View v) {
        // Only ll_back registers this listener, in init.
        switch (v.getId()){
            case R.id.ll_back:
                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}
