package client.android.yixiaotong.sdk.bluetooth;

import java.util.UUID;

/**
 * Plain holder for the device the SDK talks to; isTimeout is set once a session's timer expires.
 */
public class BluetoothDevice {

    /** Client characteristic configuration descriptor, written to enable notifications. */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public String name;

    /** MAC address of the device. */
    public String address;

    public boolean isTimeout;

    public BluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
