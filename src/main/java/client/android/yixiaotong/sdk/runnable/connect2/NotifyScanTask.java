/*
 * Forwards one discovered device to the BleScanner listener's onScan, skipping it when the scanner
 * has stopped or has no listener; it leaves the scan running.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class NotifyScanTask implements Runnable {
    final BleScanner          controller;
    final BluetoothDevice     device;

    NotifyScanTask(BleScanner controller, BluetoothDevice device) {
        this.controller = controller;
        this.device = device;
    }

    @Override
    public void run() {
        if (controller.started && controller.listener != null) {
            controller.listener.onScan(device);
        }
    }
}
