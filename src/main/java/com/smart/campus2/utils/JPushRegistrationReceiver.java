/*
 * On any broadcast, uploads this device's push registration id, with the school id as tag and the
 * account as alias. This happens only when the stored registration flag is false.
 */
package com.smart.campus2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.smart.campus2.AppPreference;
import com.umeng.socialize.utils.Log;

/**
 * 极光推送的接收器：
 * 判断本地是否注册了，如果注册了那么就不在注册，如果没有注册就将设备与用户信息上传
 */
public class JPushRegistrationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("JPushRegistrationReceiver", "onReceive");
		// BusyOnlineReceiver clears this flag on logout, so the next broadcast after a logout
		// registers the device again.
		if(!AppPreference.I().getRegStatus()){
		//获取设备id
		String registerId = JPushInterface.getRegistrationID(context);
		String tag =AppPreference.I().getSchoolId();
		String alais = AppPreference.I().getAccount();
    	UserDeviceRegistrationHelper.Reg(context, registerId,tag, alais);
		}    	
	}
	

}
