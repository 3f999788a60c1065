/*
 * Drives one BLE GATT connection to one device and reports its progress to an OpenListener.
 * start() checks Bluetooth and BLE support, arms an 8 s Connect timer and connects through the
 * platform GATT API, whose events go to a ConnectGattHandler that shares this object's
 * package-private fields. Each listener notification is wrapped in a task and queued on
 * MainThreadExecutor, and those tasks read started and listener only when they run. stop() resets
 * the session state and closes the connection.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bean.OpenDeviceBean;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.support.BleSupportChecker;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.OpenListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class BleOpener {
	Context context;
	private BluetoothAdapter adapter;
	BluetoothDevice device;
	TextView logView;
	BluetoothGatt gatt;
	TimeOut timeOut;
	TimeoutHandlerTask timer;
	boolean started;
	OpenListener listener;
	int mode;
	
	OpenDeviceBean openDeviceBean;
	
	long lastTime;
	long magic = 123456;
	short flags = 0;
	
	private BluetoothGattCallback gattCallback = new ConnectGattHandler(this);
	
	public BleOpener(Context context, BluetoothAdapter adapter, BluetoothDevice device, int mode) {
		super();
		this.context = context;
		this.adapter = adapter;
		this.device = device;
		this.mode = mode;
	}
	
	/**
	 * Converts the hex string to bytes and writes them with the default write type, which asks the
	 * device to acknowledge the write; nothing is sent when there is no connection or no
	 * characteristic.
	 */
	void writeData(BluetoothGattCharacteristic cs, String data) {
		if(gatt != null && cs != null) {
			byte[] ds = HexString.hexToBuffer(data);
			cs.setValue(ds);
			cs.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			gatt.writeCharacteristic(cs);
		}
	}
	
	private void notifyStart(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new NotifyStartTask(this, device));
	}
	
	final void notifyFailure(BluetoothDevice device, TimeOut timeout, String error) {
		MainThreadExecutor.getInstance().execute(new FailureCallbackTask(this, device, timeout, error));
	}
	
	void notifySuccess(BluetoothDevice device, boolean isOnline) {
		MainThreadExecutor.getInstance().execute(new NotifySuccessTask(this, device, isOnline));
	}
	
	/**
	 * Records the current stage in timeOut and keeps the scheduled task in timer; the delay is
	 * floored at 1000 ms, so a request of 500 waits 1000.
	 */
	void startTimer(TimeOut timeOut, int dealy) {
		this.timeOut = timeOut;
		timer = new TimeoutHandlerTask(this, timeOut);
		MainThreadExecutor.getInstance().executeDelayed(timer, Math.max(dealy, 1000));
	}
	
	private void notifyException(ClientException e) {
		MainThreadExecutor.getInstance().execute(new ExceptionCallbackTask(this, e));
	}
	
	private void appendLog(String message) {
		if(logView != null) {
			MainThreadExecutor.getInstance().execute(new AppendLogTask2(this, message));
		}
	}
	
	/**
	 * Returns false when stopped, when no listener is set, or when the listener throws, so the
	 * caller never sees the listener's exception.
	 */
	boolean needUploadOrder(BluetoothDevice device, OrderBean order) {
		try {
			return started && listener != null && listener.needUploadOrder(device, order);
		} catch(Exception e) {}
		return false;
	}
	
	/**
	 * Disconnect and close each sit in their own try block so one failure does not skip the other;
	 * nulling gatt makes a repeat call a no-op.
	 */
	private void closeGatt() {
		if(gatt != null) {
			try {
				gatt.disconnect();
			} catch(Exception e) {
			}
			try {
				gatt.close();
			} catch(Exception e) {
			}
			gatt = null;
		}
	}
	
	final OpenDeviceBean askOpenDevice() {
		try {
			return started && listener != null ? listener.callIsAgreeOpenDevice() : null;
		} catch(Exception e) {
		}
		return null;
	}
	
	public void start() {
		if(!started) {
			started = true;
			timeOut = null;
			
			notifyStart(device);
			
			// onStart has already been queued, so on unsupported hardware the listener hears of
			// the start before the exception.
			if(!BleSupportChecker.isBluetoothAvailable(context) || !BleSupportChecker.isBleSupported(context)) {
				notifyException(new ClientException("蓝牙不可用或不支持BLE"));
				return;
			}
			
			closeGatt();
			device.isTimeout = false;
			
			android.bluetooth.BluetoothDevice d = adapter.getRemoteDevice(device.address);
			// The timer is armed before connecting so that a connection that never calls back
			// still ends in a Connect timeout.
			startTimer(TimeOut.Connect, 8000);
			gatt = d.connectGatt(context, false, gattCallback);
		}
	}
	
	public void setLogView(TextView textView) {
		this.logView = textView;
	}

	public void setListener(OpenListener listener) {
		this.listener = listener;
	}

	public void stop() {
		started = false;
		timeOut = null;
		device.isTimeout = false;
		closeGatt();
	}

	public boolean isStarted() {
		return started;
	}
}
