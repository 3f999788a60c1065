/*
 * Runs a hex command protocol over BLE with one instance per connection: qppEnable binds a fixed
 * service and write characteristic, setQppNextNotify subscribes the remaining notifying
 * characteristics, and setState stores the command's ACTION_STATE and writes HEX. Session commands
 * build frames from a four-character prefix, "08" and a 16-character payload, then append
 * HexUtils.HexstrSum of the frame. A session needs this order: CreateConnection stores a random
 * FACTOR, InitKey derives KEY and SYCS from the reply, SetBalance stores TEMPKEY for OpenValve and
 * CloseValve, and getYE stores YEHEX for Checkout. The Upgrade methods write long frames in chunks
 * with pauses between them.
 */
package com.smart.campus2.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.smart.campus2.utils.HexBytesUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QppOfflineApi {
    /**
     * Set by qppEnable; every setState write goes through it.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * State of the last command written, passed to the callback with each notification.
     */
    private ACTION_STATE mState;
    /**
     * One listener per instance, invoked without a null check, so setCallback must run before
     * notifications arrive.
     */
    private iQppCallback iQppCallback = null;
    private String YEHEX;

    /**
     * Number of notifying characteristics whose subscription has been requested; qppEnable sets it
     * to 1 and setQppNextNotify advances it up to the list size.
     */
    private byte notifyCharaIndex = 0;
    /**
     * Service looked up by qppEnable; uuidQppCharWrite is matched against lowercase UUID.toString
     * output of its characteristics.
     */
    private  String uuidService = "0000fee9-0000-1000-8000-00805f9b34fb";
    private static final String  uuidQppCharWrite = "d44bc439-abfd-45a2-b575-925416129600";

    public enum ACTION_STATE {
        ACTION_STATE_UPGRADE_INTO,//进入升级流程
        ACTION_STATE_UPGRADE_NOTIFY,//开始传输应用层数据
        ACTION_STATE_UPGRADE_CLEAR,//清空应用层数据
        ACTION_STATE_UPGRADE_GOTO,//切换到应用层程序
        ACTION_STATE_UPGRADE_TRANSFER,//传输应用层数据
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

    public QppOfflineApi() {

    }

    public static QppOfflineApi CreateInstance() {
        QppOfflineApi api = new QppOfflineApi();
        return api;
    }

    public void setCallback(iQppCallback mCb) {
        iQppCallback = mCb;
    }

    /**
     * 监听属性改变相应
     *
     * @param gatt           通信Gatt
     * @param notifyCharacte 处理通知的特征值
     */
    public void updateValueForNotification(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic notifyCharacte) {
        if (gatt == null || notifyCharacte == null) {
            Log.e(TAG, "invalid arguments");
            return;
        }
        // Notifications are dropped until setQppNextNotify has handled every notifying
        // characteristic.
        if (!NotifyEnabled) {
            Log.e(TAG, "The notifyCharacteristic not enabled");
            return;
        }
        byte[] tempValue = notifyCharacte.getValue();
        if (tempValue == null || tempValue.length <= 0)
            return;
        String rs = HexBytesUtils.bytesToHexString(tempValue);
        iQppCallback.onQppReceiveData(mState, rs);
    }

    /**
     * Set only by setQppNextNotify and not cleared by resetQppField.
     */
    private boolean NotifyEnabled = false;
    private String TAG = "QppApi";
    private final String UUIDDes = "00002902-0000-1000-8000-00805f9b34fb";// 属性描述UUID
    /**
     * Filled by qppEnable in the order the service lists them; subscriptions follow this order.
     */
    public  ArrayList<BluetoothGattCharacteristic> arrayNtfCharList = new ArrayList<>();
    private  BluetoothGattCharacteristic writeCharacteristic;

    private void resetQppField() {
        writeCharacteristic = null;
        arrayNtfCharList.clear();
        notifyCharaIndex = 0;
    }

    /**
     * Returns true only if the first subscription request was started; if the service has no
     * notifying characteristic, get(0) throws IndexOutOfBoundsException.
     */
    public boolean qppEnable(BluetoothGatt gatt) {
        resetQppField();
        boolean ret = false;
        if (gatt == null || uuidService.isEmpty() || uuidQppCharWrite.isEmpty()) {
            Log.e(TAG, "invalid arguments");
        } else {
            mBluetoothGatt = gatt;
            /* Get the service */
            BluetoothGattService UartService = gatt.getService(UUID.fromString(uuidService));
            if (UartService == null) {
                Log.e(TAG, "Qpp service not found");
            } else {

                /* Get all the chara */
                List<BluetoothGattCharacteristic> chars = UartService.getCharacteristics();
                /* Loop through available chara and find the chara for NOTIFY */
                for (int i = 0; i < chars.size(); i++) {
                    BluetoothGattCharacteristic charaChara = chars.get(i);
                    if (charaChara.getUuid().toString().equals(uuidQppCharWrite)) {
                        writeCharacteristic = charaChara;
                    }
                    if ((charaChara.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        arrayNtfCharList.add(charaChara);
                    }
                }
                notifyCharaIndex++;
                ret = setCharacteristicNotification(gatt, arrayNtfCharList.get(0), true);
            }
        }
        return ret;
    }

    /**
     * 20 bytes fits one write at the default ATT MTU; only the short path returns the write
     * result.
     */
    public boolean qppSendData(BluetoothGatt gatt, byte[] qppData) {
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
     * True means Android queued the write, not that the device received it; a null characteristic,
     * as when qppEnable found none, throws at setValue.
     */
    private boolean writeValue(BluetoothGatt gatt, BluetoothGattCharacteristic gattChara, byte[] value) {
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
     * Sent unchanged by UpgradeNotify, with no sum appended; upgradeIntoStr gets HexstrSum
     * appended by UpgradeInto.
     */
    private String upgradeStartStr = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
    private String upgradeIntoStr = "a70b08000000000000aa55";
    /**
     * Shared by the session commands; getYE uses its own instance instead.
     */
    private DES des=new DES();

    public void UpgradeInto() {
        HEX = upgradeIntoStr;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_UPGRADE_INTO);
    }

    public void UpgradeNotify() {
        HEX = upgradeStartStr;
        setState(ACTION_STATE.ACTION_STATE_UPGRADE_NOTIFY);
    }

    /**
     * Builds "01" + addr + data, appends HexUtils.HexstrSum2 of it and writes it 24 hex characters
     * (12 bytes) at a time, 20 ms apart. Example: a 50-character frame gives 50 / 24 = 2 full
     * chunks plus one for the remainder, covering 0-24, 24-48 and 48-50. The calling thread blocks
     * during the pauses, and an interrupt stops the remaining chunks.
     */
    public void UpgradeTransfer(String addr,String data) {
        String data1="";
        data1 = "01" + addr + data;
        data1 = data1 + HexUtils.HexstrSum2(data1);
        int len=data1.length();
        int data2len=24;
        int dataTimes = len / data2len + (len % data2len > 0 ? 1 : 0);
        for(int i=0;i<dataTimes;i++) {
            int st=i*data2len;
            int en=(i+1)*data2len;
            // The last chunk ends at the frame length so substring stays in range.
            if(en>=len) {
                en=len;
            }
            HEX=data1.substring(st, en);
            setState(ACTION_STATE.ACTION_STATE_UPGRADE_TRANSFER);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }


    }

    /**
     * The frame is "00", "0000" and 512 "00" pairs, 1030 hex characters, then HexstrSum of them,
     * sent in 32-character (16-byte) chunks 100 ms apart. The 1030 characters fill 32 chunks with
     * 6 left over, so the sum travels in the chunks after those.
     */
    public void UpgradeClear() {
        String data = "00";
        data = data + "0000";

        for (int i = 0; i < 512; i++) {
            data = data + "00";
        }
        data = data + HexUtils.HexstrSum(data);
        int len=data.length();
        int data2len=32;
        int dataTimes = len / data2len + (len % data2len > 0 ? 1 : 0);
        for(int i=0;i<dataTimes;i++) {
            int st=i*data2len;
            int en=(i+1)*data2len;
            if(en>=len) {
                en=len;
            }
            HEX=data.substring(st, en);
            setState(ACTION_STATE.ACTION_STATE_UPGRADE_CLEAR);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Same layout and chunking as UpgradeClear, but it starts with "03", uses HexstrSum2 and
     * pauses 40 ms between chunks.
     */
    public void UpgradeGoto() {
        String data = "03";
        data = data + "0000";

        for (int i = 0; i < 512; i++) {
            data = data + "00";
        }
        data = data + HexUtils.HexstrSum2(data);

        int len=data.length();
        int data2len=32;
        int dataTimes = len / data2len + (len % data2len > 0 ? 1 : 0);
        for(int i=0;i<dataTimes;i++) {
            int st=i*data2len;
            int en=(i+1)*data2len;
            if(en>=len) {
                en=len;
            }
            HEX=data.substring(st, en);
            setState(ACTION_STATE.ACTION_STATE_UPGRADE_GOTO);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * SecureRandom.nextInt(999999999) is below 999999999, at most eight hex digits, so the loop
     * copies them and pads with '0' on the right to 16 characters: "1a2b" becomes
     * "1a2b000000000000". FACTOR then serves the next InitKey and goes out in the A701 frame.
     */
    public void CreateConnection() {
        String temp="";
        String factor = Integer.toHexString(new SecureRandom().nextInt(999999999));
        for(int z=0;z<16;z++) {
            if(factor.length()>=(z+1)) {
                temp=temp+factor.substring(z, z+1);
            }else {
                temp+="0";
            }
        }
        FACTOR=temp;
        HEX = "A701"+"08" + FACTOR;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_CONNECT);
    }

    /**
     * Frame for the next setState write; each command method overwrites it first, so two commands
     * must not run at once on one instance.
     */
    private String HEX = null;
    /**
     * Set by InitKey and passed to des_code by every session command; null until InitKey runs.
     */
    public  String KEY = null;
    /**
     * Payload built by SetBalance and resent unchanged by OpenValve and CloseValve.
     */
    private String TEMPKEY = null;
    /**
     * Four hex characters from the InitKey reply, appended to the PreCheckout, SetBalance and
     * Checkout payloads.
     */
    private String SYCS = null;
    /**
     * Replaced by CreateConnection before InitKey uses it.
     */
    private String FACTOR = "0000000000000000";

    /**
     * Payload is math, "0000" and SYCS run through des_code with KEY, so InitKey must have run.
     */
    public void PreCheckout(String math) {
        String temp = des.des_code(0, math + "0000" + SYCS, KEY);
        HEX = "A708" + "08" + temp;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_GETMONEY);
    }

    /**
     * value becomes hex through HexUtils.moneyToHexstr and sits between math and SYCS; the
     * processed result is kept in TEMPKEY for the valve commands.
     */
    public void SetBalance(String math, double value) {
        TEMPKEY = des.des_code(0, math + HexUtils.moneyToHexstr(value) + SYCS, KEY);
        HEX = "A702" + "08" + TEMPKEY;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_SENDMONEY);
    }

    /**
     * Reuses TEMPKEY, so SetBalance must have run first on this instance.
     */
    public void OpenValve() {
        HEX = "A703" + "08" + TEMPKEY;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_DEDUCTMONEY);
    }

    /**
     * Sends the same TEMPKEY payload as OpenValve, only with prefix A704.
     */
    public void CloseValve() {
        HEX = "A704" + "08" + TEMPKEY;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_CLOSE);
    }

    /**
     * rate goes to des_code alone, without math or SYCS.
     */
    public void SetRate(String rate) {
        HEX = "A705" + "08" + des.des_code(0, rate, KEY);
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_SETRATE);
    }

    /**
     * YEHEX comes from the last getYE call, so a balance reply must have been read first.
     */
    public void Checkout(String math) {
        String temp = des.des_code(0, math + YEHEX + SYCS, KEY);
        HEX = "A707" + "08" + temp;
        HEX = HEX + HexUtils.HexstrSum(HEX);
        setState(ACTION_STATE.ACTION_STATE_CLEAR);
    }

    /**
     * CMD needs at least 22 characters or substring throws. SYCS is characters 10-13, and the 16
     * characters from index 6 are the key with which FACTOR from CreateConnection is processed;
     * that result, processed again with TempKey, becomes KEY. Always returns true.
     */
    public boolean InitKey(String CMD, String TempKey) {
        SYCS = CMD.substring(10, 14);
        String temp = des.des_code(0, FACTOR, CMD.substring(6, 22));
        KEY = des.des_code(0, temp, TempKey);
        return true;
    }

    /**
     * Every branch stores the given state, so the switch has the effect of mState = state; the
     * write uses the gatt and characteristic from qppEnable.
     */
    private void setState(ACTION_STATE state) {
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
            case ACTION_STATE_UPGRADE_INTO:
                mState = ACTION_STATE.ACTION_STATE_UPGRADE_INTO;
                break;
            case ACTION_STATE_UPGRADE_NOTIFY:
                mState = ACTION_STATE.ACTION_STATE_UPGRADE_NOTIFY;
                break;
            case ACTION_STATE_UPGRADE_TRANSFER:
                mState = ACTION_STATE.ACTION_STATE_UPGRADE_TRANSFER;
                break;
            case ACTION_STATE_UPGRADE_CLEAR:
                mState = ACTION_STATE.ACTION_STATE_UPGRADE_CLEAR;
                break;
            case ACTION_STATE_UPGRADE_GOTO:
                mState = ACTION_STATE.ACTION_STATE_UPGRADE_GOTO;
                break;
            default:
                break;
        }
        Log.e(TAG, "发给水表数据:" + HEX);
        writeValue(mBluetoothGatt, writeCharacteristic, HexBytesUtils.hexStr2Bytes(HEX));
    }

    /**
     * YEHEX is copied from the raw CMD, characters 8-11, while the amount comes from the same
     * positions of the des_code(1, ...) result, read as hexadecimal and divided by 100 rounding
     * half up to two decimals. Example: "04D2" gives 1234, returned as 12.34. KEY must be set
     * first.
     */
    public  BigDecimal getYE(String CMD) {
        YEHEX = CMD.substring(8, 12);
        DES d = new DES();
        String result = "";
        result = d.des_code(1, CMD, KEY);
        BigDecimal ico = null;
        String icon = Integer.valueOf(result.substring(8, 12), 16).toString();
        ico = new BigDecimal(icon);
        BigDecimal iconb = new BigDecimal(100);
        ico = ico.divide(iconb, 2, BigDecimal.ROUND_HALF_UP);
        return ico;
    }

    /**
     * Each call requests the next list entry; once the index equals the list size it sets
     * NotifyEnabled and returns true without writing.
     */
    public boolean setQppNextNotify(BluetoothGatt gatt, boolean Enable) {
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
     * The descriptor always gets ENABLE_NOTIFICATION_VALUE whatever enabled is; true only when the
     * descriptor write was started.
     */
    private boolean setCharacteristicNotification(BluetoothGatt gatt,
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
