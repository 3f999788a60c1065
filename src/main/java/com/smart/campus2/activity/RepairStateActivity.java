/*
 * Lists the user's repair requests page by page and opens either a request's detail or a new
 * repair form from the list. loadData asks the maintenance manager for one page of SIZE records;
 * its what argument selects a full reload (0), which replaces the list and the adapter, or an
 * appended page (1). AutoListView calls onRefresh and onLoad, which reset or advance the shared
 * page counter before loading. Both child activities start with request code 1, and a RESULT_OK
 * return reloads from page 0.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.RepairStateAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.RepairState;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MaintenanceManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class RepairStateActivity extends BaseActivity implements AutoListView.OnRefreshListener
,AutoListView.OnLoadListener{

	/**
	 * Equals the request code 1 passed by both startActivityForResult calls, so either child's
	 * RESULT_OK triggers a reload.
	 */
	private static final int REPAIR_STATE_DATA_CHANGE = 1;
	private RelativeLayout loading_dialog;
	private AutoListView reflashListView;
	private RepairStateAdapter repairStateAdapter;
	
	private List<RepairState> repairStates=new ArrayList<RepairState>();
	
	/**
	 * Zero-based index of the last requested page; reset to 0 on refresh and on a changed-data
	 * result.
	 */
	private int page=0;
	private final int SIZE=20;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_repair_state);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		getTopTitle().setRightTextVisable(View.VISIBLE);
		getTopTitle().setOnRightText("申请维修");
		getTopTitle().setRightTextFlags();
		setContentView(R.layout.activity_repair_state);

		

		getTopTitle().setOnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RepairStateActivity.this,
						RepairsActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		initView();
	}

	
	private void initView(){
		loading_dialog=(RelativeLayout)findViewById(R.id.loading_dialog);
		reflashListView = (AutoListView)findViewById(R.id.lv_reflash_listview);
		repairStateAdapter=new RepairStateAdapter(this, repairStates);
		reflashListView.setAdapter(repairStateAdapter);
		reflashListView.setEmptyView(findViewById(R.id.tv_empty));
		reflashListView.setPageSize(SIZE);
		reflashListView.setOnRefreshListener(this);
		reflashListView.setOnLoadListener(this);
		reflashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are offset by one: position 0 has no record, and position n maps
				// to repairStates element n - 1.
				if (position > 0 && repairStates.size() > 0
						&&  repairStates.size()>(position-1)) {
					Intent intent = new Intent(RepairStateActivity.this,
							RepairDetailActivity.class);
					intent.putExtra("id",
							repairStates.get(position - 1).getId());
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
		loadData(page, SIZE, 0);
	}
	
	/**
	 * what is 0 for a first load or refresh and 1 for a next-page load; the listener captures it
	 * to decide how to end the list's indicator and merge the data.
	 */
	private void loadData(int page,int size,final int what){
		MaintenanceManager repairsManager=new MaintenanceManager();
		repairsManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				// The full-screen loading overlay appears only for a reload, not for a next-page
				// load.
				if(what==0)
					loading_dialog.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void OnError(String error, String msg) {
				loading_dialog.setVisibility(View.GONE);
				if(what==1){
					// Undoes the increment made in onLoad, so the next load asks for the same page
					// again.
					RepairStateActivity.this.page--;
					reflashListView.onLoadComplete();
				}
				UIHelper.showToast(RepairStateActivity.this, msg);
			}
			
			@Override
			public void OnSucceed() {
				loading_dialog.setVisibility(View.GONE); 
			}
			
			@Override
			public void OnEnd(String result) {
				// The indicator is ended before parsing, so an empty result still stops the
				// refresh or load animation.
				switch (what) {
				case 0:
					reflashListView.onRefreshComplete();
					break;
				case 1:
					reflashListView.onLoadComplete();
					break;

				default:
					break;
				}
				if(!TextUtils.isEmpty(result)){
					List<RepairState> tempDatas=new Gson().fromJson(result, new TypeToken<List<RepairState>>(){}.getType());
					switch (what) {
					case 0:
						// The list reference is replaced, so a new adapter is built; the old
						// adapter still holds the old list.
						repairStates=tempDatas;
						repairStateAdapter=new RepairStateAdapter(RepairStateActivity.this, repairStates);
						reflashListView.setAdapter(repairStateAdapter);
						break;
					case 1:
						repairStates.addAll(tempDatas);
						repairStateAdapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
					// Gives AutoListView the count just received, e.g. 20 for a full page or fewer
					// for the last one.
					reflashListView.setResultSize(tempDatas.size());
				}
			}
		});
		repairsManager.getRepiarRecord(page, size);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REPAIR_STATE_DATA_CHANGE:
				page=0;
				loadData(page, SIZE, 0);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onLoad() {
		// Advances to the next page; OnError steps it back if this load fails.
		page++;
		loadData(page, SIZE, 1);
	}
	
	@Override
	public void onRefresh() {
		page=0; 
		loadData(page, SIZE, 0);
	}
}
