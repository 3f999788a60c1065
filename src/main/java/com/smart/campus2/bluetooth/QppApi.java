/*
 * Drives a BLE link through static state shared by every caller. qppEnable picks the service's
 * write characteristic and its notifying characteristics, then subscribes to the first of those;
 * setQppNextNotify subscribes to the rest, one per call, until incoming data is accepted. SendCMD
 * maps the first four characters of a hex command to an ACTION_STATE, records it and writes the
 * whole command with the stored GATT and write characteristic. Each later notification is passed,
 * as a hex string and with the state of the last command sent, to the single registered callback.
 */
package com.smart.campus2.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.smart.campus2.utils.HexBytesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QppApi {
    /**
     * Set by qppEnable and used by setState for every SendCMD write, so qppEnable must run first;
     * resetQppField does not clear it.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * State of the last recognised command written by SendCMD, handed to the callback with each
     * notification so the listener can tell what the data answers; null until then.
     */
    private static ACTION_STATE mState;
    /**
     * Only one listener is kept and setCallback replaces it.
     */
    private static iQppCallback iQppCallback = null;
    private static String YEHEX;

    /**
     * Count of notifying characteristics whose subscription has been requested; qppEnable sets it
     * to 1 and setQppNextNotify advances it until it equals the list size.
     */
    private static byte notifyCharaIndex = 0;
    /**
     * Whole command from the last SendCMD call, kept so setState can write it.
     */
    private static String HEX = null;

    public enum ACTION_STATE {
        ACTION_STATE_CONNECT,//创建连接
        ACTION_STATE_SENDMONEY,//下发余额
        ACTION_STATE_DEDUCTMONEY,//开阀
        ACTION_STATE_CLOSE,//关阀
        ACTION_STATE_SETRATE,//下发汇率
        ACTION_STATE_GETWD,//获取水电表数据
        ACTION_STATE_CLEAR,//清零
        ACTION_STATE_GETMONEY,//预结算
    }

    public interface iQppCallback {
        public void onQppReceiveData(ACTION_STATE mState, String hexData);
    }

    public static void setCallback(iQppCallback mCb) {
        iQppCallback = mCb;
    }

    /**
     * Handles a characteristic change notification.
     *
     * @param gatt           GATT connection
     * @param notifyCharacte characteristic carrying the notification
     */
    public static void updateValueForNotification(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic notifyCharacte) {
        if (gatt == null || notifyCharacte == null) {
            Log.e(TAG, "invalid arguments");
            return;
        }
        // Data is dropped until setQppNextNotify has seen every notifying characteristic
        // subscribed.
        if (!NotifyEnabled) {
            Log.e(TAG, "The notifyCharacteristic not enabled");
            return;
        }
        byte[] tempValue = notifyCharacte.getValue();
        if (tempValue == null || tempValue.length <= 0)
            return;
        String rs = HexBytesUtils.bytesToHexString(tempValue);
        // setCallback must have been called before notifications arrive, as the callback is
        // invoked here without a null check.
        iQppCallback.onQppReceiveData(mState, rs);
    }

    /**
     * Set only by setQppNextNotify; resetQppField leaves it unchanged, so it stays true across
     * later qppEnable calls.
     */
    private static boolean NotifyEnabled = false;
    private static String TAG = "BLEDeviceHelper";
    private static final String UUIDDes = "00002902-0000-1000-8000-00805f9b34fb";// client characteristic configuration descriptor UUID
    /**
     * Notifying characteristics in the order the service reports them; subscriptions are requested
     * in this order.
     */
    private static ArrayList<BluetoothGattCharacteristic> arrayNtfCharList = new ArrayList<>();
    private static BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Clears what qppEnable rebuilds, so a repeated call keeps no characteristics found on an
     * earlier connection.
     */
    private static void resetQppField() {
        writeCharacteristic = null;
        arrayNtfCharList.clear();
        notifyCharaIndex = 0;
    }

    /**
     * Returns true only if the subscription request for the first notifying characteristic was
     * started; false also covers a null gatt, a missing service or a missing descriptor. Empty
     * UUID strings are rejected, while null ones throw NullPointerException.
     */
    public static boolean qppEnable(BluetoothGatt gatt, String qppServiceUUID, String uuidQppCharWrite) {
        resetQppField();
        boolean ret = false;
        if (gatt == null || qppServiceUUID.isEmpty() || uuidQppCharWrite.isEmpty()) {
            Log.e(TAG, "invalid arguments");
        } else {
            mBluetoothGatt = gatt;
            /* Get the service */
            BluetoothGattService UartService = gatt.getService(UUID.fromString(qppServiceUUID));
            if (UartService == null) {
                Log.e(TAG, "Qpp service not found");
            } else {

                /* Get all the chara */
                List<BluetoothGattCharacteristic> chars = UartService.getCharacteristics();
                /* Loop through available chara and find the chara for NOTIFY */
                for (int i = 0; i < chars.size(); i++) {
                    BluetoothGattCharacteristic charaChara = chars.get(i);
                    // Exact string match against UUID.toString, which is lowercase, so
                    // uuidQppCharWrite must be lowercase to be found; with no match
                    // writeCharacteristic stays null.
                    if (charaChara.getUuid().toString().equals(uuidQppCharWrite)) {
                        writeCharacteristic = charaChara;
                    }
                    if ((charaChara.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        arrayNtfCharList.add(charaChara);
                    }
                }
                // Index 1 marks list entry 0 as handled so setQppNextNotify continues from entry
                // 1; if the service has no notifying characteristic, get(0) throws
                // IndexOutOfBoundsException.
                notifyCharaIndex++;
                ret = setCharacteristicNotification(gatt, arrayNtfCharList.get(0), true);
            }
        }
        return ret;
    }

    /**
     * 20 bytes is what one write carries with the default ATT MTU of 23 minus its 3-byte header;
     * only the short path returns the write result.
     */
    public static boolean qppSendData(BluetoothGatt gatt, byte[] qppData) {
        boolean ret = false;
        if (gatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized !");
            return ret;
        } else if (qppData == null) {
            Log.e(TAG, "qppData = null !");
            return ret;
        }
        int length = qppData.length;
        if (length <= 20) {
            ret = writeValue(gatt, writeCharacteristic, qppData);
        } else {
            // Only the first 20-byte chunk is written; the result is not reported
            int offset = 0;
            if (offset < length) {
                int tempCount = 0;
                if (length - offset < 20) {
                    tempCount = length - offset;
                } else {
                    tempCount = 20;
                }
                byte[] tempArray = new byte[tempCount];
                System.arraycopy(qppData, offset, tempArray, 0, tempCount);
                writeValue(gatt, writeCharacteristic, tempArray);
            }

        }
        return ret;
    }

    /**
     * The result is true when Android accepted the write for sending, not when the device
     * confirmed it; a null characteristic throws at setValue.
     */
    private static boolean writeValue(BluetoothGatt gatt, BluetoothGattCharacteristic gattChara, byte[] value) {
        boolean ret = false;
        if (gatt == null) {
            Log.e(TAG, "gatt not initialized");
            return ret;
        }
        gattChara.setValue(value);

        ret = gatt.writeCharacteristic(gattChara);
        return ret;
    }

    /**
     * CMD must be a hex string of at least four characters, or substring throws. Example:
     * "A7021234" has prefix "A702", so the state becomes ACTION_STATE_SENDMONEY and all of
     * "A7021234" is written. Matching is case-sensitive, so "a702" falls to the default branch.
     */
    public static void SendCMD(String CMD) {
        Log.e(TAG, "Received CMD:" + CMD);
        HEX = CMD;
        String prefix = HEX.substring(0, 4);
        Log.e(TAG, "Received CMD:" + CMD + "，prefix:" + prefix);
        switch (prefix) {
            case "A701":
                setState(ACTION_STATE.ACTION_STATE_CONNECT);
                break;
            case "A702":
                setState(ACTION_STATE.ACTION_STATE_SENDMONEY);
                break;
            case "A703":
                setState(ACTION_STATE.ACTION_STATE_DEDUCTMONEY);
                break;
            case "A704":
                setState(ACTION_STATE.ACTION_STATE_CLOSE);
                break;
            case "A705":
                setState(ACTION_STATE.ACTION_STATE_SETRATE);
                break;
            case "A707":
                setState(ACTION_STATE.ACTION_STATE_CLEAR);
                break;
            case "A708":
                setState(ACTION_STATE.ACTION_STATE_GETMONEY);
                break;
            // Unknown prefixes such as "A706" are only logged: nothing is written and mState is
            // unchanged. ACTION_STATE_GETWD has no prefix here.
            default:
                Log.e(TAG, "接收到一个无法解析的命令:" + CMD);
                break;
        }

    }

    /**
     * Every branch stores the given state, so the switch has the effect of mState = state; the
     * write then sends HEX from SendCMD, converted to bytes.
     */
    private static void setState(ACTION_STATE state) {
        switch (state) {
            case ACTION_STATE_CONNECT:
                mState = ACTION_STATE.ACTION_STATE_CONNECT;
                break;
            case ACTION_STATE_SENDMONEY:
                mState = ACTION_STATE.ACTION_STATE_SENDMONEY;
                break;
            case ACTION_STATE_DEDUCTMONEY:
                mState = ACTION_STATE.ACTION_STATE_DEDUCTMONEY;
                break;
            case ACTION_STATE_CLOSE:
                mState = ACTION_STATE.ACTION_STATE_CLOSE;
                break;
            case ACTION_STATE_SETRATE:
                mState = ACTION_STATE.ACTION_STATE_SETRATE;
                break;
            case ACTION_STATE_GETWD:
                mState = ACTION_STATE.ACTION_STATE_GETWD;
                break;
            case ACTION_STATE_GETMONEY:
                mState = ACTION_STATE.ACTION_STATE_GETMONEY;
                break;
            case ACTION_STATE_CLEAR:
                mState = ACTION_STATE.ACTION_STATE_CLEAR;
                break;
            default:
                break;
        }
        writeValue(mBluetoothGatt, writeCharacteristic, HexBytesUtils.hexStr2Bytes(HEX));
    }

    /**
     * Example with two notifying characteristics: qppEnable requested entry 0 and left the index
     * at 1, the first call requests entry 1 and moves it to 2, and the next call finds 2 equal to
     * the size, sets NotifyEnabled and returns true without writing.
     */
    public static boolean setQppNextNotify(BluetoothGatt gatt, boolean Enable) {
        boolean ret = false;
        if (notifyCharaIndex == arrayNtfCharList.size()) {
            NotifyEnabled = true;
            ret = true;
        } else {
            notifyCharaIndex++;
            ret = setCharacteristicNotification(gatt, arrayNtfCharList.get(notifyCharaIndex - 1), Enable);
        }
        return ret;
    }

    /**
     * Subscribes locally, then writes ENABLE_NOTIFICATION_VALUE to the client characteristic
     * configuration descriptor; the enabled flag reaches only the local call. Returns true only
     * when the descriptor write was started, and exceptions caught in the try are printed and give
     * false.
     */
    private static boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                         BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean ret = false;
        if (gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return ret;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);

        try {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(UUIDDes));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                ret = gatt.writeDescriptor(descriptor);
            } else {
                Log.e(TAG, "descriptor is null");
            }
        } catch (NullPointerException e0) {
            e0.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
