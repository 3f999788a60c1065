/*
 * Reads a device's settings over a SocketClient and reports to a ReadSettingListener. start()
 * checks that Bluetooth is available and the device is bonded, arms a 5 s Connect timer and
 * connects. SettingResultCallback then sends the request, arms a ReadSetting timer and assembles
 * the reply. Each outcome is queued on MainThreadExecutor as a task that acts only while started;
 * the success, failure and exception tasks call stop() afterwards, so any of them ends the
 * session.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketClient;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketConfig;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;
import client.android.yixiaotong.sdk.bluetooth.support.BleSupportChecker;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.ReadSettingListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class ReadSettingTask {
	private Context context;
	BluetoothDevice device;
	ReadSettingListener listener;
	SocketClient socket;
	TextView logView;
	TimeOut timeOut;
	ReadSettingTimeoutTask timer;
	boolean started;
	
	private SocketListener socketListener = new SettingResultCallback(this);
	
	public ReadSettingTask(Context context, BluetoothDevice device) {
		super();
		this.context = context;
		this.device = device;
	}
	
	private void notifyStart(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new ReadSettingStartTask(this, device));
	}
	
	void notifyFailure(BluetoothDevice device, TimeOut timeOut) {
		MainThreadExecutor.getInstance().execute(new ReadSettingFailTask(this, device, timeOut));
	}
	
	void notifySuccess(BluetoothDevice device, String settingData) {
		MainThreadExecutor.getInstance().execute(new ReadSettingSuccessTask(this, device, settingData));
	}
	
	/**
	 * Records the current stage and its timer. Arming a later timer, in this or a restarted
	 * session, makes the earlier one a no-op, because ReadSettingTimeoutTask compares itself
	 * against timer. The delay is floored at 1000 ms.
	 */
	void startTimer(TimeOut timeOut, int dealy) {
		this.timeOut = timeOut;
		timer = new ReadSettingTimeoutTask(this, timeOut);
		MainThreadExecutor.getInstance().executeDelayed(timer, Math.max(dealy, 1000));
	}
	
	private void notifyException(ClientException e) {
		MainThreadExecutor.getInstance().execute(new ReadSettingExceptionTask(this, e));
	}
	
	private void appendLog(String message) {
		if(logView != null) {
			MainThreadExecutor.getInstance().execute(new ReadSettingLogTask(this, message));
		}
	}
	
	/**
	 * Each step sits in its own try block so one failure cannot skip the rest; clearing socket
	 * makes a repeat call a no-op.
	 */
	private void closeSocket() {
		if(socket != null) {
			try {
				socket.stopScan();
			} catch(Exception e) {
			}
			try {
				socket.disconnect();
			} catch(Exception e) {
			}
			try {
				socket.close();
			} catch(Exception e) {
			}
			socket = null;
		}
	}
	
	public void start() {
		// Ignored while already started; a finished read must be stopped before start() works
		// again, and each result task does this.
		if(!started) {
			started = true;
			timeOut = null;
			
			notifyStart(device);
			
			// When this check fails, ReadSettingExceptionTask reports the error and then calls
			// stop(), which resets started.
			if(!BleSupportChecker.isBluetoothAvailable(context) ||
					!BleSupportChecker.isDeviceBonded(context, device.address)) {
				notifyException(new ClientException("蓝牙不可用或不支持BLE"));
				return;
			}
			
			closeSocket();
			// Cleared before the new timer is armed, so a flag left set by an earlier timeout does
			// not make the callback drop this session's data.
			device.isTimeout = false;
			
			startTimer(TimeOut.Connect, 5000);
			
			socket = new SocketClient(context, socketListener); 
			socket.connect(new SocketConfig(device.name, device.address, true));
		}
	}
	
	public void setLogView(TextView textView) {
		this.logView = textView;
	}

	public void setListener(ReadSettingListener listener) {
		this.listener = listener;
	}

	public void stop() {
		started = false;
		timeOut = null;
		device.isTimeout = false;
		closeSocket();
	}

	public boolean isStarted() {
		return started;
	}
}
