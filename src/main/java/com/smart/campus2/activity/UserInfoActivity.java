/*
 * Loads the profile from UserManager into the rows and lets each row be edited. Taps are ignored
 * until that first load sets userInfo. Text fields go through SetTextActivity, gender, department
 * and school through their own pickers, and the avatar through the system picker followed by an
 * upload. onActivityResult routes each reply by request code into save, which posts a one-key JSON
 * object and updates the row only when the server accepts it; a saved school or avatar reloads the
 * whole profile.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.School;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.utils.ImageHelper;
import com.smart.campus2.utils.UIHelper;

import java.io.File;

/**
 * 个人资料。Each field opens its editor with a request code equal to the result code the editor
 * returns (SetTextActivity takes it in "code"); the new value is posted through UserManager.set as
 * a one-field JSON object named as in UserInfo. Any saved change returns RESULT_OK to UserFragment
 * (request 18).
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values must stay distinct and must not equal RESULT_OK (-1) or RESULT_CANCELED (0), since
	 * onActivityResult compares each with the result code and switches on it.
	 */
	private static final int NICKNAME = 1, GENDER = 2, NAME = 3, STUDENT_NUMBER = 4,
			DEPARTMENT = 5, SWITCH_SCHOOL = 6, AVATAR = 7, CHOOSE_SCHOOL = 100;

	private ImageView iv_user_image;
	private TextView tv_user_nickname, tv_user_name, tv_user_sex, tv_user_school,
			tv_user_department, tv_user_student_number, tv_user_phone;
	/**
	 * Null until the first profile load succeeds; onClick reads it for the current values passed
	 * to each editor.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		getTopTitle().setComTitle(R.string.title_activity_user_info);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_user_info);

		iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
		tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_school = (TextView) findViewById(R.id.tv_user_school);
		tv_user_department = (TextView) findViewById(R.id.tv_user_department);
		tv_user_student_number = (TextView) findViewById(R.id.tv_user_student_number);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		// The phone row is not in this list, so the account shown there cannot be edited here.
		int[] rows = { R.id.iv_user_image, R.id.ll_user_nickname, R.id.ll_user_name, R.id.ll_user_sex,
				R.id.ll_user_school, R.id.ll_user_department, R.id.ll_user_student_number };
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}
		loadData();
	}

	private void loadData() {
		UserManager manager = new UserManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				UIHelper.showDialog(UserInfoActivity.this);
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				UIHelper.showToast(UserInfoActivity.this, UIHelper.paserError(error));
			}

			@Override
			public void OnSucceed() {
			}

			@Override
			public void OnEnd(String result) {
				UIHelper.dismissDialog();
				if (TextUtils.isEmpty(result))
					return;
				// Replaces the held profile, so later edits start from the server's values.
				userInfo = new Gson().fromJson(result, UserInfo.class);
				ImageLoader.getInstance().displayImage(userInfo.getAva_url(), iv_user_image,
						AppContext.defaultUserPicOptions());
				tv_user_nickname.setText(userInfo.getNm());
				tv_user_name.setText(userInfo.getName());
				tv_user_sex.setText(userInfo.getSex());
				tv_user_school.setText(userInfo.getSchoolName());
				tv_user_department.setText(userInfo.getDep());
				tv_user_student_number.setText(userInfo.getSno());
				// The phone is the logged-in account from AppPreference, not a profile field.
				tv_user_phone.setText(AppPreference.I().getAccount());
			}
		});
		manager.getUserInfo();
	}

	@Override
	public void onClick(View v) {
		// Before the profile arrives there is no current value to hand an editor, so taps do
		// nothing.
		if (userInfo == null)
			return;
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_user_image:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, AVATAR);
			// These branches return because editText plays its own transition and the system
			// picker gets none; the others break to the shared transition below.
			return;
		case R.id.ll_user_nickname:
			editText(NICKNAME, R.string.sc_userinfo_nickname, userInfo.getNm());
			return;
		case R.id.ll_user_name:
			editText(NAME, R.string.user_name, userInfo.getName());
			return;
		case R.id.ll_user_student_number:
			editText(STUDENT_NUMBER, R.string.sc_userinfo_Sno, userInfo.getSno());
			return;
		case R.id.ll_user_sex:
			intent = new Intent(this, SetGenderActivity.class);
			intent.putExtra("sex", userInfo.getSex() == null ? "" : userInfo.getSex());
			startActivityForResult(intent, GENDER);
			break;
		case R.id.ll_user_department:
			intent = new Intent(this, SetDepartmentActivity.class);
			intent.putExtra("sid", userInfo.getSchoolId());
			startActivityForResult(intent, DEPARTMENT);
			break;
		case R.id.ll_user_school:
			// 已有学校走切换学校流程，否则先选择学校
			if (TextUtils.isEmpty(userInfo.getSchoolId())) {
				intent = new Intent(this, SchoolChooseActivity.class);
				intent.putExtra("fromUserInfo", true);
				startActivityForResult(intent, CHOOSE_SCHOOL);
			} else {
				// With a school already set, the switch screen changes it itself and answers with
				// the new name.
				startActivityForResult(new Intent(this, SwitchSchoolActivity.class), SWITCH_SCHOOL);
			}
			break;
		}
		// Reached only by the picker rows that break out of the switch.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void editText(int code, int title, String text) {
		Intent intent = new Intent(this, SetTextActivity.class);
		intent.putExtra("headtitle", getString(title));
		// SetTextActivity also gets the code, so it can return it as its result code.
		intent.putExtra("code", code);
		intent.putExtra("text", text);
		intent.putExtra("text_hint", getString(title));
		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar picker answers with RESULT_OK, unlike the editors, so it is handled before
		// the result-code check.
		if (requestCode == AVATAR && resultCode == RESULT_OK && data != null) {
			uploadAvatar(data);
			return;
		}
		// The editors answer with their own result code, so Back (RESULT_CANCELED) saves nothing.
		if (resultCode != requestCode || data == null)
			return;
		switch (requestCode) {
		case NICKNAME:
			save("nm", data.getStringExtra("text"), tv_user_nickname, data.getStringExtra("text"));
			break;
		case NAME:
			save("m", data.getStringExtra("text"), tv_user_name, data.getStringExtra("text"));
			break;
		case STUDENT_NUMBER:
			save("sno", data.getStringExtra("text"), tv_user_student_number, data.getStringExtra("text"));
			break;
		case GENDER:
			save("sex", data.getStringExtra("sex"), tv_user_sex, data.getStringExtra("sex"));
			break;
		case DEPARTMENT:
			// The department is stored by its id but shown by its name, hence the two different
			// extras.
			save("dep", data.getStringExtra("id"), tv_user_department, data.getStringExtra("text"));
			break;
		case CHOOSE_SCHOOL:
			School school = (School) data.getSerializableExtra("school");
			// The server gets the school id while the row shows its name.
			save("sid", school.getId(), tv_user_school, school.getName());
			break;
		case SWITCH_SCHOOL:
			// SwitchSchoolActivity has already changed the school on the server.
			tv_user_school.setText(data.getStringExtra("name"));
			// Nothing is posted here, but the caller is still told the profile changed.
			setResult(RESULT_OK);
			break;
		}
	}

	/**
	 * Posts {key: value}; on success shows text in view.
	 */
	private void save(final String key, final String value, final TextView view, final String text) {
		// For example key "nm" with value "abc" posts {"nm":"abc"}; JsonObject handles the
		// quoting.
		JsonObject json = new JsonObject();
		json.addProperty(key, value);
		UserManager manager = new UserManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				UIHelper.showDialog(UserInfoActivity.this);
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				UIHelper.showToast(UserInfoActivity.this, UIHelper.paserError(error));
			}

			@Override
			public void OnSucceed() {
				UIHelper.dismissDialog();
				// The row changes only after the server accepts, so a failed save leaves the old
				// text.
				view.setText(text);
				setResult(RESULT_OK);
				UIHelper.showToast(UserInfoActivity.this, "修改成功");
				// A new school also replaces the stored school id, and the reload brings back the
				// whole profile as the server now holds it.
				if ("sid".equals(key)) {
					AppPreference.I().setSchoolId(value);
					loadData();
				}
			}

			@Override
			public void OnEnd(String result) {
			}
		});
		manager.set(json.toString());
	}

	/**
	 * Copies the picked picture into the cache, uploads it, then reloads the profile for the new
	 * avatar address.
	 */
	private void uploadAvatar(Intent data) {
		// A fixed name reuses one cache file, so each new avatar overwrites the last.
		File file = new File(getCacheDir(), "avatar.jpg");
		try {
			ImageHelper.save(this, data.getData(), file);
			UserManager manager = new UserManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
					UIHelper.showDialog(UserInfoActivity.this, "正在上传头像...");
				}

				@Override
				public void OnError(String error, String msg) {
					UIHelper.dismissDialog();
					UIHelper.showToast(UserInfoActivity.this, UIHelper.paserError(error));
				}

				@Override
				public void OnSucceed() {
					UIHelper.dismissDialog();
					setResult(RESULT_OK);
					// The response body is not used; the new avatar address comes from reloading
					// the profile.
					loadData();
				}

				@Override
				public void OnEnd(String result) {
				}
			});
			manager.updateUserPic(file);
		} catch (Exception e) {
			UIHelper.showToast(this, "选择图片文件出错");
		}
	}
}
