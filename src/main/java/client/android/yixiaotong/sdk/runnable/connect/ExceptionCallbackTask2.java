/*
 * Main-thread task that reports a BLE exception to the listener while the connector is still
 * marked connected, then always disconnects in finally, even if the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.utils.ClientException;

class ExceptionCallbackTask2 implements Runnable {

  final BleConnector2 connector;
  final ClientException exception;

  ExceptionCallbackTask2(BleConnector2 connector, ClientException exception) {
    this.connector = connector;
    this.exception = exception;
  }

  @Override
  public void run() {
    try {
      if (connector.connected && connector.listener != null) {
        connector.listener.onBluetoothException(exception);
      }
    } finally {
      connector.disconnect();
    }

  }

}
