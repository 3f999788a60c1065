/*
 * Connects over a SocketClient to one bonded device and reports the outcome to a CloseListener.
 * The sessionId, index and autoRetry passed at construction are kept for a CloseSocketListener,
 * which receives the client's events and shares these package-private fields. start() requires
 * Bluetooth to be available and the device to be bonded, arms a 5 s Connect timer and then
 * connects. Each notification is queued on MainThreadExecutor as a task. stop() resets started,
 * timeOut and the device's timeout flag and closes the client.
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
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.CloseListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class CloseDevice {
	private Context context;
	BluetoothDevice device;
	CloseListener closeListener;
	SocketClient socket;
	TextView logView;
	TimeOut timeOut;
	boolean started;
	long sessionId;
	short index;
	boolean autoRetry;
	
	private SocketListener socketListener = new CloseSocketListener(this);
	
	public CloseDevice(Context context, BluetoothDevice device, long sessionId, short index, boolean autoRetry) {
		super();
		this.context = context;
		this.device = device;
		this.sessionId = sessionId;
		this.index = index;
		this.autoRetry = autoRetry;
	}
	
	private void notifyStart(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new CloseStartTask(this, device));
	}
	
	void notifyFailure(BluetoothDevice device, TimeOut timeOut, String error) {
		MainThreadExecutor.getInstance().execute(new CloseFailTask(this, device, timeOut, error));
	}
	
	/**
	 * Records the stage and schedules a CloseDeviceTimeoutTask; the delay is floored at 1000 ms,
	 * so a request of 300 waits 1000.
	 */
	void startTimer(TimeOut timeOut, int dealy) {
		this.timeOut = timeOut;
		MainThreadExecutor.getInstance().executeDelayed(
				new CloseDeviceTimeoutTask(this, timeOut), Math.max(dealy, 1000));
	}
	
	/**
	 * Same as startTimer, with the same 1000 ms floor, but the scheduled task is also given the
	 * callback.
	 */
	void startTimerWithCallback(TimeOut timeOut, int dealy, Runnable callback) {
		this.timeOut = timeOut;
		MainThreadExecutor.getInstance().executeDelayed(
				new CloseDeviceTimeoutTask(this, timeOut, callback), Math.max(dealy, 1000));
	}
	
	private void notifyException(ClientException e) {
		MainThreadExecutor.getInstance().execute(new CloseExceptionTask(this, e));
	}
	
	public void setListener(CloseListener listener) {
		this.closeListener = listener;
	}
	
	private void appendLog(String message) {
		if(logView != null) {
			MainThreadExecutor.getInstance().execute(new AppendSettingLogTask(this, message));
		}
	}
	
	public void setLogView(TextView textView) {
		this.logView = textView;
	}
	
	final void notifySuccess(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new CloseSuccessTask(this, device));
	}
	
	/**
	 * Returns false when stopped, when no listener is set, or when the listener throws, so the
	 * caller never sees the listener's exception.
	 */
	boolean needUploadOrder(BluetoothDevice device, OrderBean order) {
		try {
			return started && closeListener != null && closeListener.needUploadOrder(device, order);
		} catch(Exception e) {}
		return false;
	}
	
	/**
	 * Each step has its own try block so one failure cannot skip the rest; nulling socket makes a
	 * repeat call a no-op.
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
		if(!started) {
			started = true;
			timeOut = null;
			
			notifyStart(device);
			
			// onStart is already queued, so an unavailable adapter or an unbonded device is
			// reported after the start.
			if(!BleSupportChecker.isBluetoothAvailable(context) ||
					!BleSupportChecker.isDeviceBonded(context, device.address)) {
				notifyException(new ClientException("蓝牙不可用或没有绑定设备"));
				return;
			}
			
			// Any leftover client is closed and the timeout flag cleared before the timer is
			// armed, so stale state cannot mark this attempt as timed out.
			closeSocket();
			device.isTimeout = false;
			
			startTimer(TimeOut.Connect, 5000);
			
			socket = new SocketClient(context, socketListener); 
			socket.connect(new SocketConfig(device.name, device.address, true));
		}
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
