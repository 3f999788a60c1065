/*
 * Registers this device for push messages with the server and with JPush, tagged by school. Reg
 * runs its Runnable directly on the calling thread. If the tag is empty, it first fetches the user
 * info, stores the school id and uses that as the tag. regTag registers the device with the
 * server, and only after the server reports success does it set the JPush tag and alias. A result
 * code of 0 from either JPush call marks registration as done.
 */
package com.smart.campus2.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.UserDeviceManager;
import com.smart.campus2.manager.UserManager;
import com.umeng.socialize.utils.Log;

import java.util.HashSet;
import java.util.Set;

public class UserDeviceRegistrationHelper {

	public static void Reg(final Context context, final String registrationID, final String tag, final String alais) {
		Runnable runable = new Runnable() {

			@Override
			public void run() {
				// Only the empty string triggers the user-info lookup; a null tag is passed
				// straight to regTag.
				if ("".equals(tag)) {
					UserManager manager = new UserManager();
					manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

						@Override
						public void OnStart() {
							Log.e("UserDeviceRegistrationHelper","OnStart");
						}

						@Override
						public void OnError(String error, String msg) {
							Log.e("UserDeviceRegistrationHelper", "Reg failed,error:" + error + ",msg:" + msg);
						}

						@Override
						public void OnSucceed() {
							Log.e("UserDeviceRegistrationHelper", "OnSucceed");
						}

						@Override
						public void OnEnd(String json) {
							Log.e("UserDeviceRegistrationHelper","OnEnd");
							// If parsing yields null, nothing is stored and no registration is
							// attempted.
							UserInfo userInfo = new Gson().fromJson(json, new TypeToken<UserInfo>() {
							}.getType());
							if (userInfo != null) {
								String schoolId = userInfo.getSchoolId();
								// The school id is saved before regTag runs. regTag does nothing
								// if the id is empty.
								AppPreference.I().setSchoolId(schoolId);
								regTag(context, registrationID, schoolId, alais);
							}
						}
					});
					manager.getUserInfo();
				} else {
					regTag(context, registrationID, tag, alais);
				}

			}
		};
		// run() is called directly rather than on a new thread, so the requests are started on the
		// caller's thread.
		runable.run();
	}

	private static void regTag(final Context context, final String registrationID, final String tag,
			final String alais) {

		// This needs a non-empty registration id and a tag that is not the empty string. Otherwise
		// the method returns silently and no listener is called.
		if (registrationID != null && !"".equals(registrationID) && !"".equals(tag)) {

			UserDeviceManager manager = new UserDeviceManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

				@Override
				public void OnStart() {

				}

				@Override
				public void OnError(String error, String msg) {
					Log.e("UserDeviceRegistrationHelper", "regTag failed,error:" + error + ",msg:" + msg);
				}

				@Override
				public void OnSucceed() {
					Log.e("UserDeviceRegistrationHelper", "OnSucceed");
					Set<String> tags = new HashSet<>();
					tags.add(tag);
					JPushInterface.setTags(context, tags, new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String arg1, Set<String> arg2) {
							if (responseCode == 0) {
								// Either the tag or the alias succeeding sets the status to true.
								// A failure never sets it back to false.
								AppPreference.I().setRegStatus(true);
							}
							Log.e("JPushRegistrationReceiver", ".setTags:" + responseCode);
						}
					});
					JPushInterface.setAlias(context, alais, new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String arg1, Set<String> arg2) {

							if (responseCode == 0) {
								AppPreference.I().setRegStatus(true);
							}
							Log.e("JPushRegistrationReceiver", ".setAlais:" + responseCode);
						}
					});

				}

				@Override
				public void OnEnd(String result) {

				}
			});
			// Sends the IMEI, the JPush registration id, the OS name and the tag. The listener
			// above handles the response.
			manager.register(OSHelper.getOSIMEI(context), registrationID, OSHelper.getOSName(), tag);

		}

	}
}
