// Stand-in for the Umeng social SDK's BaseShareContent (no registry serves the Umeng SDK): the setters the app
// calls on every share content; nothing is shared, so nothing is kept.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareContent(String shareContent) {
	}

	public void setShareImage(UMImage image) {
	}
}
