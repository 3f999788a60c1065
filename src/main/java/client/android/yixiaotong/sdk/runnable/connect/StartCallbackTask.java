/*
 * Main-thread task that tells the listener an attempt has started, but only while the connector is
 * still marked connected; unlike the result tasks, it does not disconnect.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class StartCallbackTask implements Runnable {

  final BleConnector2 connector;

  final BluetoothDevice device;

  StartCallbackTask(BleConnector2 connector, BluetoothDevice device) {
    this.connector = connector;
    this.device = device;
  }


  @Override
  public void run() {
    if (connector.connected && connector.listener != null) {
      connector.listener.onStart(device);
    }
  }
}
