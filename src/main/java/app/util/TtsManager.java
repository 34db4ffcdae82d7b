/*
 * Wraps Android text-to-speech engines and MediaPlayer playback behind static methods that share
 * process-wide state. loadEngines creates one TextToSpeech instance per installed engine and
 * stores it in engines, where EngineInitListener later marks each entry ready or failed;
 * refreshVoices and scheduleRefresh then read those instances to rebuild the voices list. speak
 * and saveVoiceToFile look up an engine by name, fall back to the Google or Pico engine, apply
 * pitch, rate, language and an optional voice, and report progress through EventLogger using fixed
 * utterance ids. playAudio and speakFromFile play files through MediaPlayer instances tracked in
 * players, which the pause, resume, cancel and stop methods walk. The flags initializing,
 * refreshing and savingVoice are plain static booleans used to skip a call while a matching one is
 * still in progress.
 */
package app.util;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.ui.ids.WizStrings;
import app.event.DataMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TtsManager {

    /**
     * Lifecycle of an engine entry: loadEngines stores busy, then EngineInitListener or
     * collectVoices sets ready or failed. emptyness is not assigned anywhere in this class.
     */
    public enum EngineStatus {emptyness, busy, ready, failed}

    /**
     * 0 means playback is not paused by togglePause and 1 means it is; playAudio and speak reset
     * it to 0 when new audio starts.
     */
    public static int pauseState = 0;

    /**
     * Filled lazily by mapLanguageToLocale with "code,locale" pairs split from its table string;
     * null until the first call.
     */
    public static String [] localeTable = null;

    /**
     * Keyed by engine package name; each value maps "engine" to its EngineInfo, "name" to the same
     * name, "tts" to its TextToSpeech instance, "status" to an EngineStatus and "voice_set" to the
     * Set<Voice> read after init, which stays null until then or below Lollipop. loadEngines
     * replaces the whole map rather than editing it.
     */
    public static HashMap<Object,HashMap<Object,Object>> engines = new HashMap<Object,HashMap<Object,Object>>();

    /**
     * One map per voice, or per accepted locale before Lollipop, with keys voice, engine, locale,
     * engine_name, voice_name, locale_name and locale_group; refreshVoices and scheduleRefresh
     * swap in a fresh list instead of changing this one.
     */
    public static ArrayList<HashMap<Object,Object>> voices = new ArrayList<HashMap<Object,Object>>();

    /**
     * Players are removed on completion, on error, by cancelAll, or all at once by stopAll.
     * playAudio and speakCachedFile refuse new work once the list holds MAX_PLAYERS
     * players.
     */
    public static ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /**
     * Set while loadEngines runs, so a second call made meanwhile returns at once.
     */
    public static boolean initializing = false;

    /**
     * Set during a voice rebuild; both refresh paths return immediately while it is true.
     */
    public static boolean refreshing = false;

    /**
     * True from the start of a synthesizeToFile call until its utterance starts, finishes or
     * fails; saveVoiceToFile does nothing while it is set.
     */
    public static boolean savingVoice = false;


    /**
     * Runs the same voice rebuild as refreshVoices on a one-shot Timer thread after delayMs
     * milliseconds, then sends triggerData through EventLogger. If a refresh is already running
     * when the task fires, it returns without rebuilding and without sending the event.
     */
    public static void scheduleRefresh(int delayMs, final DataMap triggerData) {

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The single task is the timer's last, so its thread ends after it.
                timer.cancel();

                if (refreshing)
                    return;

                refreshing = true;

                // Voices are gathered into a new list so readers of voices keep seeing the old
                // complete list until the swap below.
                ArrayList<HashMap<Object,Object>> latest_voices = new ArrayList<HashMap<Object,Object>>();

                for (Object engine_name : engines.keySet()) {
                    collectVoices(latest_voices, (String) engine_name);
                }

                refreshing = false;

                voices = latest_voices;

                // The event goes out after the swap, so a listener reacting to it reads the new
                // voices.
                EventLogger.sendMap(triggerData);
            }
        }, delayMs);
    }

    /**
     * Rebuilds voices synchronously on the caller's thread by asking every engine in engines for
     * its voices. The new list is assigned only at the end, and an engine whose voice lookup fails
     * simply contributes nothing.
     */
    public static void refreshVoices() {

        if (refreshing)
            return;

        refreshing = true;

        ArrayList<HashMap<Object,Object>> latest_voices = new ArrayList<HashMap<Object,Object>>();

        for (Object engine_name : engines.keySet()) {
            collectVoices(latest_voices, (String) engine_name);
        }

        voices = latest_voices;

        refreshing = false;
    }

    /**
     * Appends to latest_voices one entry per voice of the named engine, which must already be in
     * engines with its "tts" set. From Lollipop on it reads tts.getVoices() and also caches that
     * set in the engine's "voice_set"; if getVoices throws, the engine is marked failed and
     * nothing is added. Below Lollipop it probes every locale the JVM knows and keeps those the
     * engine reports as available.
     */
    public static void collectVoices(ArrayList<HashMap<Object,Object>> latest_voices, String engine_name) {

        HashMap <Object,Object> engine = engines.get(engine_name);
        TextToSpeech.EngineInfo engine_info = (TextToSpeech.EngineInfo)engine.get("engine");
        String name = engine_info.name;
        Locale[] locales = Locale.getAvailableLocales();
        TextToSpeech tts = (TextToSpeech)engine.get("tts");

        Set<Voice> voiceSet = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                voiceSet = tts.getVoices();
            } catch (Exception e) {
                engine.put("status", EngineStatus.failed);
                return;
            }
            engine.put("voice_set", voiceSet);
        }

        boolean is_google = name.equals("com.google.android.tts");
        boolean is_samsung = name.equals("com.samsung.SMT");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voiceSet != null) {

            for (Voice voice : voiceSet) {
                Locale locale = voice.getLocale();
                // locale_group is the key entries are grouped under; it starts as the full locale
                // text such as en_US and is narrowed below.
                String localeGroup = locale.toString();
                String voice_name = voice.getName();
                if (is_samsung)
                    localeGroup = LocaleUtils.parseLocale(voice_name.substring(0, 5)).toString(); // locale taken from the voice name prefix
                // For other engines a variant is trimmed through LocaleUtils.trimLocale, and a
                // locale without a country goes through matchSupportedLocale; when a locale has a
                // variant but no country, both steps run, the second on the trimmed text.
                if (!is_samsung && !locale.getVariant().isEmpty())
                    localeGroup = LocaleUtils.trimLocale(locale).toString();
                if (!is_samsung && locale.getCountry().isEmpty())
                    localeGroup = LocaleUtils.matchSupportedLocale(localeGroup);

                HashMap <Object,Object> loc_data = new HashMap <Object,Object>();
                loc_data.put("voice", voice);
                loc_data.put("engine", engine_info);
                loc_data.put("locale", locale);
                loc_data.put("engine_name", name);
                loc_data.put("voice_name", voice_name);
                loc_data.put("locale_name", locale.toString());
                loc_data.put("locale_group", localeGroup);
                latest_voices.add(loc_data);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (Locale locale : locales) {

                // Starts as not supported so a throwing isLanguageAvailable leaves the locale out;
                // the catch below only logs it.
                int langAvailable = TextToSpeech.LANG_NOT_SUPPORTED;
                try {
                    langAvailable = tts.isLanguageAvailable(locale);

                    boolean hasVariant = locale.getVariant() != null && locale.getVariant().length() > 0;
                    boolean hasCountry = locale.getCountry() != null && locale.getCountry().length() > 0;

                    // accept the locale only when the availability level fits how specific the locale is
                    boolean accepted = (!hasVariant && !hasCountry && langAvailable == TextToSpeech.LANG_AVAILABLE)
                        || (!hasVariant && hasCountry && langAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                        || (langAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
                        ;

                    // Example: en reported as LANG_AVAILABLE is kept, but en_US reported only as
                    // LANG_AVAILABLE is dropped because a locale with a country needs
                    // LANG_COUNTRY_AVAILABLE, and en reported as LANG_COUNTRY_AVAILABLE is dropped
                    // too; any locale reported as LANG_COUNTRY_VAR_AVAILABLE is kept.
                    if (!accepted)
                        continue;

                    String localeGroup = locale.toString();
                    if (!is_samsung && !locale.getVariant().isEmpty())
                        localeGroup = LocaleUtils.trimLocale(locale).toString();
                    if (!is_samsung && locale.getCountry().isEmpty())
                        localeGroup = LocaleUtils.matchSupportedLocale(localeGroup);

                    HashMap <Object,Object> loc_data = new HashMap <Object,Object>();
                    // Without the Voice API there is no Voice object or name, so both fields hold
                    // empty strings; speak and saveVoiceToFile skip voice selection when given an
                    // empty voice name.
                    loc_data.put("voice", "");
                    loc_data.put("engine", engine_info);
                    loc_data.put("locale", locale);
                    loc_data.put("engine_name", name);
                    loc_data.put("voice_name", "");
                    loc_data.put("locale_name", locale.toString());
                    loc_data.put("locale_group", localeGroup);
                    latest_voices.add(loc_data);

                } catch (Exception e) {
                    Log.e("ContentValues", "Error checking if language is available for TTS (locale=" + locale + "): " + e.getClass().getSimpleName() + "-" + e.getMessage());
                }
            }
        }
        return;
    }

    /**
     * Completes one engine's asynchronous start-up by moving its entry in engines from busy to
     * ready, or to failed when init or getVoices fails. Only the engine name is kept from the
     * constructor arguments.
     */
    public static class EngineInitListener implements TextToSpeech.OnInitListener {

        String engineName;

        EngineInitListener(String engine_name, DataMap triggerData) {
            this.engineName = engine_name;
        }

        @Override
        public void onInit(int status) {

            HashMap <Object,Object> engine = engines.get(engineName);

            if (status != TextToSpeech.SUCCESS) {
                Log.e("TTS", "Initilization Failed!");
                engine.put("status",EngineStatus.failed);

            } else {

                TextToSpeech tts = (TextToSpeech)engine.get("tts");

                // From Lollipop on, the voice set is cached in the entry here so speak and
                // saveVoiceToFile can pick voices without a refresh.
                Set<Voice> voiceSet = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        voiceSet = tts.getVoices();
                    } catch (Exception e) {
                        engine.put("status", EngineStatus.failed);
                        return;
                    }
                    engine.put("voice_set", voiceSet);
                }

                engine.put("status",EngineStatus.ready);
            }
        }
    }

	/**
	 * Creates a TextToSpeech instance for every installed engine and records each as busy until
	 * its EngineInitListener reports back, so isIdle stays false until all have answered. A
	 * short-lived probe instance is used only to list the engines and is shut down at once. When
	 * the number of installed engines equals the number already loaded, the existing map is kept
	 * and triggerData is sent immediately; otherwise the map is rebuilt and no event is sent here.
	 */
	public static void loadEngines(final DataMap triggerData) {
		
		if (initializing)
			return;
		
		initializing = true;
		
		TextToSpeech probeTts = new TextToSpeech(AppConfig.appContext, null);
		List<TextToSpeech.EngineInfo> enginesList = probeTts.getEngines();
		probeTts.shutdown();

		int engineCount = enginesList.size();
		int enginePoolSize = engines.size();
		// Only counts are compared, so a different set of engines of the same size keeps the old
		// pool. Example: three installed and three loaded returns early; three installed and two
		// loaded rebuilds all three.
		if (engineCount == enginePoolSize) {
		    initializing = false;
            EventLogger.sendMap(triggerData);
		    return;
        }

		// A new map replaces the old one; entries from the previous map are not carried over.
		engines = new HashMap<Object,HashMap<Object,Object>>();

		for (int x = 0; x < engineCount; x++) {
			TextToSpeech.EngineInfo engine_info = enginesList.get(x);
			String name = engine_info.name;
			EngineInitListener initListener = new EngineInitListener(name, triggerData);

			// Binding by engine package name makes this instance speak through that engine; its
			// onInit updates the entry stored just below.
			TextToSpeech tts = new TextToSpeech(AppConfig.appContext, initListener, name);

			HashMap <Object,Object> engine_data = new HashMap <Object,Object>();
			engine_data.put("engine",engine_info);
			engine_data.put("name",engine_info.name);
			engine_data.put("tts",tts);
			engine_data.put("status",EngineStatus.busy);
			engine_data.put("voice_set",null);
			engines.put(name, engine_data);
		}

		initializing = false;
	
	}

    /**
     * Builds a display label from the localized word for voice, an optional gender word and digits
     * derived from the decimal form of the name's hashCode, so the same name always gives the same
     * label. Below Lollipop it returns an empty string.
     */
    public static String buildVoiceLabel(String engineName) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return "";

        String voice_name = LocaleUtils.getResourceString(WizStrings.wiz__gen__voice);

        // female is tested before male because every string containing female also contains male.
        if (engineName.contains("female"))
            voice_name += " " + LocaleUtils.getResourceString(WizStrings.wiz__gen__female);
        else if (engineName.contains("male"))
            voice_name += " " + LocaleUtils.getResourceString(WizStrings.wiz__gen__male);

        voice_name += " " + TextUtils.takeLast(String.valueOf(engineName.hashCode()), 3);
        return voice_name;
    }

    /**
     * Builds a display name for a Voice: the localized word for voice, digits taken from the hash
     * of the voice's own name, then extra details. Samsung voices get a gender from their feature
     * set, Google voices from their name and other engines none; every engine but Samsung also
     * gets the locale variant appended. Below Lollipop it returns an empty string.
     */
    public static String buildVoiceName(String engine_name, Voice voice) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return "";

        String voice_name = voice.getName();
        Set<String> features = voice.getFeatures();

        String voice_additional_info = "";

        switch (engine_name) {
            case "com.samsung.SMT":
                if (features.contains("female"))
                    voice_additional_info += " " + LocaleUtils.getResourceString(WizStrings.wiz__gen__female);
                else if (features.contains("male"))
                    voice_additional_info += " " + LocaleUtils.getResourceString(WizStrings.wiz__gen__male);
                break;
            case "com.google.android.tts":
                if (voice_name.contains("female"))
                    voice_additional_info += " " + LocaleUtils.getResourceString(WizStrings.wiz__gen__female);
                else if (voice_name.contains("male"))
                    voice_additional_info += " " + LocaleUtils.getResourceString(WizStrings.wiz__gen__male);
                break;
        }

        if (!engine_name.equals("com.samsung.SMT")) {
            Locale locale = voice.getLocale();
            if (!locale.getVariant().isEmpty())
                voice_additional_info += " " + locale.getVariant();
        }
        // Only hash digits of the original name appear in the result, since voice_name is
        // overwritten here; voice_additional_info already begins with a space whenever it holds
        // anything.
        voice_name = LocaleUtils.getResourceString(WizStrings.wiz__gen__voice) + " " + TextUtils.takeLast(String.valueOf(voice_name.hashCode()), 3) + " " + voice_additional_info;
        return voice_name;
    }

	/**
	 * True when no engine entry is busy, which includes the case where engines is empty; entries
	 * that are ready or failed both count as idle.
	 */
	public static boolean isIdle() {
	
		boolean idle = true;
		
		for (HashMap <Object,Object> engine : engines.values()) {
			if (engine.get("status") == EngineStatus.busy)
				idle=false;
		}
		
		return idle;
	}
	
	/**
	 * True when every engine is failed; with an empty engines map the loop never runs and the
	 * result is also true, so this alone does not tell no engines from all failed.
	 */
	public static boolean allFailed() {
	
		boolean allFailed = true;
		
		for (HashMap <Object,Object> engine : engines.values()) {
			if (engine.get("status") != EngineStatus.failed)
				allFailed=false;
		}
		
		return allFailed;
	}

    /**
     * Stops, releases and removes only players that are not playing but have advanced past
     * position 0, which are paused players; players still playing are left alone. Returns true for
     * an empty list, otherwise true only if at least one player was removed, sending one event per
     * removal.
     */
    public static boolean cancelAll(DataMap triggerData) {

        if (players.size() == 0)
            return true;

        boolean result = false;

        // An explicit Iterator is used because itr.remove() is how entries can be dropped from
        // players while walking it.
        Iterator<MediaPlayer> itr = players.iterator();
        while (itr.hasNext()) {
            MediaPlayer player = itr.next();
            try {
                // A position above 0 separates a paused player from one that has not started yet.
                if (!player.isPlaying() && player.getCurrentPosition() > 0) {
                    player.stop();
                    player.release();
                    itr.remove();
                    result = true;
                    EventLogger.sendEventWith(triggerData, new Object[]{"tts cancel_all", true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static boolean resumeQuietly() {
        return resumeAll(new DataMap());
    }

    /**
     * Restarts every player that is paused mid-way, using the same test as cancelAll. Unlike
     * cancelAll and pauseAll it has no empty-list shortcut, so with no players it returns false.
     */
    public static boolean resumeAll(DataMap triggerData) {

        boolean result = false;

        Iterator<MediaPlayer> itr = players.iterator();
        while (itr.hasNext()) {
            MediaPlayer player = itr.next();
            try {
                if (!player.isPlaying() && player.getCurrentPosition() > 0) {
                    player.start();
                    result = true;
                    EventLogger.sendEventWith(triggerData, new Object[]{"tts resume_all", true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The quiet variants pass a fresh empty DataMap, so the event calls inside still receive a map
     * object.
     */
    public static boolean cancelAllQuietly() {
        return cancelAll(new DataMap());
    }

    /**
     * Synchronized like stopAll, which it calls; both lock on the TtsManager class.
     */
    public static synchronized boolean stopQuietly() {
        return stopAll(new DataMap());
    }

    public static boolean pauseAllQuietly() {
        return pauseAll(new DataMap());
    }

    /**
     * Flips pauseState and acts on it: from 0 it pauses every playing player, from 1 it resumes
     * paused ones. Only MediaPlayer playback is affected; speech an engine is speaking directly is
     * not paused.
     */
    public static void togglePause() {

        if (pauseState == 0) {
            pauseState = 1;
            pauseAllQuietly();
        } else {
            pauseState = 0;
            resumeQuietly();
        }

    }

    /**
     * Pauses every player that is currently playing, sending one event per paused player; returns
     * true for an empty list, otherwise true only if something was playing.
     */
    public static boolean pauseAll(DataMap triggerData) {

        if (players.size() == 0)
            return true;

        boolean result = false;

        for (MediaPlayer player : players) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                    result = true;
                    EventLogger.sendEventWith(triggerData, new Object[]{"tts pause_all", true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stops speech on every engine, then stops, releases and forgets every player. Returns true
     * when the list was empty; otherwise it returns true, and sends a single stop event, only if
     * at least one player was still playing. Being synchronized, two threads cannot run this at
     * the same time.
     */
    public static synchronized boolean stopAll(DataMap triggerData) {

        // The engines are stopped first, so speech stops even when no player exists.
        for (HashMap <Object,Object> engine : engines.values()) {
            TextToSpeech tts = (TextToSpeech)engine.get("tts");
            // Every entry must hold a TextToSpeech instance under "tts", as loadEngines stores it.
            tts.stop();
        }

        if (players.size() == 0)
            return true;

        boolean result = false;

        for (MediaPlayer player : players) {
            try {
                if (player.isPlaying())
                    result = true;
                // stop and release run on every player, playing or not, and errors are ignored so
                // one broken player does not keep the rest from being released.
                player.stop();
                player.release();
            } catch (Exception e) {
                // suppress all, just a final cleaning attempt
            }
        }
        // A new list replaces the old one rather than removing entries while the loop above
        // iterates it.
        players = new ArrayList<MediaPlayer>();

        if (result)
            EventLogger.sendEventWith(triggerData, new Object[]{"tts stop_all", true});

        return result;
    }

    /**
     * Returns the longest remaining playback time in milliseconds among playing players whose
     * duration is known, or 0 when none qualifies. Example: players at 2000 of 5000 ms and 500 of
     * 1500 ms give 3000 and 1000, so 3000 is returned.
     */
    public static int getRemainingTime() {
        int result = 0;
        for (MediaPlayer player : players) {
            try {
                if (player.isPlaying() && player.getDuration() != -1) {
                    int remaining = player.getDuration() - player.getCurrentPosition();
                    if (remaining > result)
                        result = remaining;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stops all engines and players through stopQuietly when the longest remaining player time
     * exceeds the limit, and reports whether it did. Example: 3000 ms left with a limit of 2000
     * stops and returns true; with a limit of 3000 nothing happens, since the test is strictly
     * greater. Speech spoken directly by an engine is not counted.
     */
    public static boolean stopIfRemainingExceeds(int milliseconds) {

        int remaining = getRemainingTime();

        if (remaining > milliseconds) {
            stopQuietly();
            return true;
        }
        return false;
    }

    /**
     * Speaks the text and then synthesizes the same text into filePath on the same engine, after
     * deleting any old file there. When savingVoice is still set from an earlier save, only the
     * speech happens.
     */
    public static void speakAndSave(String text, String lang, String engineName, String voiceName, float rate, float pitch, String filePath, DataMap triggerData) {

        File destFile = new File(filePath);
        if (destFile.exists())
            destFile.delete();

        speak(text, lang, engineName, voiceName, rate, pitch, triggerData);
        saveVoiceToFile(text, lang, engineName, voiceName, rate, pitch, filePath, triggerData);
    }

	/**
	 * Returns without work when players already holds MAX_PLAYERS entries; otherwise it resolves
	 * the target file through FileUtils.resolveFile and synthesizes the text into it. It starts no
	 * playback itself.
	 */
	public static void speakCachedFile(String text, String lang, String engineName, String voiceName, float rate, float pitch, String destRefPath, String destFolder, String fileNameRoot, DataMap triggerData) {

        if (players.size() >= MAX_PLAYERS) {
            return;
        }

		String filePath = FileUtils.resolveFile(destRefPath, destFolder, fileNameRoot).getAbsolutePath();

		saveVoiceToFile(text, lang, engineName, voiceName, rate, pitch, filePath, triggerData);
	}

    /**
     * Synthesizes text into filePath with the named engine, falling back to the Google engine and
     * then Pico when the name is unknown, and returns silently when none is loaded. Pitch, rate,
     * language and, from Lollipop, a voice are applied to the shared engine instance. An
     * unsupported language only logs; otherwise savingVoice is set and progress is reported
     * through events keyed to the save-voice utterance id.
     */
    public static void saveVoiceToFile(String text, String lang, String engineName, String voiceName, float rate, float pitch, String filePath, final DataMap triggerData) {

        if (savingVoice)
            return;

        HashMap <Object,Object> engine = engines.get(engineName);
        if (engine == null) {
            // choose some available engine
            engine = engines.get("com.google.android.tts");
            if (engine == null) // is not installed
                engine = engines.get("com.svox.pico");
        }
        if (engine == null)
            return;

        Locale locale = LocaleUtils.parseLocale(lang);
        TextToSpeech tts = (TextToSpeech)engine.get("tts");
        tts.setPitch(pitch);
        tts.setSpeechRate(rate);

        final int result = tts.setLanguage(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !voiceName.equals("")) {

            // Voice choice: first an exact name match in the cached voice set; if none, the first
            // voice whose locale text equals lang, so lang en_US matches a voice whose locale
            // prints en_US but not one printing en. Voices flagged notInstalled are skipped only
            // in this fallback.
            boolean voiceFound = false;

            Set<Voice> voiceSet = (Set<Voice>)engine.get("voice_set");
            if (voiceSet != null) {
                for(Voice voice : voiceSet){
                    if (voice.getName().equals(voiceName)) {
                        voiceFound = true;
                        tts.setVoice(voice);
                        break;
                    }
                }

                if (!voiceFound) {
                    for (Voice voice : voiceSet) {
                        if (lang.equals(voice.getLocale().toString())) {
                            Set<String> voiceFeatures = voice.getFeatures();
                            if (voiceFeatures.contains("notInstalled"))
                                continue;
                            tts.setVoice(voice);
                            break;
                        }
                    }
                }
            }

        }

        // Unlike speak, this branch sends no event and leaves savingVoice unchanged.
        if ((result == TextToSpeech.LANG_MISSING_DATA) ||
            (result == TextToSpeech.LANG_NOT_SUPPORTED)) {

            Log.e("TTS", "This Language is not supported");

        } else {

            // A null text returns after the engine settings were applied but before savingVoice is
            // set, so later saves are not blocked.
            if (text == null) {
                return;
            }

            final DataMap data = triggerData;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Installing this listener replaces any listener speak set on the same engine, so
                // it also reports speak's utterance, as speakAndSave needs.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onDone(String utteranceId) {
                        // save-voice marks this method's synthesis and la la la the id used by
                        // speak; savingVoice is cleared on start, done or error for save-voice, so
                        // a new save may begin once synthesis has started.
                        if (utteranceId.equals("save-voice")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts-save ondone", true});
                            savingVoice = false;

                        }
                        if (utteranceId.equals("la la la")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts ondone", true});
                        }
                    }

                    @Override
                    public void onStart(String utteranceId) {
                        if (utteranceId.equals("save-voice")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts-save onstart", true});
                            savingVoice = false;
                        }
                        if (utteranceId.equals("la la la")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts onstart", true});
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        if (utteranceId.equals("save-voice")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts-save onerror", true});
                            savingVoice = false;
                        }
                    }
                });
            } else {
                // Before ICE_CREAM_SANDWICH_MR1 only completion callbacks exist, so savingVoice is
                // cleared only when the save-voice utterance completes.
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if (utteranceId.equals("save-voice")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts-save ondone", true});
                            savingVoice = false;
                        }
                    }
                });
            }

            // The old file is deleted before synthesis so whatever exists at filePath afterwards
            // comes from this run.
            File destFile = new File(filePath);
            if (destFile.exists())
                destFile.delete();

            // From Lollipop the File overload of synthesizeToFile is used; earlier, the path
            // overload with a HashMap carrying the utterance id.
            if (AppConfig.EnvInfo.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {

                savingVoice = true;

                Bundle params = new Bundle();
                String utteranceId = "save-voice";
                params.putString("utteranceId", utteranceId);
                tts.synthesizeToFile(text, params, destFile, utteranceId);

            } else {

                savingVoice = true;

                HashMap<String, String> params = new HashMap<String, String>();
                String utteranceId = "save-voice";
                params.put("utteranceId", utteranceId);

                tts.synthesizeToFile(text, params, filePath);
            }
        }
    }

    /**
     * Opens the system share chooser for the audio file at fileName, exposed through a
     * FileProvider whose authority is the package name plus .provider, which must be configured
     * for that file's location or getUriForFile throws. The read-permission flag lets the
     * receiving app open the content URI, and the chooser title comes from a localized string.
     */
    public static void shareAudio(FragmentActivity hostActivity, String fileName, String subject) {

        String text = subject + "\n\n___________________________\n    Made with\n\n" + AppRater.getStoreUrl("","") + "\n";
        File media = new File(fileName);
        String packageName = AppConfig.appContext.getApplicationContext().getPackageName();
        Uri uri = FileProvider.getUriForFile(AppConfig.appContext, packageName + ".provider", media);
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("audio/*");

        share.putExtra(Intent.EXTRA_STREAM, uri);

        String sendVoice = LocaleUtils.getResourceString(WizStrings.wiz_gtran__send_voice);
        Intent dialogIntent = Intent.createChooser(share, sendVoice);
        hostActivity.startActivity(dialogIntent);
    }

    /**
     * Uses the same resolveFile call as speakCachedFile to find the file, then plays it with the
     * given speed and pitch.
     */
    public static void speakFromFile(String destRefPath, String destFolder, String fileNameRoot, float speed, float pitch, DataMap triggerData) {
        String filePath = FileUtils.resolveFile(destRefPath, destFolder, fileNameRoot).getAbsolutePath();
        playAudio(filePath, speed, pitch, triggerData);
    }

    /**
     * Plays an audio file through a new MediaPlayer tracked in players, up to MAX_PLAYERS at once.
     * From Android M it applies pitch and speed and starts in the prepared callback; below M it
     * starts at once without them. tts onstart and tts ondone events bracket playback, and ondone
     * is sent right away when the file cannot be opened.
     */
    public static void playAudio(String path, final float speed, final float pitch, final DataMap triggerData) {

        if (path.equals(""))
            return;

        if (players.size() >= MAX_PLAYERS)
            return;

        MediaPlayer mediaPlayer = MediaPlayer.create(AppConfig.appContext, Uri.parse(path));
        if (mediaPlayer == null) {
            final DataMap data = triggerData;
            EventLogger.sendEventWith(data, new Object[]{"tts ondone", true});
            return;
        }

        pauseState = 0;

        // Added before the listeners are set so the completion and error callbacks can find and
        // remove it.
        players.add(mediaPlayer);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Params are applied when pitch or speed differs from 1.0.
                    if (pitch != 1.0f || speed != 1.0f) {
                        PlaybackParams params = player.getPlaybackParams();
                        params.setPitch(pitch);
                        params.setSpeed(speed);
                        player.setPlaybackParams(params);
                    }
                    player.start();
                    final DataMap data = triggerData;
                    EventLogger.sendEventWith(data, new Object[]{"tts onstart", true});
                }
            }
        });

        // Completion releases the player and drops it from players, freeing a slot under
        // MAX_PLAYERS.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
                players.remove(player);
                final DataMap data = triggerData;
                EventLogger.sendEventWith(data, new Object[]{"tts ondone", true});
            }
        });

        // Returning false marks the error as unhandled, so MediaPlayer also calls the completion
        // listener, which sends tts ondone.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.release(); // well, we can't do anything else !
                players.remove(mediaPlayer);
                return false;
            }
        });

        // A just-created player that already reports playing is paused here, before the start
        // below.
        try {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // PlaybackParams need API 23, so older versions start immediately at normal speed and
        // pitch; the prepared callback does nothing on them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mediaPlayer.start();
            final DataMap data = triggerData;
            EventLogger.sendEventWith(data, new Object[]{"tts onstart", true});
        }
    }

    /**
     * Upper bound on entries in players; playAudio and speakCachedFile return without work once it
     * is reached.
     */
    private static final int MAX_PLAYERS = 10;

	/**
	 * Speaks text aloud on the named engine, with the same engine fallback as saveVoiceToFile. A
	 * missing or unsupported language sends tts ondone with error LANG_NOT_SUPPORTED and the
	 * engine name, so listeners still see an end. Otherwise it resets pauseState, picks a voice,
	 * installs a listener reporting tts onstart and tts ondone, and speaks.
	 */
	public static void speak(String text, final String lang, String engineName,String voiceName, float rate, float pitch, final DataMap triggerData) {

        HashMap <Object,Object> engine = engines.get(engineName);
        if (engine == null) {
            // choose some available engine
            engine = engines.get("com.google.android.tts");
            if (engine == null) // is not installed
                engine = engines.get("com.svox.pico");
        }
        if (engine == null)
            return;

        Locale locale = LocaleUtils.parseLocale(lang);
		TextToSpeech tts = (TextToSpeech)engine.get("tts");
		tts.setPitch(pitch);
		tts.setSpeechRate(rate);

		int result = tts.setLanguage(locale);

        final DataMap data = triggerData;

        if ((result == TextToSpeech.LANG_MISSING_DATA)
                || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {

            Log.e("TTS", "This Language is not supported");
            EventLogger.sendEventWith(data, new Object[]{"tts ondone", true, "error", "LANG_NOT_SUPPORTED", "engine_name", engineName});
        } else {

            pauseState = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !voiceName.equals("")) {

                // Same two-step voice choice as saveVoiceToFile: exact name first, then the first
                // installed voice whose locale text equals lang.
                boolean voiceFound = false;

                Set<Voice> voiceSet = (Set<Voice>)engine.get("voice_set");
                if (voiceSet != null) {
                    for(Voice voice : voiceSet){
                        if (voice.getName().equals(voiceName)) {
                            voiceFound = true;
                            tts.setVoice(voice);
                            break;
                        }
                    }

                    if (!voiceFound) {
                        for (Voice voice : voiceSet) {
                            if (lang.equals(voice.getLocale().toString())) {
                                Set<String> voiceFeatures = voice.getFeatures();
                                if (voiceFeatures.contains("notInstalled"))
                                    continue;
                                tts.setVoice(voice);
                                break;
                            }
                        }
                    }
                }

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onDone(String utteranceId) {
                        if (utteranceId.equals("la la la")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts ondone", true});
                        }
                    }

                    @Override
                    public void onStart(String utteranceId) {
                        // onStart reports for any utterance id, while onDone filters on la la la;
                        // onError sends nothing.
                        EventLogger.sendEventWith(data, new Object[]{"tts onstart", true});
                    }

                    @Override
                    public void onError(String utteranceId) {
                    }
                });
            } else {
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if (utteranceId.equals("la la la")) {
                            EventLogger.sendEventWith(data, new Object[]{"tts ondone", true});
                        }
                    }
                });
            }

            // A null text returns after the listener is installed, so the engine keeps it until
            // another call replaces it.
            if (text == null) {
                return;
            }

            // QUEUE_FLUSH drops any utterance still queued or playing on this engine before the
            // new one.
            if (AppConfig.EnvInfo.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle params = new Bundle();
                String utteranceId = "la la la";
                params.putString("utteranceId", utteranceId);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                String utteranceId = "la la la";
                params.put("utteranceId", utteranceId);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
	}

    /**
     * Maps a language code to a locale string through a fixed table, e.g. zh-CN gives zh_CN, jw
     * gives jv_ID and no gives nb_NO; a code not in the table is returned unchanged, so xx gives
     * xx. The search is linear and stops at the first match.
     */
    public static String mapLanguageToLocale(String languageCode) {
        if (localeTable == null) {
            String macro = "af,af_ZA|ar,ar_AE|az,az_AZ|be,be_BY|bg,bg_BG|bn,bn_IN|bs,bs_BA|ca,ca_ES|ceb,ceb_PH|cs,cs_CZ|cy,cy_GB|da,da_DK|de,de_DE|el,el_GR|en,en_US|eo,eo_WW|es,es_ES|et,et_EE|eu,eu_ES|fa,fa_IR|fi,fi_FI|fr,fr_FR|ga,ga_IE|gl,gl_ES|gu,gu_IN|ha,ha_NG|he,he_IL|hi,hi_IN|hmn,hmn_CN|hr,hr_HR|ht,ht_HT|hu,hu_HU|hy,hy_AM|id,id_ID|ig,ig_NG|is,is_IS|it,it_IT|ja,ja_JP|jw,jv_ID|ka,ka_GE|km,km_KH|kn,kn_IN|ko,ko_KR|la,la_IT|lo,lo_LA|lt,lt_LT|lv,lv_LV|mi,mi_NZ|mk,mk_MK|mn,mn_MN|mr,mr_IN|ms,ms_MY|mt,mt_MT|ne,ne_LA|nl,nl_NL|no,nb_NO|pa,pa_IN|pl,pl_PL|pt,pt_PT|ro,ro_RO|ru,ru_RU|sk,sk_SK|sl,sl_SI|so,so_SO|sq,sq_AL|sr,sr_RS|sv,sv_SE|sw,sw_KE|ta,ta_IN|te,te_IN|th,th_TH|tl,fil_PH|tr,tr_TR|uk,uk_UA|ur,ur_PK|vi,vi_VN|yi,yi_IL|yo,yo_NG|zh-CN,zh_CN|zh-TW,zh_TW|zu,zu_ZA|ny,ny_MW|kk,kk_KZ|mg,mg_MG|ml,ml_IN|my,my_MM|st,st_ZA|si,si_LK|su,su_ID|tg,tg_TJ|uz,uz_UZ";
            // The pipe is escaped because split takes a regex, where a bare | would match the
            // empty string and split between every character.
            localeTable = macro.split("\\|");
        }
        int x = 0;
        while (x <= localeTable.length - 1) {
            String m = localeTable[x];
            // Each pair is split on its comma at every call; index 0 is the lookup code and index
            // 1 the locale text returned.
            String[] str = m.split(",");
            String ISO_639_1 = str[0];
            String langScript = str[1];
            if (languageCode.equals(ISO_639_1)) {
                return langScript;
            }
            x = x + 1;
        }
        return languageCode;
    }

}
