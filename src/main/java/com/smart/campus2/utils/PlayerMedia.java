/*
 * Plays the bundled success sound through one shared SoundPool, at a volume scaled to the music
 * stream's current level. Each call loads the clip again and sets the pool's single load-complete
 * listener, so playback starts only once that load finishes.
 */
package com.smart.campus2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.smart.campus2.R;

public class PlayerMedia {

	private final static String TAG = PlayerMedia.class.getSimpleName();

	private static SoundPool sp;

	static {
		// The pool plays at most 5 streams at once on the music stream; 0 is the default source
		// quality.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * 播放指定音乐
	 *
	 * @param number
	 *            0-不循环 -1-无限循环
	 * @param context
	 */
	public static void playSound(final Context context, final int number) {
		try {

			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// For example, a current volume of 6 with a maximum of 15 gives 0.4, which is used for
			// both the left and right channels.
			final float volumnRatio = volumnCurrent / audioMaxVolumn;

			Log.e(TAG, "播放了声音");

			sp.load(context, R.raw.success, 1);

			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Playback happens only here, after the load. The ratio is the one captured
					// when playSound was called, and a rate of 1f means normal speed.
					soundPool.play(sampleId, volumnRatio, volumnRatio, 1, number, 1f);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
