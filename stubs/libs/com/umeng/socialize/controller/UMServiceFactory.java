// Stand-in for the Umeng social SDK's UMServiceFactory (no registry serves the Umeng SDK).
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
