/*
 * Reports a successful settings write to the listener while the task runs, then calls stop() in
 * finally, which closes the GATT connection even if the listener throws or is unset.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class TaskSuccessRunnable implements Runnable {
    final DeviceSettingTask task;
    final BluetoothDevice device;

    TaskSuccessRunnable(DeviceSettingTask task, BluetoothDevice device) {
        this.task = task;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            if (task.running) {
                if (null != task.listener) {
                    task.listener.onSuccess(device);
                }
            }
        } finally {
            task.stop();
        }
    }
}
