package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.TimeOut;

class TaskTimeoutRunnable implements Runnable {
    final DeviceSettingTask task;
    private TimeOut timeout;

    public TaskTimeoutRunnable(DeviceSettingTask task, TimeOut timeout) {
        this.task = task;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // Only fires if no later timer, even one from a restarted run, has replaced this one
        if (task.running && timeout == task.timeout && this == task.timer) {
            // Marked first so GATT callbacks that arrive after the timeout are ignored.
            task.device.isTimeout = true;
            task.notifyFail(task.device, timeout);
        }
    }
}
