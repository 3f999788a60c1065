/*
 * Reports a successful parameter write to the SettingListener while the session is running. It
 * then stops the SettingController in finally, so the socket is released even if the callback
 * throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class NotifySettingSuccessTask implements Runnable {
	final BluetoothDevice  device;
	final SettingController controller;
	
	NotifySettingSuccessTask(SettingController controller, BluetoothDevice device) {
		this.controller = controller;
		this.device = device;
	}
	
	@Override
	public void run() {
		try {
			if (controller.running && controller.settingListener != null) {
				controller.settingListener.onSuccess(device);
			}
		} finally {
			controller.stop();
		}
	}
}
