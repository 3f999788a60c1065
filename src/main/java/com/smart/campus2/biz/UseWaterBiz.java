/*
 * Drives one use of a water heater over Bluetooth LE: find the bound device by name, look up its
 * unfinished order on the server, then hand control to a protocol-specific WaterAPI to open the
 * water. searchByName picks the WaterAPI, scans until a device name equals the bound device's
 * number, stores its address and calls prepareQueryOrder; a 7000 ms timeout on the same Handler
 * stops the scan instead. Progress and errors are reported as Handler messages with integer codes
 * in what. waterApi, mBindedDevice and bindedDeviceAddr are set by searchByName and read by the
 * later steps, so it must run first.
 */
package com.smart.campus2.biz;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.bean.SearchHeater;
import com.smart.campus2.bean.WaterOrderLight;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.WaterOrderManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.version.VersionFactory;
import com.smart.campus2.version.WaterAPI;

import java.util.ArrayList;
import java.util.List;

public class UseWaterBiz {

    private String TAG = "UseWaterBiz";
    private Context mContext;
    private SearchHeater.GrpsBean.MachsBean mBindedDevice;// 绑定设备
    private Handler mHandler;
    private String bindedDeviceAddr;
    /**
     * Set in searchByName by VersionFactory; closeBLE and closeWater skip their call while it is
     * null.
     */
    private WaterAPI waterApi = null;
    /**
     * Taken once at construction; getDefaultAdapter returns null on hardware without Bluetooth,
     * which stopScan checks for.
     */
    public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The single active scan callback; stopScan stops it and clears the field, so at most one scan
     * is tracked at a time.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Pending timeout runnable for the current scan; searchStop removes it so a scan stopped early
     * does not later report a timeout.
     */
    private Runnable searchTimeout;
    /**
     * Milliseconds from the start of a search until its timeout runnable runs.
     */
    private static int TIME_OUT_SCAN = 7000;// 搜索超时
    private String deviceNames;

    public UseWaterBiz(Handler handler, Context context) {
        this.mContext = context;
        this.mHandler = handler;
    }


