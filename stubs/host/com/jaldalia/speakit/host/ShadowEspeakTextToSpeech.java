/*
 * HOST STAND-IN, not app code: the device's TTS engine under Robolectric, speaking through
 * Debian's espeak-ng. Registered in src/test/resources/robolectric.properties (shadows=); it
 * replaces Robolectric's ShadowTextToSpeech (which it extends, so shadowOf(tts) still works).
 *
 * Differences from Robolectric's own shadow:
 *  - initTts(): connects like the framework does (requested engine, else, with fallback, the
 *    default one) and reports onInit(SUCCESS) later on the main looper, onInit(ERROR) at once
 *    when no engine fits; Robolectric's never calls onInit.
 *  - isLanguageAvailable / setLanguage: LANG_COUNTRY_AVAILABLE for a listed language+country
 *    without variant (Robolectric's says LANG_COUNTRY_VAR_AVAILABLE).
 *  - synthesizeToFile(text, params, file, id): queues the job on one engine thread, which calls
 *    onStart, runs `espeak-ng -w <file> -v <voice> -s <wpm> -p <pitch>` (text on stdin; rate and
 *    pitch from setSpeechRate/setPitch or the params), then onDone, or onError(id,
 *    ERROR_SYNTHESIS) when espeak-ng fails. Like a real engine the callbacks come from that
 *    thread, not the main thread (one with a Looper, so that the app's code can start a view
 *    animation there as on a device); it returns SUCCESS (queued) at once.
 *  - speak(...) is Robolectric's: no audio, onStart then onDone posted on the main looper when
 *    an utterance id is given.
 */
package com.jaldalia.speakit.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

@Implements(TextToSpeech.class)
public class ShadowEspeakTextToSpeech extends ShadowTextToSpeech {

  private static final Handler ENGINE_THREAD = engineThread();

  @RealObject private TextToSpeech realTts;
  /** Locale of the last setLanguage / setVoice: what the engine speaks. */
  private Locale speechLocale;

  @Implementation
  @Override
  protected int initTts() {
    String requested = ReflectionHelpers.getField(realTts, "mRequestedEngine");
    boolean useFallback = ReflectionHelpers.getField(realTts, "mUseFallback");
    String engine = null;
    for (TextToSpeech.EngineInfo info : realTts.getEngines()) {
      if (info.name.equals(requested)) engine = requested;
    }
    if (engine == null && (requested == null || useFallback)) engine = realTts.getDefaultEngine();
    ReflectionHelpers.setField(realTts, "mCurrentEngine", engine);
    TtsReflector tts = reflector(TtsReflector.class, realTts);
    if (engine == null) {
      tts.dispatchOnInit(TextToSpeech.ERROR);
      return TextToSpeech.ERROR;
    }
    new Handler(Looper.getMainLooper()).post(() -> tts.dispatchOnInit(TextToSpeech.SUCCESS));
    return TextToSpeech.SUCCESS;
  }

  /** As engines answer: COUNTRY_VAR only when the asked locale has a variant. */
  @Implementation
  @Override
  protected int isLanguageAvailable(Locale locale) {
    int result = super.isLanguageAvailable(locale);
    return result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE && locale.getVariant().isEmpty()
        ? TextToSpeech.LANG_COUNTRY_AVAILABLE
        : result;
  }

  @Implementation
  @Override
  protected int setLanguage(Locale locale) {
    int result = super.setLanguage(locale);
    if (result >= TextToSpeech.LANG_AVAILABLE) speechLocale = locale;
    return result;
  }

  @Implementation
  @Override
  protected int setVoice(Voice voice) {
    int result = super.setVoice(voice);
    if (voice != null) speechLocale = voice.getLocale();
    return result;
  }

  @Implementation
  @Override
  protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
    ReflectionHelpers.setField(ShadowTextToSpeech.class, this, "lastSynthesizeToFileText",
        String.valueOf(text));
    ReflectionHelpers.setField(ShadowTextToSpeech.class, this, "lastSynthesizeToFile", file);
    Bundle merged = new Bundle((Bundle) ReflectionHelpers.getField(realTts, "mParams"));
    if (params != null) merged.putAll(params);
    // Engine.KEY_PARAM_RATE / KEY_PARAM_PITCH: percent of normal.
    int wpm = clamp(Math.round(175 * merged.getInt("rate", 100) / 100f), 80, 500);
    int pitch = clamp(Math.round(50 * merged.getInt("pitch", 100) / 100f), 0, 99);
    // With no setLanguage or setVoice, this speaks US English, while a real engine uses its own
    // default language.
    Locale locale = speechLocale != null ? speechLocale : Locale.US;
    String words = String.valueOf(text);
    ENGINE_THREAD.post(
        () -> {
          UtteranceProgressListener listener = getUtteranceProgressListener();
          if (listener != null) listener.onStart(utteranceId);
          boolean ok = espeak(words, locale, wpm, pitch, file);
          listener = getUtteranceProgressListener();
          if (listener == null) return;
          if (ok) listener.onDone(utteranceId);
          else listener.onError(utteranceId, TextToSpeech.ERROR_SYNTHESIS);
        });
    return TextToSpeech.SUCCESS;
  }

  /** A thread with a running Looper, which Robolectric's view shadows need for an animation. */
  private static Handler engineThread() {
    HandlerThread thread = new HandlerThread("tts-engine (espeak-ng stand-in)");
    thread.setDaemon(true);
    thread.start();
    return new Handler(thread.getLooper());
  }

  /** espeak-ng into file as WAV; voice "lang-country", else "lang". */
  private static boolean espeak(String text, Locale locale, int wpm, int pitch, File file) {
    String lang = locale.getLanguage().isEmpty() ? "en" : locale.toLanguageTag().split("-")[0];
    String[] voices = locale.getCountry().isEmpty()
        ? new String[] {lang}
        : new String[] {lang + "-" + locale.getCountry().toLowerCase(Locale.ROOT), lang};
    for (String voice : voices) {
      try {
        Process p = new ProcessBuilder(HostStandIns.tool("espeak-ng").getPath(), "--stdin",
                "-w", file.getAbsolutePath(), "-v", voice, "-s", "" + wpm, "-p", "" + pitch)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start();
        try (OutputStream in = p.getOutputStream()) {
          in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
          p.destroyForcibly();
          return false;
        }
        if (p.exitValue() == 0 && file.isFile()) return true;
      } catch (Exception e) {
        return false;
      }
    }
    return false;
  }

  private static int clamp(int v, int lo, int hi) {
    return Math.max(lo, Math.min(hi, v));
  }

  @ForType(TextToSpeech.class)
  interface TtsReflector {
    void dispatchOnInit(int result);
  }
}
