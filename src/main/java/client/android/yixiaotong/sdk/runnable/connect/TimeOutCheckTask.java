package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.TimeOut;

/**
 * <p>
 * Description: 超时检查
 * </p>
 *
 */
class TimeOutCheckTask implements Runnable {

  /**
   * Fails the attempt when the scheduled step is still pending at expiry.
   */
  final BleConnector2 connector;

  private TimeOut timeOut;

  public TimeOutCheckTask(BleConnector2 connector, TimeOut timeOut) {
    this.connector = connector;
    this.timeOut = timeOut;
  }

  @Override
  public void run() {

    // Stale checks are no-ops: a newer scheduleTimeOut, even after a reconnect, replaces
    // currentTimer, and a disconnect clears connected.
    if (connector.connected && timeOut == connector.currentTimeOut && this == connector.currentTimer) {
      // Marks the device timed out before reporting, so late GATT responses are ignored.
      connector.device.isTimeout = true;
      connector.notifyFail(connector.device, timeOut);
    }
  }
}
