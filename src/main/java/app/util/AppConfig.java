/*
 * Holds process-wide mutable settings as public static fields grouped in nested classes, which
 * helper classes read and write directly. appContext must be assigned before AssetUtils or
 * ThemeManager run, since both dereference it.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

public class AppConfig {

	public static Context appContext;

	public static HashMap<Object,Object> cache = new HashMap<Object,Object>();

	public static class AdCounter {
		public static int count = 0;
	}

	public static class AdFlags {
		public static boolean startupDone;
		/**
		 * When false, banner loads, interstitial shows and consent requests are all skipped.
		 */
		public static boolean adsEnabled = true;
	}

	public static class LocaleConfig {
		public static String localeName = "en_US";
		public static boolean hideActionBar;
		public static boolean hideIconText;
	}

	public static class DatabaseConfig {
		public static String dbName = "app.db";
	}

	public static class ConsentState {
		public static boolean consentChecked = false;
		public static String consentIdsFile = "";
		/**
		 * Interstitial ad unit ID; when empty, AdsHelper creates no interstitial.
		 */
		public static String consentIds = "";
		/**
		 * -1 until consent is resolved; AdsHelper then stores 0, 1 (non-personalized, which adds
		 * the npa extra) or 2.
		 */
		public static int consentStatus = -1;
		public static String privacyUrl = "http://apps.example/privacy-policy-for-apps/";
		/**
		 * Number of countdownInterstitial calls skipped before an interstitial is shown.
		 */
		public static int pendingSkips  = 1;
	}

	public static class StoreConfig {

		public static String storeName = "gplay";
		public static boolean enabled = false;
		public static int retryCount = 5;
		public static int retryDelay = 2;

	}

	public static class GenDataConfig {

		public static String name = "gendata";

	}

	public static class EnvInfo {
		public static String buildDate = "";
		public static boolean isTablet = false;
		public static int sdkVersion = Build.VERSION.SDK_INT;
		public static boolean isPortrait = false;
		public static boolean keyboardVisible = false;
	}

}