    /**
     * 搜索指定设备
     */
    public void searchByName(SearchHeater.GrpsBean.MachsBean binderDevice, final String pid) {
        Log.e(TAG, "searchByName()");
        // Ends any earlier scan and cancels its timeout before this one starts, so an old callback
        // or timeout cannot act on the new device.
        searchStop();
        bindedDeviceAddr = null;
        this.mBindedDevice = binderDevice;
        int vcode = binderDevice.getVcode();
        String verAgreement = binderDevice.getVer();
        // VersionFactory maps the device's vcode and protocol string to the WaterAPI that speaks
        // to it; no matching API ends the search through errorException without scanning.
        waterApi = VersionFactory.creator(vcode, mHandler, mContext, verAgreement);
        if (waterApi == null) {
            errorException("waterApi must not for null");
            return;
        }
        if (binderDevice != null) {
            mHandler.sendEmptyMessage(53);// 开始搜索
            // 设置搜索回调
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (TextUtils.isEmpty(device.getName())) {
                        return;
                    }
                    Log.e(TAG, device.getName() + "->" + mBindedDevice.getNo());
                    // A match compares the advertised name with the bound device's number exactly;
                    // searchStop then removes the timeout, so only the order query follows, not
                    // message 7.
                    if (mBindedDevice.getNo().equals(device.getName())) {
                        bindedDeviceAddr = device.getAddress();
                        searchStop();
                        prepareQueryOrder(mBindedDevice, pid);
                    }
                }
            };
            // 开始搜索
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            searchTimeout = new Runnable() {
                @Override
                public void run() {
                    stopScan();
                    Message msg = new Message();
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                }
            };
            // If no match arrives within 7000 ms the runnable stops the scan and sends message 7.
            mHandler.postDelayed(searchTimeout, TIME_OUT_SCAN);
        }
    }

    public void searchNearbyBlueBooth() {
        Log.e(TAG, "searchNearbyBlueBooth()");
        searchStop();
        final List<String> devicess = new ArrayList<String>();
        deviceNames = "";
        // 设置搜索回调
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (TextUtils.isEmpty(device.getName())) {
                    return;
                }
                // Each distinct name is added once; for names A then B then A the string becomes
                // "A,B,".
                if (!devicess.contains(device.getName()) && device.getName() != null && !device.getName().equals("")) {
                    devicess.add(device.getName());
                    deviceNames = deviceNames + device.getName() + ",";
                }
            }
        };
        // Scanning begins 500 ms after the call while the timeout counts from the call itself, so
        // names are collected for about 6500 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }, 500);
        searchTimeout = new Runnable() {
            @Override
            public void run() {
                searchStop();
                // An empty result sends message 7; otherwise message 60 carries the
                // comma-terminated name string in obj.
                if (TextUtils.isEmpty(deviceNames)) {
                    Message msg = new Message();
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                } else {
                    Message message = new Message();
                    message.obj = deviceNames;
                    message.what = 60;
                    mHandler.sendMessage(message);
                }
            }
        };
        mHandler.postDelayed(searchTimeout, TIME_OUT_SCAN);
    }


    /**
     * 停止搜索
     */
    public void stopScan() {
        Log.e(TAG, "stopScan()");
        // Message 54 is sent on every call, even when no scan is running or the adapter is
        // missing.
        mHandler.sendEmptyMessage(54);
        if (mBluetoothAdapter == null) {
            return;
        }
        if (mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mLeScanCallback = null;
        }
    }

    /**
     * 停止搜索
     */
    public void searchStop() {
        Log.e(TAG, "searchStop()");
        // Removing the timeout first keeps it from firing later and sending message 7 after the
        // search was stopped deliberately.
        if (searchTimeout != null) {
            mHandler.removeCallbacks(searchTimeout);
            searchTimeout = null;
        }
        stopScan();
    }

    /**
     * 预先查询订单信息
     */
    public void prepareQueryOrder(SearchHeater.GrpsBean.MachsBean binderDevice, final String pid) {
        Log.e(TAG, "prepareQueryOrder()");
        queryOrder(pid);
    }

    /********************************************
     *
     * 查询最新订单
     *
     ********************************************/
    private void queryOrder(final String pid) {
        Log.e(TAG, "queryOrder()");
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String message) {
                // Failure both shows a toast and sends message 8 with the same text in obj; unlike
                // errorException it does not close the BLE link.
                UIHelper.showToast(mContext, "加载未结账订单失败：" + error);
                Message msg = new Message();
                msg.obj = "加载未结账订单失败：" + error;
                msg.what = 8;
                mHandler.sendMessage(msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String json) {
                Log.e(TAG, "queryOrder.OnEnd");
                Log.e("INIT", "加载完毕");

                // 解析未结账订单数据
                Gson gson = new Gson();
                // Gson reads the response as a JSON array of WaterOrderLight; a null or empty list
                // means no unsettled order, and otherwise only the first element is used.
                List<WaterOrderLight> uncheckoutWaterOrders = gson.fromJson(json, new TypeToken<List<WaterOrderLight>>() {
                }.getType());
                if (uncheckoutWaterOrders == null || uncheckoutWaterOrders.size() == 0) {// 无未结账数据
                    boolean isContinuUse = false;
                    boolean isCheckOut = false;
                    // With no unsettled order the water opens with an empty order code, no
                    // checkout, no continued use and an amount of 0.0.
                    waterApi.openWater(bindedDeviceAddr, mBindedDevice, "", isContinuUse, isCheckOut, pid, 0.0);
                } else {
                    WaterOrderLight uncheckoutWaterOrder = uncheckoutWaterOrders.get(0);
                    final String currentWaterOrderCodeHex = uncheckoutWaterOrder.getCodeHex();
                    // r_amt goes from BigDecimal to double through its string form, e.g. 2.50
                    // becomes 2.5, because openWater takes a double.
                    final double r_amt = Double.parseDouble(uncheckoutWaterOrder.getR_amt().toString());
                    // 发现未结算订单，让用户结账后用水、或直接结帐
                    ConfirmDialog dialog = new ConfirmDialog(mContext, "您有未结账订单，结账完毕后是否继续用水？", "发现未结账订单", "结账并用水", "结账");
                    dialog.setOnDialogListener(new IOnDialogListener() {
                        @Override
                        public void OnConfirm() {
                            // 结算后继续用水
                            Message msg3 = new Message();
                            msg3.what = 4;
                            msg3.obj = "发现未结算订单";
                            mHandler.sendMessage(msg3);
                            boolean isContinuUse = true;
                            boolean isCheckOut = true;
                            // Confirm settles the found order and keeps the water running:
                            // checkout and continued use are both true.
                            waterApi.openWater(bindedDeviceAddr, mBindedDevice, currentWaterOrderCodeHex, isContinuUse, isCheckOut, pid, r_amt);
                        }

                        @Override
                        public void OnCosle() {
                            // Closing the dialog sends message 1 and opens no water, leaving the
                            // order unsettled.
                            mHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void OnCancel() {
                            // 结算，但不去继续用水
                            Message msg3 = new Message();
                            msg3.what = 4;
                            msg3.obj = "发现未结算订单";
                            mHandler.sendMessage(msg3);
                            boolean isContinuUse = false;
                            boolean isCheckOut = true;
                            // Cancel settles the order with checkout true but continued use false.
                            waterApi.openWater(bindedDeviceAddr, mBindedDevice, currentWaterOrderCodeHex, isContinuUse, isCheckOut, pid, r_amt);

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

        });
        String isAll = "unf";
        String noHeater = mBindedDevice.getNo();
        // The query is keyed by the bound device's number, with the fixed arguments 0, 1 and
        // "unf"; results arrive in OnEnd or OnError above.
        manager.getOrders(0, 1, isAll, noHeater);
    }

    /**
     * 确认订单的预存金额
     */
    public void loadConfirm(String currentWaterOrderCodeHex) {
        Log.e(TAG, "loadConfirm()");
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String json, String error) {
                Log.e(TAG, "回传金额给服务端失败");
                errorException("回传金额给服务端失败：" + error);
            }

            @Override
            public void OnSucceed() {
                Log.e(TAG, "预存金额确认成功");
            }

            @Override
            public void OnEnd(String json) {

            }

        });
        // Sends the order's hex code to the server; success is only logged, while failure closes
        // BLE and sends message 8 through errorException.
        manager.confirm(currentWaterOrderCodeHex);
    }


    /**
     * 关闭蓝牙连接
     */
    public void closeBLE() {
        Log.e(TAG, "closeBLE()");
        if (waterApi != null) {
            waterApi.closeBLE();
        }
    }

    /**
     * 关闭出水
     **/
    public void closeWater() {
        Log.e(TAG, "closeWater()");
        if (waterApi != null) {
            waterApi.closeWater();
        }
    }

    /**
     * 出现异常
     */
    private void errorException(String error) {
        Log.e(TAG, "errorException()");
        // The BLE link is closed before message 8 carries the error text in obj.
        closeBLE();
        Message msg = new Message();
        msg.obj = error;
        msg.what = 8;
        mHandler.sendMessage(msg);
    }

}
