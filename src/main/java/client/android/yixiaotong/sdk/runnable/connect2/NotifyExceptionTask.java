/*
 * Passes a ClientException to the BleScanner listener's onBluetoothException while the scanner is
 * started. The finally block stops the scan even when the scanner was not started or the callback
 * throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.utils.ClientException;

class NotifyExceptionTask implements Runnable {
    final BleScanner controller;
    final ClientException exception;

    NotifyExceptionTask(BleScanner controller, ClientException exception) {
        this.controller = controller;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (controller.started && controller.listener != null) {
                controller.listener.onBluetoothException(exception);
            }
        } finally {
            controller.stopScan();
        }
    }
}
