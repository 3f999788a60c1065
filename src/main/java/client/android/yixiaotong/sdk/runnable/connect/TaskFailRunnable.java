/*
 * Ends a DeviceSettingTask with a failure: the listener gets onFail with the device and the
 * TimeOut stage, which is null for failures not caused by a timeout, and stop() follows in
 * finally.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class TaskFailRunnable implements Runnable {
    final DeviceSettingTask task;
    final BluetoothDevice device;
    final TimeOut timeout;

    TaskFailRunnable(DeviceSettingTask task, BluetoothDevice device, TimeOut timeout) {
        this.task = task;
        this.device = device;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            // A task already stopped by an earlier result skips the listener, so a later result
            // posted for the same run goes unreported.
            if (task.running) {
                if (null != task.listener) {
                    task.listener.onFail(device, timeout);
                }
            }
        } finally {
            task.stop();
        }
    }
}
