/*
 * Runs one parameter-write session for a BLE device, built like NameSettingController. start
 * requires that a settings read has already succeeded, checks BLE support, arms a 5000 ms Connect
 * timeout and connects a SocketClient whose events go to a SettingReplyListener. Outcomes reach
 * the SettingListener through tasks posted to the main thread; the success, failure and exception
 * tasks call stop, which clears running and releases the socket. Unlike the name controller, it
 * keeps no reference to its timer task, so only timeOut records the current stage.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.ble.BleSupportChecker;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketClient;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketConfig;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.SettingListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class SettingController {
    private Context         context;
    BluetoothDevice         device;
    String                 deviceName;
    private long             settingValue;
    /**
     * Set by start and cleared by stop; posted notify tasks deliver nothing once it is false.
     */
    boolean                 running;
    SocketClient            socket;
    /**
     * Stage of the most recently armed timeout; null before connecting and after stop.
     */
    TimeOut                 timeOut;
    TextView                statusView;
    SettingListener settingListener;

    public SettingController(Context context, BluetoothDevice device, String deviceName, long value) {
        this.context = context;
        this.device = device;
        this.deviceName = deviceName;
        this.settingValue = value;
    }

    private void notifyStart(BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new NotifySettingStartTask(this, device));
    }

    void notifyFail(BluetoothDevice device, TimeOut timeOut) {
        MainThreadExecutor.getInstance().execute(new NotifySettingFailTask(this, device, timeOut));
    }

    /**
     * Delays below 1000 ms are raised to 1000, so 500 becomes 1000. Each call records its stage in
     * timeOut before scheduling a SettingTimeoutCheckTask for it.
     */
    void startTimeout(TimeOut timeOut, int timeoutInMills) {
        this.timeOut = timeOut;
        MainThreadExecutor.getInstance().executeDelayed(new SettingTimeoutCheckTask(this, timeOut), Math
                .max(timeoutInMills, 1000));
    }

    private void notifyException(ClientException ex) {
        MainThreadExecutor.getInstance().execute(new NotifySettingExceptionTask(this, ex));
    }

    private void appendStatus(String message) {
        if (statusView != null) {
            MainThreadExecutor.getInstance().execute(new AppendSettingStatusTask(this, message));
        }
    }

    final void notifySuccess(BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new NotifySettingSuccessTask(this, device));
    }

    /**
     * Each teardown call has its own try, so one failing call does not skip the rest. Nulling the
     * field makes the next start create a new client.
     */
    private void releaseSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
            }

            try {
                socket.release();
            } catch (Exception ex) {
            }

            try {
                socket.destroy();
            } catch (Exception ex) {
            }
            socket = null;
        }
    }

    public void start() {
        if (!running) {
            running = true;
            timeOut = null;
            notifyStart(device);
            // running is already true at this point, so the exception task's stop resets it.
            // Without a prior successful settings read, no connection is attempted.
            if (!CommandUtilsWrapper.isReadSettingCommand()) {
                //取参成功后才能写参
                notifyException(new ClientException("要先读取参数成功后才能写入参数"));
                return;
            }

            // The previous socket is released and isTimeout is reset before the new connection, so
            // state from an earlier session does not carry over.
            if (BleSupportChecker.isSupported(context) && BleSupportChecker.isAvailable(context, device.address)) {
                releaseSocket();
                device.isTimeout = false;
                startTimeout(TimeOut.Connect, 5000);
                socket = new SocketClient(context, socketListener);
                socket.connect(new SocketConfig(device.name, device.address, true));
            } else {
                // 蓝牙不可用或不支持BLE
                notifyException(new ClientException("蓝牙不可用或不支持BLE"));
            }
        }
    }


    /**
     * Created once per controller and reused by the SocketClient of every session.
     */
    private SocketListener socketListener = new SettingReplyListener(this);

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public void setSettingListener(SettingListener settingListener) {
        this.settingListener = settingListener;
    }

    /**
     * Resets the session flags and tears down the socket; the notify tasks call it after
     * delivering a final outcome.
     */
    public void stop() {
        running = false;
        timeOut = null;
        device.isTimeout = false;
        releaseSocket();
    }

    public boolean isRunning() {
        return running;
    }
}
