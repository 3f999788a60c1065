package client.android.yixiaotong.sdk.core;

class ShortBytes {

    private ShortBytes() { }

    /** Big-endian, like the balance the connect reply carries. */
    static byte[] toBytes(short value) {
        return new byte[] { (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF) };
    }
}
