// Stand-in for the Umeng social SDK's WeiXinShareContent (no registry serves the Umeng SDK).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends BaseShareContent {

	public void setShareMedia(UMImage media) {
	}
}
