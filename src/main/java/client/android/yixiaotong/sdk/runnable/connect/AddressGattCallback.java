/*
 * Drives the GATT side of a SettingSession. A successful connection starts service discovery.
 * Discovery finds the characteristic whose UUID begins with 0000ffe1, enables notifications on it
 * and, 500 ms later, has ReadSettingDelayRunnable send the read-setting command. Notification
 * packets are joined into frames: a read-setting reply carrying a device id with the SDK prefix
 * leads to the address command, and the reply to that ends the session through notifySuccess or
 * notifyFail. Every callback acts only while the session is running, its device has not timed out
 * and the event comes from the session's device address, and each stage arms a new session timeout
 * before it waits.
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

import java.util.Arrays;
import java.util.List;

class AddressGattCallback extends BluetoothGattCallback {
	/**
	 * Bytes of the last notification handled; a next notification with equal content is dropped.
	 */
	private byte[] lastValue = null;
	/**
	 * Hex text of the frame being assembled, or null when no frame is open; a new frame header
	 * starts it over and a completed frame clears it.
	 */
	public StringBuilder responseBuffer;
	/**
	 * Hex characters still missing from the open frame; zero or less means the frame is complete.
	 */
	public int expectedLength = 0;
	/**
	 * Target for notifications and command writes, found during discovery; cleared on each new
	 * connection and read by ReadSettingDelayRunnable.
	 */
	BluetoothGattCharacteristic characteristic;
	final SettingSession session;
	AddressGattCallback(SettingSession session) {
		super();
		this.session = session;
	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		String address = gatt.getDevice().getAddress();
		// Events from another device, after a stage timeout, or after the session stopped are
		// ignored.
		if (null != address && address.equals(session.device.address) && !session.device.isTimeout && session.running) {
			handleResponse(characteristic.getValue());
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				String address = gatt.getDevice().getAddress();
				if (null != address && null != session.device
						&& address.equals(session.device.address) && !session.device.isTimeout && session.running) {
					characteristic = null;
					// Replaces the pending stage timeout, so service discovery gets 8000 ms before
					// the session fails with TimeOut.Discover.
					session.startTimeout(TimeOut.Discover, 8000);
					gatt.discoverServices();
				}
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			String address = gatt.getDevice().getAddress();
			if (null != address && address.equals(session.device.address) && !session.device.isTimeout && session.running) {
				List<BluetoothGattService> services = gatt.getServices();
				if (null != services) {
					for (BluetoothGattService service : services) {
						List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
						if (null != characteristics) {
							for (BluetoothGattCharacteristic character : characteristics) {
								String uuid = character.getUuid().toString().toLowerCase();
								if (uuid.indexOf("0000ffe1") == 0) {
									characteristic = character;
									// The break leaves only the inner loop, so a matching
									// characteristic in a later service replaces one found
									// earlier.
									break;
								}
							}
						}
					}
				}
				// With no matching characteristic nothing is written, and the session is left
				// waiting on the Discover timeout armed at connection.
				if (null != characteristic) {
					session.gatt.setCharacteristicNotification(characteristic, true);
					BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BluetoothDevice.DESCRIPTOR_UUID);
					if (clientConfig != null) {
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						session.gatt.writeDescriptor(clientConfig);
					}
					// The read-setting command follows 500 ms after the descriptor write is issued
					// rather than at once; Android's GATT client handles one operation at a time.
					MainThreadExecutor.getInstance().executeDelayed(new ReadSettingDelayRunnable(this), 500);
				}
			}
		}
	}

	private void handleResponse(byte[] buffer) {
		// Compared by content, so a repeat of the previous packet is skipped even if it is a new
		// array.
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
			// The single decoded length byte is right-aligned in a 4-byte array before conversion.
			System.arraycopy(len, 0, len2, 4 - len.length, len.length);
			// With a length value of 20 and a first packet of 20 bytes (40 hex characters), this
			// gives (20-1)*2-(40-6)=4, so one more packet carrying at least 4 hex characters
			// completes the frame.
			expectedLength = (IntegerUtils.bytesToInt2(len2, 0) - 1) * 2 - (responseHexString.length() - 6);
		} else if (null != responseBuffer) {
			responseBuffer.append(responseHexString);
			expectedLength = expectedLength - responseHexString.length();
		} else {
			return;
		}
		if (expectedLength <= 0 && null != responseBuffer) {
			byte[] byteBuf = HexString.hexToBuffer(responseBuffer.toString());
			// Cleared before dispatch, so the next packet must begin a new frame.
			responseBuffer = null;
			if (CommandUtilsWrapper.isReturnSettingResult(byteBuf)) {
				if (CommandUtilsWrapper.getReturnSettingResultStatus(byteBuf)) {
					String str = CommandUtilsWrapper.getReturnSettingDeviceIdResult(byteBuf);
					// A reply without a device id carrying the SDK prefix fails the session.
					if (!TextUtils.isEmpty(str) && str.startsWith(LeXiaoTongSDK.DEVICEID_PREFIX)) {
						session.startTimeout(TimeOut.WriteSetting, 1500);
						// If studentNo is not exactly 10 characters, nothing is written here and
						// the WriteSetting timeout just armed stays pending.
						if (session.studentNo.length() == 10) {
							String writeContent = CommandUtilsWrapper.setAddressCommand(session.studentNo);
							session.writeCommand(characteristic, writeContent);
						}
					} else {
						session.notifyFail(session.device, null);
					}
				} else {
					session.notifyFail(session.device, null);
				}
			} else if (CommandUtilsWrapper.isReturnSetDeviceName(byteBuf)) {
				if (CommandUtilsWrapper.getSettingnameResultStatus(byteBuf)) {
					session.notifySuccess(session.device);
				} else {
					session.notifyFail(session.device, null);
				}
			}
		}
	}
}
