package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.OrderBean;

/**
 * Records the offline order. If that works it sends the confirm; otherwise it ends the attempt as
 * a failure.
 */
class SaveOrderTask implements Runnable {

  final ConnectGattCallback callback;

  final OrderBean order;

  SaveOrderTask(ConnectGattCallback callback, OrderBean order) {
    this.callback = callback;
    this.order = order;
  }

  @Override
  public void run() {
    // The confirm command is only sent when the order was accepted.
    if (callback.connector.canUploadOrder(callback.connector.device, order)) {
      callback.sendConfirmCommand();
    } else {
      //离线订单保存失败
      callback.connector.notifyFailure(callback.connector.device, null, "结账失败");
    }

  }
}
