/*
 * Calls onStart on the opener's listener, but only if the opener is still started when this queued
 * task runs.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class NotifyStartTask implements Runnable {
	final BleOpener opener;
	final BluetoothDevice device;

	NotifyStartTask(BleOpener opener, BluetoothDevice device) {
		this.opener = opener;
		this.device = device;
	}

	@Override
	public void run() {
		if(opener.started && opener.listener != null) {
			opener.listener.onStart(device);
		}
	}
}
