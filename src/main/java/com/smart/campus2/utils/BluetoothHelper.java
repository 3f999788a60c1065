/*
 * Runs one Bluetooth LE session that passes commands between a server-side CommandManager and a
 * single peripheral. A caller gets the shared instance, scans with SearchBLE and connects with
 * LeConnect. The GATT callback then discovers services, finds the write characteristic and enables
 * notifications one descriptor at a time before raising OnConnected. GetCmd then fetches a hex
 * command from the server and writes it with BLEHex. Each notification the device sends back is
 * hex-encoded and submitted through Resolve, whose reply loops back to GetCmd, ends with
 * OnCompleted or is passed to OnSuccess. The adapter, GATT handle, handler and listener are
 * static, so all callers of getInstance share them, and results and log lines go out through
 * BTActionListener.
 */
package com.smart.campus2.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.CommandManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Objects are made only through getInstance, whose null check on mInstance gives one object per
 * process; many fields below are static as well, so their state outlives any single connection.
 */
public class BluetoothHelper {

    private static    BluetoothHelper       mInstance        = null;
    private static    BluetoothManager      mBluetoothManager;
    private static    BluetoothAdapter      mBluetoothAdapter;
    private static    Context               mContext;
    private static    BluetoothGatt         mBluetoothGatt;


    /**
     * Set by Init from the service characteristic whose UUID string equals wUUID; BLEHex reports
     * an error instead of writing while this is still null.
     */
    private        BluetoothGattCharacteristic writeCharacteristic;
    private        String                      sUUID                 = "0000fee9-0000-1000-8000-00805f9b34fb";
    /**
     * Compared with UUID.toString(), which produces lowercase text, so these constants must stay
     * lowercase to match.
     */
    private        String                      wUUID                 = "d44bc439-abfd-45a2-b575-925416129600";
    private        String                      nUUID                 = "00002902-0000-1000-8000-00805f9b34fb";

    private final  String                      TAG                   = BluetoothHelper.class.getSimpleName();


    /**
     * Index into arrayNtfCharList of the characteristic whose descriptor write is pending;
     * setNextNotify advances it and only reset rewinds it.
     */
    private static int                 notifyCharaIndex = 0;
    private static boolean             NotifyEnabled    = false;
    /**
     * Created when the class initialises with the no-argument Handler constructor, so that must
     * happen on a thread with a Looper, and every posted runnable runs on that thread.
     */
    private static Handler             mHandler         = new Handler();

    private        Runnable            mRunnable;
    private        String              deviceId;
    /**
     * Filled by Init and cleared only by reset, so reset must run before another discovery, or the
     * list gains duplicates while notifyCharaIndex keeps its old value.
     */
    private        List<BluetoothGattCharacteristic> arrayNtfCharList = new ArrayList<>();
    /**
     * Hex of the last notification passed to Resolve, used to drop repeats; BLEHex sets it to null
     * before each write so the first reply to a new command is not dropped.
     */
    private        String              lastResoveCMD;
    /**
     * Sent to CommandManager.getCMD as its second argument: true for the first fetch after reset
     * or LeDisconnect, and false once GetCmd has received a reply.
     */
    private        boolean             isReConnect                    = true;
    private        boolean             connection_status              = false;
    private        BluetoothAdapter.LeScanCallback mLeScanCallback    = null;
    /**
     * The 20-second no-response task that onCharacteristicWrite posts and onCharacteristicChanged
     * removes.
     */
    private        Runnable                        waitTimeOut=null;

    private static BTActionListener                mActionListener;

    /**
     * Returns the per-session fields to their starting values; the GATT handle, the scan and the
     * listener are left as they are.
     */
    public void reset() {
        deviceId = null;
        notifyCharaIndex = 0;
        NotifyEnabled = false;
        isReConnect = true;
        arrayNtfCharList.clear();
    }


    public interface BTActionListener {

        void OnSuccess(String cmd);

        void OnError(String error);

        void OnCompleted();

        void OnLog(boolean status, String con);

