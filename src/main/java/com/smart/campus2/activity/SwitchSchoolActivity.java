/*
 * Lists schools page by page from the "schs" endpoint, filtered by the search box, and moves the
 * signed-in user to a chosen school through "user/change-school". PullToRefreshView drives the
 * loading. A header refresh resets Page to 1 and a footer load increments it, and both then call
 * initData; onResume and every text change trigger a header refresh. Tapping a row opens
 * SwitchSchoolDialog, and its yes button calls switchSchool. A 406 reply lets the user confirm and
 * retry with confirm=1, while a 403 reply only shows a message. On success the screen returns
 * result 6 with the school name and broadcasts a logout intent.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.bean.School;
import com.smart.campus2.dialog.HasOrderUnCheckOutDialog;
import com.smart.campus2.dialog.HasRefundUnFinishedDialog;
import com.smart.campus2.dialog.SwitchSchoolDialog;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.ViewHolder;
import com.smart.campus2.view.PullToRefreshView;
import com.smart.campus2.xutils3.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 切换学校
 */
public class SwitchSchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, TextWatcher, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterLoadListener
{

    private View mBack;
    private EditText mSearch;
    private ListView mListView;
    private PullToRefreshView mPullToRefreshView;
    private List<School> mList;
    private MyAdapter mAdapter;
    /**
     * Pages are counted from 1. The offset is (Page - 1) * PageSize, so page 3 at 20 per page
     * requests offset 40.
     */
    private int Page = 1;//页码从1开始
    private int PageSize = 20;//每页显示条数
    /**
     * Set to true only after the user accepts the 406 dialog, and reset on every row tap so a
     * newly picked school starts unconfirmed.
     */
    private boolean mIsConfirm = false;//是否已经确认了未结账的订单

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_school);

        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume reloads page 1 with the current search text.
        mPullToRefreshView.headerRefreshing();
    }

    private void initView()
    {
        mBack = findViewById(R.id.mBack);
        mSearch = (EditText) findViewById(R.id.mSearch);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
        mListView = (ListView) findViewById(R.id.mListView);

        mListView.setOnItemClickListener(this);
        mBack.setOnClickListener(this);
        mSearch.addTextChangedListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);

        mList = new ArrayList<>();
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
    }

    private void initData()
    {
        RequestParams params = new RequestParams(AppContext.API + "schs");
        // The token comes from the cached OperationResult. If none is stored, the request goes out
        // with no Authorization header; otherwise the header reads "<token_type> <access_token>".
        OperationResult result = (OperationResult) (AppContext.getInstance().readObject(OperationResult.class.getSimpleName()));
        if (result != null)
            params.addHeader("Authorization", result.getToken_type() + " " + result.getAccess_token());

        params.addParameter("offset", (Page - 1) * PageSize);
        params.addParameter("limit", PageSize);
        // Keywords are read from the search box when the request is built, not when the text
        // changed.
        params.addParameter("keywords", mSearch.getText().toString());

        HttpUtils xUtils = new HttpUtils(new HttpUtils.XHttpLisenter()
        {
            @Override
            public void onSuccess(String json)
            {
                // An empty reply body leaves the rows untouched, and does not clear them even on
                // page 1.
                if (!TextUtils.isEmpty(json))
                {
                    List<School> temp = new Gson().fromJson(json, new TypeToken<List<School>>()
                    {
                    }.getType());
                    // Page 1 replaces the rows, even when empty, and later non-empty pages append
                    // to them.
                    if (Page == 1)
                        mList.clear();

                    if (temp != null && temp.size() > 0)
                        mList.addAll(temp);

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg)
            {
                // Rolls back a failed footer load so the next one asks for the same page again. If
                // loading page 3 fails, Page returns to 2 and the next scroll requests page 3
                // again; page 1 is never decremented.
                if (Page > 1)
                    Page--;
                UIHelper.showToast(x.app(), msg);
            }

            @Override
            public void onFinished()
            {
                // Both indicators are finished whichever gesture started the load, and this runs
                // after success or error.
                mPullToRefreshView.onFooterLoadFinish();
                mPullToRefreshView.onHeaderRefreshFinish();
            }
        });
        xUtils.get(params);
    }

    private void switchSchool(final School school)
    {
        RequestParams params = new RequestParams(AppContext.API + "user/change-school");
        OperationResult result = (OperationResult) (AppContext.getInstance().readObject(OperationResult.class.getSimpleName()));
        if (result != null)
            params.addHeader("Authorization", result.getToken_type() + " " + result.getAccess_token());

        // The target school goes in the POST body as "new_id".
        params.addBodyParameter("new_id", school.getId());
        // "confirm" is sent only on the retry that follows an accepted 406 dialog.
        if (mIsConfirm)
            params.addBodyParameter("confirm", "1");

        UIHelper.showDialog(this, "正在切换学校...");
        HttpUtils xUtils = new HttpUtils(new HttpUtils.XHttpLisenter()
        {
            @Override
            public void onSuccess(String json)
            {
                UIHelper.showToast(x.app(), "切换学校成功");

                Intent intent = new Intent();
                intent.putExtra("name", school.getName());
                // The caller receives result code 6 with the new school's name under "name".
                setResult(6,intent);

                // setPackage limits delivery of the logout broadcast to receivers inside this app.
                sendBroadcast(new Intent("com.smart.campus2.exitlogin").setPackage(getPackageName())); //通知退出登录
                finish();
            }

            @Override
            public void onError(int code, String msg)
            {
                // 403 shows a dialog that can only be dismissed, with no retry. 406 offers a yes
                // button that sets mIsConfirm and calls switchSchool again for the same school.
                // Any other code shows a fixed toast and discards the server message.
                if (code == 403)
                {
                    final HasRefundUnFinishedDialog dialog = new HasRefundUnFinishedDialog(SwitchSchoolActivity.this);
                    dialog.setMessage(msg);

                    dialog.setOnISeeBtnClickLisenter(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (code == 406)
                {
                    final HasOrderUnCheckOutDialog dialog = new HasOrderUnCheckOutDialog(SwitchSchoolActivity.this);
                    dialog.setMessage(msg);
                    dialog.setOnYesClickLisenter(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            mIsConfirm = true;
                            // The retry carries confirm=1. If it also fails with 406, the dialog
                            // appears again.
                            switchSchool(school);
                        }
                    });
                    dialog.show();
                } else
                    UIHelper.showToast(x.app(), "参数错误");
            }

            @Override
            public void onFinished()
            {
                // Closes the progress dialog opened before the request, after both success and
                // error.
                UIHelper.dismissDialog();
            }
        });
        xUtils.post(params);
    }

    @Override
    public void onClick(View v)
    {
        // Only the back view is handled here; list rows use onItemClick.
        if (v.equals(mBack))
            finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Each edit restarts the list from page 1 with the new keywords.
        mPullToRefreshView.headerRefreshing();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view)
    {
        // Page is moved forward before the request; onError moves it back if the load fails.
        Page++;
        initData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        Page = 1;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mIsConfirm = false;

        // getItem reads from mList, the list that initData fills.
        final School model = mAdapter.getItem(position);
        if (model != null)
        {
            final SwitchSchoolDialog dialog = new SwitchSchoolDialog(this);
            dialog.setOnYesClickLisenter(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            switchSchool(model);
                        }
                    }).setOnNoClickLisenter(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private class MyAdapter extends ArrayAdapter<School>
    {

        public MyAdapter(@NonNull Context context, @NonNull List<School> objects)
        {
            // The layout id is 0 because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_school_swicth, null);

            TextView mName = ViewHolder.get(convertView, R.id.mName);
            TextView mMoRe = ViewHolder.get(convertView, R.id.mMoRen);

            School model = getItem(position);
            mName.setText(model.getName());
            // A school with is_default equal to 1 shows the mMoRen label and a deep blue name;
            // every other school hides the label and uses gray. Both branches set both properties
            // because recycled rows keep the look of the school they showed before.
            if (model.is_default == 1)
            {
                mMoRe.setVisibility(View.VISIBLE);
                mName.setTextColor(getResources().getColor(R.color.color_deep_blue));
            } else
            {
                mMoRe.setVisibility(View.GONE);
                mName.setTextColor(getResources().getColor(R.color.gray));
            }

            return convertView;
        }
    }
}
