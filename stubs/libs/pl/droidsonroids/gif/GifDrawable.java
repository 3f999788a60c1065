// Stand-in for android-gif-drawable's GifDrawable (see GifImageView): draws nothing and has no frames.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable {

	public void reset() {
	}

	public void start() {
	}

	public void stop() {
	}

	public void recycle() {
	}

	/**
	 * Always 0; the library returns the animation length in milliseconds.
	 */
	public int getDuration() {
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}
}
