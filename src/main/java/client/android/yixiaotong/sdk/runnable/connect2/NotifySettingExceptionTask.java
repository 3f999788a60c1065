/*
 * Delivers a ClientException, such as a write attempted before any settings read, to the
 * SettingListener while the session is running. It then always stops the SettingController.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.utils.ClientException;

class NotifySettingExceptionTask implements Runnable {
	final SettingController controller;
	final ClientException      exception;
	
	NotifySettingExceptionTask(SettingController controller, ClientException exception) {
		this.controller = controller;
		this.exception = exception;
	}
	
	@Override
	public void run() {
		try {
			if (controller.running && controller.settingListener != null) {
				controller.settingListener.onBluetoothException(exception);
			}
		} finally {
			controller.stop();
		}
	}
}
