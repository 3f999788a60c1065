package com.smart.campus2.bluetooth;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES, ECB, no padding, on one 8-byte block given as 16 hex digits.
 */
public class DES {

	/**
	 * mode 0 encrypts, 1 decrypts; returns 16 lower-case hex digits.
	 */
	public String des_code(int mode, String dataHex, String keyHex) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(HexBytesUtils.hexStr2Bytes(keyHex), "DES"));
			return HexBytesUtils.bytesToHexString(cipher.doFinal(HexBytesUtils.hexStr2Bytes(dataHex)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
