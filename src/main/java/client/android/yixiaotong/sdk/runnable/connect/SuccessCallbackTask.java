/*
 * Main-thread task that gives the success message to the listener while the connector is still
 * marked connected, then always disconnects in finally, so every success ends the connection.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class SuccessCallbackTask implements Runnable {

  final BleConnector2 connector;

  final BluetoothDevice device;

  final String message;


  SuccessCallbackTask(BleConnector2 connector, BluetoothDevice device, String message) {
    this.connector = connector;
    this.device = device;
    this.message = message;
  }

  @Override
  public void run() {
    try {
      if (connector.connected && connector.listener != null) {
        connector.listener.onSuccess(device, message);
      }
    } finally {
      connector.disconnect();
    }

  }

}
