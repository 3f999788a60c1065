package client.android.yixiaotong.sdk.runnable;

/**
 * Plain data holder; fields are public and set without checks.
 */
public class DeviceBean {

    /** MAC address of the device. */
    public String macAddress;

    public String deviceHexId;

    public String name;
}
