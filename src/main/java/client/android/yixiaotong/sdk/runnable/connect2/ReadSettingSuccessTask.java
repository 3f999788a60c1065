/*
 * Hands the decoded setting string to the listener while the read is started, then calls stop in
 * finally, so success always ends the session and closes the socket.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class ReadSettingSuccessTask implements Runnable {
	final ReadSettingTask controller;
	final BluetoothDevice device;
	final String settingData;

	ReadSettingSuccessTask(ReadSettingTask controller, BluetoothDevice device, String settingData) {
		this.controller = controller;
		this.device = device;
		this.settingData = settingData;
	}

	@Override
	public void run() {
		try {
			if(controller.started && controller.listener != null) {
				controller.listener.onSuccess(device, settingData);
			}
		} finally {
			controller.stop();
		}
	}
}
