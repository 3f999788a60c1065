/*
 * Sends the device-settings query over a BleConnector2 link. It is skipped once the attempt has
 * timed out or disconnected; otherwise a 1500 ms timeout is scheduled before the hex command is
 * written.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class SettingQueryTask implements Runnable {

  final ConnectGattCallback2 callback;

  SettingQueryTask(ConnectGattCallback2 callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (!callback.connector.device.isTimeout && callback.connector.connected) {

      callback.connector.scheduleTimeOut(TimeOut.SendGetDeviceSettingCommand,
          1500);
      String command = CommandUtilsWrapper.getReturnSettingCommand();

      callback.connector.writeValue(callback.characteristic, command);
    }
  }
}
