/*
 * Tells the BleScanner listener the scan completed, but only while the scanner is started. It
 * always calls stopScan afterwards, even if the callback throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class NotifyCompleteTask implements Runnable {
    final BleScanner controller;

    NotifyCompleteTask(BleScanner controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            if (controller.started && controller.listener != null) {
                controller.listener.onComplete();
            }
        } finally {
            controller.stopScan();
        }
    }
}
