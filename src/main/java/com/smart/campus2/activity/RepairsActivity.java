/*
 * Collects a repair request and submits it. On start it fetches the user's dormitories and fills
 * in the first one through a Handler, and it fetches the repair item list into a grid backed by a
 * parallel checked array. Photos are picked from the gallery, compressed, and uploaded straight
 * away, and the server's returned path is kept in imagePath. submit checks every field in turn and
 * stops at the first one missing, then sends the items, contact details, dormitory, remark and
 * that path. Tapping the building label opens DormitoryHistoryActivity, and its result replaces
 * the dormitory.
 */
package com.smart.campus2.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.AppContext;
import com.smart.campus2.adapter.PhotoAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.Res;
import com.smart.campus2.request.BuildingListRequest;
import com.smart.campus2.request.DormitoryRequest;
import com.smart.campus2.request.RepairRequest;
import com.smart.campus2.request.RequestCallback;
import com.smart.campus2.request.UploadRequest;
import com.smart.campus2.utils.AppUtils;
import com.smart.campus2.utils.ImageCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class RepairsActivity extends BaseActivity {

	/**
	 * The two public codes are activity request codes for the camera and the gallery.
	 * REQUEST_DORMITORY is the request code for the dormitory picker.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	/**
	 * Used only as the Handler message code for the dormitory fetch, not as an activity request
	 * code.
	 */
	private static final int REQUEST_LOCAL = 1;
	private static final int REQUEST_DORMITORY = 3;

	GridView itemGrid;
	TextView buildView;
	private EditText nameInput;
	EditText mobileInput;
	String dormitoryId;

	LinearLayout itemsLayout;
	TextView hintView;

	List<RepairItem> items;
	/**
	 * Parallel to items by index and allocated when the item list arrives. It stays null until
	 * then, and submit treats null as nothing selected.
	 */
	boolean[] checked;
	private String remark;
	String dormitoryValue;
	List<Res> resList;
	private EditText remarkInput;
	private GridView picGrid;
	private Button submitButton;

	List<Bitmap> bitmaps;
	PhotoAdapter picAdapter;
	List<File> imageFiles;

	/**
	 * Holds the server path of the most recent successful upload. An empty value blocks submit.
	 */
	String imagePath = "";
	private ImageCompressor imageCompressor = new ImageCompressor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.activityList.add(this);
		setTopTitleVisable(0);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_applyfor_repairs);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_repairs);
		bitmaps = new ArrayList<Bitmap>();
		imageFiles = new ArrayList<File>();
		initViews();
	}

	private void initViews() {
		itemGrid = (GridView) findViewById(R.id.gv_maintain_items);
		// 维修项目
		itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips the selection of the item at the same index in items.
				if (!checked[position]) {
					checked[position] = true;
				} else {
					checked[position] = false;
				}
			}
		});

		// 获取报修楼栋
		buildView = (TextView) findViewById(R.id.tv_maintain_build);
		nameInput = (EditText) findViewById(R.id.et_name);
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		remarkInput = (EditText) findViewById(R.id.et_remark);
		picGrid = (GridView) findViewById(R.id.gv_uploadpic);
		submitButton = (Button) findViewById(R.id.btn_submit);

		// 寝室列表
		DormitoryRequest dormitoryRequest = new DormitoryRequest();
		dormitoryRequest.setCallback(new RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				if (data != null) {
					List<DormitoryRequest.BuildingDormitory> buildList = (List<DormitoryRequest.BuildingDormitory>) data;
					// 成功发送请求
					Message msg = handler.obtainMessage(REQUEST_LOCAL, buildList
							.get(0));
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailed(Object erro) {

			}
		});
		dormitoryRequest.requestDormitories(AppContext.getInstance().getUserId());

		// 维修项目列表
		BuildingListRequest buildingRequest = new BuildingListRequest();
		buildingRequest.setCallback(new RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				if (data == null) {
					return;
				}
				resList = (List<Res>) data;
				// Builds items and checked with the same length, so an index from the grid lines
				// up with both.
				if (resList != null && resList.size() > 0) {
					items = new ArrayList<RepairItem>();
					checked = new boolean[resList.size()];
					for (int i = 0; i < resList.size(); i++) {
						RepairItem newItem = new RepairItem();
						newItem.name = resList.get(i).name;
						items.add(newItem);
					}
					RepairItemAdapter itemAdapter = new RepairItemAdapter(
							RepairsActivity.this, items);
					itemGrid.setAdapter(itemAdapter);
				}
			}

			@Override
			public void onFailed(Object error) {

			}
		});
		buildingRequest.requestList();

		// 提交
		findViewById(R.id.btn_submit).setOnClickListener(new ItemClickListener());
		picGrid = (GridView) findViewById(R.id.gv_uploadpic);
		findViewById(R.id.tv_maintain_build).setOnClickListener(
				new ItemClickListener());

		// 上传照片gridview
		picAdapter = new PhotoAdapter(RepairsActivity.this.getApplicationContext(),
				imageFiles, bitmaps);
		picAdapter.setDeleteListener(new PhotoAdapter.DeleteButtonPressListener() {
			@Override
			public void onPressed(int position, View view) {
				// Since imagePath tracks the latest upload, removing the last photo clears it.
				// Removing an earlier photo keeps it.
				if (position == imageFiles.size() - 1) {
					imagePath = "";
				}
				// Both lists are removed at the same position, which keeps each bitmap matched
				// with its file.
				bitmaps.remove(position);
				imageFiles.remove(position);
				picAdapter.notifyDataSetChanged();
			}
		});
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a tap one past the last photo index opens the gallery picker. Taps on
				// existing photos do nothing here.
				if (position == bitmaps.size()) {
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
				}
			}
		});
		picGrid.setNumColumns(5);
		picGrid.setGravity(Gravity.CENTER);
		int widthPixels = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// The column width is a third of the screen width less 10 px. For a 1080 px screen that is
		// (1080-10)/3 = 356 px, so the five-column grid is laid out 356*5 = 1780 px wide.
		int itemWidth = (widthPixels - 10) / 3;
		picGrid.setColumnWidth(itemWidth);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) itemWidth * 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		picGrid.setLayoutParams(params);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 修改寝室
			case REQUEST_LOCAL:
				// A null object leaves the building label and the dormitory fields unchanged.
				DormitoryRequest.BuildingDormitory buildingDormitory = (DormitoryRequest.BuildingDormitory) msg.obj;
				if (buildingDormitory != null) {
					buildView.setText(buildingDormitory.buildingName);
					dormitoryId = buildingDormitory.dormitoryId;
					dormitoryValue = buildingDormitory.dormitoryValue;
				}
				break;
			}
		}
	};

	// 提交
	private void submit() {
		String itemsStr = "";
		// The null check on checked lets submit run before the item list has loaded. In that case
		// it ends at the empty-items toast.
		for (int i = 0; checked != null && i < checked.length; i++) {
			if (checked[i]) {
				itemsStr += items.get(i).name + ",";
			}
		}
		if (TextUtils.isEmpty(itemsStr)) {
			AppUtils.showToast(this, "请选择维修项目");
			return;
		} else {
			// Drops the trailing comma, so "A,B," becomes "A,B".
			itemsStr = itemsStr.trim().substring(0, itemsStr.length() - 1);
		}

		// 报修人
		String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			AppUtils.showToast(this, "请填写报修人");
			return;
		}

		// 联系电话
		String mobile = mobileInput.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			AppUtils.showToast(this, "请填写联系电话");
			return;
		}

		// 寝室
		if (dormitoryValue == null || TextUtils.isEmpty(dormitoryValue)
				|| dormitoryValue.equals("0")) {
			AppUtils.showToast(this, "请填写所在寝室");
			return;
		}

		// 备注
		remark = remarkInput.getText().toString().trim();
		if (TextUtils.isEmpty(remark)) {
			AppUtils.showToast(this, "请输入备注");
			return;
		}

		if (TextUtils.isEmpty(imagePath)) {
			AppUtils.showToast(this, "请选择上传图片");
			return;
		}

		RepairRequest repairRequest = new RepairRequest();
		repairRequest.setCallback(new RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				if (data != null){
					// On a non-null response the button is disabled and the screen finishes with
					// RESULT_OK. A null response only shows the failure toast and keeps the form.
					submitButton.setEnabled(false);
					AppUtils.showToast(RepairsActivity.this, "提交成功，我们会及时为您处理！");
					setResult(RESULT_OK);
					finish();
				} else {
					AppUtils.showToast(RepairsActivity.this,
							getResources().getString(R.string.request_failed));
				}
			}

			@Override
			public void onFailed(Object error) {
				AppUtils.showToast(RepairsActivity.this, error.toString());
			}
		});

		try {
			repairRequest.submitRepair(mobile, dormitoryValue, name, remark, itemsStr, imagePath);
		} catch (FileNotFoundException e) {
			AppUtils.showToast(RepairsActivity.this, "上传时遇到错误！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// With isCamera true, compressAndUpload shows an error toast instead of uploading.
				compressAndUpload(ImageCompressor.cameraImagePath, true);
				break;
			case REQUEST_GALLERY:
				if (data == null) {
					// 选择图片文件出错
					AppUtils.showToast(this, "选择图片文件出错");
					return;
				}
				// judge different phones
				Uri originalUri = resolveImageUri(data);
				if (originalUri == null) {
					AppUtils.showToast(this, "选择图片文件出错");
					return;
				}
				// Queries the DATA column of the picked image to get a file path on disk for the
				// compressor.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(originalUri,
						proj, null, null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null) {
						cursor.close();
					}
					AppUtils.showToast(this, "选择图片文件出错");
					return;
				}
				String imagePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				compressAndUpload(imagePath, false);
				break;
			case REQUEST_DORMITORY:
				// The label shows band followed by name, so band "B" and name "101" show as
				// "B101". Only dormitoryValue is replaced, and dormitoryId keeps its earlier
				// value.
				String buildingName = data.getStringExtra("name").toString();
				String buildingValue = data.getStringExtra("band").toString();
				String newBuilding = buildingValue + buildingName;
				buildView.setText(newBuilding);
				dormitoryValue = data.getStringExtra("id");
				break;
			}
		}
	}

	public Uri resolveImageUri(Intent data) {
		Uri originalUri = data.getData();
		String type = data.getType();
		if (originalUri.getScheme().equals("file")) {
			if (type == null || type.contains("image/")) {
				String path = originalUri.getEncodedPath();
				if (path != null) {
					path = Uri.decode(path);
					ContentResolver cr = this.getContentResolver();
					StringBuffer buff = new StringBuffer();
					buff.append("(")
							.append(Images.ImageColumns.DATA)
							.append("=")
							.append("?")
							.append(")");
					Cursor cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { Images.ImageColumns._ID },
							buff.toString(), new String[] { path }, null);
					int index = 0;
					// The loop leaves index holding the _ID of the last matching row. An index of
					// 0 means no row matched, and the original URI is kept.
					for (cur.moveToFirst(); !cur.isAfterLast(); cur
							.moveToNext()) {
						index = cur.getInt(index = cur
								.getColumnIndex(Images.ImageColumns._ID));
					}
					cur.close();
					if (index != 0) {
						Uri uri_temp = Uri.parse("content://media/"
								+ "external/images/media" + "/" + index);
						if (uri_temp != null) {
							originalUri = uri_temp;
						}
					}
				}
			}
		}
		return originalUri;
	}

	/**
	 * Shows the loading indicator, then runs the compressor on the given path. A non-null bitmap
	 * from the gallery is written to a temp file and uploaded, while a camera bitmap only produces
	 * the error toast.
	 */
	private void compressAndUpload(String path, final boolean isCamera) {
		AppUtils.showLoading(this);
		imageCompressor.setImagePath(path);
		imageCompressor
				.compress(new ImageCompressor.CompressCompleteListener() {

					@Override
					public void onComplete(Bitmap bitmap) {
						final File file = AppUtils
								.getImageTemp(bitmap);
						if (bitmap != null) {
							if (!isCamera) {
								upload(file);
							} else {
								AppUtils.showToast(RepairsActivity.this, "上传时遇到错误！");
							}
						}
					}

					@Override
					public void onTooLarge() {
						// Images the compressor rejects as too large are reported and not
						// uploaded.
						AppUtils.showToast(RepairsActivity.this, "图片太大，无法上传！");
					}
				});
	}

	/**
	 * On a non-null response the returned value becomes imagePath, and the bitmap and file are
	 * appended at the same index so later deletions stay aligned. A null response clears
	 * imagePath.
	 */
	protected void upload(final File file) {
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setCallback(new RequestCallback() {
			
			@Override
			public void onSuccess(Object data) {
				if (data != null){
					AppUtils.showToast(getBaseContext(), "上传成功！");
					imagePath = data.toString();
					bitmaps.add(ImageCompressor.CompressAndResize(file));
					imageFiles.add(file);
					picAdapter.notifyDataSetChanged();
				} else {
					imagePath = "";
				}
			}
			
			@Override
			public void onFailed(Object error) {
				AppUtils.showToast(getBaseContext(), error.toString());
			}
		});
		try {
			uploadRequest.upload(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 维修项目适配器, 复用convertView
	class RepairItemAdapter extends ArrayAdapter<RepairItem> {

		private TextView itemText;
		private LayoutInflater inflater;

		public RepairItemAdapter(Context context, List<RepairItem> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_repairs_gridview, null);
				itemText = (TextView) convertView
						.findViewById(R.id.tv_repairs_items_gridview_item);
				convertView.setTag(itemText);

			} else {
				itemText = (TextView) convertView.getTag();
			}
			RepairItem rItem = getItem(position);
			itemText.setText(rItem.name);
			return convertView;
		}

	}

	// 维修项目内部类
	private class RepairItem {
		private String name;
	}

	/**
	 * Shared by the submit button and the building label. The slide animation is applied after
	 * every click, including when no activity was started.
	 */
	public class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_submit: // 提交
				submit();
				break;
			case R.id.tv_maintain_build:
				intent = new Intent(RepairsActivity.this,
						DormitoryHistoryActivity.class);
				// The dormitory picker opens only after the initial dormitory fetch has set
				// dormitoryId. Before that, tapping the label does nothing.
				if (!TextUtils.isEmpty(dormitoryId)) {
					intent.putExtra("from", "BF");
					startActivityForResult(intent, REQUEST_DORMITORY);
				}
				break;
			default:
				break;
			}
			// 自定义切换动画
			RepairsActivity.this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

}
