/*
 * Picks the WaterAPI for a company number: 1 gives HlhAPI with the protocol string, 2 gives
 * LeXiaoTongAPI, and any other number returns null.
 */
package com.smart.campus2.version;

import android.content.Context;
import android.os.Handler;

public class VersionFactory {
	public static WaterAPI creator(int theCompanyNumber, Handler mHandler, Context mContext, String verAgreement) {
		WaterAPI waterAPI = null;
		switch (theCompanyNumber) {
		case 1:
			waterAPI = new HlhAPI(mContext, mHandler, verAgreement);
			break;
		case 2:
			waterAPI = new LeXiaoTongAPI(mContext, mHandler);
			break;
		default:
			break;
		}
		return waterAPI;
	}
}
