// Stand-in for the Umeng social SDK's QQShareContent (no registry serves the Umeng SDK).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
