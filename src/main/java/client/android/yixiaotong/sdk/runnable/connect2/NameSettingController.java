/*
 * Runs one rename session for a BLE device. start checks BLE support, arms a 5000 ms Connect
 * timeout and opens a SocketClient whose events go to a NameReplyHandler. That handler reads the
 * device's settings and then writes the new name. Listener callbacks are posted to the main thread
 * as task objects; the success, failure and exception tasks call stop afterwards, which clears
 * running and releases the socket. running, timeOut and timer are shared with the handler and
 * TimeoutCheckTask, which ignore events once the session has stopped or moved to a later stage.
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
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.SettingNameListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

@TargetApi(18)
public class NameSettingController {
    private Context         context;
    /**
     * Target device; TimeoutCheckTask sets its isTimeout flag, and the handler reads that flag to
     * drop late replies.
     */
    BluetoothDevice         device;
    /**
     * New name carried by the set-name command.
     */
    String                 deviceName;
    /**
     * True from start until stop. It blocks a second start and makes posted callbacks and timer
     * checks do nothing after stop.
     */
    boolean                 running;
    SocketClient            socket;
    /**
     * Stage the latest timeout was armed for; start and stop clear it.
     */
    TimeOut                 timeOut;
    TimeoutCheckTask        timer;
    TextView                statusView;
    SettingNameListener settingListener;

    public NameSettingController(Context context, BluetoothDevice device, String deviceName) {
        this.context = context;
        this.device = device;
        this.deviceName = deviceName;
    }

    private void notifyStart(BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new NotifyNameStartTask(this, device));
    }

    /**
     * timeOut is the stage that expired, or null when the device rejected a step.
     */
    void notifyFail(BluetoothDevice device, TimeOut timeOut) {
        MainThreadExecutor.getInstance().execute(new NotifyNameFailTask(this, device, timeOut));
    }

    /**
     * Only the latest timer counts: replacing timer, in this or a restarted session, turns any
     * earlier pending check into a no-op. Delays under 1000 ms are raised, so 500 becomes 1000.
     */
    void startTimeout(TimeOut timeOut, int timeoutInMills) {
        this.timeOut = timeOut;
        timer = new TimeoutCheckTask(this, timeOut);
        MainThreadExecutor.getInstance().executeDelayed(timer, Math.max(timeoutInMills, 1000));
    }

    private void notifyException(ClientException ex) {
        MainThreadExecutor.getInstance().execute(new NotifyNameExceptionTask(this, ex));
    }

    private void appendStatus(String message) {
        if (statusView != null) {
            MainThreadExecutor.getInstance().execute(new AppendStatusTask(this, message));
        }
    }

    final void notifySuccess(BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new NotifyNameSuccessTask(this, device));
    }

    /**
     * Each teardown call has its own try, so one failing call does not skip the others. The field
     * is then nulled, so a later start builds a new client.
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

            // Any client left by an earlier session is released before the new one is made.
            // isTimeout is reset so that replies in this session are accepted.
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
     * Built once per controller, so the same handler and its buffered state serve every session.
     */
    private SocketListener socketListener = new NameReplyHandler(this);

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public void setSettingListener(SettingNameListener settingListener) {
        this.settingListener = settingListener;
    }

    /**
     * Clearing running and timeOut makes pending timer checks and notify tasks do nothing. Calling
     * it again with no socket only resets the flags.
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
