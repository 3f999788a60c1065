/*
 * Delivers a ClientException raised by start() to the task's listener on the main thread, only
 * while running, then calls stop() in finally so the task ends even if the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.utils.ClientException;

class TaskExceptionRunnable implements Runnable {
	final DeviceSettingTask task;
	final ClientException exception;
	TaskExceptionRunnable(DeviceSettingTask task, ClientException exception) {
		this.task = task;
		this.exception = exception;
	}
	@Override
	public void run() {
		try {
			if (task.running) {
				if (null != task.listener) {
					task.listener.onBluetoothException(exception);
				}
			}
		} finally {
			task.stop();
		}
	}
}