        void OnBLESearched(BluetoothDevice device, int rssi);

        void OnBLESearchedFinished();

        void OnConnected();

        void OnBTEnabled();

        void OnDisConnected();

        void OnConnectTimeOut();
    }

    /**
     * Everything is stored in static fields. getAdapter yields null on hardware without Bluetooth,
     * and IsSupport reports that case.
     */
    private BluetoothHelper(Context c, BTActionListener btActionListener) {
        mContext = c;
        // Initializes Bluetooth adapter.
        mBluetoothManager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mActionListener = btActionListener;
    }

    /**
     * Only the first call uses its context and listener; later calls return the existing object
     * and ignore both arguments.
     */
    public static BluetoothHelper getInstance(Context c, BTActionListener bactionListener) {
        if (mInstance == null) {
            mInstance = new BluetoothHelper(c, bactionListener);
        }
        return mInstance;
    }

    public boolean IsSupport() {
        return mBluetoothAdapter !=null;
    }

    /**
     * Uses the adapter without a null check, so IsSupport must be true before this or any other
     * adapter call.
     */
    public boolean BTisOpen() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * BluetoothAdapter.enable only asks the adapter to turn on and returns before it is on, so
     * OnBTEnabled is raised when the request is made, not when the adapter state changes.
     */
    public void OpenBT() {
        mBluetoothAdapter.enable();
        mActionListener.OnBTEnabled();
    }

    public void CloseBT() {
        mBluetoothAdapter.disable();
    }

    private void applog(boolean status, String con) {
        mActionListener.OnLog(status, con);
    }


