// Stand-in for the Umeng social SDK's UMSocialService (no registry serves the Umeng SDK). By default nothing is shared:
// openShare reports "not shared" (code 40000, no platform chosen) to each registered listener, or, when test
// code has set sharedTo, a share to that platform (code 200). Registered listeners stay until unregistered.
package com.umeng.socialize.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** Only test code sets this: the platform the user shares to; null closes the board unshared. */
	public static SHARE_MEDIA sharedTo;

	private final SocializeConfig config = new SocializeConfig();
	private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<>();

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		listeners.remove(listener);
	}

	public void setShareMedia(BaseShareContent content) {
	}

	public void openShare(Activity activity, boolean forceShowShareBoard) {
		for (SocializeListeners.SnsPostListener listener : new ArrayList<>(listeners)) {
			listener.onComplete(sharedTo, sharedTo == null ? 40000 : 200, new SocializeEntity());
		}
	}
}
