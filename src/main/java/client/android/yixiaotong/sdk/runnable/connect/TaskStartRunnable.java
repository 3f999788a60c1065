/*
 * Tells the listener that a run has begun; it runs on the main thread after start() and is skipped
 * if running is already false. Unlike the other Task runnables it does not call stop().
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class TaskStartRunnable implements Runnable {
    final DeviceSettingTask task;
    final BluetoothDevice device;

    TaskStartRunnable(DeviceSettingTask task, BluetoothDevice device) {
        this.task = task;
        this.device = device;
    }

    @Override
    public void run() {
        if (task.running) {
            if (null != task.listener) {
                task.listener.onStart(device);
            }
        }
    }
}
