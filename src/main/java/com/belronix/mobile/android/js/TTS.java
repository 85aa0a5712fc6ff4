package com.belronix.mobile.android.js;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * The session's text-to-speech engine: created when the session starts, released at logout.
 */
public class TTS {

	private static TextToSpeech engine;

	public static void init(Context context) {
		if (engine == null) {
			engine = new TextToSpeech(context, null);
		}
	}

	public static void shutdown() {
		if (engine != null) {
			engine.shutdown();
			engine = null;
		}
	}
}
