package client.android.yixiaotong.sdk.runnable;

/**
 * Expecting timeout situation
 */
public enum TimeOut {

    /** Scanning timeout */
    Scan,

    /** Connecting timeout */
    Connect,

    /** Service discover timeout */
    Discover,

    /** Send GetDeviceSetting command timeout */
    SendGetDeviceSettingCommand,

    /** Send WriteQrcode command timeout */
    WriteQrcode,

    /** Send Connect command timeout */
    SendConnect,

    /** Send OffConnect command timeout */
    SendOffConnect,

    /** Send ConfirmTrade command timeout */
    SendConfirm,

    /** Send Abort command timeout */
    SendAbort,

    /** Send ReadSetting command timeout */
    ReadSetting,

    /** Send WriteSetting command timeout */
    WriteSetting,

    /**
     * Not a wait on the device. A short FailConnect timer fails an opened order that carries a
     * zero amount.
     */
    FailConnect
}
