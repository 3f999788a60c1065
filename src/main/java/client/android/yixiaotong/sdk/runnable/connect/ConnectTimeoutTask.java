package client.android.yixiaotong.sdk.runnable.connect;

/**
 * When the connect timer fires, the attempt is reported as a timeout.
 */
class ConnectTimeoutTask implements Runnable{

  final ConnectGattCallback callback;

  ConnectTimeoutTask(ConnectGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.connector.notifyFailure(callback.connector.device, callback.connector.timeOut, null);
  }
}
