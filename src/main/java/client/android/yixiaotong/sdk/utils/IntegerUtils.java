/*
 * Decodes big-endian integers from byte arrays.
 */
package client.android.yixiaotong.sdk.utils;

public class IntegerUtils {

    private IntegerUtils() { }

    /** Reads four bytes big-endian from index. */
    public static int bytesToInt2(byte[] b, int index) {
        // The & 0xFF stops sign extension: {0, 0, 1, 0x80} gives 384.
        return ((b[index] & 0xFF) << 24) | ((b[index + 1] & 0xFF) << 16)
                | ((b[index + 2] & 0xFF) << 8) | (b[index + 3] & 0xFF);
    }
}
