/*
 * Public static entry point for the SDK. Every method passes its arguments straight to SdkProtocol
 * and returns the result unchanged, so the only state involved is SdkProtocol's static
 * authorization and read-setting flags. Call registerApp with an Android Context before anything
 * else. Until it succeeds, or after unRegisterApp, the command getters return empty strings and
 * every frame reader except the device-type one returns false, -1 or an empty string. Command
 * getters give space-free hex strings to send, and the byte-array methods classify or read frames
 * received from a device.
 */
package client.android.yixiaotong.sdk.core;

import android.content.Context;

/**
 * Public SDK facade. Delegates protocol operations to the internal
 * SdkProtocol engine, which only works once {@link #registerApp} has
 * authorized the calling application.
 */
public class CommandUtilsWrapper {
    /**
     * Encoded text that deviceIdPreFix passes to HexDecoder.decode; being public, callers can also
     * read it directly.
     */
    public static final String deviceIdPrefixCode = "49,50,49,65";

    private CommandUtilsWrapper() { }

    /**
     * Runs SdkProtocol's package-name and signature check. Its outcome replaces any earlier one,
     * so a failed call also revokes a previous success.
     */
    public static void registerApp(Context context) {
        SdkProtocol.authorize(context);
    }

    /**
     * After this, command getters return empty strings until registerApp succeeds again.
     */
    public static void unRegisterApp() {
        SdkProtocol.clearAuthorization();
    }

    /**
     * Decodes the constant on every call and, unlike the other methods, does not depend on
     * registerApp.
     */
    public static String deviceIdPreFix() {
        return HexDecoder.decode(deviceIdPrefixCode);
    }

    public static String getConnectResultDeviceHexNo(byte[] data) {
        return SdkProtocol.getConnectResultDeviceHexNo(data);
    }

    public static String getConnectResultTime(byte[] data) {
        return SdkProtocol.getConnectResultTime(data);
    }

    /**
     * The balance comes from a two-byte field narrowed to short, so raw values from 0x8000 up
     * arrive negative.
     */
    public static short getConnectResultBalance(byte[] data) {
        return SdkProtocol.getConnectResultBalance(data);
    }

    public static long getConnectResultUserId(byte[] data) {
        return SdkProtocol.getConnectResultUserId(data);
    }

    public static short getConnectResultStatus(byte[] data) {
        return SdkProtocol.getConnectResultStatus(data);
    }

    public static String getOnlineConnectCommand(long userId) {
        return SdkProtocol.buildOnlineConnectCommand(userId);
    }

    public static String getOfflineConnectCommand(long userId) {
        return SdkProtocol.buildOfflineConnectCommand(userId);
    }

    /**
     * consume is written as a two-byte amount field. deviceId goes into both the signed body and
     * the key, so a different deviceId gives a different signature.
     */
    public static String getOnlineConfirmCommand(long userId, short consume, String deviceId) {
        return SdkProtocol.buildOnlineConfirmCommand(userId, consume, deviceId);
    }

    public static String getOfflineConfirmCommand(long userId, short consume, String deviceId) {
        return SdkProtocol.buildOfflineConfirmCommand(userId, consume, deviceId);
    }

    public static boolean getReturnSettingResultStatus(byte[] data) {
        return SdkProtocol.getReturnSettingResultStatus(data);
    }

    public static String getReturnSettingResult(byte[] data) {
        return SdkProtocol.getReturnSettingResult(data);
    }

    public static String getReturnSettingDeviceIdResult(byte[] data) {
        return SdkProtocol.getReturnSettingDeviceId(data);
    }

    /**
     * Unlike the other readers it answers even without registration, and gives 0000 when the frame
     * is too short.
     */
    public static String getReturnSettingDeviceTypeStringResult(byte[] data) {
        return SdkProtocol.getReturnSettingDeviceTypeString(data);
    }

    public static boolean getSettingResultStatus(byte[] data) {
        return SdkProtocol.getSettingResultStatus(data);
    }

    public static boolean getSettingnameResultStatus(byte[] data) {
        return SdkProtocol.getSettingnameResultStatus(data);
    }

    public static boolean isReturnSetDeviceName(byte[] data) {
        return SdkProtocol.isReturnSetDeviceName(data);
    }

    public static boolean getAbortResultStatus(byte[] data) {
        return SdkProtocol.getAbortResultStatus(data);
    }

    public static boolean isReadSettingCommand() {
        return SdkProtocol.isReadSettingCommand();
    }

    /**
     * Despite the is-prefix this is a setter, and it is ignored unless registerApp has succeeded.
     */
    public static void isReadSettingCommandStatus(boolean status) {
        SdkProtocol.setReadSettingEnabled(status);
    }

    public static short getConfirmResultStatus(byte[] data) {
        return SdkProtocol.getConfirmResultStatus(data);
    }

    /**
     * The is* checks recompute the frame's XOR value and compare the command code. Call them
     * before the matching get* readers, which read fixed offsets without any validation.
     */
    public static boolean isConnectResult(byte[] data) {
        return SdkProtocol.isConnectResult(data);
    }

    public static boolean isAbortResult(byte[] data) {
        return SdkProtocol.isAbortResult(data);
    }

    public static boolean isConfirmResult(byte[] data) {
        return SdkProtocol.isConfirmResult(data);
    }

    public static boolean isSettingResult(byte[] data) {
        return SdkProtocol.isSettingResult(data);
    }

    public static boolean isReturnSettingResult(byte[] data) {
        return SdkProtocol.isReturnSettingResult(data);
    }

    public static String getReturnSettingCommand() {
        return SdkProtocol.buildReturnSettingCommand();
    }

    public static String getAbortCommand() {
        return SdkProtocol.buildAbortCommand();
    }

    /**
     * deviceType is appended as given, so it must already be hex text.
     */
    public static String getSettingCommand(String deviceType, String deviceId) {
        return SdkProtocol.buildSettingCommand(deviceType, deviceId);
    }

    /**
     * The address text is converted to hex bytes, then padded with zero bytes or cut to 10 bytes.
     */
    public static String setAddressCommand(String address) {
        return SdkProtocol.buildSetAddressCommand(address);
    }
}
