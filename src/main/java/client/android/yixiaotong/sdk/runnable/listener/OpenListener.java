package client.android.yixiaotong.sdk.runnable.listener;

import client.android.yixiaotong.sdk.bean.OpenDeviceBean;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.ClientException;

/**
 * Callbacks of an open session. needUploadOrder and callIsAgreeOpenDevice run on the async queue
 * and may block; the others run on the main thread.
 */
public interface OpenListener {

    void onStart(BluetoothDevice device);

    /** Returns true when the order the device reports has been settled. */
    boolean needUploadOrder(BluetoothDevice device, OrderBean order);

    /** Returns the order to open with, or null to stop without a callback. */
    OpenDeviceBean callIsAgreeOpenDevice();

    void onSuccess(BluetoothDevice device, boolean isOnline);

    /** timeout is null unless a step's timer expired. */
    void onFail(BluetoothDevice device, TimeOut timeout, String error);

    void onBluetoothException(ClientException exception);
}
