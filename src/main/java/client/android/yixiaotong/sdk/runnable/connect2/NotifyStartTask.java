/*
 * Calls the BleScanner listener's onStart only if the scanner is still started and has a listener
 * when the task runs.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class NotifyStartTask implements Runnable {
    final BleScanner controller;

    NotifyStartTask(BleScanner controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.started && controller.listener != null) {
            controller.listener.onStart();
        }
    }
}
