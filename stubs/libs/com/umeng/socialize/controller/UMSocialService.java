// Stand-in for the Umeng social SDK's UMSocialService (no registry serves the Umeng SDK). Nothing is shared:
// openShare reports "not shared" (code 40000, no platform chosen) to the registered listener.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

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
			listener.onComplete(null, 40000, new SocializeEntity());
		}
	}
}
