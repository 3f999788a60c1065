package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.runnable.TimeOut;

/**
 * Fails only if the opener is still open and this is still the last timer armed. A newer timer,
 * even one armed after a close and reopen, makes this one a no-op.
 */
class CloseTimeoutTask implements Runnable {
	final DeviceOpener opener;
	private TimeOut timeOut;

	public CloseTimeoutTask(DeviceOpener opener, TimeOut timeOut) {
		super();
		this.opener = opener;
		this.timeOut = timeOut;
	}

	@Override
	public void run() {
		if(opener.open && timeOut == opener.currentTimeOut && this == opener.currentTimer) {
			opener.device.isTimeout = true;
			opener.notifyFail(opener.device, timeOut, null);
		}
	}
}
