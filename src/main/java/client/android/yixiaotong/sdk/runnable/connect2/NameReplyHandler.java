/*
 * Drives the two-step socket exchange for NameSettingController. Once the controller's device
 * connects, it sends the read-settings command. A successful read whose device id carries the SDK
 * prefix then triggers the set-name command with the new name. Incoming chunks are turned into hex
 * text and joined into one reply, sized by the length byte of the chunk that starts it. Each step
 * arms a 1500 ms controller timeout, and the outcome reaches the controller through notifySuccess
 * or notifyFail, whose tasks stop the controller.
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

class NameReplyHandler implements SocketListener {
    final NameSettingController controller;
    /**
     * Chunk handled most recently; a chunk equal to it is skipped as a repeat. Because this
     * handler lives as long as its controller, the value carries over between sessions.
     */
    private byte[] lastData;

    /**
     * Hex characters still missing from the reply being assembled; zero or below means the reply
     * is complete.
     */
    public int expectedLength;

    NameReplyHandler(NameSettingController controller) {
        this.controller = controller;
        lastData = null;
        expectedLength = 0;
    }

    /**
     * Hex text of the reply being assembled; null when no reply is in progress, so a chunk that
     * arrives without a header is dropped.
     */
    public StringBuilder replyBuffer;

    private void handleReply(byte[] data) {
        if ((lastData == null) || !Arrays.equals(lastData, data)) {
            lastData = data;

            String packet = HexString.bufferToHex(data);
            // A header chunk starts with 55 00 01 and must hold at least four bytes (eight hex
            // characters), so the length byte at hex offset 6 exists. A new header discards any
            // partial reply.
            if (packet.startsWith("550001") && (packet.length() >= 8)) {
                // 提取数据包中表示长度的字节(一个字节占两个字符)并转成整型
                replyBuffer = new StringBuilder();
                replyBuffer.append(packet);
                byte[] lengthBuffer = HexString.hexToBuffer(packet.substring(6, 8));
                byte[] buffer4 = new byte[4];
                // Right-aligns the single length byte in a four-byte array before
                // IntegerUtils.bytesToInt2 converts it.
                System.arraycopy(lengthBuffer, 0, buffer4, 4 - lengthBuffer.length, lengthBuffer.length);
                // The count below subtracts what the header chunk already holds. If the converted
                // length is 10 and the header chunk is 20 hex characters, (10 - 1) * 2 - (20 - 6)
                // = 4, so two more bytes must arrive.
                int length = IntegerUtils.bytesToInt2(buffer4, 0);
                // 计算需要接收的字符长度
                expectedLength = (length - 1) * 2 - (packet.length() - 6);
            } else if (replyBuffer == null) {
                return; // 读到后续包的数据，但Buffer为空，不做处理
            } else {
                replyBuffer.append(packet);
                // Continuation chunks count down the remaining hex characters. A chunk larger than
                // the remainder drives the count below zero, which still completes the reply.
                expectedLength -= packet.length();
            }

            if ((expectedLength <= 0) && (replyBuffer != null)) {
                // 数据接收完毕
                byte[] replyData = HexString
                        .hexToBuffer(replyBuffer.toString());
                // The buffer is cleared before the reply is acted on, so the next chunk must be a
                // new header.
                replyBuffer = null;

                // Settings-read reply: only a successful read whose device id starts with
                // LeXiaoTongSDK.DEVICEID_PREFIX moves on to writing the name. Every other outcome
                // fails with a null TimeOut.
                if (CommandUtilsWrapper.isReturnSettingResult(replyData)) {
                    if (CommandUtilsWrapper
                            .getReturnSettingResultStatus(replyData)) {
                        String deviceId = CommandUtilsWrapper.getReturnSettingDeviceIdResult(replyData);
                        if (!TextUtils.isEmpty(deviceId)
                                && deviceId
                                .startsWith(LeXiaoTongSDK.DEVICEID_PREFIX)) {
                            // 下发设置命令
                            controller.startTimeout(TimeOut.WriteSetting,
                                    1500);
                            // The WriteSetting timer armed just above replaces the read-stage
                            // timer, so only the write stage can now time out. The command carries
                            // the controller's new name.
                            String settingAddressCommand = CommandUtilsWrapper
                                    .setAddressCommand(controller.deviceName);


                            controller.socket.send(HexString
                                    .hexToBuffer(settingAddressCommand));
                        } else {
                            // 取参数失败
                            controller.notifyFail(controller.device, null);
                        }
                    } else {
                        // 取参数失败
                        controller.notifyFail(controller.device, null);
                    }
                } else if (CommandUtilsWrapper
                        .isReturnSetDeviceName(replyData)) {
                    // Name-write reply: its status decides between success and failure. A complete
                    // reply matching neither type is dropped, leaving the pending timer to decide.
                    if (CommandUtilsWrapper
                            .getSettingnameResultStatus(replyData)) {
                        controller.notifySuccess(controller.device);
                    } else {
                        // 设置失败
                        controller.notifyFail(controller.device, null);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onConnecting(SocketConfig config) {

    }

    @Override
    public void onReceive(byte[] data) {
        // Chunks are ignored once the controller has stopped or its current stage has timed out.
        if (!controller.device.isTimeout && controller.running) {
            handleReply(data);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConnected(SocketConfig config) {
        // Only a connection to this controller's own device, while it is running and not timed
        // out, starts the exchange; events for other addresses are ignored.
        if ((config.getAddress() == null)
                || (controller.device == null)
                || !config.getAddress().equals(controller.device.address)
                || controller.device.isTimeout || !controller.running) {
            return;
        }


        // The read-settings stage gets its own 1500 ms timeout, which replaces the 5000 ms Connect
        // timer armed in start.
        controller.startTimeout(TimeOut.SendGetDeviceSettingCommand,
                1500);
        String initCommand = CommandUtilsWrapper.getReturnSettingCommand();

        controller.socket.send(HexString.hexToBuffer(initCommand));
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnectFailed(SocketConfig config) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onDeviceFound(SocketConfig config) {

    }

    @Override
    public void onEnd() {

    }
}
