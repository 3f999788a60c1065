/*
 * Reports a successful rename to the listener while the session is running. It then stops the
 * controller in finally, which turns any pending timeout check or failure task into a no-op.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class NotifyNameSuccessTask implements Runnable {
    final BluetoothDevice  device;
    final NameSettingController controller;

    NotifyNameSuccessTask(NameSettingController controller, BluetoothDevice device) {
        this.controller = controller;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            if (controller.running && controller.settingListener != null) {
                controller.settingListener.onSuccess(device);
            }
        } finally {
            controller.stop();
        }
    }
}
