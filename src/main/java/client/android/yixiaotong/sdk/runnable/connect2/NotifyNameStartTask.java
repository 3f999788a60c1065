/*
 * Tells the rename listener that a session began. Unlike the outcome tasks it leaves the
 * controller running, and it stays silent if the session ended before the task ran.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class NotifyNameStartTask implements Runnable {
    final BluetoothDevice device;
    final NameSettingController controller;

    NotifyNameStartTask(NameSettingController controller, BluetoothDevice device) {
        this.controller = controller;
        this.device = device;
    }

    @Override
    public void run() {
        if (controller.running && controller.settingListener != null) {
            controller.settingListener.onStart(device);
        }
    }
}
