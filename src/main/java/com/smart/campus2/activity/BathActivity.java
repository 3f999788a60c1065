/*
 * Runs one shower session with a Bluetooth water meter. It loads the user's profile and the meter
 * bound to the saved room, then lets the user connect, close the valve and settle the order
 * through UseWaterBiz. The single mHandler acts as the state machine. Each message code stores
 * currentStatus, shows the matching status frame and hides most of the others. currentStatus then
 * decides whether the user may leave the screen or change room (isExit) and whether a Bluetooth
 * drop is ignored (isOver). States 5, 6, 7, 8 and 16 stamp lastTime, which checkClickEnable uses
 * to throttle button taps to one every two seconds.
 */
package com.smart.campus2.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.SearchHeater;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.bean.WDProgram;
import com.smart.campus2.bean.WaterOrder;
import com.smart.campus2.biz.UseWaterBiz;
import com.smart.campus2.dialog.BTloadDialog;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.GuideDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AccountManager;
import com.smart.campus2.manager.DeveiceInstructionsManager;
import com.smart.campus2.manager.RoomManager;
import com.smart.campus2.manager.UpdateDeviceManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.manager.WaterDeviceMachineManager;
import com.smart.campus2.manager.WaterDeviceProgramManager;
import com.smart.campus2.utils.AnimsHelper;
import com.smart.campus2.utils.NetworkHelper;
import com.smart.campus2.utils.PlayerMedia;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.UserHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class BathActivity extends BaseActivity implements View.OnClickListener {
	private View anim1, anim2, anim3, anim4;
	private FrameLayout f_search, f_room, f_normal, f_notfound, f_heater_exception, f_other_using, f_pre_checkout, f_closevalve, f_not_checkout, f_upgrade_device;
	
	private ImageView iv_use_weater_history,iv_recharge_bg;
	private ImageView iv_make_bg;
	private TextView user_ban_no, user_amount, user_heater_no, upgrade_device_status,id_withholding;
	private BTloadDialog mBTStatusDialog;
	private LinearLayout ll_user_heater;
	private UseWaterBiz useWaterBiz;
	/**
	 * setFailedCount shows its weak-signal dialog only once failedCount goes above this value.
	 * With 3, that is on the fourth not-found result since the last reset.
	 */
	private int maxfailedCount = 3;
	
	private int failedCount = 0;
	// 当前状态
	private int currentStatus = 1;
	private String TAG = "BathFragment";
	/**
	 * Null until the bound-device request returns, and set back to null whenever the room changes.
	 * The connect buttons refuse to act while it is null.
	 */
	private SearchHeater.GrpsBean.MachsBean bindedDevice;
	/**
	 * True from message 53 to message 54, while the Bluetooth wait dialog is showing. Connect and
	 * search taps are ignored during that time.
	 */
	private boolean isWaiting = false;
	/**
	 * Replaced with a fresh builder on every connect tap.
	 */
	private StringBuilder logAppender = new StringBuilder();
	/**
	 * Static, so one instance is shared by every BathActivity. initData resets it to null, and
	 * loadWDProgram fills it from the server reply.
	 */
	private static WDProgram wdProgram;
	/**
	 * Set by updateLastTime when the handler enters state 5, 6, 7, 8 or 16. Taps are not counted,
	 * so the two-second throttle runs from the last state change.
	 */
	private long lastTime;
	private long currentTime;
	private boolean isUpgradeSuccess = false;
	/**
	 * Set only when downloadWD finishes. upgradeOpenFile opens its stream on this file.
	 */
	private File wdFile;
	private InputStream upgradeStream;
	/**
	 * A nonzero value selects state 17 (the not-checked-out frame) instead of idle state 1
	 * wherever the idle state is restored.
	 */
	private int has_unchk_rsd_order;
	private static String Error_Message_Using = "水表使用中请稍后再试，若无人使用请长按按钮";
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so view
	 * updates here run on that thread. UseWaterBiz receives this handler in onCreate.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "mHandler changed:" + msg.what);
			// Any message object is logged before dispatch, whatever its type.
			if (msg.obj != null) {
				String m = msg.obj.toString();
				Log.e(TAG, m);
			}
			switch (msg.what) {
			// No room is bound. Unlike most other cases, f_not_checkout is not touched here, so it
			// keeps whatever visibility it had before.
			case 0:
				currentStatus = 0;
				f_room.setVisibility(View.VISIBLE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim_stop();
				break;
			// Idle state: shows the normal frame and stops the search animation.
			case 1:
				currentStatus = 1;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.VISIBLE);
				f_pre_checkout.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE); 
				AnimsHelper.getInstance().search_anim_stop();
				iv_make_bg.setImageResource(R.drawable.title_untake);
				break;
			// Codes 2 and 3 both end in currentStatus 2. The two animation views start 500 ms and
			// 1000 ms after each other, which gives the staggered search effect.
			case 2:
			case 3:
				currentStatus = 2;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.VISIBLE);
				f_pre_checkout.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim(anim1, 500);
				AnimsHelper.getInstance().search_anim(anim2, 1000);
				iv_make_bg.setImageResource(R.drawable.title_make);
				break;
			// Shown while the valve closes and the order settles. The onClick handler for the
			// close-valve button posts this state before calling closeWater.
			case 4:
				currentStatus = 4;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.VISIBLE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim(anim3, 500);
				AnimsHelper.getInstance().search_anim(anim4, 1000);
				iv_make_bg.setImageResource(R.drawable.title_make);
				break;
			// The message object, when present, must be a String because it is cast directly. That
			// text becomes the withheld amount shown, and then the balance is reloaded from the
			// server.
			case 5:
				currentStatus = 5;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.VISIBLE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim_stop();
				PlayerMedia.playSound(BathActivity.this, 0);
				iv_make_bg.setImageResource(R.drawable.title_make);
				updateLastTime();
				if (msg.obj != null) {
					String bal = (String) msg.obj;
					id_withholding.setText(bal);
				}
				loadBlance();
				break;
			// Shows the same frame as state 1, but also resets the failure count and shows a
			// withheld amount of "0.0". Unlike state 1, it still counts as in use for isExit, so
			// leaving the screen stays blocked.
			case 6:
				currentStatus = 6;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.VISIBLE);
				f_search.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim_stop();
				clearFailedCount();
				iv_make_bg.setImageResource(R.drawable.title_untake);
				id_withholding.setText("0.0");
				updateLastTime();
				break;
			// Meter not found: every arrival here adds one to the failure counter, which may raise
			// the weak-signal dialog.
			case 7:
				currentStatus = 7;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.VISIBLE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim_stop();
				updateLastTime();
				setFailedCount();
				iv_make_bg.setImageResource(R.drawable.title_untake);
				break;
			// The reason for the exception arrives in the message object, which is logged only.
			case 8:
				currentStatus = 8;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.VISIBLE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim_stop();
				iv_make_bg.setImageResource(R.drawable.title_untake);
				updateLastTime();
				if (msg.obj != null) {
					Log.e(TAG, msg.obj.toString());
				}
				break;
			// On a Bluetooth drop, states 1 and 6 are ignored. During 14 or 15 the search restarts
			// five seconds later. Any other state is reported as a heater exception through
			// message 8.
			case 44:
				Log.e(TAG, "蓝牙已经断开，当前状态：" + currentStatus);
				if (isOver()) {
					break;
				}
				switch (currentStatus) {
				case 14:
				case 15:
					// Because onDestroy removes all callbacks, a restart still pending when the
					// screen closes never runs.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							searchStart();
						}
					}, 5000);
					break;

				default:
					Log.e(TAG, "蓝牙断开时的currentStatus" + currentStatus);
					// The new message is queued, so state 8 is applied after this case returns. It
					// is not applied inline.
					Message msg1 = new Message();
					msg1.what = 8;
					msg1.obj = "蓝牙已经断开";
					mHandler.sendMessage(msg1);
					break;
				}

				break;
			// Shows the upgrade frame, where case 12 writes progress.
			case 9:
				currentStatus = 9;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.VISIBLE);
				f_pre_checkout.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.GONE);
				AnimsHelper.getInstance().search_anim_stop();
				break;
			// Codes 10 through 15 change no frame visibility. Codes 11 to 15 only record
			// currentStatus, which case 44 reads for states 14 and 15.
			case 10:
				break;
			case 11:
				// 蓝牙设备 重启..
				currentStatus = 11;
				break;
			case 12:// 进度
				// For example, a message object of 42 shows "42%".
				upgrade_device_status.setText(msg.obj + "%");
				currentStatus = 12;
				break;
			case 13:
				// 结束
				currentStatus = 13;
				break;
			case 14:
				// 开始
				currentStatus = 14;
				break;
			case 15:
				// 失败
				currentStatus = 15;

				break;
			// Shows the in-use-by-someone-else frame. f_not_checkout is not hidden here either.
			case 16:
				currentStatus = 16;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.VISIBLE);
				AnimsHelper.getInstance().search_anim_stop();
				iv_make_bg.setImageResource(R.drawable.title_untake);
				updateLastTime();
				break;
			// Entered when the profile reports an unsettled order.
			case 17:
				currentStatus = 17;
				f_room.setVisibility(View.GONE);
				f_upgrade_device.setVisibility(View.GONE);
				f_normal.setVisibility(View.GONE);
				f_search.setVisibility(View.GONE);
				f_pre_checkout.setVisibility(View.GONE);
				f_closevalve.setVisibility(View.GONE);
				f_notfound.setVisibility(View.GONE);
				f_heater_exception.setVisibility(View.GONE);
				f_other_using.setVisibility(View.GONE);
				f_not_checkout.setVisibility(View.VISIBLE);
				AnimsHelper.getInstance().search_anim_stop();
				iv_make_bg.setImageResource(R.drawable.title_make);
				break;
			// Hands the order code carried in the message object to UseWaterBiz for confirmation.
			case 62:
				if (msg.obj != null) {
					String currentWaterOrderCodeHex = (String) msg.obj;
					useWaterBiz.loadConfirm(currentWaterOrderCodeHex);
				}
				break;
			// The message object must be a WaterOrder. The dialog shows its consumed total and its
			// refunded withholding, and confirming reloads the balance.
			case 45:
				if (msg.obj != null) {
					WaterOrder order = (WaterOrder) msg.obj;
					new ConfirmDialog(BathActivity.this, "消费总金额：" + order.getCnsm(), "退还预扣款：" + order.getBal(), "确认结账").setOnDialogListener(new IOnDialogListener() {
						@Override
						public void OnConfirm() {
							loadBlance();
						}

						@Override
						public void OnCancel() {
						}

						@Override
						public void OnCosle() {
						}
					}).show();
				}
				break;
			// Codes 53 and 54 open and close the Bluetooth wait dialog and switch isWaiting with
			// it.
			case 53:
				// 等待 开始
				isWaiting = true;
				mBTStatusDialog.show();
				break;
			case 54:
				// 等待 结束
				isWaiting = false;
				mBTStatusDialog.cancel();
				break;
			default:
				Log.e(TAG, "handleMessage：（无）");
				break;
			}
		}

	};
	private TextView tv_withholding;
	private TextView tv_withholding_desc;
	private TextView tv_menu_control_get_coupon_txt;
	/**
	 * Holds the same value as the inherited Activity.RESULT_OK (-1), and onActivityResult compares
	 * against this field.
	 */
	private int RESULT_OK = -1;
	private TextView tv_srt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_bath);
		ininViews();
		useWaterBiz = new UseWaterBiz(mHandler, this);
	}

	/**
	 * Looks up every status frame and button, routes all clicks to onClick, and ends by loading
	 * user data.
	 */
	private void ininViews() {
		mBTStatusDialog = new BTloadDialog(this);
		anim1 = findViewById(R.id.id_v_anim1);
		anim2 = findViewById(R.id.id_v_anim2);
		anim3 = findViewById(R.id.id_v_anim3);
		anim4 = findViewById(R.id.id_v_anim4);
		iv_use_weater_history = (ImageView) findViewById(R.id.iv_use_weater_history);
		iv_use_weater_history.setOnClickListener(this);
		user_ban_no = (TextView) findViewById(R.id.id_user_ban_no);
		user_amount = (TextView) findViewById(R.id.id_user_amount);
		user_heater_no = (TextView) findViewById(R.id.id_user_heater_no);
		upgrade_device_status = (TextView) findViewById(R.id.id_upgrade_device_status);
		f_room = (FrameLayout) findViewById(R.id.f_room);
		f_upgrade_device = (FrameLayout) findViewById(R.id.f_upgrade_device);
		f_normal = (FrameLayout) findViewById(R.id.f_normal);
		f_pre_checkout = (FrameLayout) findViewById(R.id.f_pre_checkout);
		f_search = (FrameLayout) findViewById(R.id.f_search);
		f_closevalve = (FrameLayout) findViewById(R.id.f_closevalve);
		f_notfound = (FrameLayout) findViewById(R.id.f_notfound);
		f_not_checkout = (FrameLayout) findViewById(R.id.f_not_checkout);
		f_heater_exception = (FrameLayout) findViewById(R.id.f_heater_exception);
		f_other_using = (FrameLayout) findViewById(R.id.f_other_using);
		findViewById(R.id.id_add_room).setOnClickListener(this);
		findViewById(R.id.id_heater_normal).setOnClickListener(this);
		findViewById(R.id.id_heater_search).setOnClickListener(this);
		findViewById(R.id.id_heater_closevalve).setOnClickListener(this);
		findViewById(R.id.id_notfound).setOnClickListener(this);
		findViewById(R.id.id_heater_exception).setOnClickListener(this);
		findViewById(R.id.id_other_using).setOnClickListener(this);
		findViewById(R.id.ll_bath_my_balance).setOnClickListener(this);
		findViewById(R.id.ll_bath_advance_deductions).setOnClickListener(this);
		findViewById(R.id.id_not_checkout).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ll_user_heater = (LinearLayout)findViewById(R.id.id_ll_user_heater);
		findViewById(R.id.id_ll_user_heater).setOnClickListener(this);
		iv_recharge_bg = (ImageView) findViewById(R.id.iv_recharge_bg);
		iv_make_bg = (ImageView) findViewById(R.id.iv_make_bg);
		id_withholding = (TextView) findViewById(R.id.id_withholding);
		findViewById(R.id.iv_device_instructions).setOnClickListener(this);
		initData();
	}
	
	/**
	 * Shows a progress dialog while instructions for category 1 are fetched. An error code "404",
	 * an empty body or an unparsable body each produce the no-instructions toast. Otherwise the
	 * URL from SimpleModel opens in ProblemDetailsActivity.
	 */
	private void loadInstruData() {
		DeveiceInstructionsManager instructionsManager = new DeveiceInstructionsManager();
		instructionsManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				UIHelper.showDialog(BathActivity.this);
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				if ("404".equals(error)) {
					UIHelper.showToast(BathActivity.this, "暂无使用说明");
				} else {
					UIHelper.showToast(BathActivity.this, msg);
				}
			}

			@Override
			public void OnSucceed() {

			}

			@Override
			public void OnEnd(String result) {
				UIHelper.dismissDialog();
				if (TextUtils.isEmpty(result)) {
					UIHelper.showToast(BathActivity.this, "暂无使用说明");
				} else {
					SimpleModel model = new Gson().fromJson(result, SimpleModel.class);
					if (model == null) {
						UIHelper.showToast(BathActivity.this, "暂无使用说明");
					} else {
						Intent intent = new Intent(BathActivity.this, ProblemDetailsActivity.class);
						intent.putExtra("title", "使用说明");
						intent.putExtra("url", model.get());
						BathActivity.this.startActivity(intent);
					}
				}
			}

		});
		instructionsManager.getInstructions(1);
	}

	/**
	 * Needs wdProgram to be non-null, since its URL is read first. Only a completed download is
	 * kept, in wdFile; progress and errors are just logged.
	 */
	private void downloadWD() {
		UpdateDeviceManager manager = new UpdateDeviceManager(this, wdProgram.getURL());
		manager.setOnDownloadListener(new UpdateDeviceManager.OnDownloadFileListener() {
			@Override
			public void OnProgress(int progress) {
				Log.e(TAG, "下载进度:" + progress);
			}

			@Override
			public void OnComplated(File file) {
				Log.e(TAG, "下载完成");
				wdFile = file;
			}

			@Override
			public void OnError(String msg) {
				Log.e(TAG, "下载失败");
			}
		});
		manager.Download();
	}

	/**
	 * Closes any stream left open from a previous call before opening wdFile again. Returns false
	 * when the file cannot be found and true once the stream is open.
	 */
	private boolean upgradeOpenFile() {
		if (upgradeStream != null) {
			try {
				upgradeStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			upgradeStream = null;
		}
		try {
			upgradeStream = new FileInputStream(wdFile);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving the screen is refused in the same in-use states that onKeyDown checks (2, 4, 5,
		// 6).
		case R.id.btn_back:
			if(isExit())
			{
				UIHelper.showToast(this, "正在用水中，请勿退出");
				break;
			}
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.iv_use_weater_history:
			Intent intent = new Intent(this, UseWeaterHistoryActivity.class);
			intent.putExtra("from", "BF");
			startActivity(intent);
			break;
		case R.id.iv_device_instructions:
			loadInstruData();
			break;
		case R.id.id_add_room:
			intent = new Intent(this, DormitoryActivity.class);
			intent.putExtra("from", "BF");
			startActivityForResult(intent, 50);
			break;
		// The checks run in order: a bound device, then the click throttle and the network, then
		// no pending wait. If the adapter exists and is on, the search starts at once. Otherwise
		// Bluetooth is requested with code 48, and onActivityResult starts the search when the
		// user agrees.
		case R.id.id_heater_normal:// 即热模式----- 点击即要预扣费
		case R.id.id_notfound:// 水表丢失----点击重新搜索设备
		case R.id.id_other_using:// 表其他人使用中---- 等待
		case R.id.id_heater_exception:// 水阀异常---点击重新连接
		case R.id.id_not_checkout://未结账---点击重新连接

			if (bindedDevice == null) {
				UIHelper.showToast(this, "没有找到设备");
				break;
			}
			// The && short-circuits, so a tap rejected by the throttle never opens the network
			// dialog.
			if (!(checkClickEnable() && checkNetwork())) {
				break;
			}
			if (isWaiting) {
				break;
			}
			logAppender = new StringBuilder();
			if (useWaterBiz.mBluetoothAdapter != null) {
				if (useWaterBiz.mBluetoothAdapter.isEnabled()) {
					searchStart();
					break;
				}
			}

			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 48);

			break;
		case R.id.id_heater_search:// 搜索
			if (isWaiting) {
				break;
			}
			break;
		// The UI switches to state 4 before closeWater, so the checkout animation shows while the
		// device works.
		case R.id.id_heater_closevalve:// 关阀
			if (!(checkClickEnable() && checkNetwork())) {
				break;
			}
			if (!useWaterBiz.mBluetoothAdapter.isEnabled()) {
				UIHelper.showToast(this, "请检查蓝牙设置");
				break;
			}
			Message msg3 = new Message();
			msg3.what = 4;
			msg3.obj = "关阀，订单结算";
			mHandler.sendMessage(msg3);
			useWaterBiz.closeWater();
			break;
		case R.id.id_ll_user_heater:// 选择宿舍
			// Changing room is blocked in states 2, 4, 5 and 6, the same set isExit uses.
			if(currentStatus==2||currentStatus==5||currentStatus==6||currentStatus==4)
			{
				UIHelper.showToast(this, "当前状态不允许更改寝室");
				break;
			}
			intent = new Intent(this, DormitoryHistoryActivity.class);
			intent.putExtra("from", "BF");
			startActivityForResult(intent, 49);
			break;
		case R.id.ll_bath_my_balance:
			startActivity(new Intent(this, UserAccountActivity.class));
			break;
		case R.id.ll_bath_advance_deductions:
			startActivity(new Intent(this, ServiceCenterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * For example, with lastTime at 10,000 ms a tap at 11,500 ms gives 1,500, which is under 2000,
	 * so it is rejected with a toast. A tap at 12,000 ms passes.
	 */
	private boolean checkClickEnable() {
		currentTime = new Date().getTime();
		if (currentTime - lastTime < 2000) {
			UIHelper.showToast(this, "点击过快，请稍后");
			return false;
		}
		return true;
	}
	/**
	 * Resets the failure count and the cached program and file, then fetches the profile. Once it
	 * arrives, the balance, building and room labels are filled. If a room id is saved, the idle
	 * or not-checked-out state is shown at once and the bound device is requested; otherwise state
	 * 0 asks the user to add a room.
	 */
	private void initData() {
		clearFailedCount();
		wdProgram = null;
		wdFile = null;
		// 1.获取用户信息
		UserManager manager = new UserManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String m) {
				Log.e("", "加载用户信息失败：" + error);
			}

			@Override
			public void OnSucceed() {

			}

			@Override
			public void OnEnd(String json) {
				UserInfo userInfo = new Gson().fromJson(json, new TypeToken<UserInfo>() {
				}.getType());
				if (userInfo.getDeposit_amt() != null) {
					id_withholding.setText(userInfo.getDeposit_amt().toString());
				}
				UserHelper.setUserInfo(userInfo);
				has_unchk_rsd_order = userInfo.getHas_unchk_rsd_order();
				setRechargeBg();
				// Falls back to "0" when no balance is stored yet.
				user_amount.setText(!TextUtils.isEmpty(AppPreference.I().getBalance()) ? AppPreference.I().getBalance() : "0");
				if (!TextUtils.isEmpty(AppPreference.I().getBuildingName())) {
					user_ban_no.setText(AppPreference.I().getBuildingName());
				}
				if (!TextUtils.isEmpty(AppPreference.I().getRoomName())) {
					user_heater_no.setText(AppPreference.I().getRoomName());
				}
				if (!TextUtils.isEmpty(AppPreference.I().getRoomId())) {
					// 2.加载“宿舍”对应挂在的“水表”
					if (has_unchk_rsd_order != 0) {
						mHandler.sendEmptyMessage(17);
					} else {
						mHandler.sendEmptyMessage(1);
					}
					WaterDeviceMachineManager dmanager = new WaterDeviceMachineManager();
					dmanager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

						@Override
						public void OnStart() {
						}

						@Override
						public void OnError(String error, String m) {
							// Closes any wait dialog first. Exceptions thrown while showing the
							// dialog are caught and printed.
							mHandler.sendEmptyMessage(54);
							Log.e("", "加载用户绑定的设备信息失败：" + error + "," + m);
							try {
								new ConfirmDialog(BathActivity.this, "该宿舍没有找到可用设备，请更换宿舍", "提示", "确认").setOnDialogListener(new IOnDialogListener() {
									@Override
									public void OnConfirm() {
										Intent intent = new Intent(BathActivity.this, DormitoryHistoryActivity.class);
										intent.putExtra("from", "BF");
										startActivityForResult(intent, 49);
									}

									@Override
									public void OnCancel() {
									}

									@Override
									public void OnCosle() {
									}

								}).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void OnSucceed() {
						}

						@Override
						public void OnEnd(String json) {
							// A null result offers the same change-room dialog, which goes on to
							// request code 49.
							bindedDevice = new Gson().fromJson(json, new TypeToken<SearchHeater.GrpsBean.MachsBean>() {
							}.getType());
							if (bindedDevice == null) {
								new ConfirmDialog(BathActivity.this, "该宿舍没有找到可用设备，请更换宿舍", "提示", "确认").setOnDialogListener(new IOnDialogListener() {
									@Override
									public void OnConfirm() {
										Intent intent = new Intent(BathActivity.this, DormitoryHistoryActivity.class);
										intent.putExtra("from", "BF");
										startActivityForResult(intent, 49);
									}

									@Override
									public void OnCancel() {
									}

									@Override
									public void OnCosle() {
									}

								}).show();
							} else {
								// When vcode is not 1, the idle or not-checked-out state is posted
								// again. When it is 1, nothing more happens here.
								int vcode = bindedDevice.getVcode();
								if (vcode != 1)
								{
									// 设备不可用
									if (has_unchk_rsd_order != 0) {
										mHandler.sendEmptyMessage(17);
									} else {
										mHandler.sendEmptyMessage(1);
									}
								}
							}
						}
					});
					dmanager.getBindedDevice();
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		manager.getUserInfo();
	}

	private void loadWDProgram() {
		// Reads the stored meter version and requests the program for the bound device at that
		// version. An error becomes state 8 with the server message, and success closes the wait
		// dialog. On the reply the idle state is restored, and a download starts when the versions
		// differ: a stored version of 3 with a program NO of 4 triggers downloadWD.
		int ver = AppPreference.I().getDeviceVersion();
		// 获取水表程序
		WaterDeviceProgramManager manager = new WaterDeviceProgramManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error, String m) {
				Message msg = new Message();
				msg.obj = "获取水表程序失败：" + m;
				msg.what = 8;
				mHandler.sendMessage(msg);
			}

			@Override
			public void OnSucceed() {
				mHandler.sendEmptyMessage(54);
			}

			@Override
			public void OnEnd(String json) {
				wdProgram = new Gson().fromJson(json, new TypeToken<WDProgram>() {
				}.getType());
				if (has_unchk_rsd_order != 0) {
					mHandler.sendEmptyMessage(17);
				} else {
					mHandler.sendEmptyMessage(1);
				}
				if (wdProgram.getNO() != ver) {
					downloadWD();
				}

			}
		});
		manager.getProgram(bindedDevice.getNo(), ver);
	}

	/**
	 * State 2 is queued before searchByName, so the searching frame is requested before the device
	 * search begins.
	 */
	private void searchStart() {
		Message msg2 = new Message();
		msg2.what = 2;
		mHandler.sendMessage(msg2);
		useWaterBiz.searchByName(bindedDevice, "");
	}

	/**
	 * run() is called directly, so the request is set up on the calling thread with no new thread.
	 * On reply the balance is saved to preferences, shown, and the recharge image is refreshed.
	 */
	private void loadBlance() {
		Log.e("", "正在加载账户余额");
		Runnable runnable = new Runnable() {
			public void run() {
				AccountManager manager = new AccountManager();
				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {
					}

					@Override
					public void OnError(String error, String msg) {
						Log.e("", "加载账户余额失败：" + error);
					}

					@Override
					public void OnSucceed() {

					}

					@Override
					public void OnEnd(String json) {
						SimpleModel bal = new Gson().fromJson(json, new TypeToken<SimpleModel>() {
						}.getType());
						AppPreference.I().setBalance(bal.get());
						user_amount.setText(bal.get());
						setRechargeBg();
					}
				});
				manager.getBlance();
			}
		};
		runnable.run();
	}

	/**
	 * For example, with a maximum of 3, the counter runs 1, 2, 3, and the fourth failure reaches
	 * 4, shows the dialog and resets to 0.
	 */
	private void setFailedCount() {
		failedCount++;
		if (failedCount > maxfailedCount) {
			new ConfirmDialog(this, "信号较弱，请靠近水表重试", "提示", "确认").setOnDialogListener(new IOnDialogListener() {
				@Override
				public void OnConfirm() {
				}

				@Override
				public void OnCancel() {
				}

				@Override
				public void OnCosle() {
				}
			}).show();
			failedCount = 0;
		}
	}

	private void clearFailedCount() {
		failedCount = 0;
	}

	/**
	 * Shows a dialog when there is no connection and returns the availability flag either way.
	 */
	private boolean checkNetwork() {
		boolean isNetworkAvailable = NetworkHelper.getInstance().IsNetworkAvailable(this);
		if (!isNetworkAvailable) {
			new ConfirmDialog(this, "使用本功能需要开启网络连接", "请先联网", "确认").setOnDialogListener(new IOnDialogListener() {
				@Override
				public void OnConfirm() {
				}

				@Override
				public void OnCancel() {
				}

				@Override
				public void OnCosle() {
				}
			}).show();
		}
		return isNetworkAvailable;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 48 && resultCode == RESULT_OK) {
			searchStart();
		} else if (requestCode == 49 && resultCode == RESULT_OK) {
			// data must be non-null here, since "id" is read from it without a check.
			String roomNo = data.getStringExtra("id");
			RoomManager manager = new RoomManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String error, String msg) {
					switch (error) {
					// The error code "304" is treated as a successful room change and takes the
					// same reload path as OnSucceed.
					case "304":
						UIHelper.showToast(BathActivity.this, "更换成功");
						bindedDevice = null;
						initData();
						break;
					default:
						Log.e("", "绑定用户宿舍失败：" + error);
						UIHelper.showToast(BathActivity.this, "绑定失败");
						break;
					}
				}

				@Override
				public void OnSucceed() {
					UIHelper.showToast(BathActivity.this, "更换宿舍成功");
					Log.e("", "重新获取");
					bindedDevice = null;
					initData();
				}

				@Override
				public void OnEnd(String json) {
				}
			});
			manager.switchRoom(roomNo);
		} else if (requestCode == 50 && resultCode == RESULT_OK) {
			Log.e("", "重新获取");
			bindedDevice = null;
			initData();
		} else if (requestCode == 46) {
			// 引导结束回调
			initData();
		}
	}

	@Override
	public void onResume() {
		user_amount.setText(AppPreference.I().getBalance());
		setRechargeBg();
		super.onResume();
		Log.e(TAG, "onResume");
	}

	public void showDialog() {
		String askText = "为了更好的使用校ok来洗澡\n有几件事必须告诉您";
		// The span covers the literal "校ok". It begins after the seven characters before it, so
		// fstart is 7 and fend is 7 + 3 = 10.
		int fstart = askText.indexOf("校ok");
		int fend = fstart + "校ok".length();
		SpannableStringBuilder style = new SpannableStringBuilder(askText);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_color)), fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// Confirming opens the guide with request code 46, and its result reloads the data.
		new GuideDialog(this, style, "点击查看").setOnDialogListener(new IOnDialogListener() {

			@Override
			public void OnConfirm() {
				Intent intent = new Intent(BathActivity.this, GuidePageActivity.class);
				BathActivity.this.startActivityForResult(intent, 46);
				BathActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}

			@Override
			public void OnCancel() {
			}

			@Override
			public void OnCosle() {
			}
		}).show();
	}

	/**
	 * An empty balance or one below 10 uses the first image. For example, "9.5" uses
	 * title_click_recharge and "10" uses title_click_recharge1.
	 */
	private void setRechargeBg() {
		String balance = AppPreference.I().getBalance();
		if (TextUtils.isEmpty(balance)) {
			iv_recharge_bg.setImageResource(R.drawable.title_click_recharge);
		} else if (Double.parseDouble(balance) < 10) {
			iv_recharge_bg.setImageResource(R.drawable.title_click_recharge);
		} else {
			iv_recharge_bg.setImageResource(R.drawable.title_click_recharge1);
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		useWaterBiz.searchStop();
		closeBLE();
		super.onDestroy();
	}

	private void closeBLE() {
		useWaterBiz.closeBLE();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&&isExit()) {
			UIHelper.showToast(this, "正在用水中，请勿退出");
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * States 2, 4, 5 and 6 count as water in use.
	 */
	private boolean isExit() {
		return currentStatus==2 || currentStatus==5||currentStatus==4||currentStatus==6;
	}

	/**
	 * Stamps the moment the handler entered a new state, which checkClickEnable measures taps
	 * against.
	 */
	private void updateLastTime() {
		lastTime = new Date().getTime();
	}
	/**
	 * States 1 and 6 show the idle frame, so a Bluetooth drop there needs no handling.
	 */
	private boolean isOver() {
		return currentStatus == 6 || currentStatus == 1;
	}
}
