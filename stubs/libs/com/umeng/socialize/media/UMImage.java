// Stand-in for the Umeng social SDK's UMImage (no registry serves the Umeng SDK).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
