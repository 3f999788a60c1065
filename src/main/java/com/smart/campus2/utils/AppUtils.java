package com.smart.campus2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the older screens. Toasts, the loading dialog and the activity list are the ones of
 * UIHelper.
 */
public class AppUtils {

	/**
	 * Preference key of the WeChat app id, written before a WeChat payment and read by the pay
	 * callback.
	 */
	public static final String WX_PAY_KEY = "wx_pay_appid";

	/**
	 * The same list as UIHelper.activities, so UIHelper.closeActivity finishes these too.
	 */
	public static List<Activity> activityList = UIHelper.activities;

	public static void showToast(Context context, String msg) {
		UIHelper.showToast(context, msg);
	}

	public static void showLoading(Context context) {
		UIHelper.showDialog(context);
	}

	/**
	 * Writes the bitmap as JPEG to a new temporary file. null for a null bitmap or a failed write.
	 */
	public static File getImageTemp(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		try {
			File file = File.createTempFile("img", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, ImageCompressor.QUALITY, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Yuan with two decimals, e.g. 2.5 -> "2.50".
	 */
	public static String formatMoney(double money) {
		return String.format(Locale.US, "%.2f", money);
	}

	/**
	 * Server time "yyyy-MM-ddTHH:mm:ss" as "yyyy-MM-dd HH:mm"; other text is returned as it is.
	 */
	public static String parseDate(String time) {
		if (time == null)
			return "";
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
