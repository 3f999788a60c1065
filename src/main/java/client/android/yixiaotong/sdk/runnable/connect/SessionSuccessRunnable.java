/*
 * Reports success to a BleConnector's closeListener while it is still connecting, then disconnects
 * in finally, whether or not a listener is set and even if it throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class SessionSuccessRunnable implements Runnable {
	final BleConnector session;

	final BluetoothDevice device;

	SessionSuccessRunnable(BleConnector session, BluetoothDevice device) {
		this.session = session;
		this.device = device;
	}

	@Override
	public void run() {
		try {
			if (session.connecting) {
				if (null != session.closeListener) {
					session.closeListener.onSuccess(device);
				}
			}
		} finally {
			session.disconnect();
		}
	}
}
