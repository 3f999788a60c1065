/*
 * Runs one write of device settings over BLE. start() checks that a read-setting step has
 * succeeded and that BLE is usable, arms a connect timeout and connects with a
 * SettingGattCallback. That callback moves the exchange on and reports back through writeCommand,
 * startTimeout, notifySuccess and notifyFail. Each end result is posted to the main thread as a
 * Task*Runnable that calls the listener only while running is true and then calls stop(), which
 * closes the GATT connection. Timeouts are TaskTimeoutRunnables that act only while they are still
 * the current timer.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.support.BleSupportChecker;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.SettingListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceSettingTask {
	private Context context;
	private BluetoothAdapter adapter;

	BluetoothDevice device;

	/**
	 * Holds the studentNo given to the constructor; SettingGattCallback copies it into the
	 * settings record.
	 */
	String address;

	private long timeoutMillis;

	/**
	 * Created once per task, so its buffered response state carries over between start() calls.
	 */
	private BluetoothGattCallback gattCallback = new SettingGattCallback(this);

	BluetoothGatt gatt;

	/**
	 * Set by start() and cleared by stop(); GATT callbacks and posted runnables check it, so
	 * events arriving after stop() are dropped.
	 */
	boolean running;

	TextView logView;

	SettingListener listener;

	/**
	 * Stage of the pending timeout; together with timer it decides whether a firing
	 * TaskTimeoutRunnable still counts.
	 */
	TimeOut timeout;

	TaskTimeoutRunnable timer;

	public DeviceSettingTask(Context context, BluetoothAdapter adapter,
                             BluetoothDevice device, String studentNo, long timeoutMillis) {
		this.context = context;
		this.adapter = adapter;
		this.device = device;
		this.address = studentNo;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Does nothing when not connected or when no characteristic was found; WRITE_TYPE_DEFAULT asks
	 * the device to acknowledge the write.
	 */
	void writeCommand(BluetoothGattCharacteristic characteristic, String hexCommand) {
		if (null != gatt && null != characteristic) {
			byte[] buffer = HexString.hexToBuffer(hexCommand);
			characteristic.setValue(buffer);
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			gatt.writeCharacteristic(characteristic);
		}
	}

	private void notifyStart(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new TaskStartRunnable(this, device));
	}

	void notifyFail(BluetoothDevice device, TimeOut timeoutFlag) {
		MainThreadExecutor.getInstance().execute(new TaskFailRunnable(this, device, timeoutFlag));
	}

	/**
	 * Replacing timer, in this or a restarted run, disarms earlier pending TaskTimeoutRunnables;
	 * they are not cancelled. Delays under 1000 ms are raised, e.g. 500 becomes 1000.
	 */
	void startTimeout(TimeOut timeoutFlag, int delayMillis) {
		this.timeout = timeoutFlag;
		timer = new TaskTimeoutRunnable(this, timeoutFlag);
		MainThreadExecutor.getInstance().executeDelayed(timer, Math.max(delayMillis, 1000));
	}

	private void notifyException(ClientException ex) {
		MainThreadExecutor.getInstance().execute(new TaskExceptionRunnable(this, ex));
	}

	private void appendLog(String text) {
		if (null != logView) {
			MainThreadExecutor.getInstance().execute(new LogAppendRunnable(this, text));
		}
	}

	final void notifySuccess(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new TaskSuccessRunnable(this, device));
	}

	/**
	 * Disconnects and then closes, ignoring exceptions from either, and drops the handle so later
	 * writeCommand calls are no-ops.
	 */
	private void closeGatt() {
		if (null != gatt) {
			try {
				gatt.disconnect();
			} catch (Exception ex) {
			}
			try {
				gatt.close();
			} catch (Exception ex) {
			}
			gatt = null;
		}
	}

	/**
	 * A call while already running does nothing.
	 */
	public void start() {
		if (!running) {
			running = true;
			timeout = null;
			notifyStart(device);
			// onStart is posted before these checks, so a listener can see onStart followed by
			// onBluetoothException; the exception runnable then calls stop().
			if (CommandUtilsWrapper.isReadSettingCommand() == false) {
				notifyException(new ClientException("要先读取参数成功后才能写入参数"));
				return;
			}
			boolean bleSupported = BleSupportChecker.isBluetoothEnabled(context) && BleSupportChecker.isBleSupported(context);
			if (!bleSupported) {
				notifyException(new ClientException("蓝牙不可用或不支持BLE"));
				return;
			}
			// A connection left from an earlier run is closed and the device's timeout flag reset
			// before reconnecting.
			closeGatt();
			device.isTimeout = false;
			android.bluetooth.BluetoothDevice lowDevice = adapter.getRemoteDevice(device.address);
			// Armed before connecting so a connection that never comes still fails after the given timeout.
			startTimeout(TimeOut.Connect, (int) timeoutMillis);
			gatt = lowDevice.connectGatt(context, false, gattCallback);
		}
	}

	public void setLogView(TextView logView) {
		this.logView = logView;
	}

	public void setListener(SettingListener listener) {
		this.listener = listener;
	}

	/**
	 * Result runnables call this after notifying; repeated calls only reset the same fields, since
	 * closeGatt skips a null handle.
	 */
	public void stop() {
		running = false;
		timeout = null;
		device.isTimeout = false;
		closeGatt();
	}

	public boolean isRunning() {
		return running;
	}
}
