/*
 * Carries a DeviceSettingTask through the settings write once connectGatt has been called.
 * Connection leads to service discovery, and discovery to enabling notifications on the first
 * 0000ffe1 characteristic, with SettingDelayRunnable sending the read-setting command 500 ms
 * later. Notification packets are joined into frames. A valid read-setting reply is rebuilt into a
 * 32-hex-character settings record that is written back, and the device's reply to that write ends
 * the task through notifySuccess or notifyFail. Callbacks act only while the task runs, its device
 * has not timed out and the event comes from its address; each stage re-arms the task timeout.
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
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.IntegerUtils;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

class SettingGattCallback extends BluetoothGattCallback {
	/**
	 * Last notification bytes processed, kept to skip an identical repeat.
	 */
	private byte[] lastValue = null;
	/**
	 * Partial frame as hex text; null means no frame is being collected.
	 */
	public StringBuilder responseBuffer;
	/**
	 * Hex characters the open frame still needs before it is parsed.
	 */
	public int expectedLength = 0;
	/**
	 * Characteristic used for notifications and writes; reset on each connection and read by
	 * SettingDelayRunnable.
	 */
	BluetoothGattCharacteristic characteristic;
	final DeviceSettingTask task;

	SettingGattCallback(DeviceSettingTask task) {
		super();
		this.task = task;
	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
										BluetoothGattCharacteristic characteristic) {
		String address = gatt.getDevice().getAddress();
		if (null != address && address.equals(task.device.address) && !task.device.isTimeout && task.running) {
			handleResponse(characteristic.getValue());
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
										int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				String address = gatt.getDevice().getAddress();
				if (null != address && null != task.device
						&& address.equals(task.device.address) && !task.device.isTimeout && task.running) {
					characteristic = null;
					// The new timer replaces the connect timer, whose runnable then no longer
					// matches task.timer and does nothing when it fires.
					task.startTimeout(TimeOut.Discover, 8000);
					gatt.discoverServices();
				}
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			String address = gatt.getDevice().getAddress();
			if (null != address && address.equals(task.device.address) && !task.device.isTimeout && task.running) {
				List<BluetoothGattService> services = gatt.getServices();
				if (null != services) {
					for (BluetoothGattService service : services) {
						List<BluetoothGattCharacteristic> characteristics = service
								.getCharacteristics();
						if (null != characteristics) {
							for (BluetoothGattCharacteristic character : characteristics) {
								String uuid = character.getUuid()
										.toString().toLowerCase();
								if (uuid
										.indexOf("0000ffe1") == 0) {
									characteristic = character;
									// Only the inner loop ends here, so a match in a later service
									// overrides an earlier one.
									break;
								}
							}
						}
					}
				}
				// If nothing matched, the Discover timeout armed at connection ends the task
				// through TaskTimeoutRunnable and TaskFailRunnable.
				if (null != characteristic) {
					task.gatt.setCharacteristicNotification(characteristic,
							true);
					BluetoothGattDescriptor clientConfig = characteristic
							.getDescriptor(BluetoothDevice.DESCRIPTOR_UUID);
					if (clientConfig != null) {
						clientConfig
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						task.gatt.writeDescriptor(clientConfig);
					}
					// The command write waits 500 ms behind the descriptor write, since Android's
					// GATT client runs one operation at a time.
					MainThreadExecutor.getInstance().executeDelayed(
							new SettingDelayRunnable(this), 500);
				}
			}
		}
	}

	private void handleResponse(byte[] buffer) {
		if (null != lastValue && Arrays.equals(lastValue, buffer)) {
			return;
		}
		lastValue = buffer;
		String responseHexString = HexString.bufferToHex(buffer);
		// A frame starts with 550001 and its length byte; following packets are appended until it is complete
		if (responseHexString.startsWith("550001") && responseHexString.length() >= 8) {
			responseBuffer = new StringBuilder();
			responseBuffer.append(responseHexString);
			String length = responseHexString.substring(6, 8);
			byte[] len = HexString.hexToBuffer(length);
			byte[] len2 = new byte[4];
			System.arraycopy(len, 0, len2, 4 - len.length, len.length);
			// With a length value of 10 and a single 12-byte packet (24 hex characters), this
			// gives (10-1)*2-(24-6)=0, so the frame is complete at once.
			expectedLength = (IntegerUtils.bytesToInt2(len2, 0) - 1) * 2 - (responseHexString.length() - 6);
		} else if (null != responseBuffer) {
			responseBuffer.append(responseHexString);
			expectedLength = expectedLength - responseHexString.length();
		} else {
			// Packets that arrive with no frame open and no header are dropped.
			return;
		}
		if (expectedLength <= 0 && null != responseBuffer) {
			byte[] byteBuf = HexString.hexToBuffer(responseBuffer.toString());
			// Reset before parsing so a later packet cannot extend a frame already handled.
			responseBuffer = null;
			if (CommandUtilsWrapper.isReturnSettingResult(byteBuf)) {
				if (CommandUtilsWrapper.getReturnSettingResultStatus(byteBuf)) {
					String str = CommandUtilsWrapper
							.getReturnSettingDeviceIdResult(byteBuf);
					if (!TextUtils.isEmpty(str)
							&& str.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX)) {
						// The WriteSetting stage gets 1500 ms for the record write and its reply.
						task.startTimeout(TimeOut.WriteSetting, 1500);
						String preCommand = CommandUtilsWrapper
								.getReturnSettingResult(byteBuf);
						StringBuilder sb = new StringBuilder();
						// Record layout: first 4 hex characters of the returned setting, the
						// student number, "00", local time as yyMMddHHmm, the device type string,
						// then "0E0F".
						sb.append(preCommand.substring(0, 4));
						sb.append(task.address);
						sb.append("00");

						Calendar calendar = Calendar.getInstance();
						String Data = new SimpleDateFormat("yyMMddHHmm").format(calendar.getTime());
						sb.append(Data);
						sb.append(CommandUtilsWrapper
								.getReturnSettingDeviceTypeStringResult(byteBuf));
						sb.append("0E0F");

						String contentHexString = sb.toString().trim();
						int len = contentHexString.length();
						// The fixed parts take 4+2+10+4=20 characters, so the student number and
						// device type must fill 12; a 10-character number with a 2-character type
						// gives 32, and any other total fails the task without writing.
						if (len != 32) {
							task.notifyFail(task.device, null);
						} else {
							String data = "00000000";
							String content = CommandUtilsWrapper
									.getSettingCommand(contentHexString, data);
							task.writeCommand(characteristic,
									content);
						}
					} else {
						task.notifyFail(task.device, null);
					}
				} else {
					task.notifyFail(task.device, null);
				}
			} else if (CommandUtilsWrapper.isSettingResult(byteBuf)) {
				if (CommandUtilsWrapper.getSettingResultStatus(byteBuf)) {
					task.notifySuccess(task.device);
					// Passes false to isReadSettingCommandStatus once success has been posted;
					// start() checks isReadSettingCommand() before it connects.
					CommandUtilsWrapper.isReadSettingCommandStatus(false);
				} else {
					task.notifyFail(task.device, null);
				}
			}

		}
	}
}
