package client.android.yixiaotong.sdk.utils;

public class HexString {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexString() { }

    /**
     * Two digits per byte, either case. Any other character throws NumberFormatException.
     */
    public static byte[] hexToBuffer(String hex) {
        byte[] buffer = new byte[hex.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }

    /** Upper-case digits, two per byte. */
    public static String bufferToHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (byte b : buffer) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
