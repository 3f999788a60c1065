/*
 * Runs the vending protocol over a BleConnector's GATT link. After the link comes up it discovers
 * services, picks the ffe1 characteristic, turns on notifications and, 500 ms later, has
 * SettingQueryDelayTask send a settings query. Notification packets are joined into frames by
 * handleResponse, which moves the exchange forward by the frame type. A settings reply leads to an
 * abort. An abort reply leads to a connect command or to success. A connect reply saves an offline
 * order on a background queue and then sends a confirm, and a confirm reply ends in success. Each
 * command arms a timeout on the connector before it is written.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import client.android.yixiaotong.sdk.LeXiaoTongSDK;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.IntegerUtils;
import client.android.yixiaotong.sdk.utils.executor.AsyncQueueExecutor;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ConnectGattCallback extends BluetoothGattCallback {

  /**
   * The timeout and save tasks reach the connector through this field.
   */
  final BleConnector connector;
  /**
   * Null until discovery finds the ffe1 characteristic; every command is written to it.
   */
  BluetoothGattCharacteristic characteristic;
  /**
   * Filled from a connect result with status 0 and sent back in the confirm command.
   */
  private String deviceNo;

  ConnectGattCallback(BleConnector connector) {
    this.connector = connector;
  }

  /**
   * The last packet received, kept so that an exact repeat of it can be dropped.
   */
  private byte[] lastData = null;

  /**
   * Hex text of the frame being assembled; null while no frame is open.
   */
  public StringBuilder responseBuffer;
  /**
   * Hex characters still expected before the open frame is complete; it can go negative when a
   * packet carries more than the frame needs.
   */
  public int pendingLength = 0;

  private void handleResponse(byte[] data){
    // A packet byte-for-byte equal to the one before it is ignored.
    if (lastData != null && Arrays.equals(lastData, data)) {
      return;
    }
    lastData = data;

    String value = HexString.bufferToHex(data);
    // A frame starts with 550001; needing at least 8 hex characters ensures the length byte at
    // characters 6 to 8 is present.
    if (value.startsWith("550001") && value.length() >= 8) {
      responseBuffer = new StringBuilder();
      responseBuffer.append(value);
      byte[] lengthBytes = HexString.hexToBuffer(value.substring(6, 8));

      byte[] lengthBytes2 = new byte[4];
      // The length byte is placed at the end of a 4-byte array before it is converted.
      System.arraycopy(lengthBytes, 0, lengthBytes2, 4 - lengthBytes.length, lengthBytes.length);

      // If the length converts to 20 and the first packet has 12 bytes (24 hex chars), then 19*2 -
      // 18 = 20 hex chars remain, and one more 10-byte packet completes the frame.
      int length2 = (IntegerUtils.bytesToInt2(lengthBytes2, 0) - 1) * 2  - (value.length() - 6);
      pendingLength = length2;

    } else {
      // Without an open frame, a packet that lacks the header is dropped.
      if (responseBuffer == null) {
        return;
      }
      responseBuffer.append(value);
      pendingLength -= value.length();

    }
    // Once nothing is pending, the frame is decoded and handled exactly once.
    if (pendingLength <= 0 && responseBuffer != null) {
      byte[] response = HexString.hexToBuffer(responseBuffer.toString());
      // Cleared before dispatch, so later packets without a header are ignored until the next
      // header arrives.
      responseBuffer = null;

      if (CommandUtilsWrapper.isReturnSettingResult(response)) {
        //查询终端设备配置返回结果
        if (CommandUtilsWrapper.getReturnSettingResultStatus(response)) {
          //查询操作成功，则终止本次采用消费模式连接
          String deviceId = CommandUtilsWrapper.getReturnSettingDeviceIdResult(response);
          // Only a device id with the SDK prefix moves on to the abort step; an empty id or one
          // with another prefix falls through to the failure below.
          if (!TextUtils.isEmpty(deviceId) && deviceId.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX)) {
            sendAbortCommand();
            return;
          }
        }
        //查询操作失败或设备号不符
        connector.notifyFailure(connector.device, null, "终止消费失败");
      } else {
        //终端连接结果
        if (CommandUtilsWrapper.isConnectResult(response)) {
          //判断连接结果
          int connectResultStatus = CommandUtilsWrapper.getConnectResultStatus(response);
          // Status 0 means an offline order should be recorded. Any other status ends the attempt
          // as a failure: there is no order to settle.
          if (connectResultStatus == 0) {
            //保存离线订单
            //获取设备序列号
            deviceNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(response);
            //获取学生证号
            long studentNo = CommandUtilsWrapper.getConnectResultUserId(response);
            //获取连接金额
            short money = (short) Math.max(0, CommandUtilsWrapper.getConnectResultBalance(response));
            //获取十进制时间
            String dateStr = CommandUtilsWrapper.getConnectResultTime(response);
            //加入当前的年份
            String currentTime;
            // The device time has no year, so the current year is added, or the previous year when
            // the month is later than the current one. Example: "0312154500" becomes
            // "<year>-03-12 15:45:00".
            try {

              Calendar calendar = Calendar.getInstance();

              //年份
              int year = calendar.get(Calendar.YEAR);

              SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
              Date date = parser.parse(year + dateStr);
              Calendar parsed = Calendar.getInstance();
              parsed.setTime(date);
              if (parsed.get(Calendar.MONTH) > calendar.get(Calendar.MONTH)) {
                date = parser.parse((year - 1) + dateStr);
              }

              currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

            } catch (ParseException e) {
              // When the device time cannot be parsed, the phone's current time is recorded
              // instead.
              currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            }
            OrderBean orderBean = new OrderBean();
            orderBean.studentNo = studentNo;
            orderBean.money = money;
            orderBean.time = currentTime;
            // The order is saved off this thread; SaveOrderTask then sends the confirm or reports
            // failure.
            AsyncQueueExecutor.getInstance().execute(new SaveOrderTask(this, orderBean));
          } else {
            connector.notifyFailure(connector.device, null, "连接失败");
          }
        } else if (CommandUtilsWrapper.isConfirmResult(response)) {
          // A confirm reply completes the exchange with success.
          connector.notifySuccess(connector.device);
        } else if (CommandUtilsWrapper.isAbortResult(response)) {
          //判断终止结果
          boolean isAbortResultOK = CommandUtilsWrapper.getAbortResultStatus(response);
          if (isAbortResultOK) {
            //终止成功
            if (connector.offlineEnabled) {
              // With offline mode on, a successful abort continues to the connect command;
              // otherwise the abort alone counts as success.
              sendConnectCommand();
            } else {
              connector.notifySuccess(connector.device);
            }
          } else {
            connector.notifyFailure(connector.device, null, "终止消费失败");
          }
        }
      }
    }

  }

  /**
   * Uses orderId as the timeout delay when it exceeds 1500; otherwise 1500 ms. Both timeout tasks
   * report a timeout.
   */
  private void sendConnectCommand() {
    String command = CommandUtilsWrapper
        .getOnlineConnectCommand(connector.studentNo);
    // 超时定时器
    if (connector.orderId > 1500) {
      connector
          .startTimeoutThen(TimeOut.SendConnect, connector.orderId, new ConnectTimeoutTask(this));
    } else {
      connector.startTimeoutThen(TimeOut.SendConnect, 1500,
          new DefaultConnectTimeoutTask(this));
    }
    connector.writeCommand(characteristic, command);
  }

  /**
   * Relies on deviceNo from the preceding connect result; SaveOrderTask calls this after the order
   * is saved.
   */
  final void sendConfirmCommand() {
    String command = CommandUtilsWrapper.getOnlineConfirmCommand(connector.studentNo,
        connector.balance, deviceNo);
    // 超时定时器
    connector
        .startTimeoutThen(TimeOut.SendConfirm, 1500, new ConfirmTimeoutTask(this));
    connector.writeCommand(characteristic, command);
  }

  private void sendAbortCommand() {
    // 终止消费
    String command = CommandUtilsWrapper.getAbortCommand();
    // The timeout is armed before the write, as in the other send methods.
    connector.startTimeout(TimeOut.SendAbort, 1500);
    connector.writeCommand(characteristic, command);
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    String address = gatt.getDevice().getAddress();
    // Notifications are handled only for this connector's device, and only while the attempt is
    // active and has not timed out.
    if (address != null && address.equals(connector.device.address)) {
      if (!connector.device.isTimeout && connector.connecting) {
        byte[] response = characteristic.getValue();
        handleResponse(response);
      }
    }
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    super.onConnectionStateChange(gatt, status, newState);
    // A failed status or any state other than connected is ignored here.
    if (status == BluetoothGatt.GATT_SUCCESS) {
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        String address = gatt.getDevice().getAddress();

        if (address != null && connector.device != null
            && address.equals(connector.device.address)) {
          if (!connector.device.isTimeout && connector.connecting) {
            // Cleared so that discovery must find the characteristic again on this link.
            characteristic = null;
            connector.startTimeout(TimeOut.Discover, 15000);
            gatt.discoverServices();
          }
        }
      }
    }
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {

    if (status == BluetoothGatt.GATT_SUCCESS) {
      String address = gatt.getDevice().getAddress();

      if (address != null && address.equals(connector.device.address)) {
        if (!connector.device.isTimeout && connector.connecting) {
          List<BluetoothGattService> services = gatt.getServices();
          if (services != null) {
            for (BluetoothGattService service : services) {
              List<BluetoothGattCharacteristic> characteristics = service
                  .getCharacteristics();
              if (characteristics != null) {
                for (BluetoothGattCharacteristic c : characteristics) {
                  // The inner break stops at the first match within a service, but a match in a
                  // later service replaces it.
                  if (c.getUuid().toString().toLowerCase().indexOf("0000ffe1") == 0) {
                    characteristic = c;
                    break;
                  }
                }
              }
            }
          }

          // When no matching characteristic is found, no settings query is scheduled.
          if (characteristic != null) {
            connector.gatt.setCharacteristicNotification(characteristic,
                true);
            BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(BluetoothDevice.DESCRIPTOR_UUID);
            if (descriptor != null) {
              descriptor
                  .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
              connector.gatt.writeDescriptor(descriptor);
            }

            // The query is delayed 500 ms so that it follows the notification descriptor write.
            MainThreadExecutor.getInstance().executeDelayed(new SettingQueryDelayTask(this), 500L);
          }
        }
      }
    }
  }

}
