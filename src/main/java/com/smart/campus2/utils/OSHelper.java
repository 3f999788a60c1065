/*
 * Builds strings that describe the device model, OS release and manufacturer, and reads the device
 * id from the telephony service.
 */
package com.smart.campus2.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class OSHelper {
	public static String getOSInfo() {
		StringBuilder osInfoBuilder = new StringBuilder();

		// The three labelled parts are joined with no separator.
		osInfoBuilder.append("手机型号:" + android.os.Build.MODEL);
		osInfoBuilder.append("系统版本:" + android.os.Build.VERSION.RELEASE);
		osInfoBuilder.append("制造商:" + android.os.Build.MANUFACTURER);

		Log.e("info", osInfoBuilder.toString());

		return osInfoBuilder.toString();
	}

	public static String getOSName() {
	String model = "-" + android.os.Build.MODEL;
	String version = "-" + android.os.Build.VERSION.RELEASE;// 手机系统版本号
		// For example, model "X" and release "12" give "android-X-12".
		return "android"  + model + version;
	}
	public static String getOSIMEI(Context context ){
	//设备唯一标识码
	TelephonyManager	tm=	(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	// Reading the device id needs the phone-state permission.
	return 	tm.getDeviceId();
	}

}
