/*
 * Runs one Bluetooth LE water meter session through a protocol Agreement chosen by version string,
 * and carries both metered water orders and meter firmware upgrades. A connection discovers one
 * service, picks the write characteristic, and turns on notifications for each notify
 * characteristic one descriptor write at a time; when the last one is done, the connect command is
 * sent. Every command method asks the agreement for a hex string, stores it in HEX, and setState
 * records the action in mState before writing the bytes. Replies come back as messages on
 * agreementHandler, which drives the order steps (server order, balance write, pre-checkout,
 * checkout) and the block-by-block upgrade with its retry timer. Results reach the UI as mHandler
 * messages, and failures go through errorException, which closes the link and the upgrade stream
 * first.
 */
package com.smart.campus2.version;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.activity.RechargeActivity;
import com.smart.campus2.bean.CreatedWaterOrder;
import com.smart.campus2.bean.SearchHeater;
import com.smart.campus2.bean.WDProgram;
import com.smart.campus2.bean.WaterOrder;
import com.smart.campus2.bluetooth.HexBytesUtils;
import com.smart.campus2.bluetooth.HexUtils;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.WaterOrderManager;
import com.smart.campus2.utils.UIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HlhAPI extends WaterAPI {
    /**
     * Compared as a lowercase string with each characteristic UUID of the service in qppEnable;
     * the match becomes writeCharacteristic, the target of every command.
     */
    private static final String uuidQppCharWrite = "d44bc439-abfd-45a2-b575-925416129600";

    /**
     * Bytes per upgrade block: a block index times BlockSize is the file offset sent with the
     * block, and an offset reported by the meter divided by it gives the next index.
     */
    private static int BlockSize = 512;
    private SearchHeater.GrpsBean.MachsBean bindedDevice;//绑定的水表
    /**
     * Filled by qppEnable in service order; notifications are enabled for these entries one at a
     * time, in list order.
     */
    public ArrayList<BluetoothGattCharacteristic> arrayNtfCharList = new ArrayList<>();
    private iQppCallback iQppCallback;        //蓝牙发送状态回调
    /**
     * Last command sent, set by setState, and handed with every notification to iQppCallback so
     * the receiver knows which command the data answers.
     */
    private ACTION_STATE mState;              //发送水表命令

    /**
     * Becomes true only when setQppNextNotify has passed the last notify characteristic; before
     * that, updateValueForNotification drops all incoming data.
     */
    private boolean NotifyEnabled = false;
    private String TAG = HlhAPI.class.getSimpleName();
    private String uuidService = "0000fee9-0000-1000-8000-00805f9b34fb";
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Number of notify characteristics whose descriptor write has been started; the entry being
     * enabled is at notifyCharaIndex - 1.
     */
    private byte notifyCharaIndex = 0;
    private BluetoothGattCallback mGattCallback;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Standard client characteristic configuration descriptor, written with
     * ENABLE_NOTIFICATION_VALUE to switch notifications on at the meter.
     */
    private final String UUIDDes = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Set by each command method just before setState, which converts it to bytes and writes it,
     * so it must hold the new command before setState runs.
     */
    private String HEX = null;
    /**
     * Reset by each connect; counts descriptor-write callbacks that succeeded so the connect
     * command is sent once every notification is on.
     */
    private int onDescriptorWriteCount = 0;
    private Agreement agreement = null;
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Context mContext;
    private Handler mHandler;
    /**
     * Keeps discoverServices to one call per connection attempt even if the connected state is
     * reported more than once.
     */
    private boolean isDiscoving = false;
    /**
     * Set by reply 41; once true, message 23 no longer starts an upgrade in this object even if
     * the versions still differ.
     */
    private boolean isUpgradeSuccess = false;
    /**
     * Resends of the current block; reset when a block is acknowledged or block 0 starts, and the
     * session ends once it passes 3.
     */
    private int retryUpgradeWDCount = 0;
    /**
     * Order code written to the meter; comes from openWater or the server in createOrderWater, and
     * is cleared after a server checkout succeeds.
     */
    private String currentWaterOrderCodeHex;
    private BigDecimal currentWaterOrderBal;
    private boolean isContinuUse;
    private boolean isCheckOut;
    private String pid;
    private double bal;


    public HlhAPI(Context mContext, Handler mHandler, String verAgreement) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        // The agreement gets agreementHandler and this object, so its decoded replies arrive as
        // messages in agreementHandler.
        this.agreement = AgrementFactory.createAgreement( verAgreement);
        agreement.setWaterListener(agreementHandler, this);
    }

    public interface iQppCallback {
        void onReceiveData(ACTION_STATE curStatus, String data);
    }

    /**
     * One value per command; each command method passes its own value to setState, and the value
     * travels with later notifications.
     */
    public enum ACTION_STATE {
        ACTION_STATE_UPGRADE_INTO,
        ACTION_STATE_UPGRADE_NOTIFY,
        ACTION_STATE_UPGRADE_CLEAR,
        ACTION_STATE_UPGRADE_GOTO,
        ACTION_STATE_UPGRADE_TRANSFER,
        ACTION_STATE_CONNECT,
        ACTION_STATE_SENDMONEY,
        ACTION_STATE_DEDUCTMONEY,
        ACTION_STATE_CLOSE,
        ACTION_STATE_SETRATE,
        ACTION_STATE_GETWD,
        ACTION_STATE_CLEAR,
        ACTION_STATE_GETMONEY
    }

    public void setCallback(iQppCallback mCb) {
        this.iQppCallback = mCb;
    }

    /**
     * setCallback must have been called before notifications arrive. Data is hex-encoded and
     * passed on only after all notify characteristics are enabled, and empty values are skipped.
     */
    public void updateValueForNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic notifyCharacteristic) {
        if ((null == bluetoothGatt) || (null == notifyCharacteristic)) {
            Log.e(TAG, "invalid arguments");
            return;
        }

        if (false == NotifyEnabled) {
            Log.e(TAG, "The notifyCharacteristic not enabled");
            return;
        }

        byte[] qppData = notifyCharacteristic.getValue();
        if ((null != qppData) && (qppData.length > 0)) {
            String rs = HexBytesUtils.bytesToHexString(qppData);
            iQppCallback.onReceiveData(mState, rs);
        }
    }

    /**
     * Clears the results of an earlier discovery so a new qppEnable starts from index 0 with an
     * empty list.
     */
    private void resetQppField() {
        writeCharacteristic = null;
        arrayNtfCharList.clear();
        notifyCharaIndex = 0;
    }

    /**
     * Enables only the first notify characteristic here; each later one is started from
     * onDescriptorWrite through setQppNextNotify, since Android GATT runs one operation at a time.
     * The service is expected to expose at least one notify characteristic, as entry 0 is used
     * directly.
     */
    public boolean qppEnable(BluetoothGatt bluetoothGatt) {
        boolean isNfifyEnabled = false;

        resetQppField();

        if (null == bluetoothGatt || uuidService.isEmpty() || uuidQppCharWrite.isEmpty()) {
            Log.e(TAG, "invalid arguments");
            return isNfifyEnabled;
        }

        BluetoothGattService qppService = bluetoothGatt.getService(UUID.fromString(uuidService));
        if (null == qppService) {
            Log.e(TAG, "Qpp service not found");
            return isNfifyEnabled;
        }

        List<BluetoothGattCharacteristic> gattCharacteristics = qppService.getCharacteristics();

        // Loops through available Characteristics looking for notification Characteristics and add them to the arrayNtfCharList
        for (int j = 0; j < gattCharacteristics.size(); j++) {
            BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);

            if (gattCharacteristic.getUuid().toString().equals(uuidQppCharWrite)) {
                writeCharacteristic = gattCharacteristic;
            }

            // A characteristic whose properties include PROPERTY_NOTIFY is collected, also one
            // that has read or write flags.
            if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                // Add notify Characteristic to collection
                arrayNtfCharList.add(gattCharacteristic);
            }
        }

        // This is specific to notify. Start on first item on the array list.
        // Write descriptor will return here to process the next one.
        notifyCharaIndex++;
        // notifyCharaIndex is now 1, meaning entry 0 has been started; setQppNextNotify continues
        // from here.
        isNfifyEnabled = setCharacteristicNotification(bluetoothGatt, arrayNtfCharList.get(0), true);
        return isNfifyEnabled;
    }

    /**
     * Payloads up to 20 bytes go in one write; longer ones are cut into 20-byte pieces plus a
     * remainder, e.g. 45 bytes go as 20, 20 and 5. The return value carries the write result only
     * in the single-write case; split data returns false.
     */
    public boolean qppSendData(BluetoothGatt bluetoothGatt, byte[] qppData) {
        boolean ret = false;
        int offset = 0;
        if (null == bluetoothGatt) {
            Log.e(TAG, "BluetoothAdapter not initialized !");
            return ret;
        }
        if (null == qppData) {
            Log.e(TAG, "qppData = null !");
            return ret;
        }
        int dataLen = qppData.length;
        if (dataLen <= 20) {
            ret = writeValue(bluetoothGatt, writeCharacteristic, qppData);
        } else {
            for (offset = 0; offset < dataLen; ) {
                if ((dataLen - offset) < 20) {
                    byte[] tempArray = new byte[dataLen - offset];
                    System.arraycopy(qppData, offset, tempArray, 0, dataLen - offset);
                    writeValue(bluetoothGatt, writeCharacteristic, tempArray);
                    offset += (dataLen - offset);
                } else {
                    byte[] tempArray = new byte[20];
                    System.arraycopy(qppData, offset, tempArray, 0, 20);
                    writeValue(bluetoothGatt, writeCharacteristic, tempArray);
                    offset += 20;
                }
            }
        }
        return ret;
    }

    /**
     * writeCharacteristic must already be set by qppEnable. The result tells whether Android
     * queued the write, not whether the meter received it.
     */
    private boolean writeValue(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic writeCharacteristic, byte[] dataValue) {
        if (null == bluetoothGatt) {
            Log.e(TAG, "gatt not initialized");
            return false;
        }

        writeCharacteristic.setValue(dataValue);
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }


    //[升级命令]-启动升级
    public void UpgradeInto() {
        // Asks the agreement for the enter-upgrade command and sends it at once.
        HEX = agreement.UpgradeInto();
        setState(ACTION_STATE.ACTION_STATE_UPGRADE_INTO);
    }

    //[升级命令]-命令返回
    public void UpgradeNotify() {
        HEX = agreement.UpgradeNotify();
        setState(ACTION_STATE.ACTION_STATE_UPGRADE_NOTIFY);
    }

    /**
     * 升级命令]-传送升级文件数据
     */
    public void UpgradeTransfer(String positionHex, String blockHex) {
        // The frame is "01", the offset, the block data and a HexstrSum2 checksum, sent in slices
        // of 24 hex characters (12 bytes). For a frame of 1040 characters, 1040 / 24 = 43
        // remainder 8, so 44 slices, the last covering characters 1032 to 1040.
        String hex = "01" + positionHex + blockHex;
        hex += HexUtils.HexstrSum2(hex);

        final int strs = 24;
        int max = hex.length();
        // Rounds the slice count up so a short tail still gets its own slice.
        int length = max / strs + (max % strs > 0 ? 1 : 0);
        for (int i = 0; i < length; i++) {
            int start = i * strs, end = (i + 1) * strs;
            // Clamps the last slice to the end of the string.
            if (end >= max) {
                end = max;
            }
            HEX = agreement.UpgradeTransfer(hex, start, end);
            setState(ACTION_STATE.ACTION_STATE_UPGRADE_TRANSFER);
            try {
                // The 20 ms pause runs on the calling thread between slices; an interrupt drops
                // the remaining slices.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    //[升级命令]-擦除数据:	00/00/00/…512个字节…./校验和
    public void UpgradeClear() {
        // Erase frame: "00", a zero offset and 512 zero bytes (1024 hex characters), then a
        // HexstrSum checksum, sent in slices of 32 hex characters with 100 ms between them.
        String hex = "00" + "0000";

        for (int i = 0; i < 512; i++) {
            hex += "00";
        }

        // Uses HexstrSum, while the transfer and goto frames use HexstrSum2.
        hex += HexUtils.HexstrSum(hex);

        final int strs = 32;
        int max = hex.length();
        int length = max / strs + (max % strs > 0 ? 1 : 0);
        for (int i = 0; i < length; i++) {
            int start = i * strs, end = (i + 1) * strs;
            if (end >= max) {
                end = max;
            }
            HEX = agreement.UpgradeClear(hex, start, end);
            setState(ACTION_STATE.ACTION_STATE_UPGRADE_CLEAR);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    //[升级命令]-执行升级程序	03/00/00/…512个字节…./校验和
    public void UpgradeGoto() {
        // Same layout as the erase frame but with "03" and a HexstrSum2 checksum, sent in
        // 32-character slices with 40 ms pauses.
        String hex = "03" + "0000";

        for (int i = 0; i < 512; i++) {
            hex += "00";
        }

        hex += HexUtils.HexstrSum2(hex);

        final int strs = 32;
        int max = hex.length();
        int length = max / strs + (max % strs > 0 ? 1 : 0);
        for (int i = 0; i < length; i++) {
            int start = i * strs, end = (i + 1) * strs;
            if (end >= max) {
                end = max;
            }
            HEX = agreement.UpgradeGoto(hex, start, end);
            setState(ACTION_STATE.ACTION_STATE_UPGRADE_GOTO);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }



    // 发送创建连接指令
    public void CreateConnection() {
        // First command of a session, sent from onDescriptorWrite once every notification is on,
        // and again after checkout when the user keeps using water.
        HEX = agreement.creatConnect();
        setState(ACTION_STATE.ACTION_STATE_CONNECT);
    }

    // 发送预结账指令
    public void PreCheckout(String orderCodeHex) {
        // Recorded as ACTION_STATE_GETMONEY, the state reported with the meter's answer.
        HEX = agreement.preCheckout(orderCodeHex);
        setState(ACTION_STATE.ACTION_STATE_GETMONEY);
    }

    //发送充值指令
    public void SetBalance(String orderCodeHex, double balance) {
        HEX = agreement.setBalance(orderCodeHex, balance);
        setState(ACTION_STATE.ACTION_STATE_SENDMONEY);
    }

    // 开阀
    public void OpenValve() {
        HEX = agreement.openValue();
        // Recorded as ACTION_STATE_DEDUCTMONEY.
        setState(ACTION_STATE.ACTION_STATE_DEDUCTMONEY);
    }


    // 关阀
    public void CloseValve() {
        HEX = this.agreement.CloseValve();
        setState(ACTION_STATE.ACTION_STATE_CLOSE);
    }

    // 设置费率
    public void SetRate(String rate) {
        HEX = this.agreement.SetRate(rate);
        setState(ACTION_STATE.ACTION_STATE_SETRATE);
    }

    // 发送结账指令
    public void Checkout(String orderCodeHex) {
        HEX = this.agreement.Checkout(orderCodeHex);
        // Recorded as ACTION_STATE_CLEAR.
        setState(ACTION_STATE.ACTION_STATE_CLEAR);
    }

    /**
     * Hands the meter's reply hex and the device key to the agreement; the result is always true.
     */
    public boolean InitKey(String Hex, String userKey) {
        agreement.InitKey(Hex, userKey);
        return true;
    }

    /**
     * Copies the argument into mState, then logs and writes HEX. It needs a connected
     * mBluetoothGatt and a discovered writeCharacteristic; after closeBLE the gatt is null and
     * writeValue returns false.
     */
    private void setState(ACTION_STATE action_state) {
        switch (action_state) {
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
        }
        Log.e(TAG, "发给水表数据:" + HEX);

        writeValue(mBluetoothGatt, writeCharacteristic, HexBytesUtils.hexStr2Bytes(HEX));
    }

    public BigDecimal getYE(String yeHex) {
        // Decoding of the balance hex is left to the agreement.
        return agreement.getYE(yeHex);
    }

    /**
     * Called after each descriptor write. With two notify characteristics: qppEnable starts entry
     * 0 (index 1); the first callback starts entry 1 (index 2); the second finds index 2 equal to
     * size 2, sets NotifyEnabled and returns true without another write.
     */
    public boolean setQppNextNotify(BluetoothGatt bluetoothGatt, boolean isEnabled) {
        boolean isNfifyEnabled = false;
        if (notifyCharaIndex == arrayNtfCharList.size()) {
            NotifyEnabled = true;
            return true;
        }

        // Data collection completes, start to register next Characteristic
        notifyCharaIndex++;
        isNfifyEnabled = setCharacteristicNotification(bluetoothGatt, arrayNtfCharList.get(notifyCharaIndex - 1), isEnabled);
        return isNfifyEnabled;
    }

    /**
     * Turns notifications on in the local stack, then writes the configuration descriptor to the
     * meter. Returns true only if that descriptor write was queued; a missing descriptor or a
     * thrown exception gives false.
     */
    private boolean setCharacteristicNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic notifyCharacteristic, boolean isEnabled) {
        boolean IsWriteNotifyChara = false;
        if (bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return IsWriteNotifyChara;
        }
        bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, isEnabled);

        try {
            BluetoothGattDescriptor clientConfig = notifyCharacteristic.getDescriptor(UUID.fromString(UUIDDes));
            if (null != clientConfig) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                IsWriteNotifyChara = bluetoothGatt.writeDescriptor(clientConfig);
            } else {
                // 某些蓝牙设备可能没有该描述符，这里只记录日志。
                Log.e(TAG, "descriptor is null");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return IsWriteNotifyChara;
    }

    /**
     * Resets the per-connection counters, drops any earlier GATT client and builds a fresh
     * callback for this connection.
     */
    public void blueBoothConnect(String addr, SearchHeater.GrpsBean.MachsBean machs) {
        onDescriptorWriteCount = 0;
        BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(addr);
        if (mDevice == null) {
            errorException("获取Device失败");
            return;
        }

        // Closing the earlier client first keeps only one GATT client for this object.
        closeBLE();
        isDiscoving = false;
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.e(TAG, "蓝牙连接状态发送变化：status:" + status + ",new status:" + newState);

                // Discovery starts only on a successful connect; other non-connected states are
                // only logged.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (gatt != null && !isDiscoving) {
                        Log.e(TAG, "蓝牙连接成功，正在发现服务");
                        gatt.discoverServices();
                        isDiscoving = true;
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // On disconnect the GATT from the callback is also closed, which releases the
                    // client. closeBLE also closes the client it drops.
                    mHandler.sendEmptyMessage(44);
                    gatt.disconnect();
                    gatt.close();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.e(TAG, "onServicesDiscovered");
                // Starts the notification chain; a false result ends the session through
                // errorException.
                boolean IsEnableNotify = qppEnable(gatt);
                if (!IsEnableNotify) {
                    Log.e(TAG, "QppOfflineApi qppEnable Failed");
                    errorException("QppOfflineApi qppEnable Failed");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {

                Log.e(TAG, "onDescriptorWrite：" + status);
                // Status 133 ends the session; any other status continues the chain.
                if (status == 133) {
                    errorException("GATTSTATUS=133");
                } else {
                    // Continuing the two-characteristic example: each true result adds 1, so after
                    // the second callback the count is 2, equal to the list size, and the connect
                    // command goes out.
                    boolean isNotifyEnabled = setQppNextNotify(bluetoothGatt, true);
                    if (isNotifyEnabled) {
                        onDescriptorWriteCount++;
                        Log.e(TAG, "onDescriptorWriteCount=" + onDescriptorWriteCount);
                        // onDescriptorWriteCount counts successful callbacks. CreateConnection
                        // runs only when the count equals the number of notify characteristics. A
                        // false result, such as a missing descriptor, ends the session with an
                        // error and the connect command is never sent.
                        if (onDescriptorWriteCount == arrayNtfCharList.size()) {//设置通知全部执行完成
                            Log.e(TAG, "QppOfflineApi.Connect");
                            try {
                                // The 500 ms pause runs on the Bluetooth callback thread before
                                // the connect command is written.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            CreateConnection();
                        }
                    } else {
                        errorException("QppOfflineApi setQppNextNotify Failed");
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
                Log.e(TAG, "onCharacteristicRead:" + status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Log.e(TAG, "onCharacteristicChanged");
                updateValueForNotification(gatt, characteristic);
            }
        };

        // Direct connect with autoConnect false; the client is kept so setState and closeBLE use
        // it.
        mBluetoothGatt = mDevice.connectGatt(mContext.getApplicationContext(), false, mGattCallback);

    }


    @Override
    public void closeBLE() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            } catch (Exception es) {
            }
            mBluetoothGatt = null;
        }
    }

    private InputStream upgradeStream;
    private File wdFile;
    private WDProgram wdProgram;

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that created this
     * object and needs that thread's Looper. The what codes come from the agreement.
     */
    private Handler agreementHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Falls back to an empty string when the message carries no object.
            String result = "";
            if (msg.obj != null) {
                result = msg.obj.toString();
            }
            switch (msg.what) {

                case 22:
                    mHandler.sendEmptyMessage(9);
                    // The upgrade needs both the program record and a local file. The 2.5 s wait
                    // comes before the erase command is sent, and is posted so that it does not
                    // hold the UI thread.
                    if (wdProgram != null && wdFile != null) {
                        if (!upgradeOpenFile()) {
                            errorException("创建水表程序文件流失败");
                            break;
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(11);
                                UpgradeClear();
                            }
                        }, 2500);
                    } else {
                        errorException("后台未上传水表程序，无法升级");
                    }

                    break;
                case 23:
                    // bindedDevice must have been set by openWater. The version is four hex
                    // characters from the reply, e.g. "0105" gives 261.
                    boolean status = InitKey(result, bindedDevice.getKey());
                    if (status) {
                        // 版本号取自返回数据第22~26位
                        int ver = Integer.parseInt(result.substring(22, 26), 16);
                        AppPreference.I().setDeviceVersion(ver);
                        Log.e(TAG, "ver is " + ver);

                        // An upgrade starts only if none has succeeded yet, the server program and
                        // local file exist, and the program number differs from the meter's
                        // version. Otherwise a pending checkout runs once (the flag is cleared) or
                        // a new order is created.
                        if (!isUpgradeSuccess && wdProgram != null && wdProgram.getNO() != ver && wdFile != null) {
                            if (!upgradeOpenFile()) {
                                errorException("创建水表程序文件流失败");
                                break;
                            }

                            mHandler.sendEmptyMessage(9);
                            UpgradeInto();
                        } else {
                            if (isCheckOut && !TextUtils.isEmpty(currentWaterOrderCodeHex)) {
                                isCheckOut = false;
                                PreCheckout(currentWaterOrderCodeHex);
                            } else {
                                createOrderWater();
                            }
                        }
                    } else {
                        errorException("初始化密钥失败");
                    }
                    break;
                // Sends the balance as text (message 5), then the current order code (message 62).
                case 24:
                    Message vm = new Message();
                    vm.what = 5;
                    vm.obj = bal + "";
                    mHandler.sendMessage(vm);

                    Message rb = new Message();
                    rb.what = 62;
                    rb.obj = currentWaterOrderCodeHex;
                    mHandler.sendMessage(rb);

                    break;
                case 25:
                    vm = new Message();
                    vm.what = 5;
                    vm.obj = bal + "";
                    mHandler.sendMessage(vm);
                    break;
                // Decodes the balance left on the meter, stores it for loadCheckOut and starts the
                // server pre-check.
                case 26:
                    if (msg.obj != null) {
                        result = msg.obj.toString();
                        currentWaterOrderBal = getYE(result);
                        loadPreCheck(currentWaterOrderBal);
                    }
                    break;

                case 28:
                    // Reports the stored code and balance to the server.
                    loadCheckOut();
                    break;
                case 29:                      //获取剩余余额Hex信息
                    // Same handling as message 26.
                    if (msg.obj != null) {
                        result = msg.obj.toString();
                        currentWaterOrderBal = getYE(result);
                        loadPreCheck(currentWaterOrderBal);
                    }
                    break;

                case 30:
                    Log.e(TAG, "手机用户发送接受下传进入isp命令下发成功");
                    Message vh = new Message();
                    vh.obj = "进入isp成功";
                    vh.what = 14;
                    mHandler.sendMessage(vh);
                    break;
                case 39:    //手机下传数据里的后面2个数据不为aa55
                    errorException("手机下传数据里的后面2个数据不为aa55");
                    break;
                case 31:
                    Log.e(TAG, "升级文件块:0");

                    // Waits 5 s without holding the UI thread, then resets the retry state and
                    // sends block 0 from the start of the freshly opened stream.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (upgradeWDRunnable != null) {
                                mHandler.removeCallbacks(upgradeWDRunnable);
                                upgradeWDRunnable = null;
                            }
                            retryUpgradeWDCount = 0;
                            isReadCompleted = false;

                            Message vp = new Message();
                            vp.obj = getFilePercentage(0);
                            vp.what = 12;
                            mHandler.sendMessage(vp);
                            upgradeWD(0, false);
                        }
                    }, 5000);
                    break;
                case 41:
                    isUpgradeSuccess = true;
                    Message vs = new Message();
                    vs.obj = "升级成功";
                    vs.what = 15;
                    mHandler.sendMessage(vs);
                    break;
                // When the file is fully read, the retry timer is cancelled and the goto command
                // is sent; otherwise the reply gives the next block.
                case 40:
                    errorException(" 升级失败：擦除失败");
                    break;
                case 42:
                    if (isReadCompleted) {
                        if (upgradeWDRunnable != null) {
                            Log.e(TAG, "移除定时器");
                            mHandler.removeCallbacks(upgradeWDRunnable);
                            upgradeWDRunnable = null;
                        }
                        try {
                            // The 100 ms pause runs on the handler's thread before the next
                            // command.
                            Thread.sleep(sleepSuccess);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        UpgradeGoto();
                    } else {
                        try {
                            Thread.sleep(sleepSuccess);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The hex after the first two characters is the byte offset; e.g.
                            // "0400" is 1024, so 1024 / 512 + 1 = block 3.
                            int blockIndex = Integer.parseInt(result.substring(2), 16);
                            int index = blockIndex / BlockSize + 1;
                            Log.e(TAG, "升级文件块:" + index);
                            // Cancels the pending resend, since this block was acknowledged.
                            if (upgradeWDRunnable != null) {
                                Log.e(TAG, "移除定时器");
                                mHandler.removeCallbacks(upgradeWDRunnable);
                                upgradeWDRunnable = null;
                            }
                            retryUpgradeWDCount = 0;

                            Message vp2 = new Message();
                            vp2.obj = getFilePercentage(index);
                            vp2.what = 12;
                            mHandler.sendMessage(vp2);
                            upgradeWD(index, false);
                        } catch (NumberFormatException e) {
                            errorException(" 升级命令解析失败:" + e.getMessage());
                        }


                    }
                    break;

                // Ends the session, then shows a toast.
                case 32:
                    errorException("手机用户的校验码不对");
                    UIHelper.showToast(mContext, "水表正在使用当中请稍后再试");
                    break;
                case 33:
                    // Closes the link directly and sends message 16 instead of the error message
                    // 8.
                    closeBLE();
                    vm = new Message();
                    vm.obj = "已占用";
                    vm.what = 16;
                    mHandler.sendMessage(vm);
                    Log.e(TAG, "已占用");
                    break;
                case 34:
                    errorException("创建连接失败，未知错误");
                    break;
                case 36:
                    errorException("手机下传数据里的使用次数不对");
                    break;
                case 37:
                    errorException("水表阀门已经关闭的情况");
                    break;
                case 38:
                    errorException("水表阀门已经关闭的情况下，发送结账命令");
                    break;
                case 35:
                    errorException("水表在取此手机用户上次消费的剩余金额出错");
                    break;
            }
        }
    };

    /**
     * Delay before the timer resends an unacknowledged block.
     */
    private int sleepError = 800;
    /**
     * Pause after an acknowledgement before the next command.
     */
    private int sleepSuccess = 100;

    /**
     * Closes any earlier stream first, so each call restarts reading at byte 0 of wdFile.
     */
    private boolean upgradeOpenFile() {
        closeUpgradeStream();

        try {
            upgradeStream = new FileInputStream(wdFile);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the last block read, so a resend sends the same bytes.
     */
    private byte[] buffer;
    /**
     * Set when the stream returns end of file; message 42 then sends the goto command instead of
     * another block.
     */
    private boolean isReadCompleted;
    private Runnable upgradeWDRunnable;

    /**
     * The index only sets the offset sent with the data; the bytes come from the stream's current
     * position, so blocks must be requested in order. A first attempt reads a new block, a resend
     * reuses buffer. Then a timer is armed: with no acknowledgement within 800 ms the block is
     * resent, at most 3 times, and the fourth firing ends the session.
     */
    private void upgradeWD(final int index, final boolean isRetry) {
        mHandler.sendEmptyMessage(9);
        try {
            int offsex = index * BlockSize;

            int byteCount = BlockSize;
            if (!isRetry) {
                // A short last read leaves the rest of the 512-byte buffer zero, so every block
                // sent is full length.
                buffer = new byte[byteCount];
                if (upgradeStream.read(buffer) < 0) {
                    upgradeStream.close();
                    upgradeStream = null;

                    isReadCompleted = true;
                }
            }
            // E.g. index 2 gives offset 1024.
            String position = HexUtils.positionToHexstr(offsex);
            String data = HexBytesUtils.bytesToHexString(buffer);
            UpgradeTransfer(position, data);

            upgradeWDRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "定时器执行");
                    retryUpgradeWDCount++;
                    if (retryUpgradeWDCount > 3) {
                        errorException("重传超过3次失败");
                    } else {
                        Log.e(TAG, "正在重新传送（" + retryUpgradeWDCount + "次）第" + index + "个包");
                        Message vp = new Message();
                        vp.obj = getFilePercentage(index);
                        vp.what = 13;
                        mHandler.sendMessage(vp);

                        upgradeWD(index, true);
                    }
                }
            };
            Log.e(TAG, "已设置定时器：" + sleepError + "ms");
            // The timer is posted on mHandler, so resends run on that handler's thread; messages
            // 31 and 42 remove it.
            mHandler.postDelayed(upgradeWDRunnable, sleepError);
        } catch (IOException e) {
            e.printStackTrace();
            errorException(e.getMessage());
        }
    }


    /**
     * Sends the stored order code and the balance from the last pre-check. On success the code is
     * cleared; continued use reconnects on the same link with a new connect command, otherwise the
     * link is closed and message 1 sent. OnEnd forwards the parsed order as message 45.
     */
    protected void loadCheckOut() {
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String methodName, String errorMsg) {
                errorException("结账服务端异常：" + errorMsg);
            }

            @Override
            public void OnSucceed() {
                currentWaterOrderCodeHex = null;

                if (isContinuUse) {
                    mHandler.sendEmptyMessage(3);
                    isContinuUse = false;
                    CreateConnection();
                } else {
                    closeBLE();//断开蓝牙
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void OnEnd(String json) {
                Gson gson = new Gson();
                WaterOrder order = gson.fromJson(json, new TypeToken<WaterOrder>() {
                }.getType());

                if (order != null) {
                    Message m = new Message();
                    m.obj = order;
                    m.what = 45;
                    mHandler.sendMessage(m);
                }
            }
        });
        manager.checkout(currentWaterOrderCodeHex, currentWaterOrderBal);
    }

    /**
     * On success sends message 6 and writes the checkout command to the meter for the same order
     * code.
     */
    protected void loadPreCheck(BigDecimal ye) {
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String methodName, String errorMsg) {
                errorException("预结账失败：" + errorMsg);
            }

            @Override
            public void OnSucceed() {
                mHandler.sendEmptyMessage(6);
                Checkout(currentWaterOrderCodeHex);
            }

            @Override
            public void OnEnd(String json) {

            }
        });
        manager.precheck(currentWaterOrderCodeHex, ye);
    }

    /**
     * Block count rounds up, e.g. a 10000-byte file is 19 full blocks plus 272 bytes, so 20
     * blocks; index 5 then gives 5 * 100 / 20 = 25 percent.
     */
    private int getFilePercentage(int index) {
        int length = (int) wdFile.length() / BlockSize + (wdFile.length() % BlockSize > 0 ? 1 : 0);
        int per = index * 100 / length;
        return per;
    }

    /**
     * Stores the session inputs that the reply messages later read, then starts the connection;
     * the rest of the flow is driven by callbacks.
     */
    @Override
    public void openWater(String addr, SearchHeater.GrpsBean.MachsBean machs,
                          String currentWaterOrderCodeHex, boolean isContinuUse, boolean isCheckOut, String pid, double bal) {
        this.currentWaterOrderCodeHex = currentWaterOrderCodeHex;
        this.bindedDevice = machs;
        this.isContinuUse = isContinuUse;
        this.isCheckOut = isCheckOut;
        this.pid = pid;
        blueBoothConnect(addr, machs);//开蓝牙
    }

    @Override
    public void closeWater() {
        CloseValve();
    }

    /**
     * Closes and clears the upgrade stream, logging any close error.
     */
    private void closeUpgradeStream() {
        if (upgradeStream != null) {
            try {
                upgradeStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            upgradeStream = null;
        }
    }

    /**
     * Closes the link and the upgrade stream before reporting message 8, so the UI gets the error
     * after the session is torn down.
     */
    private void errorException(String msg) {
        closeBLE(); //断开蓝牙
        closeUpgradeStream();

        Message vm = new Message();
        vm.obj = msg;
        vm.what = 8;
        mHandler.sendMessage(vm);
    }

    /**
     * Asks the server to create an order for the bound device and pid; the result arrives in OnEnd
     * or OnError.
     */
    public void createOrderWater() {
        Log.e(TAG, "createOrderWater()");
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String methodName, String errorMsg) {
                // A "402" from the server closes the link and leads to the recharge dialog and a
                // plain message to mHandler, instead of an error message.
                if ("402".equals(methodName)) {
                    //没钱
                    closeBLE();
                    Message vm = new Message();
                    vm.obj = "创建用水订单失败：" + errorMsg;
                    vm.what = 1;
                    mHandler.sendMessage(vm);

                    ConfirmDialog dialog = new ConfirmDialog(mContext, "提示", "账户余额不足，请先充值!", "确认");
                    dialog.setOnDialogListener(new IOnDialogListener() {
                        @Override
                        public void OnConfirm() {
                            Intent intent = new Intent(mContext, RechargeActivity.class);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void OnCancel() {

                        }

                        @Override
                        public void OnCosle() {
                        }
                    });
                    dialog.show();
                } else
                    errorException("创建用水订单失败：" + errorMsg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String json) {
                Gson gson = new Gson();
                CreatedWaterOrder createdWaterOrder = gson.fromJson(json, new TypeToken<CreatedWaterOrder>() {
                }.getType());
                // The amount goes through its string form to a double, e.g. "12.50" gives 12.5.
                double balance = Double.parseDouble(createdWaterOrder.getAmt().toString());
                currentWaterOrderCodeHex = createdWaterOrder.getCodeHex();
                BigDecimal.valueOf(balance);
                // The order code must be 8 hex characters (4 bytes) before it is written to the
                // meter.
                if (currentWaterOrderCodeHex.length() != 8) {
                    errorException("用水订单号不正确（必须为8位16进制）");
                } else {
                    // Kept in bal for messages 24 and 25, which report it to the UI.
                    bal = balance;
                    // 写入充值金额到水表
                    SetBalance(currentWaterOrderCodeHex, bal);
                }

            }
        });
        manager.create(bindedDevice.getId(), pid);
    }

}
