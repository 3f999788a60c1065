// Stand-in for the Umeng social SDK's UMSocialService (no registry serves the Umeng SDK). By default nothing is shared:
// openShare reports "not shared" (code 40000, no platform chosen) to the registered listener, or, when test
// code has set sharedTo, a share to that platform (code 200).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** Only test code sets this: the platform the user shares to; null closes the board unshared. */
	public static SHARE_MEDIA sharedTo;

	private final SocializeConfig config = new SocializeConfig();
	private SocializeListeners.SnsPostListener listener;

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		this.listener = listener;
	}

	public void setShareMedia(BaseShareContent content) {
	}

	public void openShare(Activity activity, boolean forceShowShareBoard) {
		if (listener != null) {
			listener.onComplete(sharedTo, sharedTo == null ? 40000 : 200, new SocializeEntity());
		}
	}
}
