/*
 * Runs one connection session to a device. open checks Bluetooth support, schedules a connect
 * timeout and starts a SocketClient whose events go to a ConnectResultListener, which drives the
 * handshake through the package-level fields and helpers here. Listener callbacks, log lines and
 * timeouts are posted to the main thread. The fail, success and exception tasks call close
 * afterwards, which clears open and releases the connection. The listener and the tasks check
 * open, so events arriving after close are ignored.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bean.OpenDeviceBean;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.ble.BleSupportChecker;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketClient;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketConfig;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.OpenListener;
import client.android.yixiaotong.sdk.utils.ClientException;
import client.android.yixiaotong.sdk.utils.executor.MainThreadExecutor;

/**
 * 商机连接业务会话，负责连接一台商机
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceOpener
{
    Context context;
    BluetoothDevice device;
    SocketClient connection;
    /**
     * The most recently scheduled timeout and its task. Each scheduleTimeOut replaces both and
     * does not touch tasks that were already posted.
     */
    TimeOut currentTimeOut;
    CloseTimeoutTask currentTimer;
    OpenListener listener;
    TextView logView;
    boolean open;
    OpenDeviceBean openBean;

    /**
     * Balance and order id are copied from the listener's OpenDeviceBean in sendConfirm and used
     * to build the confirm command.
     */
    short balance;
    long orderId; //订单号
    long sessionNo = 123456; //会话号

    /**
     * Created with this opener, so the listener reads and updates this opener's fields directly.
     */
    private SocketListener socketListener = new ConnectResultListener(this);

    public DeviceOpener(Context context, BluetoothDevice device)
    {
        this.context = context;
        this.device = device;
    }

    private void notifyStart(final BluetoothDevice device)
    {
        MainThreadExecutor.getInstance().execute(new StartTask(this, device));
    }

    final void notifyFail(final BluetoothDevice device, final TimeOut timeOut, final String message)
    {
        MainThreadExecutor.getInstance().execute(new FailTask(this, device, timeOut, message));
    }

    void notifySuccess(final BluetoothDevice device, final boolean online)
    {
        MainThreadExecutor.getInstance().execute(new SuccessTask(this, device, online));
    }

    void scheduleTimeOut(TimeOut newTimeOut, int delayMillis)
    {
        currentTimeOut = newTimeOut;
        currentTimer = new CloseTimeoutTask(this, newTimeOut);
        // Delays under 1000 ms are raised to 1000 ms: a request for 100 ms fires after 1000 ms,
        // while 1500 ms and 5000 ms are unchanged.
        MainThreadExecutor.getInstance().executeDelayed(currentTimer, Math.max(delayMillis, 1000));
    }

    private void notifyException(final ClientException exception)
    {
        MainThreadExecutor.getInstance().execute(new ExceptionTask(this, exception));
    }

    private void appendLog(String message)
    {
        if (logView != null)
        {
            MainThreadExecutor.getInstance().execute(new LogAppendTask(this, message));
        }
    }

    /**
     * Asks the listener whether an order must be uploaded. A closed session, a missing listener or
     * any exception from the listener gives false.
     */
    boolean needUploadOrder(BluetoothDevice device, OrderBean order)
    {
        try
        {
            if (open && listener != null) return listener.needUploadOrder(device, order);
        }
        catch (Exception ignored)
        {
        }
        return false;
    }

    /**
     * Each step is wrapped on its own, so a failure in disconnect or close does not skip the later
     * steps. The field is cleared so that the next open builds a fresh client.
     */
    private void releaseConnection()
    {
        if (connection != null)
        {
            try { connection.disconnect(); } catch (Exception ignored) {}
            try { connection.close(); } catch (Exception ignored) {}
            try { connection.release(); } catch (Exception ignored) {}
            connection = null;
        }
    }

    /**
     * Returns the listener's OpenDeviceBean, or null when the session is closed, has no listener,
     * or the listener throws.
     */
    final OpenDeviceBean queryAgreeOpen()
    {
        try
        {
            if (open && listener != null) return listener.callIsAgreeOpenDevice();
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    /**
     * 发起商机连接
     */
    public void open()
    {
        if (!open)
        {
            open = true;
            currentTimeOut = null;

            // 通知连接开始
            notifyStart(device);

            // On failure the ExceptionTask reports the error and then closes the opener, which
            // resets open.
            if (!BleSupportChecker.isBluetoothAvailable(context)
                    || !BleSupportChecker.canConnect(context, device.address))
            {
                // 失败：蓝牙不可用或不支持BLE
                notifyException(new ClientException("蓝牙不可用或不支持BLE"));
                return;
            }

            // Any previous client is released and the device's timeout flag reset before the new
            // connection starts.
            releaseConnection();
            device.isTimeout = false;

            scheduleTimeOut(TimeOut.Connect, 5000);

            connection = new SocketClient(context, socketListener);
            connection.connect(new SocketConfig(device.name, device.address, true));
        }
    }


    //=============================================================

    public void setLogView(TextView logView)
    {
        this.logView = logView;
    }

    public void setListener(OpenListener listener)
    {
        this.listener = listener;
    }

    /**
     * 关闭商机连接
     */
    public void close()
    {
        // Clearing open makes the result listener and any queued tasks ignore whatever arrives
        // later.
        open = false;
        currentTimeOut = null;
        device.isTimeout = false;
        releaseConnection();
    }

    /**
     * 是否已打开
     */
    public boolean isOpen()
    {
        return this.open;
    }
}
