// Stand-in for the Umeng social SDK's SHARE_MEDIA (no registry serves the Umeng SDK): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
