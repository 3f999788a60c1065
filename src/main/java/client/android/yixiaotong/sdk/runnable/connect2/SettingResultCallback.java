/*
 * Handles the setting reply for ReadSettingTask. Once the target device connects, it sends the
 * read command, then joins incoming packets into one response and reports success or failure.
 * remainingLength, lastData and responseBuilder carry the reassembly state from one packet to the
 * next. All other socket events are ignored.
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

class SettingResultCallback implements SocketListener {
	final ReadSettingTask controller;
	
	public int remainingLength;
	private byte[] lastData;
	public StringBuilder responseBuilder;
	
	SettingResultCallback(ReadSettingTask controller) {
		super();
		this.controller = controller;
		this.lastData = null;
		this.remainingLength = 0;
	}

	@Override
	public void onDeviceFound(SocketConfig config) {
		
	}

	@Override
	public void onConnected(SocketConfig config) {
		// Events for other addresses, or ones arriving after a timeout or stop, are ignored;
		// otherwise the ReadSetting timer supersedes the Connect timer before the command is
		// written.
		String socketName = config.getAddress();
		if(socketName != null && controller.device != null && socketName.equals(controller.device.address)) {
			if(controller.device.isTimeout || !controller.started) {
				return;
			}
			
			controller.startTimer(TimeOut.ReadSetting, 1500);
			
			String command = CommandUtilsWrapper.getReturnSettingCommand();
			byte[] data = HexString.hexToBuffer(command);
			controller.socket.write(data);
		}
	}

	@Override
	public void onDisconnected(SocketConfig config) {
		
	}

	@Override
	public void onConnectFailed(SocketConfig config) {
		
	}

	@Override
	public void onDataReceived(byte[] data) {
		if(!controller.device.isTimeout && controller.started)
			parseResponse(data);
	}
	
	private void parseResponse(byte[] responseData) {
		// A packet identical to the previous one is dropped; only consecutive duplicates are
		// caught, because lastData holds just one packet.
		if(lastData != null && Arrays.equals(lastData, responseData)) {
			// 与上一次数据完全相同，丢弃
			return;
		}
		lastData = responseData;
		
		String hexResponse = HexString.bufferToHex(responseData);
		// A packet that begins 55 00 01 and has at least four bytes starts a new response and
		// discards any partial one.
		if(hexResponse.startsWith("550001") && hexResponse.length() >= 8) {
			// 新的响应
			responseBuilder = new StringBuilder();
			responseBuilder.append(hexResponse);
			
			// 第4个字节为报文长度，换算成还需接收的十六进制字符数
			byte[] b = HexString.hexToBuffer(hexResponse.substring(6, 8));
			byte[] data = new byte[4];
			System.arraycopy(b, 0, data, 4 - b.length, b.length);
			// With L as the fourth byte, the response holds (L-1)*2 hex characters after its first
			// three bytes; for L = 32 and a 20-byte first packet, 62 - 34 = 28 characters are
			// still to come.
			remainingLength = (IntegerUtils.bytesToInt2(data, 0) - 1) * 2 - (hexResponse.length() - 6);
		} else if(responseBuilder != null) {
			// 数据拼接
			responseBuilder.append(hexResponse);
			// In that example, a following 14-byte packet subtracts 28 and brings the count to 0,
			// which completes the response.
			remainingLength -= hexResponse.length();
		} else {
			// 非法数据
			return;
		}
		
		if(remainingLength <= 0 && responseBuilder != null) {
			byte[] totalData = HexString.hexToBuffer(responseBuilder.toString());
			responseBuilder = null;
			
			// Only a setting reply is acted on; any other complete message produces no callback
			// and leaves the pending timer to fail the read.
			if(CommandUtilsWrapper.isReturnSettingResult(totalData)) {
				// 请求返回
				if(CommandUtilsWrapper.getReturnSettingResultStatus(totalData)) {
					// 成功
					String deviceId = CommandUtilsWrapper.getReturnSettingDeviceIdResult(totalData);
					// Success needs a non-empty device ID with the SDK's prefix; otherwise the
					// failure is reported with no timeout stage.
					if(!TextUtils.isEmpty(deviceId) && deviceId.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX)) {
						CommandUtilsWrapper.isReadSettingCommandStatus(true);
						controller.notifySuccess(controller.device, CommandUtilsWrapper.getReturnSettingResult(totalData));
					} else {
						// 返回的ID为空或前缀不符
						controller.notifyFailure(controller.device, null);
					}
				} else {
					// 失败
					controller.notifyFailure(controller.device, null);
				}
			}
		}
	}

	@Override
	public void onScanStarted() {
		
	}

	@Override
	public void onScanFinished() {
		
	}

	@Override
	public void onScanFailed() {
		
	}

	@Override
	public void onBluetoothOn() {
		
	}
	
	@Override
	public void onBluetoothOff() {
		
	}
}
