/*
 * Reports a failed parameter write, with its TimeOut value that may be null, to the
 * SettingListener while the session is running. stop in finally ends the session, so later outcome
 * tasks do nothing.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class NotifySettingFailTask implements Runnable {
	final BluetoothDevice device;
	final SettingController controller;
	final TimeOut             timeOut;
	
	NotifySettingFailTask(SettingController controller, BluetoothDevice device,
		TimeOut timeOut) {
		this.controller = controller;
		this.device = device;
		this.timeOut = timeOut;
	}
	
	@Override
	public void run() {
		try {
			if (controller.running && controller.settingListener != null) {
				controller.settingListener.onFail(device, timeOut);
			}
		} finally {
			controller.stop();
		}
	}
}
