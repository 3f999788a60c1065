package com.smart.campus2.bluetooth;

import java.util.Locale;

/**
 * Checksums and fields of the water meter frames, as lower-case hex.
 */
public class HexUtils {

	/**
	 * Sum of the frame's bytes, low byte, e.g. "a80200" -> "aa".
	 */
	public static String HexstrSum(String hex) {
		return String.format(Locale.US, "%02x", sum(hex) & 0xFF);
	}

	/**
	 * Sum of the frame's bytes, low two bytes (upgrade frames).
	 */
	public static String HexstrSum2(String hex) {
		return String.format(Locale.US, "%04x", sum(hex) & 0xFFFF);
	}

	/**
	 * Yuan as fen, rounded, in 4 hex digits, e.g. 2.3 -> "00e6".
	 */
	public static String moneyToHexstr(double money) {
		return String.format(Locale.US, "%04x", Math.round(money * 100));
	}

	public static String positionToHexstr(int position) {
		return String.format(Locale.US, "%04x", position);
	}

	private static int sum(String hex) {
		int sum = 0;
		for (byte b : HexBytesUtils.hexStr2Bytes(hex)) {
			sum += b & 0xFF;
		}
		return sum;
	}
}
