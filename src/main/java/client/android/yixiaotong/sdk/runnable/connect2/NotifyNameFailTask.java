/*
 * Reports a failed rename to the listener, with the expired stage or null, only while the session
 * is running. stop runs in finally, so the first outcome ends the session, and later failure or
 * success tasks find running false and stay silent.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class NotifyNameFailTask implements Runnable {
    final BluetoothDevice device;
    final NameSettingController controller;
    final TimeOut             timeOut;

    NotifyNameFailTask(NameSettingController controller, BluetoothDevice device,
                                    TimeOut timeOut) {
        this.controller = controller;
        this.device = device;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        try {
            if (controller.running && controller.settingListener != null) {
                controller.settingListener.onFail(device, timeOut);
            }
        } finally {
            controller.stop();
        }
    }
}
