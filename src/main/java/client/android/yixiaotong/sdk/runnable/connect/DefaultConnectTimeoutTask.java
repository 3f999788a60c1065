package client.android.yixiaotong.sdk.runnable.connect;

/**
 * Fallback connect timeout (1500 ms). It also reports success rather than failure.
 */
class DefaultConnectTimeoutTask implements Runnable {

  final ConnectGattCallback callback;

  DefaultConnectTimeoutTask(ConnectGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.connector.notifySuccess(callback.connector.device);
  }
}
