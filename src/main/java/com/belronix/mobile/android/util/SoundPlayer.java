/*
 * Plays two short beeps through a SoundPool on the music stream. initialize loads both sounds,
 * keeps the context and looks up the default notification Uri. It must run before playByName,
 * because the pool and context start out null.
 */
package com.belronix.mobile.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;

import com.belronix.mobile.android.R;

public class SoundPlayer {

	/**
	 * Plays at most two streams at once.
	 */
	private static SoundPool soundPool;

	private static int okSoundId;
	private static int failSoundId;

	public static Uri defaultUri;

	private static Context appContext;

	/**
	 * A negative left means use the current music volume for both channels.
	 */
	private static void playSoundId(int id, float left, float right,
			int loop) {
		AudioManager audioManager = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		float volume = left;
		if (volume < 0) {
			float curVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// For example, a current volume of 5 out of 15 plays both channels at 0.333. right is
			// used only when left is zero or more.
			volume = curVolume / maxVolume;
		}

		soundPool.play(id, volume, left < 0 ? volume : right, 1, loop, 1f);
	}

	public static void initialize(Context context) {
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads asynchronously, so a play call right after this may be silent.
		okSoundId = soundPool.load(context, R.raw.beep_ok, 1);
		failSoundId = soundPool.load(context, R.raw.beep_fail, 1);
		appContext = context;

		defaultUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	}

	public static void playByName(String soundName, float left, float right,
			int loop) {
		// Names other than "beep_ok" and "beep_fail" are ignored.
		if ("beep_ok".equals(soundName)) {
			playSoundId(okSoundId, left, right, loop);
		} else if ("beep_fail".equals(soundName)) {
			playSoundId(failSoundId, left, right, loop);
		}
	}
}
