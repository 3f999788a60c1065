/*
 * Shows the user's saved rooms as a paged list fetched through RoomManager, twenty rooms per page.
 * Pull-to-refresh goes back to page 0, and the list footer fetches the next page. loadData is the
 * single fetch path: its listener parses the JSON result into Rooms, appends them when more is
 * true and otherwise swaps in a new list and adapter, then sets the has-more flag from the page
 * size. Tapping a row returns its id, name and band to the caller, and long-pressing asks to
 * remove it and reloads page 0 on success. The title's plus button opens DormitoryActivity, and a
 * successful result from it is passed straight back to this activity's caller.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.DormitoryHistoryAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Room;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.RoomManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class DormitoryHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_bindnew;
	private LoadMoreListView lmlv_history;
	private List<Room> histories;
	private DormitoryHistoryAdapter adapter;
	/**
	 * Zero-based page index sent to getRooms; it is advanced before a load-more fetch, stepped
	 * back if that fetch fails, and reset to 0 by refresh and removal.
	 */
	private int page = 0;
	/**
	 * Page size, and also the has-more threshold: a page shorter than this means the server has
	 * nothing after it.
	 */
	private final int SIZE = 20;
	/**
	 * True while a swipe or load-more fetch runs, so OnStart skips the full-screen loading
	 * overlay; OnEnd clears it.
	 */
	private boolean isRefresh = false;
	private RelativeLayout loading_dialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	private String from;
	/**
	 * Request code that onActivityResult matches to recognise a return from DormitoryActivity.
	 */
	private static final int REQUEST_ADD_DORMITORY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		this.getTopTitle().setComTitle(R.string.title_activity_dormitory);
		this.getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		this.getTopTitle().setRightVisable(View.VISIBLE);
		this.getTopTitle().setRightBackgoundResource(R.drawable.icon_plus);
		setContentView(R.layout.activity_dormitory_history);
		this.getTopTitle().setOnRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addRoom = new Intent(DormitoryHistoryActivity.this,
						DormitoryActivity.class);
				startActivityForResult(addRoom, REQUEST_ADD_DORMITORY);
			}
		});
		from = getIntent().getStringExtra("from");
		initView();
		// The first load runs with isRefresh false, so the overlay shows, and with more false, so
		// the result replaces the empty list.
		loadData(page, SIZE, false);
	}

	private void initView() {
		lmlv_history = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
		// Starting empty list; loadData replaces both this reference and the adapter on every
		// non-append load, so nothing should keep a reference to the old list.
		histories = new ArrayList<Room>();
		adapter = new DormitoryHistoryAdapter(this, histories);
		lmlv_history.setAdapter(adapter);
		lmlv_history.setEmptyView(findViewById(R.id.tv_empty));
		lmlv_history.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The flag is set first so the next OnStart keeps the overlay hidden; for example,
				// from page 0 this requests page 1, and if that fails OnError puts page back to 0.
				isRefresh = true;
				page += 1;
				loadData(page, SIZE, true);
			}
		});
		lmlv_history
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The item is read from the list's current adapter rather than the
						// histories field, so it matches what is on screen after an adapter swap.
						final Room dormitory = (Room) parent.getAdapter()
								.getItem(position);
						ConfirmDialog confirmDialog = new ConfirmDialog(
								DormitoryHistoryActivity.this, "是否删除宿舍？", "",
								"确认");
						confirmDialog
								.setOnDialogListener(new IOnDialogListener() {
									@Override
									public void OnCosle() {
									}

									@Override
									public void OnConfirm() {
										// 解绑
										RoomManager roomManager = new RoomManager();
										roomManager
												.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
													@Override
													public void OnStart() {
													}

													@Override
													public void OnError(
															String error,
															String msg) {
														Log.e("", "解绑失败："
																+ error);
														UIHelper.showToast(
																DormitoryHistoryActivity.this,
																"解绑失败：" + error);
													}

													@Override
													public void OnSucceed() {
														UIHelper.showToast(
																DormitoryHistoryActivity.this,
																"解绑成功");
														page = 0;
														// Installs a fresh empty list and adapter and
														// registers the listeners again, then reloads page 0
														// so the removed room drops out of the list.
														initView();
														loadData(page, SIZE,
																false);
													}

													@Override
													public void OnEnd(
															String result) {
													}
												});
										roomManager.removeRoom(dormitory
												.getId());
									}

									@Override
									public void OnCancel() {
									}
								}).show();
						return true;
					}
				});

		lmlv_history
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Room dormitory = (Room) parent.getAdapter().getItem(
								position);
						// The chosen room's id, name and band go back to the caller as RESULT_OK
						// extras, then the activity closes with a left-to-right slide.
						Intent data = new Intent();
						data.putExtra("id", dormitory.getId());
						data.putExtra("name", dormitory.getName());
						data.putExtra("band", dormitory.getBand());
						setResult(RESULT_OK, data);
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
				});
		// The spinner starts on for the first load; OnEnd turns it off when any fetch finishes.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isRefresh = true;
						page = 0;
						loadData(page, SIZE, false);
					}
				});
	}

	private void loadData(int p, int sIZE, final boolean more) {
		RoomManager roomManager = new RoomManager();
		roomManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
					@Override
					public void OnStart() {
						if (!isRefresh)
							loading_dialog.setVisibility(View.VISIBLE);
					}

					@Override
					public void OnError(String error, String msg) {
						// A failed load-more undoes the page increment so the next attempt asks
						// for the same page again, and releases the list footer.
						if (more) {
							page -= 1;
							lmlv_history.onLoadMoreComplete();
						}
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
					public void OnEnd(String result) {
						loading_dialog.setVisibility(View.GONE);
						isRefresh = false;
						swipeRefreshLayout.setRefreshing(false);
						if (more)
							lmlv_history.onLoadMoreComplete();

						if (result != null) {
							List<Room> loadHistories = new Gson()
									.fromJson(
											result,
											new TypeToken<List<Room>>() {
											}.getType());
							// A null page changes nothing: the current rows stay and the
							// has-more flag keeps its previous value.
							if (loadHistories != null) {
								// add items to the adapter
								if (more) {
									histories.addAll(loadHistories);
									adapter.notifyDataSetChanged();
								} else {
									// A non-append load replaces the list and binds a new adapter
									// to it, dropping every row shown before.
									histories = loadHistories;
									adapter = new DormitoryHistoryAdapter(
											DormitoryHistoryActivity.this,
											histories);
									lmlv_history.setAdapter(adapter);
								}
								// decide whether has more items
								int count = loadHistories.size();
								// With SIZE 20, a page of 7 rooms turns load-more off, while a
								// full page of 20 leaves it on even if the next page turns out
								// empty.
								if (SIZE > count) {
									lmlv_history.setHasMore(false);
								} else {
									lmlv_history.setHasMore(true);
								}
							}
						}
					}
				});
		// The request is sent only after the listener is set, so every callback reaches it; p is
		// the page index and sIZE the page size.
		roomManager.getRooms(p, sIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A room added in DormitoryActivity ends this screen too, passing that activity's result
		// Intent unchanged to this one's caller.
		if (requestCode == REQUEST_ADD_DORMITORY && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}
	}
}
