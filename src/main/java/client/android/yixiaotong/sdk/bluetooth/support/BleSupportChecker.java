/*
 * Answers whether the phone can do BLE and whether Bluetooth is on; the adapter is fetched from
 * the system service on every call, never cached.
 */
package client.android.yixiaotong.sdk.bluetooth.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleSupportChecker {

    private BleSupportChecker() { }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the Bluetooth service is missing, which both checks below then report as not
        // supported or not enabled.
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBleSupported(Context context) {
        // Asks only the package manager, so an adapter may still be absent.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** An adapter is present and switched on. */
    public static boolean isBluetoothAvailable(Context context) {
        return isEnabled(context);
    }

    /** BLE is a system feature and the phone has an adapter. */
    public static boolean isSupported(Context context) {
        return isBleSupported(context) && getAdapter(context) != null;
    }

    public static boolean isEnabled(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
