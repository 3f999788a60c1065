/*
 * Runs 500 ms after ConnectGattCallback finds the characteristic and sends the device-settings
 * query. It does nothing once the attempt has timed out or stopped, and it arms a 1500 ms timeout
 * before writing.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class SettingQueryDelayTask implements Runnable{

  final ConnectGattCallback callback;

  SettingQueryDelayTask(ConnectGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if(!callback.connector.device.isTimeout && callback.connector.connecting) {

      callback.connector.startTimeout(TimeOut.SendGetDeviceSettingCommand, 1500);
      String command = CommandUtilsWrapper.getReturnSettingCommand();

      callback.connector.writeCommand(callback.characteristic, command);
    }
  }
}
