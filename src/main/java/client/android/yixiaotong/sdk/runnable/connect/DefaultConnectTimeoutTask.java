package client.android.yixiaotong.sdk.runnable.connect;

/**
 * Fallback connect timeout (1500 ms). It also reports a timeout.
 */
class DefaultConnectTimeoutTask implements Runnable {

  final ConnectGattCallback callback;

  DefaultConnectTimeoutTask(ConnectGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.connector.notifyFailure(callback.connector.device, callback.connector.timeOut, null);
  }
}
