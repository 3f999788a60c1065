package com.smart.campus2.bluetooth;

/**
 * The water meter's hex conversions; the same as com.smart.campus2.utils.HexBytesUtils.
 */
public class HexBytesUtils {

	public static String bytesToHexString(byte[] bytes) {
		return com.smart.campus2.utils.HexBytesUtils.bytesToHexString(bytes);
	}

	public static byte[] hexStr2Bytes(String hex) {
		return com.smart.campus2.utils.HexBytesUtils.hexStr2Bytes(hex);
	}
}
