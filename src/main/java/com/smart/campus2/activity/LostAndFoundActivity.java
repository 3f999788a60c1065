/*
 * Searchable, paged list of lost-and-found posts. A first page loads on create, and it is loaded
 * again on pull-to-refresh and on every change to the search text. The list's load-more callback
 * fetches the next page. Every request goes through loadData on one shared manager, whose listener
 * is replaced on each call, and carries the current search key. A returned page shorter than SIZE
 * turns the list's load-more off. The inner adapter shows each post's name, time, a badge for the
 * user's own posts and a lost-or-found icon. The title's right-hand text opens the user's own
 * posts.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.LostAndFound;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.LostAndFoundManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  失物招领
 *
 */
public class LostAndFoundActivity extends BaseActivity{

    private EditText et_search;
    private LoadMoreListView loadMoreListView;
    private LostAndFoundAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout loading_dialog;

    /**
     * Starts empty. A first-page load replaces it, and a load-more appends to it. Item clicks
     * index it by list position.
     */
    private List<LostAndFound> lostAndFounds;
    /**
     * Zero-based page index. It is advanced before a load-more request, stepped back if that
     * request fails, and reset to 0 by refresh and by search.
     */
    private int page=0;
    private final int SIZE=20;
    /**
     * Set by both pull-to-refresh and load-more so that OnStart skips the full overlay; OnEnd
     * clears it.
     */
    private boolean isRefresh=false;
    /**
     * Current search text, initially empty; every request sends it, so paging stays within the
     * current search.
     */
    private String key="";

    /**
     * One manager for the whole screen; each loadData call sets a new listener on it before
     * requesting.
     */
    private LostAndFoundManager manager=new LostAndFoundManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        getTopTitle().setRightTextVisable(View.VISIBLE);
        getTopTitle().setOnRightText(getResources().getString(R.string.my_release));
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.lostandfound);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_lost_and_found);

        init();
        loadData(page,SIZE,false);


    }

    private void init() {
        et_search = (EditText) findViewById(R.id.et_search);
        loadMoreListView=(LoadMoreListView)findViewById(R.id.lmlv_ah_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
        lostAndFounds=new ArrayList<>();
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setEmptyView(findViewById(R.id.tv_empty));
        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Page advances before the request; if the request fails, OnError steps it back,
                // so a failed page 3 leaves page at 2 and the next load-more retries page 3.
                isRefresh=true;
                page+=1;
                loadData(page,SIZE,true);
            }
        });
        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(LostAndFoundActivity.this,LostDetailActivity.class);
                // The id is sent as a String extra under "id", converted by concatenation.
                intent.putExtra("id", lostAndFounds.get(position).getId()+"");
                startActivity(intent,EnterType.Enter_From_Right);
            }
        });
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh=true;
                page=0;
                loadData(page,SIZE,false);
            }
        });

        getTopTitle().setOnRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LostAndFoundActivity.this,MyReleaseActivity.class);
                startActivity(intent,EnterType.Enter_From_Right);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a new first-page load with the trimmed text, so typing
                // three characters sends three requests.
                key=et_search.getText().toString().trim();
                // a new search starts again from the first page
                page=0;
                loadData(page,SIZE,false);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loadData(page,SIZE,false);
    }

    /**
     * The page parameter shadows the field. loadMore decides whether results are appended or
     * replace the list, and whether the list's load-more state is completed.
     */
    private void loadData(int page,int size,final boolean loadMore) {
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                if (!isRefresh) {
                    loading_dialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnError(String error,String msg) {
                // Undoes the increment made in onLoadMore and releases the list's load-more state
                // so it can fire again.
                if(loadMore) {
                    LostAndFoundActivity.this.page-=1;
                    loadMoreListView.onLoadMoreComplete();
                }
                // The overlay is hidden and a toast built by UIHelper.paserError is shown only
                // when the error string is non-empty.
                if(!TextUtils.isEmpty(error)) {
                    loading_dialog.setVisibility(View.GONE);
                    UIHelper.showToast(getBaseContext(), UIHelper.paserError(error));
                }
            }

            @Override
            public void OnSucceed() {
                loading_dialog.setVisibility(View.GONE);
            }

            @Override
            public void OnEnd(String json) {
                loading_dialog.setVisibility(View.GONE);
                isRefresh=false;
                swipeRefreshLayout.setRefreshing(false);
                // Completes the load-more state on every finished page load, whether or not items
                // came back.
                if(loadMore) {
                    loadMoreListView.onLoadMoreComplete();
                }
                if (json!=null){
                    Gson gson=new Gson();
                    List<LostAndFound> lostAndFounds1 =gson.fromJson(json,new TypeToken<List<LostAndFound>>(){}.getType());
                    // Only a null parse result returns early; an empty first page still replaces
                    // the list, which lets the empty view show.
                    if (lostAndFounds1==null){
                        return;
                    }
                    if (loadMore){
                        lostAndFounds.addAll(lostAndFounds1);
                        adapter.notifyDataSetChanged();
                    }else {
                        lostAndFounds = lostAndFounds1;
                        adapter = new LostAndFoundAdapter(LostAndFoundActivity.this, lostAndFounds);
                        loadMoreListView.setAdapter(adapter);
                    }
                    // A short page means no more pages. With SIZE 20, a page of 7 turns load-more
                    // off, while exactly 20 keeps it on even if the next page turns out to be
                    // empty.
                    int temp=lostAndFounds1.size();
                    if(SIZE>temp){
                        loadMoreListView.setHasMore(false);
                    }else{
                        loadMoreListView.setHasMore(true);
                    }
                }
            }
        });
        // Sends the page, the size, the "all" filter and the current search key.
        manager.getLafs(page, size, "all", key);
    }


    /**
     * Built on the activity's list object, so appends followed by notifyDataSetChanged appear in
     * place. Resource id 0 is passed because getView inflates its own row layout.
     */
    private class LostAndFoundAdapter extends ArrayAdapter<LostAndFound> {


        private LayoutInflater inflater;

        public LostAndFoundAdapter(Context context, List<LostAndFound> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LostAndFound lostAndFound = getItem(position);
            // A new row inflates its layout and caches its child views in a holder stored as the
            // tag; a recycled row reads the holder back instead of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_activity_lost_and_found, null);
                holder = new ViewHolder();
                holder.iv_my_image= (ImageView) convertView.findViewById(R.id.iv_my_image);
                holder.iv_seek_and_neck= (ImageView) convertView.findViewById(R.id.iv_seek_and_neck);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(lostAndFound.getNm());//名称
            holder.tv_time.setText(lostAndFound.getCrt_tm());//时间

            // Only 0 and 1 are handled; any other value leaves the badge visibility that a
            // recycled row already had.
            switch(lostAndFound.getMine()){
                //是否是我发布的
                case 0:
                    holder.iv_my_image.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.iv_my_image.setVisibility(View.VISIBLE);
                    break;
            }
            // Values other than 1 and 2 leave whatever image a recycled row already showed.
            switch(lostAndFound.getTp()){
                //寻物、招领
                case 1:
                    holder.iv_seek_and_neck.setImageResource(R.drawable.seek);
                    break;
                case 2:
                    holder.iv_seek_and_neck.setImageResource(R.drawable.neck);
                    break;
            }

            return convertView;
        }

        /**
         * Holds the row's four child views so each recycled row skips findViewById.
         */
        private class ViewHolder {
            private ImageView iv_my_image;
            private ImageView iv_seek_and_neck;
            private TextView tv_name;
            private TextView tv_time;
        }
    }
}
