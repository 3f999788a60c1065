/*
 * Lists lost-and-found records fetched with the "my" filter, in pages of 20, with
 * swipe-to-refresh, load-more paging and keyword search. Every reload goes through loadData, which
 * installs a listener on the shared manager and calls getLafs with the current page and key. That
 * listener parses the JSON reply and either replaces the list and adapter (first page) or appends
 * to it (load-more). The fields page, key, isRefresh and lostAndFounds are shared between the UI
 * handlers and these callbacks. A long press deletes a record after confirmation and then reloads
 * from page 0, and the title's right text opens ReleaseActivity.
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
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.LostAndFoundManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  Des:遗失招领 Activity
 */
public class MyReleaseActivity extends BaseActivity {

	private EditText et_search;
	private LoadMoreListView loadMoreListView;
	private SwipeRefreshLayout swipeRefreshLayout;
	//第一页，不加载 更多
	private int page = 0;
	/**
	 * Page size; a reply shorter than this marks the end of the list.
	 */
	private final int SIZE = 20;
	private LostAndFoundAdapter adapter;
	/**
	 * True while the swipe or load-more indicator already shows progress, so OnStart skips the
	 * full-screen loading overlay; OnEnd clears it.
	 */
	private boolean isRefresh = false;
	/**
	 * Backing list of the adapter; the click handlers index into it by position, so it must be the
	 * same list the adapter holds.
	 */
	private List<LostAndFound> lostAndFounds;
	private RelativeLayout loading_dialog;
	/**
	 * Search keyword sent with each request; an empty string until the search box changes.
	 */
	private String key = "";
	/**
	 * One manager serves both list loads and deletes; each call sets its listener first, replacing
	 * the one set before.
	 */
	private LostAndFoundManager manager = new LostAndFoundManager();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setRightTextVisable(View.VISIBLE);
		getTopTitle().setOnRightText(getResources().getString(R.string.release));
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.my_release);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_lost_and_found);
		init();
	}

	private void init() {
		et_search = (EditText) findViewById(R.id.et_search);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.lmlv_ah_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
		loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
		lostAndFounds = new ArrayList<LostAndFound>();
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setEmptyView(findViewById(R.id.tv_empty));
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more passes true so the new page is appended instead of replacing the list.
				isRefresh = true;
				page++;
				loadData(page, SIZE, true);
			}
		});

		loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyReleaseActivity.this, LostDetailActivity.class);
				// The detail screen receives the record id as a string.
				intent.putExtra("id",""+lostAndFounds.get(position).getId());
				startActivity(intent, BaseActivity.EnterType.Enter_From_Right);
			}
		});

		loadMoreListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new ConfirmDialog(MyReleaseActivity.this,"是否删除？","","确认").setOnDialogListener(new IOnDialogListener() {
					@Override
					public void OnConfirm() {
						manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
							@Override
							public void OnStart() {

							}

							@Override
							public void OnError(String error, String msg) {
								UIHelper.showToast(MyReleaseActivity.this,msg);
							}

							@Override
							public void OnSucceed() {
								// After a delete, reload from the first page so the removed post
								// drops out of the list.
								page = 0;
								loadData(page, SIZE, false);
							}

							@Override
							public void OnEnd(String result) {

							}
						});
						// The listener above is set just before this request, so the delete's
						// outcome reaches it rather than the list-loading listener.
						manager.deleteLafs(lostAndFounds.get(position).getId());

					}

					@Override
					public void OnCancel() {

					}

					@Override
					public void OnCosle() {

					}
				}).show();
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});

		// Spinner is shown up front for the first load started at the end of init.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				page = 0;
				loadData(page, SIZE, false);
			}
		});

		getTopTitle().setOnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(MyReleaseActivity.this,ReleaseActivity.class);
				startActivity(mIntent, BaseActivity.EnterType.Enter_From_Right);
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke resets to page 0 and reloads with the trimmed text, e.g. typing
				// "ab" sends two requests, for "a" and then "ab".
				key = et_search.getText().toString().trim();
				page = 0;
				loadData(page, SIZE, false);

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Initial load: page 0, replacing the list.
		loadData(page, SIZE, false);

	}

	/**
	 * Requests one page for the current key; b true appends the reply to the list (load-more),
	 * false replaces both list and adapter. The page parameter is what is sent, while
	 * MyReleaseActivity.this.page is the field.
	 */
	private void loadData(final int page, int size, final boolean b) {
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				if(!isRefresh){
					loading_dialog.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnError(String error, String msg) {
				if(b){
					// Undo the increment made in onLoadMore so the next load-more asks for the
					// same page again, e.g. page 3 failing sets the field back to 2.
					MyReleaseActivity.this.page--;
					loadMoreListView.onLoadMoreComplete();
				}
				// Only a non-empty error code hides the overlay and shows a toast with its parsed
				// text.
				if(!TextUtils.isEmpty(error)){
					loading_dialog.setVisibility(View.GONE);
					UIHelper.showToast(getBaseContext(), UIHelper.paserError(error));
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
				if(b){
					loadMoreListView.onLoadMoreComplete();
				}
				// The reply is a JSON array of LostAndFound records; a null reply or null parse
				// leaves the list unchanged.
				if(result != null ){
					Gson gson = new Gson();
					List<LostAndFound> mlostAndFounds = gson.fromJson(result, new TypeToken<List<LostAndFound>>() {}.getType());
					if(mlostAndFounds != null){
						if(b){
							lostAndFounds.addAll(mlostAndFounds);
							adapter.notifyDataSetChanged();
						}else{
							// Replace the field so the click handlers and later appends use the
							// list the new adapter wraps.
							lostAndFounds = mlostAndFounds;
							adapter = new LostAndFoundAdapter(MyReleaseActivity.this, lostAndFounds);
							loadMoreListView.setAdapter(adapter);
						}
						int count = mlostAndFounds.size();
						// With SIZE 20, a page of 13 records ends paging; a full page of 20 keeps
						// load-more enabled even if the next page turns out empty.
						if(SIZE > count){
							loadMoreListView.setHasMore(false);
						}else{
							loadMoreListView.setHasMore(true);
						}
					}
				}
			}
		});

		manager.getLafs(page,size,"my",key);
	}


	private class LostAndFoundAdapter extends ArrayAdapter<LostAndFound>{

		private LayoutInflater inflater;
		public LostAndFoundAdapter(Context context, List<LostAndFound> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LostAndFound item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_activity_lost_and_found, null);
				holder = new ViewHolder();
				holder.iv_my_image = (ImageView) convertView.findViewById(R.id.iv_my_image);
				holder.iv_seek_and_neck = (ImageView) convertView.findViewById(R.id.iv_seek_and_neck);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(item.getNm());
			holder.tv_time.setText(item.getCrt_tm());
			// Mine value 1 shows the own-post marker and 0 hides it; other values leave a recycled
			// row's visibility as it was.
			switch (item.getMine()){
				case 0 :
					holder.iv_my_image.setVisibility(View.GONE);
				 	break;
				case 1 :
					holder.iv_my_image.setVisibility(View.VISIBLE);
					break;
			}
			// Type 1 draws the seek icon and 2 the neck icon; other values keep a recycled row's
			// previous image.
			switch (item.getTp()){
				case 1 :
					holder.iv_seek_and_neck.setImageResource(R.drawable.seek);
					break;
				case 2 :
					holder.iv_seek_and_neck.setImageResource(R.drawable.neck);
					break;
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_seek_and_neck;
			private TextView tv_name;
			private TextView tv_time;
			private ImageView iv_my_image;
		}
	}
	@Override
	protected void onResume() {
		page = 0;
		loadData(page, SIZE, false);
		super.onResume();
	}
}
