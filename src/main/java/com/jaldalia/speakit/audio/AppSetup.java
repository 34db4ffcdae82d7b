/*
 * Sets up, saves and restores the app's shared state, which lives in static fields of AppConfig,
 * AppSettings and SpeechList. firstRunSetup seeds defaults and sample favorites once, and startup
 * loads saved favorites and widgets once per process. Settings travel through the AppConfig.cache
 * map: packPreferences copies fields into it, saveAll writes it to the Paper book under "prefs"
 * along with "favis" and "widgets", and loadPrefs reads it back before unpackPreferences copies
 * values into the fields. firstRunSetup reads its done flag from that same cache, so it sees a
 * previous run's flag only if loadPrefs has already replaced the cache.
 */
package com.jaldalia.speakit.audio;

import android.app.Activity;

import app.util.AppConfig;
import app.util.LocaleUtils;
import app.util.MapUtils;
import app.util.ScreenUtils;
import app.util.ThemeManager;
import app.util.TimeUtils;

import com.jaldalia.speakit.R;
import com.jaldalia.speakit.favorites.SpeechList;

import io.paperdb.Paper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AppSetup {
    public static void firstRunSetup(Activity activity) {
        // The flag is set a few lines below, but it survives a restart only once saveAll writes
        // the cache to storage.
        if (MapUtils.getBoolean(AppConfig.cache, "first_time_done__is", false)) {
            return;
        }

        // The time is read once, so "gen.first_time" holds the moment setup began.
        long nowTime = TimeUtils.currentTime();

        AppConfig.EnvInfo.isTablet = ScreenUtils.isTablet(activity);
        AppConfig.LocaleConfig.localeName = LocaleUtils.getLanguageTag();
        // Builds a language_country tag from the device locale, for example "en" + "_" + "US"
        // gives "en_US", which the first five samples below use.
        AppSettings.TtsSettings.language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

        AppConfig.cache.put("first_time_done__is", true);
        AppConfig.cache.put("gen.db_version", 1);
        AppConfig.cache.put("gen.app_version", 2);
        AppConfig.cache.put("gen.first_time", nowTime);

        String lang = AppSettings.TtsSettings.language;
        // The last two arguments are speed and pitch, so this sample is stored with pitch 1f *
        // 0.448f, which is 0.448.
        SpeechList.addTtsResource(R.string.sample_000, lang, 0.3688f, 1f * 0.448f);
        SpeechList.addTtsResource(R.string.sample_001, lang, 1f, 1f);
        SpeechList.addTtsResource(R.string.sample_002, lang, 0.3688f, 1f);
        SpeechList.addTtsResource(R.string.sample_003, lang, 1f, 1f);
        SpeechList.addTtsResource(R.string.sample_004, lang, 0.1688f, 1f * 1.5f);

        SpeechList.addFileResource(R.string.sample_005, "chicken.mp3");
        SpeechList.addFileResource(R.string.sample_006, "cat.mp3");
        SpeechList.addFileResource(R.string.sample_007, "goat.mp3");
        SpeechList.addFileResource(R.string.sample_008, "fart.mp3");
        SpeechList.addFileResource(R.string.sample_009, "dog.mp3");
        SpeechList.addFileResource(R.string.sample_010, "donkey.mp3");
        SpeechList.addFileResource(R.string.sample_011, "toy.mp3");

        // Unlike the samples above, this one always uses "en_US", whatever the device locale.
        SpeechList.addTtsResource(R.string.sample_012, "en_US", 0.3688f, 1f * 0.448f);

        // The add calls only append maps to records. This rebuilds the sorted entries list so the
        // thirteen new samples appear in it.
        SpeechList.loadEntries();

        // Resets speech and display speed and pitch to 1.0, the same defaults unpackPreferences
        // falls back to.
        AppSettings.TtsSettings.speechRate = 1.0f;
        AppSettings.TtsSettings.pitch = 1.0f;

        AppSettings.DisplaySettings.speed = 1.0f;
        AppSettings.DisplaySettings.pitch = 1.0f;

        ThemeManager.themeIndex = 4;
        ThemeManager.reloadTheme();
        ThemeManager.applyThemeAttrs();
    }

    /**
     * Runs at most once per process: startupDone is a static field set before any work, and
     * packPreferences does not save it, so it starts false again after each restart.
     */
    public static void startup(Activity activity) {
        if (AppConfig.AdFlags.startupDone) {
            return;
        }
        AppConfig.AdFlags.startupDone = true;

        // Recomputed on every launch because locale and screen class can differ from what
        // firstRunSetup recorded.
        AppConfig.LocaleConfig.localeName = LocaleUtils.getLanguageTag();
        AppConfig.EnvInfo.isTablet = ScreenUtils.isTablet(activity);
        loadFavoritesAndWidgets();

        // A null store makes CookieManager use its default in-memory store, and ACCEPT_ALL keeps
        // cookies from every host. setDefault installs it for the whole process.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Keeps the current widget store when nothing was saved under "widgets", so the null check
     * avoids replacing it with null.
     */
    public static void loadWidgets() {
        HashMap<Object, HashMap<Object, Object>> loadedWidgetStore;

        loadedWidgetStore = (HashMap<Object, HashMap<Object, Object>>) Paper.book().read("widgets");
        if (loadedWidgetStore != null) {
            AppSettings.WidgetStore.widgetStore = loadedWidgetStore;
        }
    }

    /**
     * Copies seventeen settings fields into the cache map and writes nothing to disk; saveAll does
     * that afterwards.
     */
    public static void packPreferences() {
        // The arguments are key-value pairs and must stay paired. Keys are fixed saved names, so
        // unpackPreferences must read each value back under the same key.
        MapUtils.putPairs(AppConfig.cache, "gen.volume_lev", AppSettings.AudioConstants.volumeLevel, "gen.page_last", AppSettings.AudioConstants.lastPage,
                "gen.hide_icon_text", AppConfig.LocaleConfig.hideIconText, "gen.hide_actionbar", AppConfig.LocaleConfig.hideActionBar,
                "fg_speak.user_edi", AppSettings.TtsSettings.speakText, "fg_speak.lang_xx", AppSettings.TtsSettings.language, "fg_speak.tts_engine", AppSettings.TtsSettings.ttsPackage,
                "fg_speak.tts_voice", AppSettings.TtsSettings.ttsVoice, "fg_speak.speed_flo", AppSettings.TtsSettings.speechRate, "fg_speak.pitch_flo", AppSettings.TtsSettings.pitch,
                "fg_speak.type_talk_do", AppSettings.TtsSettings.ttsAutoStart, "fg_speak.toolbars_show", AppSettings.TtsSettings.toolbarsShown, "fg_speak.cursor_last_pos", AppSettings.TtsSettings.cursorPosition,
                "fg_record.title_name", AppSettings.DisplaySettings.title, "fg_record.speed_flo", AppSettings.DisplaySettings.speed, "fg_record.pitch_flo", AppSettings.DisplaySettings.pitch,
                "fg_record.toolbars_show", AppSettings.DisplaySettings.toolbarsShown
        );
    }

    /**
     * Mirrors packPreferences key by key. A missing key yields its default, so on a first launch
     * volume is 70, language is "en_us" and the engine is "com.google.android.tts".
     */
    public static void unpackPreferences() {
        AppSettings.AudioConstants.lastPage = MapUtils.getInt(AppConfig.cache, "gen.page_last", 0);
        AppSettings.AudioConstants.volumeLevel = MapUtils.getInt(AppConfig.cache, "gen.volume_lev", 70);
        AppConfig.LocaleConfig.hideIconText = MapUtils.getBoolean(AppConfig.cache, "gen.hide_icon_text", false);
        AppConfig.LocaleConfig.hideActionBar = MapUtils.getBoolean(AppConfig.cache, "gen.hide_actionbar", false);

        AppSettings.TtsSettings.speakText = MapUtils.getString(AppConfig.cache, "fg_speak.user_edi", "");
        AppSettings.TtsSettings.language = MapUtils.getString(AppConfig.cache, "fg_speak.lang_xx", "en_us");
        AppSettings.TtsSettings.ttsPackage = MapUtils.getString(AppConfig.cache, "fg_speak.tts_engine", "com.google.android.tts");
        AppSettings.TtsSettings.ttsVoice = MapUtils.getString(AppConfig.cache, "fg_speak.tts_voice", "");
        AppSettings.TtsSettings.speechRate = MapUtils.getFloat(AppConfig.cache, "fg_speak.speed_flo", 1.0f);
        AppSettings.TtsSettings.pitch = MapUtils.getFloat(AppConfig.cache, "fg_speak.pitch_flo", 1.0f);
        AppSettings.TtsSettings.ttsAutoStart = MapUtils.getBoolean(AppConfig.cache, "fg_speak.type_talk_do", false);
        AppSettings.TtsSettings.toolbarsShown = MapUtils.getBoolean(AppConfig.cache, "fg_speak.toolbars_show", true);
        AppSettings.TtsSettings.cursorPosition = MapUtils.getInt(AppConfig.cache, "fg_speak.cursor_last_pos", 0);

        AppSettings.DisplaySettings.title = MapUtils.getString(AppConfig.cache, "fg_record.title_name", "");
        AppSettings.DisplaySettings.speed = MapUtils.getFloat(AppConfig.cache, "fg_record.speed_flo", 1.0f);
        AppSettings.DisplaySettings.pitch = MapUtils.getFloat(AppConfig.cache, "fg_record.pitch_flo", 1.0f);
        AppSettings.DisplaySettings.toolbarsShown = MapUtils.getBoolean(AppConfig.cache, "fg_record.toolbars_show", true);
    }

    /**
     * The pack step must come first so the cache holds the current field values; otherwise stale
     * settings would be written under "prefs".
     */
    public static void saveAll() {
        packPreferences();

        Paper.book().write("prefs", AppConfig.cache);
        Paper.book().write("favis", SpeechList.records);
        Paper.book().write("widgets", AppSettings.WidgetStore.widgetStore);
    }

    public static void saveFavorites() {
        Paper.book().write("favis", SpeechList.records);
    }

    public static void saveWidgets() {
        Paper.book().write("widgets", AppSettings.WidgetStore.widgetStore);
    }

    /**
     * The cache is replaced only when something was stored, but unpackPreferences always runs, so
     * with no saved prefs the fields get their defaults or whatever the in-memory cache already
     * held.
     */
    public static void loadPrefs() {
        HashMap<Object, Object> loadedPrefs;

        loadedPrefs = (HashMap<Object, Object>) Paper.book().read("prefs");
        if (loadedPrefs != null) {
            AppConfig.cache = loadedPrefs;
        }

        unpackPreferences();
    }

    /**
     * Each key is handled on its own: a missing "favis" leaves records and entries as they are,
     * and a missing "widgets" leaves the widget store unchanged.
     */
    public static void loadFavoritesAndWidgets() {
        ArrayList<HashMap<Object, Object>> loadedFavis;
        HashMap<Object, HashMap<Object, Object>> loadedWidgetStore;

        // The unchecked cast expects the ArrayList of maps that saveAll and saveFavorites write
        // under this key.
        loadedFavis = (ArrayList<HashMap<Object, Object>>) Paper.book().read("favis");
        if (loadedFavis != null) {
            // entries is built from records, so it is rebuilt right after records is swapped;
            // otherwise it would still show the old list.
            SpeechList.records = loadedFavis;
            SpeechList.loadEntries();
        }

        loadedWidgetStore = (HashMap<Object, HashMap<Object, Object>>) Paper.book().read("widgets");
        if (loadedWidgetStore != null) {
            AppSettings.WidgetStore.widgetStore = loadedWidgetStore;
        }
    }
}
