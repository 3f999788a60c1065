package client.android.yixiaotong.sdk.runnable.connect;

/**
 * When the confirm timer fires, the attempt is reported as a timeout.
 */
class ConfirmTimeoutTask implements Runnable{

  final ConnectGattCallback callback;

  ConfirmTimeoutTask(ConnectGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.connector.notifyFailure(callback.connector.device, callback.connector.timeOut, null);
  }
}
