/*
 * Lazily creates one shared holder for a SoundPool that allows up to 10 streams on the music
 * stream; only the first call builds it, and later calls return that instance whatever context
 * they pass.
 */
package com.melnetor.swm.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 声音管理类
 *
 */
public class SoundHelper {
	private static SoundHelper soundHelper = null;
	private SoundPool soundPool;

	private SoundHelper(Context context) {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
	}

	public static SoundHelper getSoundHelper(Context context) {
		if (soundHelper == null) {
			soundHelper = new SoundHelper(context);
		}
		return soundHelper;
	}
}
