/*
 * Calls onStart on the listener only if the read is still started when this queued task runs, so a
 * stopped read reports nothing.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class ReadSettingStartTask implements Runnable {
	final ReadSettingTask controller;
	final BluetoothDevice device;

	ReadSettingStartTask(ReadSettingTask controller, BluetoothDevice device) {
		this.controller = controller;
		this.device = device;
	}

	@Override
	public void run() {
		if(controller.started && controller.listener != null) {
			controller.listener.onStart(device);
		}
	}
}
