package client.android.yixiaotong.sdk.core;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's own signing algorithm is not in the source tree. This stand-in is a keyed two-key
 * triple-DES (CBC, zero IV) over 8-byte blocks whose output sizes fit the callers (16-byte key, at
 * least 16 hex digits out); the stand-in device does not check the signatures it produces. Data
 * and key are hex; the data is zero-padded to whole blocks. The third argument (0 at every call
 * site) is not used.
 */
class KeyedHasher {

    /** Returns the whole chained output, as many hex digits as the padded data. */
    String hash(String dataHex, String keyHex, int mode) {
        return HexUtils2.bytesToHex(encrypt(dataHex, keyHex));
    }

    /** Returns the last chained block (16 hex digits). */
    String mac(String dataHex, String keyHex, int mode) {
        byte[] out = encrypt(dataHex, keyHex);
        return HexUtils2.bytesToHexRange(out, out.length - 8, 8);
    }

    private byte[] encrypt(String dataHex, String keyHex) {
        byte[] data = HexUtils2.hexToBytes(dataHex);
        byte[] padded = new byte[Math.max(8, (data.length + 7) / 8 * 8)];
        System.arraycopy(data, 0, padded, 0, data.length);
        byte[] k = HexUtils2.hexToBytes(keyHex);
        // K1 K2 K1
        byte[] key = new byte[24];
        System.arraycopy(k, 0, key, 0, 16);
        System.arraycopy(k, 0, key, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(padded);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
