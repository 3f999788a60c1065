package client.android.yixiaotong.sdk.runnable.connect;

/**
 * Appends one status line to the connector's text view, followed by a blank line.
 */
class NotifyStatusTask implements Runnable {

    final BleConnector connector;

    final String message;

    NotifyStatusTask(BleConnector connector, String message) {
        this.connector = connector;
        this.message = message;
    }

    @Override
    public void run() {
        // The view may have been cleared after this task was posted.
        if (connector.textView != null) {
            connector.textView.append(message);
            connector.textView.append("\n\n");
        }
    }
}
