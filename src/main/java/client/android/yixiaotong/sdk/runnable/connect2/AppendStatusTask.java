/*
 * Runnable that NameSettingController.appendStatus hands to the main-thread executor. It appends
 * the message plus a blank line to statusView, checking for null again because the view may be
 * cleared before the task runs.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class AppendStatusTask implements Runnable {

    final NameSettingController controller;
    final String message;

    AppendStatusTask(NameSettingController controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        if (controller.statusView != null) {
            controller.statusView.append(message);
            controller.statusView.append("\n\n");
        }
    }

}
