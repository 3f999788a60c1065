/*
 * Reports failure and the timed-out stage to the listener while the read is started; the stage is
 * null when the reply was rejected. Calls stop in finally, even if the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class ReadSettingFailTask implements Runnable {
	final ReadSettingTask controller;
	final BluetoothDevice device;
	final TimeOut timeout;

	ReadSettingFailTask(ReadSettingTask controller, BluetoothDevice device, TimeOut timeout) {
		this.controller = controller;
		this.device = device;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try {
			if(controller.started && controller.listener != null) {
				controller.listener.onFail(device, timeout);
			}
		} finally {
			controller.stop();
		}
	}
}
