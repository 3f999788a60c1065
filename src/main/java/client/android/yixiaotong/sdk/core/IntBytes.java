/*
 * Converts ints to and from four bytes. bytesToInt reads big-endian, while intToBytes writes the
 * lowest byte first.
 */
package client.android.yixiaotong.sdk.core;

class IntBytes {

    private IntBytes() { }

    static int bytesToInt(byte[] b, int index) {
        int value = 0;
        value |= (b[index + 0] & 0xFF) << 24;
        value |= (b[index + 1] & 0xFF) << 16;
        value |= (b[index + 2] & 0xFF) << 8;
        value |= (b[index + 3] & 0xFF);
        return value;
    }

    static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        // For example, 0x01020304 becomes 04 03 02 01.
        b[3] = (byte) ((value >> 24) & 0xff);
        b[2] = (byte) ((value >> 16) & 0xff);
        b[1] = (byte) ((value >> 8) & 0xff);
        b[0] = (byte) (value & 0xff);
        return b;
    }
}
