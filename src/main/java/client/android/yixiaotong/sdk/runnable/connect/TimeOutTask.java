package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.TimeOut;

/**
 * Runs when a step's delay expires. It only acts if it is still the last timer armed.
 */
class TimeOutTask implements Runnable {

  final BleConnector connector;

  private TimeOut timeOut;

  public TimeOutTask(BleConnector connector, TimeOut timeOut) {
    this.connector = connector;
    this.timeOut = timeOut;
  }

  private Runnable action;
  public TimeOutTask(BleConnector connector, TimeOut timeOut, Runnable action){
    this.connector = connector;
    this.timeOut = timeOut;
    this.action = action;
  }
  @Override
  public void run() {

    // A later startTimeout or startTimeoutThen, even after a reconnect, replaces connector.timer,
    // so timers from earlier steps or connections do nothing.
    if (connector.connecting && timeOut == connector.timeOut && this == connector.timer) {
      // Set before the action runs, so GATT callbacks arriving afterwards are ignored.
      connector.device.isTimeout = true;
      // A supplied action replaces the default failure report.
      if (action != null) {
        action.run();
      } else {
        connector.notifyFailure(connector.device, timeOut, null);
      }
    }
  }
}
