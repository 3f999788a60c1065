/*
 * Runnable that appends a message and a blank-line separator to the BleScanner's logView, and does
 * nothing when no view is set at run time.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class AppendLogTask implements Runnable {
    final BleScanner controller;
    final String      message;

    AppendLogTask(BleScanner controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        if (controller.logView != null) {
            controller.logView.append(message);
            controller.logView.append("\n\n");
        }
    }
}