    // Performs the operations associated with discovering available
    // BLE devices.
    public void SearchBLE(final long timeout) {
        Log.e(TAG, "开始搜索蓝牙设备");
        applog(true, "开始搜索蓝牙设备");

        // A callback left by an earlier call means a scan may still be running; stopping it and
        // its timeout first keeps only one scan and one timeout alive.
        if (mLeScanCallback != null) {
            Log.e(TAG, "正在搜索蓝牙设备，关闭后开启重新搜索");
            mHandler.removeCallbacks(mRunnable);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        try {
            mLeScanCallback =
                    new BluetoothAdapter.LeScanCallback() {

                        @Override
                        public void onLeScan(final BluetoothDevice device, int rssi,
                                             byte[] scanRecord) {
                            // Each advertisement is forwarded as it arrives, so a device that
                            // advertises repeatedly is reported repeatedly with its current rssi.
                            if (mActionListener != null) {
                                mActionListener.OnBLESearched(device, rssi);
                            }
                        }
                    };
            boolean isSucess = mBluetoothAdapter.startLeScan(mLeScanCallback);
            // When the scan fails to start, no timeout is posted and OnBLESearchedFinished is
            // raised at once, so listeners see the same end event as after a timeout.
            if (isSucess == false) {
                Log.e(TAG, "蓝牙搜索失败");
                applog(false, "蓝牙搜索失败,startLeScan falied.");
                mHandler.removeCallbacks(mRunnable);
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mActionListener.OnBLESearchedFinished();
            } else {
                mRunnable = new Runnable() {
                    public void run() {
                        Log.e(TAG, "搜索蓝牙设备超时");
                        applog(true, "搜索蓝牙设备超时");
                        mHandler.removeCallbacks(mRunnable);
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mActionListener.OnBLESearchedFinished();

                    }
                };

                // The scan ends here after timeout milliseconds, for example SearchBLE(10000)
                // stops it after 10 seconds, unless SearchBLEStop removes this runnable first.
                mHandler.postDelayed(mRunnable, timeout);
            }
        } catch (Exception e1) {
            Log.e(TAG, "开启蓝牙搜索异常");
            applog(false, "开启蓝牙搜索异常:" + e1.getMessage());
        }


    }

    /**
     * Unlike the timeout path, this does not raise OnBLESearchedFinished. mLeScanCallback is kept,
     * so the next SearchBLE stops it again before starting a new scan.
     */
    public void SearchBLEStop() {
        try {
            Log.e(TAG, "强制停止蓝牙搜索");
            applog(true, "强制停止蓝牙搜索.");
            mHandler.removeCallbacks(mRunnable);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        } catch (Exception e) {
            Log.e(TAG, "SearchBLEStop occur error:" + e.getMessage());
            applog(false, "停止蓝牙搜索异常:" + e.getMessage());
        }

    }

    // Make a connection to a BLE/BTC device.
    public boolean LeConnect(final String address, final long timeout) {
        Log.e(TAG, "APP调用了连接蓝牙设备命令");
        applog(true, "APP调用了连接蓝牙设备命令");

        if (address == null || TextUtils.isEmpty(address)) {
            Log.e(TAG, "连接蓝牙设备失败:地址不正确" + address);
            applog(false, "连接蓝牙设备失败:地址不正确" + address);
            return false;
        }
        //如果已经连接设备列表中包含了同样的地址则跳过。
        List<BluetoothDevice> connectedList = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        // An address already in the system's list of GATT connections returns true without opening
        // a second connection and without touching the stored handle.
        for (BluetoothDevice de : connectedList) {
            if (address.equals(de.getAddress())) {
                Log.e(TAG, "重复连接蓝牙设备地址：" + address);
                applog(false, "重复连接蓝牙设备地址：" + address);
                return true;
            }
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.e(TAG, "连接蓝牙设备失败，找不到设备：" + address);
            applog(false, "连接蓝牙设备失败，找不到设备：" + address);
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (mBluetoothGatt != null) {
            // The previous handle is closed before it is replaced, so only one GATT client from
            // this class stays open and the old one's callbacks stop.
            mBluetoothGatt.close();
        }
        // A non-null handle only means the attempt has started; the result arrives later in
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        if (mBluetoothGatt == null) {
            Log.e(TAG, "连接蓝牙设备失败，BluetoothGatt=null");
            applog(false, "连接蓝牙设备失败，BluetoothGatt=null");
            return false;
        } else {
            Log.e(TAG, "连接蓝牙设备执行成功");
            applog(false, "连接蓝牙设备执行成功");
            return true;
        }
    }


    /**
     * Sets isReConnect back to true so the next GetCmd asks for a first command. The handle is
     * disconnected and closed only when address matches its device, and the field keeps the closed
     * handle until LeConnect replaces it.
     */
    public void LeDisconnect(String address) {
        try {
            isReConnect = true;
            Log.e(TAG, "APP调用了断开蓝牙设备");
            applog(true, "APP调用了断开蓝牙设备");
            if (address != null && !address.equals("")) {
                if (mBluetoothGatt == null) {
                    Log.e(TAG, "断开蓝牙设备异常,mBluetoothGatt为空！");
                    applog(false, "断开蓝牙设备异常,mBluetoothGatt为空！");
                } else {
                    BluetoothDevice d = mBluetoothGatt.getDevice();
                    if (address.equals(d.getAddress())) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }
                }
            }
        } catch (Exception e) {
            applog(false, "断开蓝牙设备失败发生异常：" + e.getMessage());
        }
    }

    /**
     * Drives the connection sequence of state change, service discovery and one descriptor write
     * per notify characteristic, and after that pairs each characteristic write with a response
     * timeout.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            Log.e(TAG, "onConnectionStateChange newState=" + newState + "status=" + status);
            applog(true, "蓝牙连接状态发生变更:newState=" + newState + "status=" + status);
            // With GATT_SUCCESS and STATE_DISCONNECTED both 0 and STATE_CONNECTED 2, a normal
            // connect (status 0, newState 2) and a normal disconnect (status 0, newState 0) both
            // pass. An event whose status equals a non-zero newState, such as status 2 with
            // newState 2, is only logged.
            if (status != newState || newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A non-zero status closes this gatt and reports a disconnect whatever newState
                // is.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    applog(false, "蓝牙连接状态异常:GATT_STATUS=" + status);
                    Log.e(TAG, "onConnectionStateChange GATT_STATUS=" + status);
                    gatt.close();
                    mActionListener.OnDisConnected();
                } else {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        applog(true, "蓝牙连接成功");
                        if (gatt != null) {
                            applog(true, "开始寻找服务");
                            // Discovery completes in onServicesDiscovered, which continues setup
                            // in Init.
                            gatt.discoverServices();
                        } else {
                            applog(false, "无法开始寻找服务，因为找不到gatt.");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        applog(false, "蓝牙已经断开");
                        mActionListener.OnDisConnected();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "onServicesDiscovered");
            applog(true, "成功发现服务");
            // status is not examined here; Init itself reports the case where the expected service
            // is absent.
            Init();
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "onCharacteristicChanged");
            applog(true, "特征发生改变:onCharacteristicChanged");
            // A notification counts as the reply to the last write, so the pending 20-second
            // timeout is removed before the value is processed.
            if(waitTimeOut!=null){
                mHandler.removeCallbacks(waitTimeOut);
            }
            updateValueForNotification(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicWrite: " + status);
            applog(true, "特征正在写入:onCharacteristicWrite");
            // Posted whatever status is, so a failed write still starts a countdown; each write
            // replaces the field with a new runnable.
            waitTimeOut = new Runnable() {
                @Override
                public void run() {
                    mActionListener.OnError("水表异常，20秒无响应");
                }
            };
            applog(true, "特征正在写入，开始倒计时：" + (20 + "" + "000") + "ms");
            // 20 + "000" joins into the string "20000", which parses to 20000 ms, the 20 seconds
            // named in the error text.
            mHandler.postDelayed(waitTimeOut, Long.parseLong(20 + "000"));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            applog(true, "Descriptor正在写入");
            Log.e(TAG, "onDescriptorWrite");
            // Each descriptor confirmation moves the notification chain on; the next write is
            // issued only from here, so one descriptor write is outstanding at a time.
            setNextNotify(gatt);
        }
    };


    /**
     * Needs Init to have found the write characteristic and a live GATT handle; each missing piece
     * is reported through OnError and nothing is written.
     */
    public void BLEHex(String hex) {
        applog(true, "开始将字符串" + hex + "写入设备");
        if (writeCharacteristic == null) {
            Log.e(TAG, "writeCharacteristic not found");
            mActionListener.OnError("写特征失败");
            return;
        }
        if (mBluetoothGatt == null) {
            Log.e(TAG, "mBluetoothGatt not init");
            mActionListener.OnError("连接已经断开");
            return;
        }
        byte[] h = HexBytesUtils.hexStr2Bytes(hex);
        if (h == null) {
            Log.e(TAG, "Hex byte arry is null");
            mActionListener.OnError("BLEHex null");
            return;
        } else {
            applog(true, "写入设备字段长度为：" + "" + h.length + "");
            Log.e(TAG, "Hex byte arry length is " + "" + h.length + "");
        }
        // setValue only stores the bytes on the local characteristic object; the write to the
        // device happens later in writeCharacteristic.
        boolean is1 = writeCharacteristic.setValue(h);
        if (!is1) {
            Log.e(TAG, "writeCharacteristic setValue failed. ");
            mActionListener.OnError("通信失败;code:1");
            applog(false, "写入失败：原因：通信失败;code:1。writeCharacteristic.setValue返回false");
            return;
        } else {
            try {
                // Blocks the calling thread for 500 ms between storing the value and writing it;
                // if interrupted, it only logs and still goes on to the write.
                Thread.sleep(500);
                Log.e(TAG, "Thread.sleep(500). ");
                applog(true, "写入暂停500ms");
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                applog(false, "写入失败：原因：通信失败;code:1。writeCharacteristic.setValue发生异常：" + e.getMessage());
            }
        }
        // Cleared so the device's reply to this command reaches Resolve even when it equals the
        // previous reply.
        lastResoveCMD = null;
        // true only means the write was queued; its completion arrives in onCharacteristicWrite,
        // which starts the response timeout.
        boolean is2 = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        if (!is2) {
            Log.e(TAG, "writeCharacteristic setValue failed. ");
            mActionListener.OnError("通信失败;code:2");
            applog(false, "写入失败：原因：通信失败;code:2。mBluetoothGatt.writeCharacteristic失败。");
        } else {
            Log.e(TAG, "writeCharacteristic 成功 ");
            applog(true, "写入成功");
        }

    }

    /**
     * Stores deviceId for Resolve, then asks the server for the next command. The reply is taken
     * to be a quoted string, and substring(1, length - 1) removes its first and last characters,
     * so "\"A0B1\"" becomes A0B1 before BLEHex writes it.
     */
    public void GetCmd(String deviceId) {
        this.deviceId = deviceId;
        Log.e(TAG, "GetCMD，deviceId：" + "" + deviceId + "");
        CommandManager cmdManager = new CommandManager();
        cmdManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String code, String msg) {
                Log.e(TAG, "OnError:msg:" + "" + code + "");
                mActionListener.OnError("从服务端获取命令失败：" + "" + code + "");
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(String json) {
                Log.e("", "获取服务器数据：" + json);
                // An empty reply writes nothing, yet isReConnect still becomes false below.
                if (!TextUtils.isEmpty(json))
                    BLEHex(json.substring(1, json.length() - 1));

                isReConnect = false;
                //用于标示是否是第一次获取命令 true=是
            }
        });
        // Sends the current isReConnect, which is true for the first request after reset or
        // LeDisconnect.
        cmdManager.getCMD(deviceId, this.isReConnect);
    }


    /**
     * Submits a notification's hex to the server under the deviceId from GetCmd. The loop GetCmd,
     * BLEHex, notification, Resolve repeats while the server answers HAS_MORE and ends on NO_MORE.
     */
    private void Resolve(String data) {

        CommandManager cmdManager = new CommandManager();
        cmdManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String code, String msg) {
                Log.e(TAG, "OnError");
                mActionListener.OnError("提交给服务端命令返回错误:" + "" + code + "" + ",消息：" + "" + msg + "");
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(String json) {

                // The comparison includes the surrounding double quotes, so an unquoted HAS_MORE
                // falls through to OnSuccess.
                if (json.equals("\"HAS_MORE\"")) {
                    GetCmd(deviceId);
                } else if (json.equals("\"NO_MORE\"")) {
                    Log.e(TAG, "OnCompleted");
                    mActionListener.OnCompleted();
                } else {
                    Log.e(TAG, "OnSuccess");
                    mActionListener.OnSuccess(json);
                }
            }
        });
        Log.e(TAG, "Resolve CMD:" + "" + data + "");
        applog(true, "开始将命令提交到服务端：" + "" + data + "");
        cmdManager.resloveCMD(this.deviceId, data);
    }

    /**
     * Hex-encodes the value with HexBytesUtils and passes it to Resolve unless it equals
     * lastResoveCMD.
     */
    private void updateValueForNotification(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            Log.e(TAG, "invalid arguments");
            mActionListener.OnError("数据传输异常");
            return;
        }
        byte[] data = characteristic.getValue();
        String log = HexBytesUtils.bytesToHexString(data);

        // A value whose hex matches the last one submitted is dropped, so a repeated notification
        // is not resolved twice. The comparison is against the most recent value since the last
        // write only.
        if (log.equals(lastResoveCMD)) {
            Log.e(TAG, "从蓝牙设备收到相同命令已经跳过:" + "" + log + "");
            applog(false, "从蓝牙设备收到相同命令已经跳过:" + "" + log + "");
        } else {
            lastResoveCMD = log;
            Resolve(log);
        }

    }

    /**
     * Finds service sUUID, records the write characteristic, collects the notify characteristics,
     * then starts the chain at notifyCharaIndex. The list must hold at least one entry, because
     * get runs without a size check.
     */
    private void Init() {

        Log.e(TAG, "Init");

        if (mBluetoothGatt == null) {
            Log.e(TAG, "mBluetoothGatt  not found");
            mActionListener.OnError("连接已经断开");
            return;
        }

        BluetoothGattService BGS = mBluetoothGatt.getService(UUID.fromString(sUUID));
        if (BGS == null) {
            Log.e(TAG, "BluetoothGattService not found");
            mActionListener.OnError("未发现服务");
            return;
        }
        Log.e(TAG, "writeCharacteristic");
        applog(true, "写入Characteristic");
        boolean isfoundwrite = false;
        // If several characteristics match wUUID, the last one found is kept.
        for (BluetoothGattCharacteristic characteristic : BGS
                .getCharacteristics()) {
            if (characteristic.getUuid().toString()
                    .equals(this.wUUID)) {
                writeCharacteristic = characteristic;
                isfoundwrite = true;
            }
            // Characteristics whose properties include PROPERTY_NOTIFY are collected, also those
            // that allow read or write.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {

                // Only the PROPERTY_NOTIFY bit decides membership, so the write characteristic can
                // also be in this list.
                arrayNtfCharList.add(characteristic);
            }

        }
        // A missing write characteristic is reported but setup continues, so OnConnected can still
        // follow and BLEHex then reports the missing characteristic.
        if (!isfoundwrite) {
            Log.e(TAG, "未发现写特征");
            mActionListener.OnError("未发现写特征");
        }

        applog(true, "notifyCharaIndex:" + "" + notifyCharaIndex + "");
        Log.e(TAG, "notifyCharaIndex:" + "" + notifyCharaIndex + "");
        // The result is ignored; if this first write does not start, no onDescriptorWrite follows
        // and the chain never reaches OnConnected.
        setNotification(mBluetoothGatt, arrayNtfCharList.get(notifyCharaIndex));
    }

    /**
     * With three notify characteristics, Init writes index 0, and the confirmations then move the
     * index to 1 and to 2. The third confirmation finds 2 == size - 1 and raises OnConnected, so
     * OnConnected needs one confirmation per entry.
     */
    public void setNextNotify(BluetoothGatt gatt) {
        Log.e(TAG, "setNextNotify");
        applog(true, "start setNextNotify");
        // With a one-entry list, the first confirmation already matches 0 == 0 and connects.
        if (notifyCharaIndex == (arrayNtfCharList.size() - 1)) {
            NotifyEnabled = true;
            Log.e(TAG, "OnConnected");
            applog(true, "触发连接成功事件");
            mActionListener.OnConnected();
        } else {

            applog(true, "notifyCharaIndex:" + "" + notifyCharaIndex + "");
            Log.e("", "notifyCharaIndex：" + "" + notifyCharaIndex + "");
            // Incremented before the write, so the index points at the characteristic whose
            // confirmation is awaited; a failed start raises OnError and the chain stops.
            notifyCharaIndex++;
            boolean isnotify = setNotification(gatt, arrayNtfCharList.get(notifyCharaIndex));
            if (!isnotify) {
                Log.e(TAG, "下发通知失败");
                mActionListener.OnError("下发通知失败");
            } else {
                // Blocks the callback thread for 500 ms after each descriptor write has started.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }

    }


    /**
     * Turns on local notification delivery for CHR, then writes ENABLE_NOTIFICATION_VALUE to its
     * descriptor nUUID and returns whether that write started. A missing descriptor or an
     * exception is reported through OnError and returns false.
     */
    private boolean setNotification(BluetoothGatt gatt,
                                    BluetoothGattCharacteristic CHR) {
        // FOR ENABLING NOTIFICATION
        gatt.setCharacteristicNotification(CHR, true);
        try {
            BluetoothGattDescriptor descriptor = CHR
                    .getDescriptor(UUID.fromString(nUUID));
            if (descriptor != null) {
                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            } else {
                Log.e(TAG, "未发现descriptor");
                mActionListener.OnError("未发现descriptor");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mActionListener.OnError("异常：" + e.getMessage());
        }
        // Reached only when the descriptor is missing or an exception was caught.
        return false;
    }
}
