/*
 * Main-thread task that appends a log message, followed by a blank line, to the connector's log
 * view when one is set.
 */
package client.android.yixiaotong.sdk.runnable.connect;

class AppendLogTask implements Runnable {

  final BleConnector2 connector;

  final String message;

  AppendLogTask(BleConnector2 connector, String message) {
    this.connector = connector;
    this.message = message;
  }


  @Override
  public void run() {
    if (connector.logView != null) {
      connector.logView.append(message);
      connector.logView.append("\n\n");
    }
  }
}
