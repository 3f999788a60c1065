/*
 * Converts longs to and from eight big-endian bytes; each method inverts the other.
 */
package client.android.yixiaotong.sdk.core;

class LongBytes {

    private LongBytes() { }

    static long bytesToLong(byte[] b) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value <<= 8;
            value |= (b[i] & 0xFF);
        }
        return value;
    }

    static byte[] longToBytes(long number) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // At i = 0 it takes bits 56 to 63, so 1 becomes 00 … 01.
            b[i] = (byte) ((number >> ((8 - (i + 1)) * 8)) & 0xFF);
        }
        return b;
    }
}
