/*
 * Shows the departments of the school whose id arrives in the "sid" extra, and returns the tapped
 * department's name and id to the caller. onCreate builds the list, then calls loadData(false) for
 * the first fetch; a swipe-down sets isRefresh and calls loadData(true). SchoolManager reports
 * back through its listener. OnEnd parses the JSON reply with Gson. It then either refills the
 * shared departments list in place or swaps in a new list and adapter, so the click handler reads
 * the same list the adapter displays.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.DepartmentAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Department;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.SchoolManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SetDepartmentActivity extends BaseActivity {
	private LoadMoreListView lmlv_department;
    private List<Department> departments;
    private DepartmentAdapter adapter;
	private String sid;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * True only while a swipe-started load is running. OnStart checks it so the full-screen
	 * loading overlay is not shown over the swipe spinner, and OnEnd sets it back to false.
	 */
	private boolean isRefresh = false;
    private RelativeLayout loading_dialog;// 进度Dialog
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_set_department);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_dormitory_history);
		// getStringExtra gives null when the caller supplied no "sid"; the value is passed
		// unchanged to getSchoolDepartment.
		sid = getIntent().getStringExtra("sid");
		initView();
		loadData(false);
	}

	private void initView() {
		lmlv_department = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog=(RelativeLayout) findViewById(R.id.loading_dialog);
		departments= new ArrayList<Department>();
		adapter = new DepartmentAdapter(this, departments);
		lmlv_department.setAdapter(adapter);
		lmlv_department.setEmptyView(findViewById(R.id.tv_empty));
		lmlv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are accepted only when the position indexes into the current list. With 3
				// departments, positions 0 to 2 return a result and any other position is ignored.
				if (departments!=null&&(position<=departments.size()-1&&position>=0)) {
					Intent mIntent = new Intent();
					mIntent.putExtra("text", departments.get(position).getNm());
					mIntent.putExtra("id",departments.get(position).getId());
					// The caller receives result code 5 with the name under "text" and the id
					// under "id", so it must read these keys.
					SetDepartmentActivity.this.setResult(5, mIntent);
					SetDepartmentActivity.this.finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
			}
			
		});
		// The spinner runs from the start of the first load, and only OnEnd turns it off.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				loadData(true);
			}
		});
	}

	private void loadData(final boolean refresh) {
		SchoolManager schoolManager = new SchoolManager();
		schoolManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				if (!isRefresh)
					loading_dialog.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnError(String error, String msg) {
				// Only a non-empty error string hides the overlay and shows the parsed message as
				// a toast; an empty one changes nothing here.
				if (!TextUtils.isEmpty(error)) {
					loading_dialog.setVisibility(View.GONE);
					UIHelper.showToast(getBaseContext(),
							UIHelper.paserError(error));
				}
			}

			@Override
			public void OnSucceed() {
				loading_dialog.setVisibility(View.GONE);
			}

			@Override
			public void OnEnd(String json) {
				loading_dialog.setVisibility(View.GONE);
				isRefresh = false;
				swipeRefreshLayout.setRefreshing(false);
				// The reply is expected to be a JSON array of departments, which Gson parses into
				// a List through the TypeToken.
				List<Department> Data = new Gson().fromJson(json,
						new TypeToken<List<Department>>() {
						}.getType());
				// A refresh keeps the same list object, so the existing adapter sees the new rows.
				// The first load instead replaces the list and builds a new adapter around it,
				// which keeps departments and the adapter pointing at one list.
				if (refresh) {
					departments.clear();
					departments.addAll(Data);
					adapter.notifyDataSetChanged();
					lmlv_department.setAdapter(adapter);
				} else {					
					departments = Data;
					adapter = new DepartmentAdapter(SetDepartmentActivity.this, departments);  
					lmlv_department.setAdapter(adapter);
				}
			}

		});
		// The request starts only after the listener is attached, so OnStart and the later
		// callbacks reach this screen.
		schoolManager.getSchoolDepartment(sid);
	}

}
