/*
 * Reports whether an active network is available, through a lazily created shared instance.
 */
package com.smart.campus2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	private static NetworkHelper mInstance = null;
	private static Context mContext;

	public static NetworkHelper getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkHelper();
		}
		return mInstance;
	}

	public boolean IsNetworkAvailable(Context context) {
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when the service is missing or there is no active network; otherwise it follows
		// isAvailable().
		if (cm != null) {
			NetworkInfo nws = cm.getActiveNetworkInfo();
			if (nws != null) {
				status = nws.isAvailable();
			}
		}
		return status;
	}
}
