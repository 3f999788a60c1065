/*
 * Reports success and online state to the listener while the opener is started, then stops the
 * opener in finally, so the session ends even if the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class NotifySuccessTask implements Runnable {
	final BleOpener opener;
	final BluetoothDevice device;
	final boolean isOnline;

	NotifySuccessTask(BleOpener opener, BluetoothDevice device, boolean isOnline) {
		this.opener = opener;
		this.device = device;
		this.isOnline = isOnline;
	}

	@Override
	public void run() {
		try {
			if(opener.started && opener.listener != null) {
				opener.listener.onSuccess(device, isOnline);
			}
		} finally {
			opener.stop();
		}
	}
}
