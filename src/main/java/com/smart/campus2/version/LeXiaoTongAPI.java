/*
 * Drives a Bluetooth water valve through LeXiaoTongSDK and keeps the server's water orders in step
 * with it. openWater either opens the valve or settles and closes it. When opening, after a delay
 * the SDK calls mOpenListener: needUploadOrder settles any order the device still holds via
 * upLoadOrder, then callIsAgreeOpenDevice creates a new server order and returns its code and
 * balance for the device. When closing, queryOrder checks for unsettled orders, then closeDevice
 * reports the device's usage through mCloseListener. The flags isneedUp, isCreateOrder and
 * isCreateOrderSuccess, plus the stored order code and balance, carry state between these
 * callbacks, and every outcome reaches the UI as a Handler message.
 */
package com.smart.campus2.version;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import client.android.yixiaotong.sdk.LeXiaoTongSDK;
import client.android.yixiaotong.sdk.bean.OpenDeviceBean;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.CloseListener;
import client.android.yixiaotong.sdk.runnable.listener.OpenListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.activity.RechargeActivity;
import com.smart.campus2.bean.CreatedWaterOrder;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.bean.SearchHeater;
import com.smart.campus2.bean.WaterOrder;
import com.smart.campus2.bean.WaterOrderLight;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.WaterOrderManager;
import com.smart.campus2.utils.UIHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 乐校通出的硬件对接的接口
 */
public class LeXiaoTongAPI extends WaterAPI {
	protected static final String TAG = "LeXiaoTongAPI";
	private Context mContext;
	private Handler mHandler;
	private SearchHeater.GrpsBean.MachsBean mBindedDevice; // 绑定的设备对象
	private String currentWaterOrderCodeHex; // 当前用水的订单号
	private BluetoothDevice mBluetoothDevice;
	/**
	 * When true, a successful close sends message 3 and opens the valve again once; the flag is
	 * cleared before reopening.
	 */
	private boolean isContinuUse;
	/**
	 * Order balance in the unit the server returns; it is multiplied by 100 and rounded to get fen
	 * for the device.
	 */
	private double bal;
	private String pid;
	/**
	 * Value returned to the SDK from needUploadOrder. initData sets it true, upLoadOrder sets it
	 * false on entry and back to true only for status 404, 410 or 200, and callIsAgreeOpenDevice
	 * creates an order only while it is true.
	 */
	private boolean isneedUp;
	/**
	 * Set once createOrderWater accepts an 8-character order code; on an open failure it decides
	 * whether that order is settled through checkOutOnFail.
	 */
	private boolean isCreateOrderSuccess;
	/**
	 * One-shot guard so callIsAgreeOpenDevice creates at most one order per openValue, even if the
	 * SDK asks more than once.
	 */
	private boolean isCreateOrder;
	// 移动网络的状态,默认为true
	private boolean isNetworkStatus = true;

