package com.smart.campus2.utils;

/**
 * Hex text and bytes: lower-case output, either case as input.
 */
public class HexBytesUtils {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * null for an odd length or a character that is not a hex digit.
	 */
	public static byte[] hexStr2Bytes(String hex) {
		if (hex.length() % 2 != 0)
			return null;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				return null;
			bytes[i] = (byte) (high << 4 | low);
		}
		return bytes;
	}
}
