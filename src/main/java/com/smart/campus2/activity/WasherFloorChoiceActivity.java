/*
 * Lets the user pick a building and then a floor, and returns the chosen floor's id and name to
 * the caller. Both picks go through DormitoryChooseActivity, launched with a load mode of build or
 * floor plus the school id. Its replies arrive in onActivityResult and are told apart by result
 * code 1 or 2. The floor button stays disabled until a building is chosen, the confirm button
 * stays disabled until a floor is chosen, and picking a building clears the floor id again.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.utils.UIHelper;

public class WasherFloorChoiceActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_floor_title,btn_add_build,btn_add_floor,btn_confirm;
	private String fid, fname;
	private String sid, bid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTopTitleVisable(View.VISIBLE);
		this.setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle("选择楼层");
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		getTopTitle().setRightVisable(View.VISIBLE);
		setContentView(R.layout.activity_floor);
		btn_floor_title = (Button) findViewById(R.id.btn_floor_title);
		btn_floor_title.setText(getIntent().getStringExtra("title"));
		btn_add_build = (Button) findViewById(R.id.btn_add_build);
		btn_add_build.setOnClickListener(this);
		btn_add_floor = (Button) findViewById(R.id.btn_add_floor);
		btn_add_floor.setOnClickListener(this);
		btn_add_floor.setEnabled(false);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		btn_confirm.setEnabled(false);
		// Read once at creation. An empty or missing id is sent as an empty string in both
		// requests.
		sid = AppPreference.I().getSchoolId();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_build:
			Intent bintent = new Intent(this, DormitoryChooseActivity.class);
			bintent.putExtra("load", "build");
			bintent.putExtra("sid", TextUtils.isEmpty(sid) ? "" : sid);
			startActivityForResult(bintent, 1);
			break;
		case R.id.btn_add_floor:
			// Stops the floor request when no building id has been received yet.
			if(TextUtils.isEmpty(bid)){
				UIHelper.showToast(this,"请先选择楼栋");
				return;
			}
			Intent fintent = new Intent(this, DormitoryChooseActivity.class);
			fintent.putExtra("load", "floor");
			fintent.putExtra("sid", TextUtils.isEmpty(sid) ? "" : sid);
			fintent.putExtra("bid", bid);
			startActivityForResult(fintent, 2);
			break;
		case R.id.btn_confirm:
			Intent intent = new Intent();
			intent.putExtra("fid", fid);
			intent.putExtra("fname", fname);
			// Only fid and fname are returned to the caller; the building id is not.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reply is identified by resultCode, which DormitoryChooseActivity sets to 1 or 2, not
		// by requestCode or RESULT_OK.
		if (resultCode == 1) {
			bid = data.getStringExtra("bid");
			String bname = data.getStringExtra("bnm");
			btn_add_build.setText(bname);
			btn_add_floor.setText("点此添加楼层");
			//可以点击添加楼层按钮，并且改变背景
			btn_add_floor.setEnabled(true);
			btn_add_floor.setBackground(getResources().getDrawable(R.drawable.selector_washer_btn));
			//楼栋改变，楼层赋值为空
			fid ="";
			//同时楼层也为空，所以不能提交
			btn_confirm.setEnabled(false);
			//按钮背景改变
			btn_confirm.setBackground(getResources().getDrawable(R.drawable.shape_login_btn_hint));
		}
		if (resultCode == 2) {
			// These values are what the confirm button later returns.
			fid = (data.getStringExtra("fid"));
			fname = (data.getStringExtra("fnm"));
			btn_add_floor.setText(fname);
			btn_confirm.setEnabled(true);
			//可以提交了，按钮背景改变
			btn_confirm.setBackground(getResources().getDrawable(R.drawable.selector_big_btn));

		}
	}
	
}
