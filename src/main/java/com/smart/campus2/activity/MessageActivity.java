/*
 * Shows the user's messages as a paged list of 20 per page. Pull-to-refresh reloads page 0, and
 * reaching the end of the list fetches the next page. loadData is the one path for all three
 * loads: its callback either replaces messages and the adapter or appends to them, and sets from
 * the page size whether more pages exist. Each row shows read or unread styling from the message
 * status. Tapping a row marks it read locally and opens MessageDetailActivity; long-pressing
 * deletes it after confirmation and removes it from the list.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Message;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MessageManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private int page = 0;
	private final int SIZE = 20;
	/**
	 * Set to true before a pull-to-refresh or load-more request, which keeps the full-screen
	 * loading overlay hidden for those; OnEnd sets it back to false.
	 */
	private boolean isRefresh = false;

	private LoadMoreListView lmlv_history;
	private MessageAdapter adapter;
	private List<Message> messages = new ArrayList<>();
	private SwipeRefreshLayout swipeRefreshLayout;

	private RelativeLayout loading_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.message_title);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle()
				.setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_message);
		initView();
		// The first load runs with isRefresh false, so the overlay shows along with the refresh
		// spinner that initView switches on.
		loadData(page, SIZE, false);
	}

	private void initView() {

		lmlv_history = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);

		adapter = new MessageAdapter(this, messages);
		lmlv_history.setAdapter(adapter);

		lmlv_history
				.setEmptyView(findViewById(R.id.tv_empty));
		lmlv_history.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				isRefresh = true;
				// page is advanced before the request, and OnError steps it back so a retry asks
				// for the same page.
				page++;
				loadData(page, SIZE, true);
			}
		});

		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isRefresh = true;
						// Refresh restarts from page 0 and replaces the whole list.
						page = 0;
						loadData(page, SIZE, false);
					}
				});
	}

	/**
	 * The parameter page shadows the field, which is why OnError names MessageActivity.this.page;
	 * loadMore decides between appending and replacing.
	 */
	private void loadData(int page, int size, final boolean loadMore) {
		MessageManager manager = new MessageManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				if (!isRefresh) {
					loading_dialog.setVisibility(View.VISIBLE);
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
				// Stopped on every finished load, however the load started.
				swipeRefreshLayout.setRefreshing(false);
				if (loadMore) {
					lmlv_history.onLoadMoreComplete();
				}
				// A null result leaves the list and the hasMore state unchanged.
				if (result != null) {
					List<Message> loadHistories = new Gson().fromJson(result,
							new TypeToken<List<Message>>() {
							}.getType());
					if (loadHistories != null) {
						if (loadMore) {
							messages.addAll(loadHistories);
							adapter.notifyDataSetChanged();
						} else {
							// A fresh load replaces the list and the adapter. The two must stay
							// paired, because delete removes from messages and then notifies
							// adapter.
							messages = loadHistories;
							adapter = new MessageAdapter(MessageActivity.this, messages);
							lmlv_history.setAdapter(adapter);
						}
						int count = loadHistories.size();
						// A short page marks the end: a page of 20 items keeps load-more on, while
						// a page of 7 turns it off.
						if (SIZE > count) {
							lmlv_history.setHasMore(false);
						} else {
							lmlv_history.setHasMore(true);
						}
					}
				}
			}

			@Override
			public void OnError(String error, String msg) {
				if (loadMore) {
					MessageActivity.this.page--;
					lmlv_history.onLoadMoreComplete();
				}
				// An empty error string shows no toast and leaves the overlay as it is.
				if (!(TextUtils.isEmpty(error))) {
					loading_dialog.setVisibility(View.GONE);
					UIHelper.showToast(getBaseContext(), UIHelper.paserError(error));
				}
			}
		});
		manager.getMessages(page, size);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Binds each Message to a possibly recycled row; the row's views are looked up again on every
	 * call.
	 */
	public class MessageAdapter extends ArrayAdapter<Message> {

		private LayoutInflater mInflater;

		public MessageAdapter(Context context, List<Message> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// New listeners are set below on every call, so a recycled row always acts on the
			// message it now shows.
			final Message m = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_message,
						null);
			}
			final TextView m_title_unread = (TextView) convertView
					.findViewById(R.id.id_m_title_unread);
			final TextView m_title_readed = (TextView) convertView
					.findViewById(R.id.id_m_title_readed);
			final TextView tv_m_date = (TextView) convertView.findViewById(R.id.id_m_date);
			tv_m_date.setText(m.getDate());
			// Status 0 is unread and any other value is shown as read. Both branches set the
			// visibility of both titles, because a recycled row may still carry the other state.
			switch (m.getStatus()) {
				case 0:
					m_title_unread.setText(m.getTitle());
					m_title_unread.setTextColor(getResources().getColor(
							R.color.dark_gray_color));
					m_title_unread.setVisibility(View.VISIBLE);
					m_title_readed.setVisibility(View.GONE);
					tv_m_date.setTextColor(getResources().getColor(
							R.color.dark_gray_color));
					break;
				default:
					m_title_readed.setText(m.getTitle());
					m_title_readed.setTextColor(getResources().getColor(
							R.color.dark_gray_color));
					m_title_readed.setVisibility(View.VISIBLE);
					m_title_unread.setVisibility(View.GONE);
					tv_m_date.setTextColor(getResources().getColor(R.color.gray_color));
					break;
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The read state changes only on the local object and this row. The id and url
					// go to MessageDetailActivity as strings, and "" + turns a null url into
					// "null".
					m.setStatus(1);
					m_title_readed.setText(m.getTitle());
					m_title_readed.setTextColor(getResources().getColor(
							R.color.dark_gray_color));
					m_title_readed.setVisibility(View.VISIBLE);
					m_title_unread.setVisibility(View.GONE);
					tv_m_date.setTextColor(getResources().getColor(R.color.gray_color));
					Intent intent = new Intent(MessageActivity.this,
							MessageDetailActivity.class);
					intent.putExtra("id", "" + m.getId());
					intent.putExtra("url", "" + m.getUrl());
					startActivity(intent, EnterType.Enter_From_Right);

				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Returning true below consumes the long press, so the row's click does not
					// also open the detail.
					new ConfirmDialog(MessageActivity.this, "是否删除该条信息？", "",
							"确认").setOnDialogListener(new IOnDialogListener() {

						@Override
						public void OnConfirm() {
							MessageManager manager = new MessageManager();
							manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

								@Override
								public void OnStart() {
									UIHelper.showDialog(MessageActivity.this);
								}

								@Override
								public void OnSucceed() {
									UIHelper.dismissDialog();
									// Removes the message object that this row was bound to.
									messages.remove(m);
									adapter.notifyDataSetChanged();
								}

								@Override
								public void OnEnd(String result) {

								}

								@Override
								public void OnError(String error, String msg) {
									UIHelper.dismissDialog();
									// Logs and toasts the raw error string, while the list load
									// passes its error through UIHelper.paserError.
									Log.e("", "删除失败：" + error);
									UIHelper.showToast(MessageActivity.this, "删除失败：" + error);
								}
							});
							manager.deleteMessage(m.getId());
						}

						@Override
						public void OnCosle() {

						}

						@Override
						public void OnCancel() {

						}
					}).show();
					return true;
				}
			});
			return convertView;
		}
	}

}
