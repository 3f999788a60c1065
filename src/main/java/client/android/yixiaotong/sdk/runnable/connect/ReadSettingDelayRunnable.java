/*
 * Sends the read-setting command for an AddressGattCallback's session once the post-discovery
 * delay ends, first arming a 1500 ms SendGetDeviceSettingCommand timeout.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class ReadSettingDelayRunnable implements Runnable {
	final AddressGattCallback gattCallback;
	ReadSettingDelayRunnable(AddressGattCallback gattCallback) {
		this.gattCallback = gattCallback;
	}
	@Override
	public void run() {
		// Skipped when the session stopped or timed out during the delay.
		if (!gattCallback.session.device.isTimeout && gattCallback.session.running) {
			gattCallback.session.startTimeout(TimeOut.SendGetDeviceSettingCommand, 1500);
			String content = CommandUtilsWrapper.getReturnSettingCommand();
			gattCallback.session.writeCommand(gattCallback.characteristic, content);
		}
	}
}
