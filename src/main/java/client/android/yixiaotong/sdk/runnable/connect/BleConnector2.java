/*
 * Drives one GATT connection attempt to a single device and reports its outcome to a
 * ConnectListener. connect() marks the attempt active, posts the start callback, checks that BLE
 * is available, closes any earlier GATT, arms a 5000 ms Connect timeout and opens the link with
 * ConnectGattCallback2. Every listener callback runs on the main thread through a task. The fail,
 * success and exception tasks call disconnect() afterwards, which ends the attempt.
 * scheduleTimeOut keeps the latest timeout and timer, so only the last-armed TimeOutCheckTask can
 * report.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.support.BleSupportChecker;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.ConnectListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

/**
 * <p>
 * Description:蓝牙连接
 * </p>
 *
 */

@TargetApi(18)
public class BleConnector2 {


  private Context context;
  private BluetoothAdapter bluetoothAdapter;
  BluetoothDevice device;
  BluetoothGatt gatt;
  /**
   * One callback instance is created per connector and reused by every connectGatt call.
   */
  private BluetoothGattCallback gattCallback = new ConnectGattCallback2(this);

  /**
   * Set when connect() starts rather than when the link comes up; callback tasks check it so that
   * calls after disconnect() reach no listener.
   */
  boolean connected;

  ConnectListener listener;
  TextView logView;

  /**
   * Only the most recently scheduled timeout may fire; older checks, even from before a
   * disconnect, compare themselves against currentTimer and do nothing.
   */
  TimeOut currentTimeOut;
  TimeOutCheckTask currentTimer;

  public BleConnector2(Context context, BluetoothAdapter bluetoothAdapter, BluetoothDevice device) {
    this.context = context;
    this.bluetoothAdapter = bluetoothAdapter;
    this.device = device;
  }

  /**
   * The value is a hex string turned into bytes; nothing is written when there is no GATT or no
   * characteristic yet.
   */
  void writeValue(BluetoothGattCharacteristic characteristic, String value) {
    if (gatt != null && characteristic != null) {
      byte[] data = HexString.hexToBuffer(value);
      characteristic.setValue(data);

      characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
      gatt.writeCharacteristic(characteristic);
    }
  }

  private void notifyStart(BluetoothDevice device) {
    MainThreadExecutor.getInstance().execute(new StartCallbackTask(this, device));
  }

  /**
   * 操作失败后的回调处理
   *
   * @param timeOut 超时信号
   */
  void notifyFail(BluetoothDevice device, TimeOut timeOut) {
    MainThreadExecutor.getInstance().execute(new FailCallbackTask(this, device, timeOut));
  }

  /**
   * 操作成功后的回调处理
   *
   * @param message 回调信息
   */
  void notifySuccess(BluetoothDevice device, String message) {
    MainThreadExecutor.getInstance().execute(new SuccessCallbackTask(this, device, message));
  }

  void scheduleTimeOut(TimeOut timeOut, int delay) {
    currentTimeOut = timeOut;
    currentTimer = new TimeOutCheckTask(this, timeOut);
    // Delays under 1000 ms are raised to 1000, so 500 waits 1000 ms and 1500 stays 1500 ms.
    MainThreadExecutor.getInstance().executeDelayed(currentTimer, Math.max(delay, 1000));
  }

  private void notifyException(ClientException exception) {
    MainThreadExecutor.getInstance().execute(new ExceptionCallbackTask2(this, exception));
  }

  private void appendLog(String content) {
    if (logView != null) {
      // The view is checked here and again inside the task, because it may be set to null before
      // the task runs.
      MainThreadExecutor.getInstance().execute(new AppendLogTask(this, content));
    }
  }

  private void closeGatt() {
    if (gatt != null) {
      // Each call has its own try so close() still runs if disconnect() throws, and gatt is
      // cleared either way.
      try {
        gatt.disconnect();
      } catch (Exception e) {

      }
      try {
        gatt.close();
      } catch (Exception e) {

      }
      gatt = null;
    }
  }

  public void connect() {
    // A second connect() while an attempt is active does nothing.
    if (!connected) {
      connected = true;
      currentTimeOut = null;
      notifyStart(device);
      if (BleSupportChecker.isBleSupported(context) && BleSupportChecker.isBluetoothEnabled(context)) {
        closeGatt();
        // Resets the flag the callbacks check, so a timeout from an earlier attempt does not block
        // events for this one.
        device.isTimeout = false;

        final android.bluetooth.BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(device.address);
        // The timer is armed before connectGatt, so a connection that never reports back still
        // ends in onFail.
        scheduleTimeOut(TimeOut.Connect, 5000);
        gatt = btDevice.connectGatt(context, false, gattCallback);
      } else {
        // ExceptionCallbackTask2 reports this error and then disconnects, which clears connected.
        notifyException(new ClientException("蓝牙不可用或不支持BLE"));
      }
    }
  }

  public void setLogView(TextView logView) {
    this.logView = logView;
  }

  public void setListener(ConnectListener listener) {
    this.listener = listener;
  }

  public void disconnect() {
    // Clearing connected and currentTimeOut turns every pending TimeOutCheckTask into a no-op.
    connected = false;
    currentTimeOut = null;
    device.isTimeout = false;
    closeGatt();
  }

  public boolean isConnected() {
    return connected;
  }

}
