/*
 * Tells a BleConnector's closeListener that work on the device has begun, only while connecting;
 * unlike the other Session runnables it leaves the connection open.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class SessionStartRunnable implements Runnable {
	final BleConnector session;

	final BluetoothDevice device;

	SessionStartRunnable(BleConnector session, BluetoothDevice device) {
		this.session = session;
		this.device = device;
	}

	@Override
	public void run() {
		if (session.connecting) {
			if (null != session.closeListener) {
				session.closeListener.onStart(device);
			}
		}
	}
}
