/*
 * Shows one paged list of buildings, floors or rooms, chosen by the load extra, and returns the
 * tapped item's id and name to the caller. A single ResidenceManager is created with its listener
 * in initView. loadData then reads the intent, installs the load-more and item-click handlers for
 * that level, and requests page 0. The loadMore field is set by loadBuilds, loadFloors or
 * loadRooms before each request, and the shared listener reads it to choose between replacing and
 * appending. A tap finishes with result code 1, 2 or 3 and the matching id and name extras.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.IdNameModel;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.ResidenceManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class DormitoryChooseActivity extends BaseActivity implements View.OnClickListener {
	// 获取楼栋，楼层，宿舍数据
	private String LOAD = "build";
	private LoadMoreListView lmlv_list;
	private ResidenceManager residenceManager;
	private List<IdNameModel> dormitories;
	private DormitoryAdapter adapter;
	/**
	 * Zero-based page index for whichever single level this screen shows.
	 */
	private int page = 0;
	private final int SIZE = 20;
	/**
	 * Marks the request in flight as an append; the listener uses it to skip the modal dialog,
	 * append rows and roll back the page on failure.
	 */
	private boolean loadMore = false;
	/**
	 * School id from AppPreference, sent as the first argument of every list request.
	 */
	private String sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_dormitory);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		getTopTitle().setRightVisable(View.VISIBLE);
		setContentView(R.layout.activity_dormitory_choose);

		lmlv_list = (LoadMoreListView) findViewById(R.id.lmlv_list);
		lmlv_list.setEmptyView(findViewById(R.id.tv_empty));

		// initView must come first because loadData issues its request through the
		// residenceManager that initView creates.
		initView();
		loadData();
	}
	
	private void initView() {
		residenceManager = new ResidenceManager();
		residenceManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Object>() {
			@Override
			public void OnStart() {
				// Only non-append loads show the modal dialog; a load-more relies on the list
				// footer.
				if (!loadMore) {
					UIHelper.showDialog(DormitoryChooseActivity.this);
				}
			}
			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				if (loadMore) {
					// Example: load-more moved page from 2 to 3 and failed, so page is set back to
					// 2 and the next scroll retries page 3.
					page--;
					lmlv_list.onLoadMoreComplete();
				}
				// The toast shows the error text itself, not msg.
				if (error != null) {
					UIHelper.showToast(DormitoryChooseActivity.this, error);
				}
			}
			@Override
			public void OnSucceed() {}
			@Override
			public void OnEnd(Object result) {
				UIHelper.dismissDialog();
				if (loadMore) {
					lmlv_list.onLoadMoreComplete();
				}
				if (result != null) {
					// The manager is typed Object, so the result is cast to the JSON string it
					// carries and parsed into id and name pairs.
					List<IdNameModel> list = new Gson().fromJson(
							(String) result, 
							new TypeToken<List<IdNameModel>>(){}.getType());
					// 判断是否为加载更多
					if (loadMore) {
						dormitories.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						// A fresh load replaces both the list and the adapter, so later appends go
						// into this new list.
						dormitories = list;
						adapter = new DormitoryAdapter(DormitoryChooseActivity.this, list);
						lmlv_list.setAdapter(adapter);
					}
					// 判断是否有更多项
					if (list.size() < SIZE) {
						lmlv_list.setHasMore(false);
					} else {
						lmlv_list.setHasMore(true);
					}
				} else {
					adapter = new DormitoryAdapter(DormitoryChooseActivity.this, new ArrayList<IdNameModel>());
				}
			}
		});
	}

	private void loadData() {
		Intent intent = getIntent();
		LOAD = intent.getStringExtra("load");
		sid = AppPreference.I().getSchoolId();
		final String bid, fid;
		// Building and floor ids are final so the load-more listeners can capture them; fid is
		// used only at the room level.
		bid = intent.getStringExtra("bid");
		fid = intent.getStringExtra("fid");
		// Each case wires the load-more and tap handlers for one level and then requests page 0
		// without appending.
		switch (LOAD) {
		case "build":
			lmlv_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					page ++;
					loadBuilds(sid, page, SIZE, true);
				}
			});
			lmlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the list's own adapter, so a replaced adapter still
					// resolves the tapped row.
					IdNameModel dormitory = (IdNameModel) parent.getAdapter().getItem(position);
					Intent back_intent = new Intent();
					back_intent.putExtra("bid", dormitory.getId());
					back_intent.putExtra("bnm", dormitory.getName());
					// Result code 1 tells DormitoryActivity a building was chosen; the bid and bnm
					// keys are the ones it reads.
					setResult(1, back_intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			});
			loadBuilds(sid, page, SIZE, false);
			break;
		case "floor":
			lmlv_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					page ++;
					loadFloors(sid, bid, page, SIZE, true);
				}
			});
			lmlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					IdNameModel dormitory = (IdNameModel) parent.getAdapter().getItem(position);
					Intent back_intent = new Intent();
					back_intent.putExtra("fid", dormitory.getId());
					back_intent.putExtra("fnm", dormitory.getName());
					// Result code 2 marks a floor choice and goes with the fid and fnm extras.
					setResult(2, back_intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			});
			loadFloors(sid, bid, page, SIZE, false);
			break;
		case "room":
			lmlv_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					page ++;
					loadRooms(sid, bid, fid, page, SIZE, true);
				}
			});
			lmlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					IdNameModel dormitory = (IdNameModel) parent.getAdapter().getItem(position);
					Intent back_intent = new Intent();
					back_intent.putExtra("rid", dormitory.getId());
					back_intent.putExtra("rnm", dormitory.getName());
					// Result code 3 marks a room, the final step, which makes DormitoryActivity
					// send the binding request.
					setResult(3, back_intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			});
			loadRooms(sid, bid, fid, page, SIZE, false);
			break;
		}
	}
	
	// 获取楼栋列表
	private void loadBuilds(String sid, int pageindex, int pagesize, Boolean loadMore) {
		// Set before the request so the shared listener knows how to handle its reply.
		this.loadMore = loadMore;
		residenceManager.getBuilds(sid, pageindex, pagesize);
	}

	// 获取楼层列表
	private void loadFloors(String sid, String bid, int pageindex, int pagesize, boolean loadMore) {
		this.loadMore = loadMore;
		residenceManager.getFools(sid, bid, pageindex, pagesize);
	}

	// 获取寝室列表
	private void loadRooms(String sid, String bid, String fid, int pageindex, int pagesize, boolean loadMore) {
		this.loadMore = loadMore;
		residenceManager.getRooms(sid, bid, fid, pageindex, pagesize);
	}

	/**
	 * Array-backed adapter over the list it is given; each row shows only the name.
	 */
	public class DormitoryAdapter extends ArrayAdapter<IdNameModel> {
		private LayoutInflater mInflater;

		public DormitoryAdapter(Context context, List<IdNameModel> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IdNameModel dormitory = getItem(position);
			// A recycled row view is reused and only its text is reset.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_build, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_build);
			tv_name.setText(dormitory.getName());
			return convertView;
		}
	}

	@Override
	public void onClick(View arg0) {
		
	}
}
