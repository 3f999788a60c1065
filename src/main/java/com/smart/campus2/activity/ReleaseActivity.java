package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.smart.campus2.R;
import com.smart.campus2.adapter.UpLoadPhotoAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.LostAndFoundManager;
import com.smart.campus2.manager.UploadingBitmapManager;
import com.smart.campus2.utils.ImageHelper;
import com.smart.campus2.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布失物招领: name, contact, place, type (1 寻物, 2 招领) and pictures. Each picture is uploaded
 * as soon as it is picked; the server paths go comma-separated into "res".
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener,
		UpLoadPhotoAdapter.OnUploadPhotoListener {
	private static final int PICK_PHOTO = 1;
	private EditText et_goods_name, et_tel, et_addr;
	private View iv_seek_selector, iv_neck_selector;
	/**
	 * Post type: 1 while the seek row is chosen, 2 for the neck row; starts at 1 before any tap.
	 */
	private int tp = 1;
	private List<File> files = new ArrayList<File>();
	/**
	 * files and urls are handed to the adapter, so appending to them and calling
	 * notifyDataSetChanged redraws the grid.
	 */
	private List<String> urls = new ArrayList<String>();
	// 上传后服务器返回的图片地址，与files一一对应
	private List<String> resList = new ArrayList<String>();
	private UpLoadPhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.release_info);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_release);

		et_goods_name = (EditText) findViewById(R.id.et_goods_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_addr = (EditText) findViewById(R.id.et_addr);
		iv_seek_selector = findViewById(R.id.iv_seek_selector);
		iv_neck_selector = findViewById(R.id.iv_neck_selector);
		findViewById(R.id.rl_seek).setOnClickListener(this);
		findViewById(R.id.rl_neck).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		adapter = new UpLoadPhotoAdapter(this, files, urls);
		adapter.setOnUploadPhotoListener(this);
		((GridView) findViewById(R.id.gv_uploadpic)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_seek:
		case R.id.rl_neck:
			// Both rows share one branch; the tapped id picks tp, and the two selector marks are
			// set so that exactly one is visible.
			tp = v.getId() == R.id.rl_seek ? 1 : 2;
			iv_seek_selector.setVisibility(tp == 1 ? View.VISIBLE : View.GONE);
			iv_neck_selector.setVisibility(tp == 2 ? View.VISIBLE : View.GONE);
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	@Override
	public void OnUploadPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	public void OnDelPhoto(int postion) {
		// Drops the server path at the same index, so the string joined on submit no longer
		// includes the deleted picture.
		resList.remove(postion);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null)
			return;
		// A timestamp name gives each picked picture its own cache file, so earlier uploads are
		// not overwritten.
		final File file = new File(getCacheDir(), "laf_" + System.currentTimeMillis() + ".jpg");
		try {
			ImageHelper.save(this, data.getData(), file);
			UploadingBitmapManager manager = new UploadingBitmapManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Object>() {
				@Override
				public void OnStart() {
					UIHelper.showDialog(ReleaseActivity.this, "正在上传图片...");
				}

				@Override
				public void OnError(String error, String msg) {
					UIHelper.dismissDialog();
					UIHelper.showToast(ReleaseActivity.this, UIHelper.paserError(error));
				}

				@Override
				public void OnSucceed() {
					UIHelper.dismissDialog();
				}

				@Override
				public void OnEnd(Object result) {
					// A null result leaves all three lists unchanged.
					if (result == null)
						return;
					resList.add(new Gson().fromJson(result.toString(), SimpleModel.class).get());
					files.add(file);
					urls.add("file://" + file.getAbsolutePath());
					adapter.notifyDataSetChanged();
				}
			});
			manager.uploadingBitmap(file);
		} catch (Exception e) {
			UIHelper.showToast(this, "选择图片文件出错");
		}
	}

	private void submit() {
		String name = et_goods_name.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		String addr = et_addr.getText().toString().trim();
		// Name, phone and place are required after trimming; pictures are optional.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(addr)) {
			UIHelper.showToast(this, "请填写完整信息");
			return;
		}
		LostAndFoundManager manager = new LostAndFoundManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				UIHelper.showDialog(ReleaseActivity.this);
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				UIHelper.showToast(ReleaseActivity.this, UIHelper.paserError(error));
			}

			@Override
			public void OnSucceed() {
				UIHelper.dismissDialog();
				UIHelper.showToast(ReleaseActivity.this, "发布成功");
				// The screen closes only on success; on error the form stays filled so it can be
				// sent again.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

			@Override
			public void OnEnd(String result) {
			}
		});
		// Paths are joined with commas, e.g. ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg".
		manager.createLafs(name, tel, addr, tp, TextUtils.join(",", resList));
	}
}
