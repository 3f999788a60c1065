package client.android.yixiaotong.sdk.runnable.listener;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.ClientException;

/**
 * Callbacks of a close session. needUploadOrder runs on the async queue and may block; the others
 * run on the main thread.
 */
public interface CloseListener {

    void onStart(BluetoothDevice device);

    /** Returns true when the order the device reports has been settled. */
    boolean needUploadOrder(BluetoothDevice device, OrderBean order);

    void onSuccess(BluetoothDevice device);

    /** timeout is null unless a step's timer expired. */
    void onFail(BluetoothDevice device, TimeOut timeout, String error);

    void onBluetoothException(ClientException exception);
}
