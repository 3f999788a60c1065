/*
 * Reads a device's settings over a BleSession's socket. Once connected to the session's device, it
 * sends the settings query with a 1500 ms timer and rebuilds the reply from hex chunks, in the
 * same way as the connect handshake. It reports success with the device id when the status is true
 * and the id has the SDK prefix, and failure otherwise. Frames of any other type are dropped, and
 * nothing is processed once the session has stopped or its device has timed out.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.text.TextUtils;

import client.android.yixiaotong.sdk.LeXiaoTongSDK;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketConfig;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.IntegerUtils;

import java.util.Arrays;

class DeviceSettingListener implements SocketListener
{
    final BleSession session;
    /**
     * The previous chunk received; a chunk equal in content to it is skipped.
     */
    private byte[] lastData;

    /**
     * Hex characters still missing from the current frame; zero or less triggers decoding.
     */
    public int remainingLength;
    /**
     * Hex text of the frame being built, or null when no header has been seen since the last
     * decode.
     */
    public StringBuilder responseBuffer;

    DeviceSettingListener(BleSession session)
    {
        this.session = session;

        lastData = null;
        remainingLength = 0;
    }

    @Override
    public void onReceive(byte[] data)
    {
        if (session.device.isTimeout || !session.started) return;

        parseResponse(data);
    }


    private void parseResponse(byte[] data)
    {
        if (lastData == null || !Arrays.equals(lastData, data))
        {
            lastData = data;

            String hex = HexString.bufferToHex(data);
            // A 550001 header starts a new frame and drops any partial one. (length − 1) × 2 hex
            // characters are expected after the six-character header, minus what this chunk
            // already holds.
            if (hex.startsWith("550001") && hex.length() >= 8)
            {
                responseBuffer = new StringBuilder();
                responseBuffer.append(hex);

                byte[] lengthData = HexString.hexToBuffer(hex.substring(6, 8));
                byte[] totalData = new byte[4];
                System.arraycopy(lengthData, 0, totalData, totalData.length - lengthData.length, lengthData.length);

                remainingLength = (IntegerUtils.bytesToInt2(totalData, 0) - 1) * 2; //减去固定长度1个字节
                remainingLength -= (hex.length() - 6);
            }
            else
            {
                // Continuation chunks are discarded when no frame has been started.
                if (responseBuffer == null) return;

                responseBuffer.append(hex);
                remainingLength -= hex.length();
            }

            if (remainingLength <= 0 && responseBuffer != null)
            {
                byte[] data2 = HexString.hexToBuffer(responseBuffer.toString());

                // Cleared before dispatch, so the next frame needs its own header.
                responseBuffer = null;

                if (CommandUtilsWrapper.isReturnSettingResult(data2))
                {
                    boolean status = CommandUtilsWrapper.getReturnSettingResultStatus(data2);
                    if (status)
                    {
                        String deviceId = CommandUtilsWrapper.getReturnSettingDeviceIdResult(data2);
                        if (!TextUtils.isEmpty(deviceId) && deviceId.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX))
                        {
                            BleSession.notifySuccess(session, session.device, deviceId);
                        }
                        else
                        {
                            // A missing or unexpected device id is reported with a null timeout,
                            // the same as a false status.
                            BleSession.notifyFailure(session, session.device, null);
                        }
                    }
                    else
                    {
                        BleSession.notifyFailure(session, session.device, null);
                    }
                }
            }
        }
    }

    @Override
    public void onConnected(SocketConfig config)
    {
        final String address = config.getAddress();
        // Events for a different address, or events after the session stopped or timed out, are
        // ignored.
        if (address == null || session.device == null || !address.equals(session.device.address)
                || session.device.isTimeout || !session.started) return;

        BleSession.startTimer(session, TimeOut.SendGetDeviceSettingCommand, 1500);
        String command = CommandUtilsWrapper.getReturnSettingCommand();

        session.connection.write(HexString.hexToBuffer(command));
    }

    @Override
    public void onOpen() {}
    @Override
    public void onConnecting(SocketConfig config) {}
    @Override
    public void onClose() {}
    @Override
    public void onWriteSuccess() {}
    @Override
    public void onDisconnected(SocketConfig config) {}
    @Override
    public void onWriteFail() {}
    @Override
    public void onConnectFail(SocketConfig config) {}
    @Override
    public void onTimeout() {}
}
