package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.runnable.TimeOut;

/**
 * Fails only while started and while this is still the last timer armed, so a timer left from a
 * stopped session cannot fail a restarted one. It sets isTimeout first so later socket data is
 * ignored.
 */
class ReadSettingTimeoutTask implements Runnable {
	final ReadSettingTask controller;
	private TimeOut timeOut;

	public ReadSettingTimeoutTask(ReadSettingTask controller, TimeOut timeOut) {
		super();
		this.controller = controller;
		this.timeOut = timeOut;
	}

	@Override
	public void run() {
		if(controller.started && timeOut == controller.timeOut && this == controller.timer) {
			controller.device.isTimeout = true;
			controller.notifyFailure(controller.device, timeOut);
		}
	}
}
