/*
 * Returns eight hex digits from a non-negative SecureRandom int, lowest byte first, via
 * IntBytes.intToBytes.
 */
package client.android.yixiaotong.sdk.core;

import java.security.SecureRandom;

class RandomHex {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomHex() {}

    static String randomHexString() {
        int rnd = RANDOM.nextInt(Integer.MAX_VALUE);
        byte[] bytes = IntBytes.intToBytes(rnd);
        return HexUtils2.bytesToHex(bytes);
    }
}
