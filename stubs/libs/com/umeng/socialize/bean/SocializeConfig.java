// Stand-in for the Umeng social SDK's SocializeConfig (no registry serves the Umeng SDK): no platform is
// configured and no SSO handler is waiting for a result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
