/*
 * Shows one lost-and-found record chosen by the "id" intent extra and lets its owner close it.
 * onCreate reads the id, then init binds the views, wires the close button and calls loadData.
 * loadData requests the detail, parses it into LostDetail, and fills the text views, the image
 * grid and the close button state. The same LostAndFoundManager serves both the detail request and
 * the close request, and each path sets its own listener on it right before issuing its call.
 * ImageAdapter turns the list of image URLs into grid cells.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.LostDetail;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.LostAndFoundManager;
import com.smart.campus2.utils.UIHelper;

import java.util.List;

/**
 * 失物招领详情
 *
 */
public class LostDetailActivity extends BaseActivity {
	private String id;
	/**
	 * Shared by loadData and the close button click, which is why each of them attaches a listener
	 * immediately before its request.
	 */
	private LostAndFoundManager manager=new LostAndFoundManager();
	private TextView tv_name;
	private TextView tv_addr;
	private TextView tv_tel;
	private GridView gv_items;
	private ImageAdapter adapter;
	private Button btn_close_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.lost_detail);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_lost_detail);
		// Passed unchanged to both getLafsDetail and closeLafs, so both requests act on the same
		// record.
		id = getIntent().getStringExtra("id");
		init();
		
	}
	
	private void init() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		gv_items = (GridView) findViewById(R.id.gv_items);
		btn_close_status = (Button) findViewById(R.id.btn_close_status);
		btn_close_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is attached on each click, just before closeLafs, so the callbacks
				// below answer the close request and not the earlier detail load.
				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
					
					@Override
					public void OnStart() {
						
					}
					
					@Override
					public void OnError(String error, String msg) {
						UIHelper.showToast(LostDetailActivity.this, msg);
					}
					
					@Override
					public void OnSucceed() {
						// On success the button takes the same closed look that loadData gives a
						// record whose Clsd is 1, and disabling it prevents a second close
						// request.
						btn_close_status.setText("已关闭");
						btn_close_status.setEnabled(false);
						btn_close_status.setBackgroundResource(R.drawable.selector_big_btn);
					}
					
					@Override
					public void OnEnd(String result) {
						
					}
				});
				manager.closeLafs(id);//关闭状态
			}
		});
		loadData();
	}

	private void loadData() {
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				UIHelper.showDialog(LostDetailActivity.this);
			}
			
			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				UIHelper.showToast(LostDetailActivity.this, msg);
			}
			
			@Override
			public void OnSucceed() {
				UIHelper.dismissDialog();
			}
			
			@Override
			public void OnEnd(String result) {
				UIHelper.dismissDialog();
				// A null result, or a null from Gson, leaves every view as the layout defined it.
				if(result!=null){
					Gson gson = new Gson();
					LostDetail fromJson = gson.fromJson(result, LostDetail.class);
					if(fromJson!=null){
						tv_name.setText(fromJson.getNm());
						tv_addr.setText(fromJson.getAddr());
						tv_tel.setText(fromJson.getCntc());
						List<String> imgs = fromJson.getImgs();
						// A new adapter is built for each result and bound to the grid, replacing
						// any earlier list.
						adapter = new ImageAdapter(LostDetailActivity.this, imgs);
						gv_items.setAdapter(adapter);
						// Mine 0 hides the button and Mine 1 shows it, taking its look from Clsd.
						// Any other Mine or Clsd value leaves the button as the layout set it.
						switch (fromJson.getMine()) {
						case 0://查看他人warning信息 关闭按钮不可见
							btn_close_status.setVisibility(View.GONE);
							break;
						case 1://查看自己warning信息 关闭按钮可见
							btn_close_status.setVisibility(View.VISIBLE);
							switch (fromJson.getClsd()) {
							case 0://未关闭
								btn_close_status.setText("关闭");
								btn_close_status.setEnabled(true);
								btn_close_status.setBackgroundResource(R.drawable.button_lostclose_selector);
								break;
							case 1://已关闭
								btn_close_status.setText("已关闭");
								btn_close_status.setEnabled(false);
								btn_close_status.setBackgroundResource(R.drawable.selector_big_btn);
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
					}
				}
				
				
			}
		});
		manager.getLafsDetail(id);
	}

	
	private class ImageAdapter extends ArrayAdapter<String>{
		private LayoutInflater inflater;
		
		public ImageAdapter(Context context, List<String> objects) {
			// Resource id 0 is passed because getView inflates its own cell layout and does not
			// rely on the base adapter's.
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String img = getItem(position);
			// A recycled cell is reused as is, and only its image view is looked up again and
			// given this position's URL.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gridview_image, null);
			}
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageLoader.getInstance().displayImage(img, iv_image, AppContext.defaultUserPicOptions());
			return convertView;
		}
	}
	
	
}
