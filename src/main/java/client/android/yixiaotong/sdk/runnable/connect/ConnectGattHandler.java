/*
 * Drives the open-device exchange over GATT for one session. Once connected, it discovers
 * services, picks a characteristic whose UUID starts with 0000ffe1 and enables its notifications.
 * 500 ms later it requests the device settings. onResponse stitches notifications into whole
 * frames and answers by frame type. A valid settings reply sends the online connect command; a
 * connect reply leads to an order upload, a confirmation or a failure; confirm and abort replies
 * end in success, failure or a new connect. Each write is preceded by a session timer.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import client.android.yixiaotong.sdk.LeXiaoTongSDK;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.IntegerUtils;
import client.android.yixiaotong.sdk.utils.NetworkUtils;
import client.android.yixiaotong.sdk.utils.executor.AsyncQueueExecutor;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ConnectGattHandler extends BluetoothGattCallback {
    BluetoothGattCharacteristic characteristic;
    /**
     * Holds the last notification received; a notification equal byte for byte to it is skipped.
     */
    private byte[] lastData = null;
    /**
     * Sampled once when a valid settings reply arrives; later branches use that value instead of
     * checking again.
     */
    boolean networkAvailable;
    /**
     * Set by ConfirmOrderTask after its single askOpenDevice call.
     */
    boolean orderFetched = false;
    /**
     * Device number from the last connect reply, put into the online confirm command.
     */
    String deviceHexNo;
    final BleOpener session;
    /**
     * Hex text of the frame being assembled; null means no frame is in progress, so chunks without
     * a header are dropped.
     */
    public StringBuilder responseBuffer;
    /**
     * Hex characters still missing from the current frame; zero or less means the frame is
     * complete.
     */
    public int pendingLength = 0;

    ConnectGattHandler(BleOpener session) {
        this.session = session;
    }

    private void sendOnlineConnect() {
        if (networkAvailable) {
            String command = CommandUtilsWrapper.getOnlineConnectCommand(session.magic);
            // The SendConnect timer uses session.mode when it exceeds 5000, else 5000: mode 8000
            // gives 8000, and mode 3000 gives 5000.
            if (session.mode > 5000) {
                session.startTimer(TimeOut.SendConnect, session.mode);
            } else {
                session.startTimer(TimeOut.SendConnect, 5000);
            }
            session.writeData(characteristic, command);
        } else {
            // Without network nothing is written and the session is failed.
            session.notifyFailure(session.device, null, "不能脱网消费");
        }
    }

    private void onResponse(byte[] data) {
        String hex;
        if (this.lastData == null || !Arrays.equals(this.lastData, data)) {
            this.lastData = data;
            hex = HexString.bufferToHex(data);
            // A chunk that starts with 550001 and is at least eight hex characters long begins a
            // new frame and discards any partial one; its fourth byte sets the expected length.
            if (hex.startsWith("550001") && hex.length() >= 8) {
                this.responseBuffer = new StringBuilder();
                this.responseBuffer.append(hex);
                byte[] tmpData = HexString.hexToBuffer(hex.substring(6, 8));
                byte[] totalData = new byte[4];
                // The single length byte is copied into the last slot of a four-byte array for
                // bytesToInt2.
                System.arraycopy(tmpData, 0, totalData, 4 - tmpData.length, tmpData.length);
                // The remaining hex count is (length - 1) * 2 minus the hex after the first three
                // bytes. If the length reads as 20 and the first chunk holds 40 hex characters, 38
                // - 34 leaves 4 to wait for.
                this.pendingLength = (IntegerUtils.bytesToInt2(totalData, 0) - 1) * 2 - (hex.length() - 6);
            } else if (this.responseBuffer == null) {
                return;
            } else {
                this.responseBuffer.append(hex);
                // Continuation chunks count down the remaining hex characters.
                this.pendingLength -= hex.length();
            }
            // Once nothing is missing, the whole frame is decoded back to bytes and the buffer is
            // cleared, so the next chunk must start a new frame; any surplus characters stay in
            // this frame.
            if (this.pendingLength <= 0 && this.responseBuffer != null) {
                data = HexString.hexToBuffer(this.responseBuffer.toString());
                this.responseBuffer = null;
                if (CommandUtilsWrapper.isReturnSettingResult(data)) {
                    if (CommandUtilsWrapper.getReturnSettingResultStatus(data)) {
                        String s = CommandUtilsWrapper.getReturnSettingDeviceIdResult(data);
                        // The settings reply is accepted only if its device id is non-empty and
                        // starts with DEVICEID_PREFIX.
                        if (TextUtils.isEmpty(s) || !s.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX)) {
                            session.notifyFailure(session.device, null, "开启消费失败");
                            return;
                        } else {
                            // Network state is read here, just before the online connect command,
                            // and kept for the rest of the exchange.
                            this.networkAvailable = NetworkUtils.isNetworkAvailable(session.context);
                            sendOnlineConnect();
                            return;
                        }
                    } else {
                        session.notifyFailure(session.device, null, "开启消费失败");
                        return;
                    }
                } else if (CommandUtilsWrapper.isConnectResult(data)) {
                    short status = CommandUtilsWrapper.getConnectResultStatus(data);
                    if (status == (short) 0) {
                        // With network, a status 0 reply is turned into an order and handed to
                        // UploadOrderTask.
                        if (this.networkAvailable) {
                            this.deviceHexNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(data);
                            long studentNo = CommandUtilsWrapper.getConnectResultUserId(data);
                            // A negative balance is clamped to zero, so -5 becomes 0, before
                            // narrowing to short.
                            short money = (short) Math.max(0, CommandUtilsWrapper.getConnectResultBalance(data));
                            String strTime = CommandUtilsWrapper.getConnectResultTime(data);
                            try {
                                // The device sends no year. The current year is added, or the
                                // previous year when the month is later than the current one, to
                                // match the OrderBean time format. An unparsable time falls back to
                                // the phone's clock.
                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR);
                                SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date date = parser.parse(year + strTime);
                                Calendar parsed = Calendar.getInstance();
                                parsed.setTime(date);
                                // Calendar months run from 0 to 11, so a device month of December
                                // seen while the phone is in January moves the time into the
                                // previous year.
                                if (parsed.get(Calendar.MONTH) > calendar.get(Calendar.MONTH)) {
                                    date = parser.parse((year - 1) + strTime);
                                }
                                strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                            } catch (ParseException e) {
                                strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            }
                            OrderBean orderBean = new OrderBean();
                            orderBean.studentNo = studentNo;
                            orderBean.money = money;
                            orderBean.time = strTime;
                            // The upload decision runs on the async queue, away from the GATT
                            // callback.
                            AsyncQueueExecutor.getInstance().execute(new UploadOrderTask(this, orderBean));
                            return;
                        }
                        // Without network the device number is still recorded before the session
                        // fails.
                        this.deviceHexNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(data);
                        session.notifyFailure(session.device, null, "不能脱网消费");
                        return;
                    } else if (status == (short) 1) {
                        session.notifyFailure(session.device, null, "连接失败");
                        return;
                    } else if (status == (short) 2) {
                        // Status 2 goes straight to order confirmation when online and fails
                        // otherwise.
                        if (this.networkAvailable) {
                            this.deviceHexNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(data);
                            confirmOrder();
                            return;
                        }
                        session.notifyFailure(session.device, null, "余额不足");
                        return;
                    } else if (status == (short) 15) {
                        CommandUtilsWrapper.getConnectResultUserId(data);
                        session.notifyFailure(session.device, null, "设备正忙,无法使用");
                        return;
                    } else {
                        session.notifyFailure(session.device, null, "连接失败");
                        return;
                    }
                } else if (CommandUtilsWrapper.isConfirmResult(data)) {
                    short confirmResultStatus = CommandUtilsWrapper.getConfirmResultStatus(data);
                    // Statuses 0 and 3 both end in success, 5 sends the online connect command
                    // again, and the others fail with their own message.
                    if (confirmResultStatus == (short) 0) {
                        session.notifySuccess(session.device, this.networkAvailable);
                        return;
                    } else if (confirmResultStatus == (short) 1) {
                        session.notifyFailure(session.device, null, "连接失败,确认订单上传失败");
                        return;
                    } else if (confirmResultStatus == (short) 2) {
                        session.notifyFailure(session.device, null, "连接失败,余额不足");
                        return;
                    } else if (confirmResultStatus == (short) 3) {
                        session.notifySuccess(session.device, this.networkAvailable);
                        return;
                    } else if (confirmResultStatus == (short) 5) {
                        sendOnlineConnect();
                        return;
                    } else if (confirmResultStatus == (short) 13) {
                        session.notifyFailure(session.device, null, "空间不足,不允许脱网消费");
                        return;
                    } else if (confirmResultStatus == (short) 14) {
                        session.notifyFailure(session.device, null, "写存储器失败");
                        return;
                    } else if (confirmResultStatus == (short) 15) {
                        session.notifyFailure(session.device, null, "设备正忙,无法使用");
                        return;
                    } else {
                        session.notifyFailure(session.device, null, "连接失败,确认订单上传失败");
                        return;
                    }
                } else if (CommandUtilsWrapper.isAbortResult(data)) {
                    // A successful abort reply starts again with the online connect command.
                    if (CommandUtilsWrapper.getAbortResultStatus(data)) {
                        sendOnlineConnect();
                        return;
                    } else {
                        session.notifyFailure(session.device, null, "连接失败,请重启设备");
                        return;
                    }
                } else {
                    // Frames of any other type are ignored without a state change.
                    return;
                }
            } else {
                // The frame is still incomplete, so the handler waits for more chunks.
                return;
            }
        }
    }

    /**
     * Queues ConfirmOrderTask on the async executor instead of running it on the calling thread.
     */
    final void confirmOrder() {
        AsyncQueueExecutor.getInstance().execute(new ConfirmOrderTask(this));
    }

    private void sendAbort() {
        String command = CommandUtilsWrapper.getAbortCommand();
        session.startTimer(TimeOut.SendAbort, 1500);
        session.writeData(this.characteristic, command);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String key = gatt.getDevice().getAddress();
        if (key != null && key.equals(session.device.address)
                && !session.device.isTimeout
                && session.started) {
            onResponse(characteristic.getValue());
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Only a successful change to the connected state is handled; disconnects and error
        // statuses are ignored here.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
            String key = gatt.getDevice().getAddress();
            if (key != null && session.device != null && key.equals(session.device.address) && !session.device.isTimeout && session.started) {
                // Clearing the characteristic stops one from an earlier connection being used
                // before discovery finishes.
                this.characteristic = null;
                // Discovery gets a 15 s Discover timer, armed before discoverServices is called.
                session.startTimer(TimeOut.Discover, 15000);
                gatt.discoverServices();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // 0 is BluetoothGatt.GATT_SUCCESS; a failed discovery is ignored here.
        if (status == 0) {
            String key = gatt.getDevice().getAddress();
            if (key != null && key.equals(session.device.address) && !session.device.isTimeout && session.started) {
                List<BluetoothGattService> services = gatt.getServices();
                if (services != null) {
                    for (BluetoothGattService service : services) {
                        List<BluetoothGattCharacteristic> charSteristics = service.getCharacteristics();
                        if (charSteristics != null) {
                            for (BluetoothGattCharacteristic characteristic : charSteristics) {
                                // The UUID prefix match ignores case. break leaves only the inner
                                // loop, so a match in a later service replaces one found earlier.
                                if (characteristic.getUuid().toString().toLowerCase().indexOf("0000ffe1") == 0) {
                                    this.characteristic = characteristic;
                                    break;
                                }
                            }
                        }
                    }
                }
                // When no characteristic matches, nothing more happens here and the Discover timer
                // stays armed.
                if (this.characteristic != null) {
                    // Notifications are enabled locally, then on the device by writing
                    // ENABLE_NOTIFICATION_VALUE to the descriptor when it is present.
                    session.gatt.setCharacteristicNotification(this.characteristic, true);
                    BluetoothGattDescriptor descriptor = this.characteristic.getDescriptor(BluetoothDevice.DESCRIPTOR_UUID);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        session.gatt.writeDescriptor(descriptor);
                    }
                    // Android runs one GATT operation at a time, so the settings request waits 500
                    // ms behind the descriptor write.
                    MainThreadExecutor.getInstance().executeDelayed(new ReturnSettingRequestTask(this), 500);
                }
            }
        }
    }
}
