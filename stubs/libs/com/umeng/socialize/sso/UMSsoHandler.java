// Stand-in for the Umeng social SDK's UMSsoHandler (no registry serves the Umeng SDK): no platform is
// registered, so no authorization ever comes back.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
