package client.android.yixiaotong.sdk.utils;

/**
 * Reported through onBluetoothException when Bluetooth is off or BLE is not supported.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
