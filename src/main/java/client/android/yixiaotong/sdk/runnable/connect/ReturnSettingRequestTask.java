/*
 * Sends the settings request after the 500 ms delay set up by ConnectGattHandler, arming a 1.5 s
 * timer first.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class ReturnSettingRequestTask implements Runnable {
    final ConnectGattHandler handler;

    ReturnSettingRequestTask(ConnectGattHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Skips the write if the device timed out or the session stopped during the delay.
        if (handler.session.device.isTimeout || !handler.session.started) {
            return;
        }
        handler.session.startTimer(TimeOut.SendGetDeviceSettingCommand, 1500);
        String cmd = CommandUtilsWrapper.getReturnSettingCommand();
        handler.session.writeData(handler.characteristic, cmd);
    }
}
