/*
 * Shows one repair request fetched by its id and, while the request awaits rating, collects and
 * submits a one-to-five rating on three criteria. onCreate reads the id extra, then initView wires
 * the views and asks the maintenance manager for the details. The OnEnd callback parses the JSON,
 * fills the text fields and colors the state label by the numeric state. Attached images are
 * downloaded on a background thread into the shared bitmaps list, and a message to handler then
 * builds the image grid on the main thread. The rating grids record each choice in the flag and
 * position fields that the submit button checks before sending the evaluation.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.RepairDetails;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.MaintenanceManager;
import com.smart.campus2.utils.ImageHelper;
import com.smart.campus2.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RepairDetailActivity extends BaseActivity {

	/**
	 * Message code the download thread sends to handler once every image URL has been tried.
	 */
	private static final int REPAIR_DETAIL_IMAGE = 1;
	/**
	 * Values of RepairDetails.getSt() that pick the state label color; state 3 is the only one
	 * that enables rating and state 4 the only one that shows a stored rating.
	 */
	private static final int REPAIR_STATE_APPLY = 1;
	private static final int REPAIR_STATE_MAINTAINING = 2;
	private static final int REPAIR_STATE_TO_EVALUATE = 3;
	private static final int REPAIR_STATE_ALREADY_EVALUATE = 4;
	private static final int REPAIR_STATE_ERROR = 5;

	private TextView tvRepairDetailItem;
	private TextView tvRepairDetailManName;
	private TextView tvRepairDetailAddress;
	private TextView tvRepairDetailPhone;
	private TextView tvRepairDetailRemark;
	private GridView gvRepairDetailImage;
	private TextView tvRepairDetailState;
	private LinearLayout llRepairEvaluate;
	private GridView gvRepairSpeed;
	private GridView gvRepairServiceManner;
	private GridView repairMajorDegree;
	private TextView tvEvaluatePrompt;
	private Button btnRepairEvaluate;
	/**
	 * Parsed detail response, assigned in the OnEnd callback of the detail request.
	 */
	private RepairDetails repairDetails;

	/**
	 * Repair id taken from the intent extra "id"; both the detail fetch and the evaluation send
	 * it.
	 */
	private String id;

	// 维修评价的图片数据源
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Each flag becomes true on the first click in its grid, and the matching position holds that
	 * rating from 1 to 5; all three flags must be true before the submit button sends anything.
	 */
	private boolean isSelectedRepairSpeed;
	private int positionRepairSpeed;
	private boolean isSelectedServiceManner;
	private int positionServiceManner;
	private boolean isSelectedMajorDegree;
	private int positionMajorDegree;
	/**
	 * Filled by the download thread and shown by ImageAdapter after handler runs; cleared at the
	 * start of each download pass.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_repair_detail);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		
		setContentView(R.layout.activity_repair_detail);
		// Read before initView, because initView starts the detail request with this id.
		id = getIntent().getStringExtra("id");
		
		initView();

	}

	private void initView() {
		tvRepairDetailItem = (TextView) findViewById(R.id.tv_repair_item_title);
		tvRepairDetailManName = (TextView) findViewById(R.id.tv_repair_man_name);
		tvRepairDetailAddress = (TextView) findViewById(R.id.tv_repair_address);
		tvRepairDetailPhone = (TextView) findViewById(R.id.tv_repair_man_phone);
		tvRepairDetailRemark = (TextView) findViewById(R.id.tv_repair_remark);
		gvRepairDetailImage = (GridView) findViewById(R.id.gv_repair_detail_image);
		tvRepairDetailState = (TextView) findViewById(R.id.tv_repair_detail_state);
		llRepairEvaluate = (LinearLayout) findViewById(R.id.ll_repair_evaluate);
		gvRepairSpeed = (GridView) findViewById(R.id.gv_repair_speed);
		gvRepairServiceManner = (GridView) findViewById(R.id.gv_repair_service_manner);
		repairMajorDegree = (GridView) findViewById(R.id.gv_repair_major_degree);
		tvEvaluatePrompt = (TextView) findViewById(R.id.tv_evaluate_prompt);
		btnRepairEvaluate = (Button) findViewById(R.id.btn_repair_evaluate);
		btnRepairEvaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order speed, service manner, major degree, so only the first
				// missing rating is reported.
				if (!isSelectedRepairSpeed) {
					UIHelper.showToast(RepairDetailActivity.this, "请评价维修速度！");
				} else if (!isSelectedServiceManner) {
					UIHelper.showToast(RepairDetailActivity.this, "请评价服务态度！");
				} else if (!isSelectedMajorDegree) {
					UIHelper.showToast(RepairDetailActivity.this, "请评价专业程度！");
				} else {
					MaintenanceManager evaluateManager = new MaintenanceManager();
					evaluateManager
							.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

								@Override
								public void OnStart() {
								}

								@Override
								public void OnError(String error, String msg) {
									// The error code arrives as a string; 400 and 404 show the
									// server's message, and any other code shows a generic network
									// error.
									switch (Integer.parseInt(error)) {
									case 400:
										UIHelper.showToast(
												RepairDetailActivity.this, msg);
										break;
									case 404:
										UIHelper.showToast(
												RepairDetailActivity.this, msg);
										break;
									default:
										UIHelper.showToast(
												RepairDetailActivity.this,
												"网络错误！");
										break;
									}
								}

								@Override
								public void OnSucceed() {
									UIHelper.showToast(
											RepairDetailActivity.this, "评价成功！");
									// 保存结果值
									setResult(RESULT_OK);
									// 销毁此Activity
									finish();
									// Called right after finish so the closing activity slides out
									// to the right.
									overridePendingTransition(
											R.anim.in_from_left,
											R.anim.out_to_right);
								}

								@Override
								public void OnEnd(String result) {
									Log.i("ABC", result);
								}
							});
					// Ratings go in the order major degree, service manner, speed, each from 1 to
					// 5.
					evaluateManager.evaluation(id, positionMajorDegree,
							positionServiceManner, positionRepairSpeed);
				}
			}
		});
		MaintenanceManager repairDetailManager = new MaintenanceManager();
		repairDetailManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String msg) {
				// An empty error code shows nothing; otherwise UIHelper turns the code into the
				// toast text.
				if (!TextUtils.isEmpty(error))
					UIHelper.showToast(RepairDetailActivity.this,
							UIHelper.paserError(error));
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String result) {
				// The view is filled here rather than in OnSucceed because only OnEnd receives the
				// response body.
				repairDetails = new Gson().fromJson(result, RepairDetails.class);
				tvRepairDetailItem.setText(repairDetails.getItns());
				tvRepairDetailManName.setText(repairDetails.getCntct());
				tvRepairDetailAddress.setText(repairDetails.getRname());
				tvRepairDetailPhone.setText(repairDetails.getM());
				tvRepairDetailRemark.setText(repairDetails.getPb());
				final String[] imgs = repairDetails.getImgs();
				// Images are downloaded off the main thread, and the grid is built only after the
				// whole loop finishes.
				new Thread() {
					public void run() {
						bitmaps.clear();
						// A URL whose download throws IOException is skipped, so bitmaps can hold
						// fewer entries than imgs.
						for (int i = 0; i < imgs.length; i++) {
							String img = imgs[i];
							try {
								Bitmap bitmap = ImageHelper.getBitmap(img);
								bitmaps.add(bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						Message msg = new Message();
						msg.what = REPAIR_DETAIL_IMAGE;
						// Hands control back to the main thread, where handler sets up the image
						// grid.
						handler.sendMessage(msg);
					};
				}.start();

				tvRepairDetailState.setText(repairDetails.getSts());
				int state = repairDetails.getSt();
				// A state outside 1 to 5 keeps the default text color and changes no visibility.
				switch (state) {
				case REPAIR_STATE_APPLY:
					tvRepairDetailState.setTextColor(getResources().getColor(
							R.color.repair_state_red));
					break;
				case REPAIR_STATE_MAINTAINING:
					tvRepairDetailState.setTextColor(getResources().getColor(
							R.color.repair_state_blue));
					break;
				case REPAIR_STATE_TO_EVALUATE:
					tvRepairDetailState.setTextColor(getResources().getColor(
							R.color.repair_state_orange));
					// 评价状态
					llRepairEvaluate.setVisibility(View.VISIBLE);
					tvEvaluatePrompt.setVisibility(View.VISIBLE);
					btnRepairEvaluate.setVisibility(View.VISIBLE);
					lstImageItem = new ArrayList<HashMap<String, Object>>();
					// Five cells, all unchecked, since no rating has been chosen yet.
					for (int i = 0; i < 5; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemImage",
								R.drawable.repair_detail_evaluate_unchecked);
						lstImageItem.add(map);
					}
					SimpleAdapter saImageItems = new SimpleAdapter(
							RepairDetailActivity.this,
							lstImageItem,
							R.layout.item_repair_detail_evaluate,
							new String[] { "ItemImage" },
							new int[] { R.id.iv_repair_detail_evaluate });
					// The three grids share one adapter; clicks change the child ImageViews
					// directly rather than the list, so a click in one grid does not redraw the
					// others.
					gvRepairSpeed.setAdapter(saImageItems);
					gvRepairSpeed
							.setOnItemClickListener(new MyItemClickListener());
					gvRepairServiceManner.setAdapter(saImageItems);
					gvRepairServiceManner
							.setOnItemClickListener(new MyItemClickListener());
					repairMajorDegree.setAdapter(saImageItems);
					repairMajorDegree
							.setOnItemClickListener(new MyItemClickListener());
					break;
				case REPAIR_STATE_ALREADY_EVALUATE:
					tvRepairDetailState.setTextColor(getResources().getColor(
							R.color.repair_state_green));
					// 显示评价
					llRepairEvaluate.setVisibility(View.VISIBLE);
					// Stored ratings, each turned into that many checked cells by getAdapter.
					int repairSpeed = repairDetails.getWxsd();
					int repairManner = repairDetails.getFwtd();
					int majorDegree = repairDetails.getZyjn();

					gvRepairSpeed.setAdapter(getAdapter(repairSpeed));
					gvRepairServiceManner.setAdapter(getAdapter(repairManner));
					repairMajorDegree.setAdapter(getAdapter(majorDegree));
					break;
				case REPAIR_STATE_ERROR:
					tvRepairDetailState.setTextColor(getResources().getColor(
							R.color.hint_color));
					break;
				}
			}
		});
		repairDetailManager.getRepiarDetail(id);
	}

	/**
	 * Builds a five-cell adapter with the first position cells checked. For position 3, i = 0, 1,
	 * 2 satisfy i <= 2 and are checked while 3 and 4 stay unchecked; 0 or less gives all unchecked
	 * and 5 or more all checked. Each call replaces lstImageItem.
	 */
	public SimpleAdapter getAdapter(int position) {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 5; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i <= position - 1)
				map.put("ItemImage",
						R.drawable.repair_detail_evaluate_checked);
			else
				map.put("ItemImage",
						R.drawable.repair_detail_evaluate_unchecked);
			lstImageItem.add(map);
		}

		SimpleAdapter saImageItemss = new SimpleAdapter(RepairDetailActivity.this,
				lstImageItem, R.layout.item_repair_detail_evaluate,
				new String[] { "ItemImage" },
				new int[] { R.id.iv_repair_detail_evaluate });
		return saImageItemss;
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPAIR_DETAIL_IMAGE:
				// 横向显示
				gvRepairDetailImage.setNumColumns(5);
				// 水平居中
				gvRepairDetailImage.setGravity(Gravity.CENTER);
				// 计算并传入
				int colwidth = (getWindow().getWindowManager()
						.getDefaultDisplay().getWidth() - 10) / 3;
				// On a 1080-pixel-wide display the column width is (1080 - 10) / 3 = 356, and the
				// grid gets 5 × 356 = 1780 pixels, so all five columns fit in one row wider than
				// the screen.
				gvRepairDetailImage.setColumnWidth(colwidth);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						colwidth * 5, LinearLayout.LayoutParams.WRAP_CONTENT);
				gvRepairDetailImage.setLayoutParams(lp);
				gvRepairDetailImage.setAdapter(new ImageAdapter(
						RepairDetailActivity.this, bitmaps));
				break;
			}
		}
	};

	/**
	 * Shows each bitmap in its own cell; the ImageView is kept as the tag of a recycled view, so
	 * findViewById runs only when a cell is first inflated.
	 */
	private class ImageAdapter extends ArrayAdapter<Bitmap> {
		private LayoutInflater inflater;
		private ImageView image;

		public ImageAdapter(Context context, List<Bitmap> bitmaps) {
			super(context, 0, bitmaps);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_repair_detail_gridview, null);
				image = (ImageView) convertView
						.findViewById(R.id.iv_repair_detail_image);
				convertView.setTag(image);
			} else {
				image = (ImageView) convertView.getTag();
			}

			// Reads the activity's bitmaps list, the same list handed to this adapter.
			image.setImageBitmap(bitmaps.get(position));

			return convertView;
		}
	}

	/**
	 * One instance per rating grid; the parent's view id decides which rating a click sets, stored
	 * as position plus one so the first cell means 1.
	 */
	private class MyItemClickListener implements AdapterView.OnItemClickListener {
		/*
		 * parent 父控件 view 被点击的子控件 position 被点击的下标
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.gv_repair_speed:
				isSelectedRepairSpeed = true;
				positionRepairSpeed = position + 1;
				break;
			case R.id.gv_repair_service_manner:
				isSelectedServiceManner = true;
				positionServiceManner = position + 1;
				break;
			case R.id.gv_repair_major_degree:
				isSelectedMajorDegree = true;
				positionMajorDegree = position + 1;
				break;
			}
			// Redraws the clicked grid's five cells: a click on position 2 checks cells 0, 1 and 2
			// and unchecks 3 and 4.
			for (int i = 0; i < 5; i++) {
				ImageView image = (ImageView) parent.getChildAt(i);
				if (i <= position) {
					image.setImageResource(R.drawable.repair_detail_evaluate_checked);
				} else {
					image.setImageResource(R.drawable.repair_detail_evaluate_unchecked);
				}
			}
		}
	}
}
