/*
 * Drives the connect handshake for a DeviceOpener over its socket connection. When the socket
 * reports a connection to the opener's device address, it asks the device for its settings. Each
 * reply is rebuilt from hex chunks into one frame and handled by type: a valid settings reply
 * leads to the connect command; a connect reply leads to a confirm command or to a queued order
 * task; a confirm or abort reply ends in success, failure or another connect command. Each command
 * write is preceded by a timeout scheduled on the opener, and every outcome is reported through
 * the opener's notify methods, which post to the main thread.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.text.TextUtils;

import client.android.yixiaotong.sdk.LeXiaoTongSDK;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketConfig;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.IntegerUtils;
import client.android.yixiaotong.sdk.utils.NetworkUtils;
import client.android.yixiaotong.sdk.utils.executor.AsyncQueueExecutor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

class ConnectResultListener implements SocketListener
{
    final DeviceOpener opener;
    /**
     * Set from network availability when a settings reply is accepted. It chooses between the
     * online and offline connect and confirm commands, decides how connect statuses 0 and 2 are
     * handled, and is passed on to notifySuccess.
     */
    boolean online;
    /**
     * Device number taken from the latest successful connect reply and sent with the confirm
     * command.
     */
    private String deviceHexNo;
    /**
     * The previous chunk received; a chunk equal in content to it is ignored, so a repeated
     * notification is not appended twice.
     */
    private byte[] lastData;

    /**
     * Hex characters still expected before the frame in responseBuffer is complete; zero or less
     * triggers decoding.
     */
    public int remainingLength;
    /**
     * Hex text of the frame being assembled. It is null when no header has been seen since the
     * last decode, and in that state non-header chunks are dropped.
     */
    public StringBuilder responseBuffer;

    ConnectResultListener(DeviceOpener opener)
    {
        this.opener = opener;
        lastData = null;
        remainingLength = 0;
    }

    @Override
    public void onReceive(byte[] data)
    {
        // Once the opener is closed or its device has timed out, late replies are ignored, so no
        // second outcome is reported.
        if (opener.device.isTimeout || !opener.open) return;

        parseResponse(data);
    }


    private void parseResponse(byte[] data)
    {
        if (lastData == null || !Arrays.equals(lastData, data))
        {
            lastData = data;

            String hex = HexString.bufferToHex(data);
            // A chunk starting with the 550001 header begins a new frame and discards any partly
            // built one. The length check makes sure the length byte after the header is present.
            if (hex.startsWith("550001") && hex.length() >= 8)
            {
                responseBuffer = new StringBuilder();
                responseBuffer.append(hex);

                // The single length byte after the header is right-aligned in a four-byte array
                // before it is converted to an int.
                byte[] lengthData = HexString.hexToBuffer(hex.substring(6, 8));
                byte[] totalData = new byte[4];
                System.arraycopy(lengthData, 0, totalData, totalData.length - lengthData.length, lengthData.length);

                // (length − 1) bytes, doubled to hex characters, are expected after the
                // six-character header, and whatever this chunk already carries past the header is
                // subtracted. With a length of 20 and a first chunk of 20 hex characters, 38 − 14
                // = 24 characters are still to come.
                remainingLength = (IntegerUtils.bytesToInt2(totalData, 0) - 1) * 2; //减去固定长度1个字节
                remainingLength -= (hex.length() - 6);
            }
            else
            {
                if (responseBuffer == null) return;

                responseBuffer.append(hex);
                // Each continuation chunk counts its full hex length against the remainder. A
                // chunk that overshoots leaves the remainder negative, which still completes the
                // frame.
                remainingLength -= hex.length();
            }

            if (remainingLength <= 0 && responseBuffer != null)
            {
                byte[] data2 = HexString.hexToBuffer(responseBuffer.toString());

                // Clearing the buffer before dispatch means the next chunk must carry a new header
                // to start a frame.
                responseBuffer = null;

                // For a settings reply, the handshake continues only when the status is true and
                // the device id is non-empty and starts with the SDK prefix; otherwise the session
                // fails.
                if (CommandUtilsWrapper.isReturnSettingResult(data2))
                {
                    boolean status = CommandUtilsWrapper.getReturnSettingResultStatus(data2);
                    if (status)
                    {
                        String deviceId = CommandUtilsWrapper.getReturnSettingDeviceIdResult(data2);
                        if (!TextUtils.isEmpty(deviceId) && deviceId.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX))
                        {
                            // Network availability is sampled once here and fixes online or
                            // offline mode for the rest of this handshake.
                            this.online = NetworkUtils.isNetworkAvailable(opener.context);

                            sendConnect();
                        }
                        else
                        {
                            // 失败：终止失败
                            opener.notifyFail(opener.device, null, "终止消费失败");
                        }
                    }
                    else
                    {
                        // 失败：终止失败
                        opener.notifyFail(opener.device, null, "终止消费失败");
                    }
                }
                else if (CommandUtilsWrapper.isConnectResult(data2))
                {
                    // Connect status 0 proceeds, 1 fails, 2 proceeds only when online and fails
                    // offline, 15 reports the device as busy, and any other value fails.
                    short connectResult = CommandUtilsWrapper.getConnectResultStatus(data2);
                    if (connectResult == 0)
                    {
                        // In online mode, status 0 does not send a confirm. The user id, balance
                        // and device time go into an OrderBean instead.
                        if (this.online)
                        {
                            this.deviceHexNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(data2);

                            long userId = CommandUtilsWrapper.getConnectResultUserId(data2);
                            // A negative balance is clamped to 0 before it is narrowed to short.
                            short balance = (short)Math.max(0, CommandUtilsWrapper.getConnectResultBalance(data2));
                            String content = CommandUtilsWrapper.getConnectResultTime(data2);
                            String time;
                            try
                            {
                                // The device time carries no year, so the current year is
                                // added, or the previous year when the month is later than the
                                // current one: 0315093000 gives that year followed by -03-15
                                // 09:30:00.
                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR);
                                SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date date = parser.parse(year + content);
                                Calendar parsed = Calendar.getInstance();
                                parsed.setTime(date);
                                if (parsed.get(Calendar.MONTH) > calendar.get(Calendar.MONTH))
                                {
                                    date = parser.parse((year - 1) + content);
                                }
                                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                            }
                            catch (ParseException ex)
                            {
                                // If the device time cannot be parsed, the phone's current time is
                                // used, so the order still gets a timestamp.
                                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            }

                            OrderBean order = new OrderBean();
                            order.studentNo = userId;
                            order.money = balance;
                            order.time = time;

                            // The order is handed, together with this listener, to a task on the
                            // async queue rather than handled here.
                            AsyncQueueExecutor.getInstance().execute(new OfflineRetryTask(this, order));
                        }
                        else
                        {
                            // In offline mode, status 0 stores the device number and moves
                            // straight on to the confirm command.
                            deviceHexNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(data2);

                            sendConfirm();
                        }
                    }
                    else if (connectResult == 1)
                    {
                        // 失败：连接失败
                        opener.notifyFail(opener.device, null, "连接失败");
                    }
                    else if (connectResult == 2)
                    {
                        // Status 2 is treated like status 0 offline only when online: it stores
                        // the device number and confirms.
                        if (this.online)
                        {
                            deviceHexNo = CommandUtilsWrapper.getConnectResultDeviceHexNo(data2);

                            sendConfirm();
                        }
                        else
                        {
                            // 失败：余额不足
                            opener.notifyFail(opener.device, null, "余额不足");
                        }
                    }
                    else if (connectResult == 15)
                    {
                        // 失败：设备正忙
                        opener.notifyFail(opener.device, null, "设备正忙,无法使用");
                    }
                    else
                    {
                        // 失败：未知错误
                        opener.notifyFail(opener.device, null, "连接失败");
                    }
                }
                else if (CommandUtilsWrapper.isConfirmResult(data2))
                {
                    // Confirm statuses 0 and 3 report success in the current mode, 5 sends the
                    // connect command again, and every other value fails with its own message.
                    short confirmResult = CommandUtilsWrapper.getConfirmResultStatus(data2);
                    if (confirmResult == 0)
                    {
                        // 成功：连接成功
                        opener.notifySuccess(opener.device, online);
                    }
                    else if (confirmResult == 1)
                    {
                        // 失败：连接失败,确认订单上传失败
                        opener.notifyFail(opener.device, null, "连接失败,确认订单上传失败");
                    }
                    else if (confirmResult == 2)
                    {
                        // 失败：连接失败,余额不足
                        opener.notifyFail(opener.device, null, "连接失败,余额不足");
                    }
                    else if (confirmResult == 3)
                    {
                        // 成功
                        opener.notifySuccess(opener.device, online);
                    }
                    else if (confirmResult == 5)
                    {
                        // 重新发送连接指令
                        sendConnect();
                    }
                    else if (confirmResult == 13)
                    {
                        // 失败：连接失败,空间不足,不允许脱网消费
                        opener.notifyFail(opener.device, null, "空间不足,不允许脱网消费");
                    }
                    else if (confirmResult == 14)
                    {
                        // 失败：连接失败,写存储器失败
                        opener.notifyFail(opener.device, null, "写存储器失败");
                    }
                    else if (confirmResult == 15)
                    {
                        // 失败：连接失败,设备正忙
                        opener.notifyFail(opener.device, null, "设备正忙,无法使用");
                    }
                    else
                    {
                        // 失败：连接失败,确认订单上传失败
                        opener.notifyFail(opener.device, null, "连接失败,确认订单上传失败");
                    }
                }
                else if (CommandUtilsWrapper.isAbortResult(data2))
                {
                    // A successful abort reply restarts the handshake with a new connect command.
                    boolean abortResult = CommandUtilsWrapper.getAbortResultStatus(data2);
                    if (abortResult)
                    {
                        sendConnect();
                    }
                    else
                    {
                        // 失败：连接失败,请重启设备
                        opener.notifyFail(opener.device, null, "连接失败,请重启设备");
                    }
                }
            }
        }
    }

    //=============================================================

    final void sendConnect()
    {
        // The two branches differ only in the command builder used. Both build the command with
        // the opener's session number and schedule a 1500 ms SendConnect timeout before writing.
        if (online)
        {
            String newConnectCmd = CommandUtilsWrapper.getOnlineConnectCommand(opener.sessionNo);
            opener.scheduleTimeOut(TimeOut.SendConnect, 1500);
            opener.connection.write(HexString.hexToBuffer(newConnectCmd));
        }
        else
        {
            String newConnectCmd = CommandUtilsWrapper.getOfflineConnectCommand(opener.sessionNo);
            opener.scheduleTimeOut(TimeOut.SendConnect, 1500);
            opener.connection.write(HexString.hexToBuffer(newConnectCmd));
        }
    }

    final void sendConfirm()
    {
        // The listener is asked for the order on each call. When it returns null, the balance and
        // order id already on the opener are used.
        opener.openBean = opener.queryAgreeOpen();
        if (opener.openBean != null)
        {
            opener.balance = opener.openBean.balance;
            opener.orderId = opener.openBean.orderId;
        }

        if (online)
        {
            // A zero balance sends nothing and only schedules a FailConnect timeout.
            // scheduleTimeOut raises the 100 ms to its 1000 ms minimum, so nothing more happens
            // here until that timer fires.
            if (opener.balance == 0)
            {
                opener.scheduleTimeOut(TimeOut.FailConnect, 100);
            }
            else if (opener.balance > 0)
            {
                // The confirm command carries the order id, the balance and the device number from
                // the connect reply.
                String onlineConfirmCommand = CommandUtilsWrapper.getOnlineConfirmCommand(
                        opener.orderId, opener.balance, deviceHexNo);

                opener.scheduleTimeOut(TimeOut.SendConfirm, 1500);
                opener.connection.write(HexString.hexToBuffer(onlineConfirmCommand));
            }
        }
        else
        {
            if (opener.balance == 0)
            {
                opener.scheduleTimeOut(TimeOut.FailConnect, 100);
            }
            else if (opener.balance > 0)
            {
                String offlineConfirmCommand = CommandUtilsWrapper.getOfflineConfirmCommand(
                        opener.orderId, opener.balance, deviceHexNo);

                opener.scheduleTimeOut(TimeOut.SendConfirm, 1500);
                opener.connection.write(HexString.hexToBuffer(offlineConfirmCommand));
            }
        }
    }

    /**
     * Writes the abort command after scheduling a 1500 ms SendAbort timeout; the abort reply is
     * handled in parseResponse.
     */
    private void sendAbort()
    {
        String abortCommand = CommandUtilsWrapper.getAbortCommand();

        opener.scheduleTimeOut(TimeOut.SendAbort, 1500);

        opener.connection.write(HexString.hexToBuffer(abortCommand));
    }

    //=============================================================

    @Override
    public void onOpen() {}

    @Override
    public void onConnecting(SocketConfig config) {}

    @Override
    public void onClose()
    {

    }

    @Override
    public void onConnected(SocketConfig config)
    {
        // Callbacks for another address or a missing device, and callbacks after the session
        // closed or timed out, are ignored.
        final String address = config.getAddress();
        if (address == null || opener.device == null || !address.equals(opener.device.address)
                || opener.device.isTimeout || !opener.open) return;

        // send ask
        {
            // First step of the handshake: ask the device for its settings, with a 1500 ms
            // timeout.
            opener.scheduleTimeOut(TimeOut.SendGetDeviceSettingCommand, 1500);

            String command = CommandUtilsWrapper.getReturnSettingCommand();

            opener.connection.write(HexString.hexToBuffer(command));
        }
    }

    @Override
    public void onWriteSuccess()
    {

    }

    @Override
    public void onDisconnected(SocketConfig config)
    {

    }

    @Override
    public void onWriteFail()
    {

    }

    @Override
    public void onConnectFail(SocketConfig config)
    {

    }

    @Override
    public void onTimeout()
    {

    }
}
