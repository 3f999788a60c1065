package com.smart.campus2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shrinks a photo for upload: decoded at most MAX_SIDE pixels on its longer side; a photo whose
 * JPEG at QUALITY is still above MAX_BYTES is too large.
 */
public class ImageCompressor {

	static final int QUALITY = 80;
	private static final int MAX_SIDE = 1280;
	private static final int THUMB_SIDE = 200;
	private static final int MAX_BYTES = 500 * 1024;

	/**
	 * File a camera capture is written to.
	 */
	public static String cameraImagePath = new File(Environment.getExternalStorageDirectory(), "campus_camera.jpg").getPath();

	private String imagePath;

	public interface CompressCompleteListener {
		/** bitmap is null when the file cannot be decoded. */
		void onComplete(Bitmap bitmap);

		void onTooLarge();
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void compress(CompressCompleteListener listener) {
		Bitmap bitmap = decode(imagePath, MAX_SIDE);
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			if (out.size() > MAX_BYTES) {
				listener.onTooLarge();
				return;
			}
		}
		listener.onComplete(bitmap);
	}

	/**
	 * Thumbnail of at most THUMB_SIDE pixels on its longer side.
	 */
	public static Bitmap CompressAndResize(File file) {
		return decode(file.getPath(), THUMB_SIDE);
	}

	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
