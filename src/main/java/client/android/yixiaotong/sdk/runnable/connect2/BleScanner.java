/*
 * Runs a BLE scan through a SocketClient and reports to a ScanListener. startScan() checks only
 * that Bluetooth is available, replaces any earlier client and starts scanning; client events go
 * to a SocketEventAdapter that shares this object's package-private fields. Notifications are
 * wrapped in tasks and queued on MainThreadExecutor. stopScan() clears started and tears the
 * client down.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketClient;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;
import client.android.yixiaotong.sdk.bluetooth.support.BleSupportChecker;
import client.android.yixiaotong.sdk.runnable.listener.ScanListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class BleScanner {
	private Context context;
	private SocketClient socket;
	TextView logView;
	ScanListener listener;
	boolean started;
	
	private SocketListener socketListener = new SocketEventAdapter(this);
	
	public BleScanner(Context context) {
		super();
		this.context = context;
	}
	
	void notifyDevice(BluetoothDevice device) {
		MainThreadExecutor.getInstance().execute(new NotifyScanTask(this, device));
	}
	
	private void notifyException(ClientException e) {
		MainThreadExecutor.getInstance().execute(new NotifyExceptionTask(this, e));
	}
	
	private void appendLog(String message) {
		if(logView != null) {
			MainThreadExecutor.getInstance().execute(new AppendLogTask(this, message));
		}
	}

	/**
	 * Stop, disconnect and close each have their own try block so one failure cannot skip the
	 * rest; nulling socket makes a repeat call a no-op.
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
	
	private void notifyScanStart() {
		MainThreadExecutor.getInstance().execute(new NotifyStartTask(this));
	}
	
	final void notifyScanEnd() {
		MainThreadExecutor.getInstance().execute(new NotifyCompleteTask(this));
	}
	
	public void startScan() {
		// A second call while scanning is ignored, and onStart is queued before the Bluetooth
		// check, so it comes ahead of any exception report.
		if(!started) {
			started = true;
			notifyScanStart();
			if(!BleSupportChecker.isBluetoothAvailable(context)) {
				notifyException(new ClientException("蓝牙不可用或不支持BLE"));
				return;
			}
			// The previous client is torn down first so that only one client is live at a time.
			closeSocket();
			socket = new SocketClient(context, socketListener); 
			socket.startScan();
		}
	}
	
	public void setLogView(TextView textView) {
		this.logView = textView;
	}
	
	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public void stopScan() {
		started = false;
		closeSocket();
	}

	public boolean isScanning() {
		return started;
	}
}
