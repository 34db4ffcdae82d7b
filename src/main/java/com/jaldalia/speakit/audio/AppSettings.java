/*
 * Keeps the app's mutable settings as public static fields grouped in nested holder classes, which
 * widgets, activities and audio helpers read and write directly, so every value is process-wide
 * state that starts again from these initializers in each new process. initSettings copies the
 * consent values from AdConfig and fixed store and database names into the shared AppConfig
 * holders. It dereferences AppConfig.appContext, so it must run after that context is assigned.
 */
package com.jaldalia.speakit.audio;

import app.util.AppConfig;

import java.util.HashMap;

public class AppSettings {
    public static void initSettings() {
        // Only references are copied, so changing an AdConfig field after initSettings does not
        // reach AppConfig.
        AppConfig.ConsentState.privacyUrl = AdConfig.privacyPolicyUrl;
        AppConfig.ConsentState.consentIdsFile = AdConfig.admobAppId;
        AppConfig.ConsentState.consentIds = AdConfig.admobBannerUnitId;
        AppConfig.StoreConfig.storeName = "gplay";
        AppConfig.EnvInfo.buildDate = "2020-02-10  21:37:01";
        AppConfig.DatabaseConfig.dbName = "app.db";
        AppConfig.appContext.getDatabasePath(AppConfig.DatabaseConfig.dbName).getAbsolutePath();
    }

    /**
     * The min and max pairs are the ranges AudioFileUtils maps 0 to 100 slider percents onto, and
     * the three directory names are subfolders handed to FileUtils path helpers.
     */
    public static class AudioConstants {
        public static int volumeLevel = 80;
        public static int maxRemainingPlayMs = 5000;
        public static boolean recording = false;
        public static int lastPage = 0;
        public static int sampleRate = 44100;
        public static float speechRateMin = 0.1f;
        public static float speechRateMax = 3.0f;
        public static float pitchMin = 0.1f;
        public static float pitchMax = 3.0f;
        public static float speedMin = 0.5f;
        public static float speedMax = 2.0f;
        public static float rateMin = 0.35f;
        public static float rateMax = 2.0f;
        public static String widgetAudioDir = "widget-audio";
        public static String favoriteAudioDir = "favorit-audio";
        public static String cacheAudioDir = "cache-audio";
    }

    public static class WidgetStore {
        /**
         * Keyed by app widget id; each inner map holds at least the display and file_play entries
         * that the widget provider reads.
         */
        public static HashMap<Object, HashMap<Object, Object>> widgetStore = new HashMap<>();
    }

    public static class TtsSettings {
        public static String language = "en_us";
        public static String ttsPackage = "com.google.android.tts";
        public static String ttsVoice = "";
        public static float speechRate = 1.0f;
        public static float pitch = 1.0f;
        public static String speakText = "";
        public static boolean ttsAutoStart = false;
        public static boolean toolbarsShown = true;
        public static int cursorPosition = 0;
    }

    public static class DisplaySettings {
        public static float speed = 30.0f;
        public static float pitch = 30.0f;
        public static String title = "";
        public static boolean toolbarsShown = true;
    }

    public static class AdConfig {
        public static String privacyPolicyUrl = "http://policy.example/apps/privacy/";
        public static String admobAppId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
        public static String admobBannerUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }
}
