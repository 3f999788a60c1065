/*
 * Main-thread task that passes a failed step, with the TimeOut that ended it, to the listener
 * while the connector is still marked connected; finally then disconnects whether or not the
 * listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class FailCallbackTask implements Runnable {

  final BleConnector2 connector;

  final BluetoothDevice device;

  final TimeOut timeOut;

  FailCallbackTask(BleConnector2 connector, BluetoothDevice device, TimeOut timeOut) {
    this.connector = connector;
    this.device = device;
    this.timeOut = timeOut;
  }

  @Override
  public void run() {
    try {
      if (connector.connected && connector.listener != null) {
        connector.listener.onFail(device, timeOut);
      }
    } finally {
      connector.disconnect();
    }

  }
}
