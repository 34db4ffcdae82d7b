package com.jaldalia.speakit;

import android.app.Application;

import app.util.AppConfig;

import io.paperdb.Paper;

/**
 * The app's process: what every entry needs first, also the widget's broadcasts, which may come
 * when acti_alpha has not run in this process.
 */
public class SpeakItApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.appContext = getApplicationContext();
        Paper.init(this);
    }
}
