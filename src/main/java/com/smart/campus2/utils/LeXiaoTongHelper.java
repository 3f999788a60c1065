/*
 * Computes the lowercase hex MD5 digest of the app's first signing certificate.
 */
package com.smart.campus2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LeXiaoTongHelper {
	
	public static String getSignMd5Str(Context context) {
		PackageInfo packageInfo;
		// Returns an empty string if the package lookup fails.
		String sign = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed.
			Signature sig = packageInfo.signatures[0];
			sign = encryptionMD5(sig.toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sign;
	}
	
	public static String encryptionMD5(byte[] byteStr) {
		MessageDigest messageDigest = null;
		StringBuffer md5StrBuff = new StringBuffer();
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(byteStr);
			byte[] byteArray = messageDigest.digest();
			// Pads each byte to two hex digits: toHexString(0x0A) gives "a", which is written as
			// "0a", so 16 digest bytes always yield 32 characters.
			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(
						0xFF & byteArray[i]).length() == 1) {
					md5StrBuff.append("0").append(Integer.toHexString(
							0xFF & byteArray[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Returns an empty string if MD5 is unavailable.
		return md5StrBuff.toString();
	}
	
}
