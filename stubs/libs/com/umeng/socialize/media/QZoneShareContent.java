// Stand-in for the Umeng social SDK's QZoneShareContent (no registry serves the Umeng SDK).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
