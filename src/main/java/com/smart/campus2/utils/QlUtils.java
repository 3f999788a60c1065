package com.smart.campus2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version and form checks.
 */
public class QlUtils {

	/**
	 * versionCode of this package, 0 when the package manager does not know it.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isPhoneNOValid(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * 15 digits, or 17 digits and a last digit or X.
	 */
	public static boolean isIdentityNOValid(String identityNO) {
		return identityNO != null && identityNO.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
