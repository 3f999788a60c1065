/*
 * Passes a failure, with its timeout stage and message, to a BleConnector's closeListener while it
 * is still connecting. Then it disconnects the connector in finally, even when no listener is set
 * or the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class SessionFailDetailRunnable implements Runnable {
	final BleConnector session;

	final BluetoothDevice device;

	final TimeOut timeout;

	final String message;

	SessionFailDetailRunnable(BleConnector session, BluetoothDevice device,
			TimeOut timeout, String message) {
		this.session = session;
		this.device = device;
		this.timeout = timeout;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			if (session.connecting) {
				if (null != session.closeListener) {
					session.closeListener.onFail(device, timeout, message);
				}
			}
		} finally {
			session.disconnect();
		}
	}
}
