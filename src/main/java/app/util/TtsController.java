/*
 * Holds a shared TextToSpeech; stopSpeech halts output and does nothing while it is unset.
 */
package app.util;

import android.speech.tts.TextToSpeech;

public class TtsController {

    public static TextToSpeech tts;

	public static void stopSpeech() {
        if (tts != null) {
            tts.stop();
        }
    }

}
