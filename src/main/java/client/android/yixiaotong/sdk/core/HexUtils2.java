/*
 * Converts between byte arrays and hex text for the protocol code. Encoding always writes two
 * uppercase digits per byte, while decoding accepts either case and packs each pair of digits into
 * one byte.
 */
package client.android.yixiaotong.sdk.core;

class HexUtils2 {

    /**
     * Indexed by nibble value 0 to 15, so encoded output is always uppercase.
     */
    private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private HexUtils2() { }

    /**
     * Uses the platform default charset to turn the text into bytes.
     */
    static String stringToHex(String str) {
        return bytesToHex(str.getBytes());
    }

    static String bytesToHex(byte[] b) {
        return bytesToHexRange(b, 0, b.length);
    }

    /**
     * Encodes len bytes starting at off; a range past the array's end throws.
     */
    static String bytesToHexRange(byte[] b, int off, int len) {
        StringBuffer buf = new StringBuffer(len * 2);

        for (int i = off, n = off + len; i < n; i++) {
            appendHexByte(b[i], buf);
        }

        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // b & 0xF0 widens to int first, so a negative byte cannot push the index out of range:
        // 0xA7 gives 10, then 7, i.e. "A7".
        char ch1 = hexDigits[(b & 0xF0) >> 4];
        char ch2 = hexDigits[b & 0x0F];

        buf.append(ch1).append(ch2);
    }

    static String hexToString(String str) {
        byte[] bytes = hexToBytes(str);

        return new String(bytes);
    }

    /**
     * Any character outside 0-9, A-F and a-f, spaces included, throws NumberFormatException, so
     * the input must hold no separators.
     */
    static byte[] hexToBytes(String hexStr) {

        int length = hexStr.length();

        // Rounds up, so five digits need three bytes.
        byte result[] = new byte[(length + 1) / 2];

        // odd length: the first digit forms a byte on its own
        int pos = length % 2 == 1 ? 0 : 1;

        byte current = 0;

        int j = 0;

        for (int i = 0; i < length; i++) {
            int b;

            int c = hexStr.charAt(i);

            if (c >= '0' && c <= '9') {
                b = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                b = c - 'A' + 10;
            } else if (c >= 'a' && c <= 'f') {
                b = c - 'a' + 10;
            } else {
                throw new NumberFormatException("Invalid hex digit '"
                        + (char) c + "'.");
            }

            // A nonzero pos marks a high nibble. For "A3", 'A' stores 0xA0 and '3' adds 3, giving
            // 0xA3. With odd length pos starts at 0, so "123" yields 0x01, 0x23.
            if (pos != 0) {
                current = (byte) (b << 4);

                pos = 0;
            } else {
                // Adding cannot carry, because the low nibble of current is still zero.
                current += (byte) b;

                result[j++] = current;

                pos = 1;
            }
        }

        return result;
    }
}
