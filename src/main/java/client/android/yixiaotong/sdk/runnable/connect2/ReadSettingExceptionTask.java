/*
 * Passes the exception to the listener while the read is started, then calls stop in finally, so
 * the session ends even if the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.utils.ClientException;

class ReadSettingExceptionTask implements Runnable {
	final ReadSettingTask controller;
	final ClientException exception;

	ReadSettingExceptionTask(ReadSettingTask controller, ClientException exception) {
		this.controller = controller;
		this.exception = exception;
	}

	@Override
	public void run() {
		try {
			if(controller.started && controller.listener != null) {
				controller.listener.onBluetoothException(exception);
			}
		} finally {
			controller.stop();
		}
	}
}
