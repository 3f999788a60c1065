/*
 * Draws the image through a bitmap shader, scaled to cover the view and centred, clipped to a
 * circle or a rounded rectangle by the type attribute. Each onDraw first turns the drawable into a
 * bitmap, then builds the scale-and-centre matrix, then paints the shape.
 */
package com.smart.campus2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.smart.campus2.R;

/**
 * ImageView drawing its picture, scaled to fill the view and centred, clipped to a circle
 * (type circle, the default) or to a rectangle with corners of borderRadius (type round).
 */
public class RoundImageView extends ImageView {

	/**
	 * Any type value other than this one draws the rounded rectangle.
	 */
	private static final int TYPE_CIRCLE = 0;

	private int type;
	private int borderRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The radius defaults to 10 dp converted to pixels for the screen density.
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null)
			return;
		int w = getWidth(), h = getHeight();
		// Taking the larger ratio makes the bitmap cover the whole view. For a 100x100 view and a
		// 200x100 bitmap, the scale is max(0.5, 1) = 1, and the x offset (100 - 200) / 2 = -50
		// centres it.
		float scale = Math.max(w * 1f / bitmap.getWidth(), h * 1f / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		if (type == TYPE_CIRCLE) {
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		} else {
			rect.set(0, 0, w, h);
			canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without a positive intrinsic size cannot be rasterised here, so nothing is
		// drawn for them.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
