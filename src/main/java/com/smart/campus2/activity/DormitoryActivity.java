/*
 * Walks the user through picking a building, then a floor, then a room, each picked in
 * DormitoryChooseActivity, and then binds the chosen room to the account through RoomManager. The
 * ids picked so far live in bid, fid and rid and are passed to every chooser launch. Choosing a
 * room sends the binding request at once, and success returns the room id to the caller with
 * RESULT_OK and closes the screen.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.RoomManager;
import com.smart.campus2.utils.UIHelper;

public class DormitoryActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_building, tv_floor, tv_no;

	/**
	 * Ids of the chosen building, floor and room; each stays null until picked, and a new building
	 * clears the floor and room ids.
	 */
	private String bid, rid, fid, from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_dormitory);
		getTopTitle().setBackgroundColor(
				getResources().getColor(R.color.default_color));
		getTopTitle().setRightVisable(View.VISIBLE);
		setContentView(R.layout.activity_dormitory);
		// Each of the three rows opens the chooser for its own level.
		findViewById(R.id.rl_building).setOnClickListener(this);
		findViewById(R.id.rl_floor).setOnClickListener(this);
		findViewById(R.id.rl_no).setOnClickListener(this);

		tv_building = (TextView) findViewById(R.id.tv_building);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_no = (TextView) findViewById(R.id.tv_no);
		from = getIntent().getStringExtra("from");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_building:
			Intent bintent = new Intent(DormitoryActivity.this,
					DormitoryChooseActivity.class);
			// The load extra tells the chooser which list to show; all three current ids go along
			// with it.
			bintent.putExtra("load", "build");
			bintent.putExtra("bid", this.bid);
			bintent.putExtra("rid", this.rid);
			bintent.putExtra("fid", this.fid);
			startActivityForResult(bintent, 1);
			break;
		case R.id.rl_floor:
			Intent fintent = new Intent(DormitoryActivity.this,
					DormitoryChooseActivity.class);
			fintent.putExtra("load", "floor");
			fintent.putExtra("bid", this.bid);
			fintent.putExtra("rid", this.rid);
			fintent.putExtra("fid", this.fid);
			startActivityForResult(fintent, 2);
			break;
		case R.id.rl_no:
			Intent rintent = new Intent(DormitoryActivity.this,
					DormitoryChooseActivity.class);
			rintent.putExtra("load", "room");
			rintent.putExtra("bid", this.bid);
			rintent.putExtra("rid", this.rid);
			rintent.putExtra("fid", this.fid);
			startActivityForResult(rintent, 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches go by resultCode, which the chooser sets to 1, 2 or 3 by level, not by
		// requestCode; backing out of the chooser gives RESULT_CANCELED, which matches none and
		// changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// 选择楼栋后返回时
		if (resultCode == 1) {
			bid = data.getStringExtra("bid");
			String bname = data.getStringExtra("bnm");
			tv_building.setText(bname);
			// A new building makes the earlier floor and room invalid, so their ids are cleared
			// and their labels reset to the prompt.
			fid = null;
			rid = null;
			tv_floor.setText("请选择");
			tv_no.setText("请选择");
		}
		// 选择楼层后返回时
		if (resultCode == 2) {
			fid = data.getStringExtra("fid");
			String fname = data.getStringExtra("fnm");
			// The building and room choices are kept; only the floor id and label change.
			tv_floor.setText(fname);
		}
		// 选择寝室后返回时 【最终】
		if (resultCode == 3) {
			rid = data.getStringExtra("rid");
			String rname = data.getStringExtra("rnm");
			tv_no.setText(rname);
			// 提交选择宿舍给服务器
			setDormitory(rid);
		}
	}

	/**
	 * 绑定宿舍信息
	 */
	private void setDormitory(final String rid) {
		// rid is a final parameter so the listener below can put it in the reply intent.
		RoomManager manager = new RoomManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnError(String error, String msg) {
				// On failure the screen stays open and the server's msg is shown, so the user can
				// pick a room again.
				Log.e("", "绑定用户宿舍失败：" + error);
				UIHelper.showToast(DormitoryActivity.this, msg);
			}

			@Override
			public void OnSucceed() {
				UIHelper.showToast(DormitoryActivity.this, "绑定成功");
				Intent intent = new Intent();
				// The caller receives the bound room id under the key id.
				intent.putExtra("id", rid);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

			@Override
			public void OnStart() {}

			@Override
			public void OnEnd(String json) {
			}
		});
		// The request starts only after the listener is attached, so every callback is delivered.
		manager.setRoom(rid);
	}
}
