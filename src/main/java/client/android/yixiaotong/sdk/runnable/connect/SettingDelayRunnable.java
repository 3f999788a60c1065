/*
 * Sends the read-setting command for a SettingGattCallback's task after the post-discovery delay,
 * first arming a 1500 ms SendGetDeviceSettingCommand timeout that replaces the Discover timer.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class SettingDelayRunnable implements Runnable {
    final SettingGattCallback callback;

    SettingDelayRunnable(SettingGattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Skipped if the task stopped or timed out while waiting.
        if (!callback.task.device.isTimeout && callback.task.running) {
            callback.task.startTimeout(TimeOut.SendGetDeviceSettingCommand, 1500);
            String content = CommandUtilsWrapper.getReturnSettingCommand();
            callback.task.writeCommand(callback.characteristic, content);
        }
    }
}
