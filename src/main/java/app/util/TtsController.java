package app.util;

import android.speech.tts.TextToSpeech;

import app.event.DataMap;

public class TtsController {

    public static TextToSpeech tts;

	static {
		// Builds a DataMap when the class loads and keeps no reference to it.
		new DataMap();
	}

	public static void stopSpeech() {
        if (tts != null) {
            tts.stop();
        }
    }

}
