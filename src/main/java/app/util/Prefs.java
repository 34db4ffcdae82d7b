/*
 * Process-wide access to the app's default SharedPreferences. Loading the class runs initPrefs,
 * which needs AppConfig.appContext already set, and creates one shared editor. The put methods
 * only stage values in that editor, and nothing is stored until apply, which writes in the
 * background, or commit, which writes synchronously.
 */
package app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs = initPrefs();

    public static SharedPreferences initPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
        editor = prefs.edit();
        prefs.getBoolean("app__first_use", true);
        return prefs;
    }

    /**
     * preference setters begin here
     **/
    public static void putString(String key, String obj) {
        editor.putString(key, obj);
    }

    public static void putInt(String key, int obj) {
        editor.putInt(key, obj);
    }

    public static void putBoolean(String key, boolean obj) {
        editor.putBoolean(key, obj);
    }

    public static void apply() {
        editor.apply();
    }

    public static void commit() {
        editor.commit();
    }

    /**
     * preference getters begin here
     **/

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static int getIntFromString(String key, int def) {
        // A missing key hands the string "0" to MathUtils.parseIntOr, not def; def only serves as
        // that call's fallback.
        return MathUtils.parseIntOr(Prefs.getString(key, "0"), def);
    }

}