	/**
	 * The Handler receives every status and error message this class produces, so it must stay
	 * valid for as long as device callbacks can arrive.
	 */
	public LeXiaoTongAPI(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * Stores the device, flags, order code, pid and balance in fields because the SDK listeners
	 * read them later, and builds the BluetoothDevice from the device number and uniqueIdentifier.
	 */
	@Override
	public void openWater(String uniqueIdentifier,
			SearchHeater.GrpsBean.MachsBean bindedDevice,
			String currentWaterOrderCodeHex, boolean isContinuUse,
			boolean isCheckOut, String pid, double bal) {
		Log.e(TAG, "openWater-->" + currentWaterOrderCodeHex);
		mBluetoothDevice = new BluetoothDevice(bindedDevice.getNo(),
				uniqueIdentifier);
		if (mBluetoothDevice == null) {
			errorException("没有设备异常");
		} else {
			this.mBindedDevice = bindedDevice;
			this.isContinuUse = isContinuUse;
			this.currentWaterOrderCodeHex = currentWaterOrderCodeHex;
			this.bal = bal;
			this.pid = pid;
			// Not checking out and not continuing opens the valve; any checkout closes it first.
			// When isCheckOut is false and isContinuUse is true, neither branch runs.
			if (!isCheckOut && !isContinuUse) // 计时状态下的开阀,不用校验
			{ // 通过
				openValue();
			} else if ((isCheckOut && isContinuUse)
					|| (isCheckOut && !isContinuUse)) {
				// 计时状态下的关阀
				// 注意BLE设备的唯一标示符
				closeWater();
			}
		}
	}

	/**
	 * 延时2秒后开阀
	 */
	private void openValue() {
		// Must run before openDevice so the SDK callbacks see fresh flags and no old order code.
		initData();
		// Waits 2 seconds, then gives the SDK a 15-second timeout for opening.
		MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "即将执行ConnectListener");
				LeXiaoTongSDK.getInstance().openDevice(mBluetoothDevice,
						mOpenListener, 15 * 1000);
			}
		}, 2 * 1000);
	}

	/**
	 * 订单号不为空时查询未结订单并关阀
	 */
	private void closeValue() {
		// After initData clears the code, it stays null until createOrderWater succeeds, so
		// closing at that point reports an error instead of querying.
		if (TextUtils.isEmpty(currentWaterOrderCodeHex)) {
			errorException("订单号为空异常");
			Log.e(TAG, "订单号为空异常");
		} else {
			queryOrder();
		}
	}

	private void initData() {
		isneedUp = true; // 是否上传数据
		isCreateOrderSuccess = false; // 是否创建订单成功
		isCreateOrder = true;
		// Cleared so that only a code from createOrderWater is used for this session.
		currentWaterOrderCodeHex = null;
	}

	@Override
	public void closeWater() {
		Log.e(TAG, "closeWater()");
		// Only set by openWater or onSuccess of the open listener, so closeWater needs an earlier
		// openWater call.
		if (mBluetoothDevice == null) {
			errorException("没有设备");
			Log.e(TAG, "没有设备");
		} else {
			closeValue();
		}
	}

	// 开阀失败时以0金额结算订单: nothing used, so all of the prepay is left (bal)
	private void checkOutOnFail(final TimeOut timeOut, final String msg) {
		// Settles the order created for this failed open with the stored balance; whether the
		// server call succeeds or fails, the user gets the same outcome: message 16 for a busy
		// device, otherwise a timeout or failure error.
		WaterOrderManager mWaterOrderManager = new WaterOrderManager();
		mWaterOrderManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnSucceed() {
						if ("设备正忙,无法使用".equals(msg)) {
							mHandler.sendEmptyMessage(16);
						} else if (timeOut != null) {
							errorException("开启设备超时");
						} else {
							errorException("开启设备失败");
						}
					}

					@Override
					public void OnError(String error, String m) {
						if ("设备正忙,无法使用".equals(msg)) {
							mHandler.sendEmptyMessage(16);
						} else if (timeOut != null) {
							errorException("开启设备超时");
						} else {
							errorException("开启设备失败");
						}
					}

					@Override
					public void OnEnd(String json) {

					}
				});
		// The amount sent is bal, the amount the server gave when the order was created.
		mWaterOrderManager.checkout(currentWaterOrderCodeHex,
				BigDecimal.valueOf(bal));
	}

	/**
	 * 出错时关闭蓝牙并通过Handler发送错误消息
	 * 
	 * @param error 错误原因
	 */
	private void errorException(String error) {
		// closeBLE is empty in WaterAPI and not overridden here, so this mainly sends message 8
		// carrying the error text.
		closeBLE();
		Message msg1 = new Message();
		msg1.obj = error;
		msg1.what = 8;
		mHandler.sendMessage(msg1);
	}

	/**
	 * 向服务器上传
	 * 
	 * @param orderBean
	 * @param isClose
	 */
	protected void upLoadOrder(OrderBean orderBean, boolean isClose) {
		// Set false first so an exception or unexpected status leaves it false, which the
		// listeners then return to the SDK.
		isneedUp = false;
		Log.e(TAG, "upLoadOrder()向服务端结账");
		// Rebuilds the 8-digit order code from the device record: studentNo 0x1A2B gives "1a2b",
		// padded to "000000001a2b", and the last 8 characters upper-cased give "00001A2B". Higher
		// digits beyond 8 are dropped.
		String currentWaterOrderCodeHex = Long
				.toHexString(orderBean.studentNo);
		currentWaterOrderCodeHex = "00000000" + currentWaterOrderCodeHex;
		String substringOrderCodeHex = currentWaterOrderCodeHex
				.substring(currentWaterOrderCodeHex.length() - 8,
						currentWaterOrderCodeHex.length()).toUpperCase();
		// The device reports fen, so 250 becomes 2.5 for consumeAmt.
		double money = orderBean.money / (double) 100; // 使用水的多少分钱，单位为分
		BigDecimal currentWaterOrderBal = BigDecimal.valueOf(money);
		String uriAPI = AppContext.API + "wods/checkout/"
				+ substringOrderCodeHex;

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(uriAPI);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("consumeAmt", currentWaterOrderBal
				.toString()));
		params.add(new BasicNameValuePair("hex", substringOrderCodeHex));
		try {
			OperationResult result = AbstractWebLoadManager
					.loadOperationResult();
			// The Authorization header is added only when a stored token exists; without it the
			// request is sent unauthenticated.
			if (result != null)
				post.addHeader("Authorization", result.getToken_type() + " "
						+ result.getAccess_token());
			post.addHeader("Content-Type", "application/x-www-form-urlencoded");
			post.addHeader("Accept", "application/json");

			post.addHeader("sys", "3");
			post.addHeader("ver", android.os.Build.VERSION.RELEASE); // 当前系统版本
			post.addHeader("dn", AppPreference.I().getClient());
			post.addHeader("appver", AppPreference.I().getVersion()); // app版本

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(post);
			Log.e(TAG,
					"结未完结订单 状态码--->"
							+ httpResponse.getStatusLine().getStatusCode());
			// 404 and 410 count as nothing left to settle, so the SDK may go on; only a 200 from a
			// close (isClose true) sends the parsed WaterOrder as message 45. Any other status
			// keeps isneedUp false.
			switch (httpResponse.getStatusLine().getStatusCode()) {
			case 404: // 代表没有未结的订单了
				isneedUp = true;
				break;
			case 410:
				isneedUp = true;
				break;
			case 200: // 结账成功
				String contentString = EntityUtils.toString(httpResponse
						.getEntity());
				Gson gson = new Gson();
				WaterOrder order = gson.fromJson(contentString,
						new TypeToken<WaterOrder>() {
						}.getType());
				if (isClose) {
					Message message = new Message();
					message.obj = order;
					message.what = 45;
					mHandler.sendMessage(message);
				}
				isneedUp = true;
				break;
			default:
				isneedUp = false; // 这个网络错误的话就不断下发等待
				Log.e(TAG, "结账失败   isneedUp-->" + isneedUp);
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught exception, releasing this request's client.
			client.getConnectionManager().shutdown();
		}
	}

	// ***************************helper method***************************
	// POST wods,创建用水的订单，是第一步
	public OpenDeviceBean createOrderWater() {
		// Blocking HTTP call made from callIsAgreeOpenDevice; returns the command for the device,
		// or null on any rejected status, bad code or I/O error.
		Log.e(TAG, "createOrderWater()");
		String uriAPI = AppContext.API + "wods";
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(uriAPI);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("d_id", mBindedDevice.getId()));
		// p_id is sent only when a pid was passed to openWater.
		if (!TextUtils.isEmpty(pid)) {
			params.add(new BasicNameValuePair("p_id", pid));
		}

		try {
			OperationResult result = AbstractWebLoadManager
					.loadOperationResult();
			if (result != null)
				post.addHeader("Authorization", result.getToken_type() + " "
						+ result.getAccess_token());
			post.addHeader("Content-Type", "application/x-www-form-urlencoded");
			post.addHeader("Accept", "application/json");

			post.addHeader("sys", "3");
			post.addHeader("ver", android.os.Build.VERSION.RELEASE); // 当前系统版本
			post.addHeader("dn", AppPreference.I().getClient());
			post.addHeader("appver", AppPreference.I().getVersion()); // app版本

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(post);
			Log.e(TAG,
					"创建订单的状态码-->" + httpResponse.getStatusLine().getStatusCode());
			switch (httpResponse.getStatusLine().getStatusCode()) {
			case 200:
			case 201:
				String contentString = EntityUtils.toString(httpResponse
						.getEntity());
				Gson gson = new Gson();
				CreatedWaterOrder createdWaterOrder = gson.fromJson(
						contentString, new TypeToken<CreatedWaterOrder>() {
						}.getType());
				// The server amount becomes the new bal, which onSuccess later reports and
				// checkOutOnFail uses.
				double bal = Double.parseDouble(createdWaterOrder.getAmt()
						.toString());
				String currentWaterOrderCodeHex = createdWaterOrder
						.getCodeHex(); // 订单号
				// The device needs the code as 8 hex digits; for example "0000ABCD" parses to
				// 43981 below. Any other length raises an error and returns null.
				if (currentWaterOrderCodeHex.length() != 8) {
					errorException("用水订单号不正确（必须为8位16进制）");
				} else {
					isCreateOrderSuccess = true;
					this.bal = bal;
					this.currentWaterOrderCodeHex = currentWaterOrderCodeHex;
					long codeHex = Long.parseLong(currentWaterOrderCodeHex, 16);
					// The balance goes to the device in fen as a short: 5.5 gives 550, rounded; a
					// short holds at most 32767 fen.
					short balance = (short) Math.round(bal * 100);
					OpenDeviceBean openDeviceBean = new OpenDeviceBean(codeHex,
							balance);
					Log.e(TAG, "水表硬件开阀命令        " + openDeviceBean);
					return openDeviceBean;
				}
				// Reached only after an invalid code length, falling through to return null.
				break;
			// 402 is treated as insufficient balance: message 1 goes out, then a dialog on the
			// Handler's thread offers to open RechargeActivity.
			case 402:
				Log.e(TAG, "创建用水订单失败 状态码为402");
				final Message m = new Message();
				m.obj = "创建用水订单失败";
				m.what = 1;
				mHandler.sendMessage(m);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ConfirmDialog dialog = new ConfirmDialog(mContext, "提示",
								"账户余额不足，请先充值!", "确认");
						dialog.setOnDialogListener(new IOnDialogListener() {
							@Override
							public void OnCosle() {
							}
							@Override
							public void OnConfirm() {
								Intent intent = new Intent(mContext, RechargeActivity.class); // 跳到充值的界面
								mContext.startActivity(intent);
							}
							@Override
							public void OnCancel() {
							}

						});
						dialog.show();
					}
				});
				break;
			default:
				errorException("创建用水订单失败：");
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Null tells the SDK there is no open command; isCreateOrderSuccess stays false, so onFail
		// will not try to settle an order.
		return null;
	}

	/**
	 * 查询订单
	 */
	private void queryOrder() {
		Log.e(TAG, "queryOrder()");
		// Fetches orders for the bound device with the arguments below; the answer decides whether
		// a close is needed at all.
		WaterOrderManager mWaterOrderManager = new WaterOrderManager();
		mWaterOrderManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
					@Override
					public void OnStart() {

					}
					@Override
					public void OnSucceed() {

					}
					@Override
					public void OnError(String error, String msg) {
						// A failed lookup stops the close and reports the message from
						// WaterOrderManager.
						errorException("加载未结账订单失败：" + msg);
					}

					@Override
					public void OnEnd(String json) {
						// 解析字符串
						Gson gson = new Gson();
						List<WaterOrderLight> uncheckoutWaterOrders = gson.fromJson(json, new TypeToken<List<WaterOrderLight>>() {
								}.getType());
						// No unsettled order means nothing to close, so message 1 reports the
						// session as finished.
						if (uncheckoutWaterOrders == null || uncheckoutWaterOrders.size() == 0) {
							mHandler.sendEmptyMessage(1);
							UIHelper.showToast(mContext, "订单已结");
						} else {
							// Uses the stored order code and balance, not values from the returned
							// list, converted the same way as in createOrderWater.
							final long mCodehex = Long.parseLong(currentWaterOrderCodeHex, 16);
							final short balance = (short) Math.round(bal * 100);
							// Waits 3 seconds, then closes with a 15-second timeout and the
							// network flag, which this class never changes from true.
							MainThreadExecutor.getInstance().executeDelayed(
									new Runnable() {
										@Override
										public void run() {
											Log.e(TAG, "mCodehex-->" + mCodehex + "    balance-->" + balance);
											LeXiaoTongSDK.getInstance().closeDevice(mBluetoothDevice, mCloseListener, mCodehex, balance,
													isNetworkStatus, 15 * 1000);
										}
									}, 3 * 1000); // 等待3秒
						}
					}
				});
		mWaterOrderManager.getOrders(0, 1, "unf", mBindedDevice.getNo());
	}

	private OpenListener mOpenListener = new OpenListener() {
		@Override
		public void onStart(BluetoothDevice device) {
			Log.e(TAG, "mOpenListener:onStart()");
		}

		@Override
		public boolean needUploadOrder(BluetoothDevice device, final OrderBean data) {
			Log.e(TAG, "mOpenListener:needUploadOrder()");
			// isClose false, so settling an old order while opening sends no message 45.
			upLoadOrder(data, false);
			Log.e(TAG, "向服务端结账完成     isneedUp-->" + isneedUp);
			return isneedUp;
		}

		@Override
		public OpenDeviceBean callIsAgreeOpenDevice() {
			OpenDeviceBean bean = null;
			Log.e(TAG, "mOpenListener:callIsAgreeOpenDevice()  isneedUp-->" + isneedUp + "   isCreateOrder-->" + isCreateOrder);
			// Cleared before creating, so a second SDK request returns null.
			if (isCreateOrder) {
				isCreateOrder = false;
				if (isneedUp) // 是否想向服务端上传
				{
					Log.e(TAG, "准备创建订单");
					bean = createOrderWater();
				}
			}
			return bean;
		}

		@Override
		public void onSuccess(BluetoothDevice device, boolean isNetworkStatus) {
			// Keeps the device object the SDK returns so later closes use it.
			mBluetoothDevice = device;
			Log.e(TAG, "mOpenListener:onSuccess()");
			// Message 5 carries the balance as text and message 62 the order code.
			Message message = new Message(); // 发送余额
			message.what = 5;
			message.obj = "" + bal;
			mHandler.sendMessage(message);

			Message message2 = new Message(); // 订单号
			message2.what = 62;
			message2.obj = currentWaterOrderCodeHex;
			mHandler.sendMessage(message2);
			Log.e(TAG, "openDevice  isNetworkStatus-->" + isNetworkStatus);
		}

		@Override
		public void onFail(BluetoothDevice device, TimeOut timeout, String msg) {
			Log.e(TAG, "mOpenListener  onFail()-->" + "timeout   " + timeout + "     msg-->" + msg);
			// An order was already created, so it must be settled before the failure is reported.
			if (isCreateOrderSuccess) {
				checkOutOnFail(timeout, msg);
			} else if ("设备正忙,无法使用".equals(msg)) {
				mHandler.sendEmptyMessage(16);
			} else if (timeout != null) {
				errorException("开启设备超时");
			} else {
				errorException("开启设备失败");
			}
		}

		@Override
		public void onBluetoothException(ClientException exception) {
			errorException("请检查蓝牙设置");
		}
	};

	private CloseListener mCloseListener = new CloseListener() {
		@Override
		public void onStart(BluetoothDevice device) {
			Log.e(TAG, "mCloseListener onStart()");
		}

		@Override
		public boolean needUploadOrder(BluetoothDevice device, final OrderBean data) {
			Log.e(TAG, "mCloseListener  needUploadOrder()  orderBean.money-->" + (int) data.money);
			// isClose true, so a 200 settlement also sends the order to the UI as message 45.
			upLoadOrder(data, true);
			Log.e(TAG, "mCloseListener needUploadOrder()  isneedUp--->" + isneedUp);
			return isneedUp;
		}

		@Override
		public void onSuccess(BluetoothDevice device) {
			Log.e(TAG, "mCloseListener-->onSuccess()关阀成功");
			// Message 6 always follows a successful close, before the continue-or-finish choice.
			mHandler.sendEmptyMessage(6);

			// Clearing the flag before openValue stops the next close from reopening again.
			if (isContinuUse) { // 继续用水,重新开阀
				mHandler.sendEmptyMessage(3);
				isContinuUse = false;
				openValue();
			} else { // 成功回调出去,交给Handler处理
				mHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onFail(BluetoothDevice device, TimeOut timeout, String msg) {
			Log.e(TAG, "mCloseListener  onFail()  timeout-->" + timeout + "  msg-->" + msg);
			// A busy device sends message 16 without closing Bluetooth; a timeout and other
			// failures go through errorException.
			if ("设备正忙,无法使用".equals(msg)) {
				mHandler.sendEmptyMessage(16);
			} else if (timeout != null) {
				errorException("关闭设备超时");
			} else {
				errorException("关闭设备失败");
			}
		}

		@Override
		public void onBluetoothException(ClientException exception) {
			errorException("请检查蓝牙设置");
		}
	};

}
