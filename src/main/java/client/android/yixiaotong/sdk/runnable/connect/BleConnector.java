/*
 * Runs one BLE connection attempt to a single device and keeps its state. connect() will not start
 * again while the connecting flag is set. It reports an exception when BLE is unsupported or off.
 * Otherwise it drops any old GATT, clears the device's timeout flag, arms a five-second Connect
 * timer and opens the link. Notifications and timers go through the main-thread executor, and
 * disconnect() resets the flags and closes the link.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.support.BleSupportChecker;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.CloseListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.HexString;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class BleConnector {

    private BluetoothAdapter adapter;

    BluetoothGatt gatt;

    BluetoothDevice device;

    TextView textView;

    CloseListener closeListener;

    long studentNo;

    short balance;

    boolean connecting;

    private Context context;

    /**
     * Built during construction and handed this object; every connectGatt call reuses this same
     * instance.
     */
    private BluetoothGattCallback gattCallback = new ConnectGattCallback(this);

    boolean offlineEnabled;

    int orderId;

    TimeOut timeOut;

    TimeOutTask timer;

    public BleConnector(android.content.Context context, BluetoothAdapter adapter,
                        BluetoothDevice device, long studentNo, short balance,
                        boolean offlineEnabled, int orderId) {
        this.context = context;
        this.adapter = adapter;
        this.device = device;
        this.studentNo = studentNo;
        this.balance = balance;
        this.offlineEnabled = offlineEnabled;
        this.orderId = orderId;
    }

    /**
     * Does nothing when there is no open GATT or no characteristic; otherwise the hex command is
     * turned into bytes and written with the default write type, which asks the device for a write
     * response.
     */
    void writeCommand(BluetoothGattCharacteristic characteristic, String command) {
        if (gatt == null || characteristic == null) {
            return;
        }
        byte[] data = HexString.hexToBuffer(command);
        characteristic.setValue(data);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(characteristic);
    }

    private void notifyConnecting(BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new SessionStartRunnable(this, device));
    }

    void notifyFailure(BluetoothDevice device, TimeOut timeOut, String error) {
        MainThreadExecutor.getInstance().execute(new SessionFailDetailRunnable(this, device, timeOut, error));
    }

    /**
     * The delay is at least 1000 ms, so 500 becomes 1000. The new task replaces the stored timer
     * and timeOut; an earlier scheduled task is not cancelled here.
     */
    void startTimeout(TimeOut timeOut, int delay) {
        this.timeOut = timeOut;
        timer = new TimeOutTask(this, timeOut);
        MainThreadExecutor.getInstance().executeDelayed(timer, Math.max(delay, 1000));
    }

    /**
     * Same as startTimeout, but also hands afterTimeout to the timer task.
     */
    void startTimeoutThen(TimeOut timeOut, int delay, Runnable afterTimeout) {
        this.timeOut = timeOut;
        timer = new TimeOutTask(this, timeOut, afterTimeout);
        MainThreadExecutor.getInstance().executeDelayed(timer, Math.max(delay, 1000));
    }

    private void notifyException(ClientException exception) {
        MainThreadExecutor.getInstance().execute(new SessionErrorRunnable(this, exception));
    }

    /**
     * Status text is only posted once a TextView has been set.
     */
    private void notifyStatus(String msg) {
        if (textView != null) {
            MainThreadExecutor.getInstance().execute(new NotifyStatusTask(this, msg));
        }
    }

    /**
     * Returns false when no connection attempt is active, no listener is set, or the listener
     * throws; otherwise the listener decides.
     */
    boolean canUploadOrder(BluetoothDevice device, OrderBean orderBean) {
        try {
            if (!connecting || closeListener == null) {
                return false;
            }
            return closeListener.needUploadOrder(device, orderBean);
        } catch (Exception e) {
            return false;
        }
    }

    final void notifySuccess(BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(
                new SessionSuccessRunnable(this, device));
    }

    /**
     * Disconnect and close each get their own try, so a failing disconnect still lets close run;
     * nulling the field makes a second call a no-op.
     */
    private void closeGatt() {
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception e) {
            }
            try {
                gatt.close();
            } catch (Exception e) {
            }
            gatt = null;
        }
    }

    public void connect() {
        if (connecting) {
            return;
        }
        // The flag is cleared by disconnect(), so a second connect() made before that returns at
        // once.
        connecting = true;
        timeOut = null;

        notifyConnecting(device);

        if (!BleSupportChecker.isSupported(context)
                || !BleSupportChecker.isEnabled(context)) {

            notifyException(new ClientException("蓝牙不可用或不支持BLE"));

        } else {

            // Releases any GATT left from an earlier attempt before opening a new one.
            closeGatt();

            // Clear timeout cache
            device.isTimeout = false;

            // Connect
            android.bluetooth.BluetoothDevice d = adapter
                    .getRemoteDevice(device.address);
            // Armed before connectGatt, so the wait for the link is covered from its start.
            startTimeout(TimeOut.Connect, 5000);
            // autoConnect is false, so Android makes a direct connection attempt rather than
            // waiting in the background.
            gatt = d.connectGatt(context, false, gattCallback);
        }
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Resets the flags, so a later connect() can start again, and then closes the link.
     */
    public void disconnect() {
        this.connecting = false;
        this.timeOut = null;
        device.isTimeout = false;
        closeGatt();
    }

    public boolean isConnecting() {
        return connecting;
    }
}
