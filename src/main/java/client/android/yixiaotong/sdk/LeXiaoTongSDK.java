package client.android.yixiaotong.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.connect.BleConnector;
import client.android.yixiaotong.sdk.runnable.connect.BleOpener;
import client.android.yixiaotong.sdk.runnable.listener.CloseListener;
import client.android.yixiaotong.sdk.runnable.listener.OpenListener;

/**
 * SDK entry point. init(Context) must run before openDevice or closeDevice; each call starts one
 * GATT session for the given device.
 */
public class LeXiaoTongSDK {

    /** Prefix every device id reported in a settings reply must carry. */
    public static final String DEVICEID_PREFIX = CommandUtilsWrapper.deviceIdPreFix();

    private static LeXiaoTongSDK instance;

    private Context context;

    private BluetoothAdapter adapter;

    private LeXiaoTongSDK() { }

    public static synchronized LeXiaoTongSDK getInstance() {
        if (instance == null) {
            instance = new LeXiaoTongSDK();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
    }

    /**
     * Pays for and starts the device. mode is the wait in ms for the connect reply.
     */
    public void openDevice(BluetoothDevice device, OpenListener listener, int mode) {
        BleOpener opener = new BleOpener(context, adapter, device, mode);
        opener.setListener(listener);
        opener.start();
    }

    /**
     * Stops the device and settles the order it reports. The arguments go to BleConnector
     * unchanged.
     */
    public void closeDevice(BluetoothDevice device, CloseListener listener, long studentNo,
                            short balance, boolean offlineEnabled, int orderId) {
        BleConnector connector = new BleConnector(context, adapter, device, studentNo, balance,
                offlineEnabled, orderId);
        connector.setCloseListener(listener);
        connector.connect();
    }
}
