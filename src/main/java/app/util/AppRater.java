/*
 * Shows and throttles a prompt asking the user to rate the app, and opens share sheets and store,
 * web and social pages. Prompt state lives in a private SharedPreferences file bound when the
 * class loads. maybeShowRateDialog reads that file to decide whether to call showRateDialog, and
 * the dialog's buttons write back to it through disableRatePrompt. openStoreIntent chooses between
 * a store-app link and a web link for a store name. getStoreUrl gives only the web link, which
 * shareApp puts into its text.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.LayoutIds;
import app.ui.ids.ViewIds;
import app.ui.ids.WizStrings;

import java.util.List;
import java.util.Locale;

public class AppRater {

    /**
     * Shared by every caller and set by initPrefs; disableRatePrompt writes through this editor.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    static {
        // Runs once when the class loads, so AppConfig.appContext must already be set before
        // AppRater is first touched, or class initialization fails on a null context.
        initPrefs();
    }

    public static boolean initPrefs() {
        prefs = AppConfig.appContext.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        editor = prefs.edit();
        return true;
    }

    /**
     * After this flag is set, maybeShowRateDialog stops at its opt-out check; commit writes it
     * synchronously.
     */
    public static void disableRatePrompt() {
        if (editor != null) {
            editor.putBoolean("rate__dont_show_again", true);
            editor.commit();
        }
    }

    public static void shareApp(final Context context) {
        // Sharing is switched off entirely for the 'none' store.
        if (AppConfig.StoreConfig.storeName.equals("none")) return;
        String msg_share_with = LocaleUtils.getResourceString(WizStrings.wiz_socl__share_with);
        // Empty arguments make getStoreUrl fall back to the configured store and this app's
        // package.
        String code_link = getStoreUrl("", "");
        String msg = LocaleUtils.getResourceString(WizStrings.wiz_socl__share_text__need);
        // The @link@ placeholder in the localized text is replaced by the link on its own line,
        // followed by a blank line.
        msg = msg.replace("@link@", "\n" + code_link + "\n\n");
        shareText(context, msg_share_with, msg);
    }

    /**
     * Rate and 'no' both set the don't-show flag. 'Later' only closes the dialog, so the prompt
     * can return once the stored prompt date has passed.
     */
    public static void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.wiz_socl__rate);
        dialog.setTitle(getAppLabel(context));
        String appName = context.getString(WizStrings.wiz_socl__rate);
        String info = "\u2665 \u2665 " + appName + " \u2665 \u2665";
        TextView txtMessage = (TextView) dialog.findViewById(ViewIds.txt_message);
        Button btnRate = (Button) dialog.findViewById(ViewIds.btn_rate);
        btnRate.setText(info);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableRatePrompt();
                // Opens this app's page in the configured store, preferring an installed store app
                // over the web link (forceWeb 0).
                openStoreIntent(context, AppConfig.StoreConfig.storeName, 0, context.getPackageName());
                dialog.dismiss();
            }
        });
        Button btnRateLater = (Button) dialog.findViewById(ViewIds.btn_later);
        btnRateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnRateNo = (Button) dialog.findViewById(ViewIds.btn_no);
        btnRateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableRatePrompt();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each check returns early. The dialog appears only when the store has a rating page, the user
     * has not opted out, the device language is listed, the prompt date has passed, enough
     * launches are counted and a network is available.
     */
    public static void maybeShowRateDialog(final Context context) {
        // When enabled is set, the dialog is shown at once, without the checks below.
        if (AppConfig.StoreConfig.enabled) {
            showRateDialog(context);
            return;
        }
        if (AppConfig.StoreConfig.storeName.equals("none")) return;
        if (AppConfig.StoreConfig.storeName.equals("home")) return;
        boolean rateDontShow = prefs.getBoolean("rate__dont_show_again", false);
        if (rateDontShow) return;
        if (!isLanguageSupported()) return;
        Long nowMs = System.currentTimeMillis();
        long rateLaunchCount = prefs.getLong("rate__launch_count", 0);
        // Both stored values default to 0, so on a first run the date test passes at once and only
        // the launch count can hold the prompt back.
        Long ratePromptDate = prefs.getLong("rate__date_to_prompt", 0);
        if (nowMs >= ratePromptDate && rateLaunchCount >= AppConfig.StoreConfig.retryCount) {
            // Without a network the date is left alone, so the next call tries again.
            if (NetworkUtils.isNetworkAvailable()) {
                SharedPreferences.Editor editor = prefs.edit();
                // The next date is stored before the dialog shows, so each display defers the next
                // one by retryDelay days whichever button is pressed; e.g. retryDelay 3 adds 3 ×
                // 86,400,000 = 259,200,000 ms.
                Long promptDate = nowMs + AppConfig.StoreConfig.retryDelay * 24 * 60 * 60 * 1000L;
                editor.putLong("rate__date_to_prompt", promptDate);
                editor.commit();
                showRateDialog(context);
            }
        }
    }

    // auxiliary methods

    public static void shareText(Context context, String title, String msg) {
        // Sends the text as a plain-text share through a chooser with the given title. Any
        // failure, such as no app to receive it, is swallowed and nothing is shown.
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            context.startActivity(Intent.createChooser(sharingIntent, title));
        } catch (Exception ex) {
            // nothing to do
        }
    }

    /**
     * Looks for a bar followed by the default locale's language code. For example, 'en' finds
     * '|en' and passes, while 'fr' finds nothing, so no rate prompt is shown.
     */
    private static boolean isLanguageSupported() {
        String langs = "|ar|hy|be|bn|bg|ca|zh|zh_rCN|zh_rTW|hr|cs|da|en|et|fi|de|el|gu|iw|hi|hu|id|it|ja|kn|ko|lv|lt|pt|ru|sr|sl|sv|tr|uk|vi|cy|";
        String langSystem = java.util.Locale.getDefault().getLanguage();
        boolean retval = langs.contains("|" + langSystem);
        return retval;
    }

    /**
     * Failures such as a malformed URI or no handler are dropped silently.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
        }
    }

    private static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // Falls back to the literal '(unknown)' when this package's info can't be read.
        final String title = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        return title;
    }

    public static void openFacebookPage(Context context, String pageName) {
        try {
            PackageManager pm = AppConfig.appContext.getPackageManager();
            // Throws when the app isn't installed; the catch then falls through to the browser
            // attempt below.
            ApplicationInfo fbInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            // A disabled app also falls through to the web page.
            if (fbInfo.enabled) {
                String fbUrl = "https://www.facebook.com/" + pageName;
                String fbApp = "fb://page/" + pageName;
                Uri uri = Uri.parse(fbApp);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
                return;
            }
        } catch (Exception ex) {
            // nothing to do...
        }
        // Puts the page url in browser...
        try {
            String fbUrl = "https://www.facebook.com/" + pageName;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
            context.startActivity(browserIntent);
        } catch (Exception ex) {
            // nothing to do...
        }
    }

    /**
     * Same as openStoreIntent with forceWeb 0, so an installed store app takes priority.
     */
    public static Boolean openStorePage(Context context, String storeName, String pkgName) {
        Boolean retval = openStoreIntent(context, storeName, 0, pkgName);
        return retval;
    }

    /**
     * Empty appid or pkgName falls back to the configured store and the context's package. It then
     * builds a store-app link and a web link for that store and starts the first link when some
     * activity can handle it.
     */
    public static Boolean openStoreIntent(Context context, String appid, int forceWeb, String pkgName) {
        if (appid.equals("none")) return false;
        String androidLink1 = "";
        String androidLink2 = "";
        if (appid.equals("")) appid = AppConfig.StoreConfig.storeName;
        if (pkgName.equals("")) pkgName = context.getPackageName();
        // gplay
        if (appid.equals("gplay")) {
            // Each store branch joins a decoded link prefix with the package name. A store name
            // outside the four branches leaves both links empty.
            androidLink1 = TextUtils.decodeBase64("bWFya2V0Oi8vZGV0YWlscz9pZD0=") + pkgName;
            androidLink2 = TextUtils.decodeBase64("aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPQ==") + pkgName;
        }
        // amazon
        if (appid.equals("amazon")) {
            androidLink1 = TextUtils.decodeBase64("YW16bjovL2FwcHMvYW5kcm9pZD9wPQ==") + pkgName;
            androidLink2 = TextUtils.decodeBase64("aHR0cDovL3d3dy5hbWF6b24uY29tL2dwL21hcy9kbC9hbmRyb2lkP3A9") + pkgName;
        }
        // samsung
        if (appid.equals("samsung")) {
            androidLink1 = TextUtils.decodeBase64("c2Ftc3VuZ2FwcHM6Ly9Qcm9kdWN0RGV0YWlsLw==") + pkgName;
            androidLink2 = TextUtils.decodeBase64("aHR0cDovL3d3dy5zYW1zdW5nYXBwcy5jb20vYXBwcXVlcnkvYXBwRGV0YWlsLmFzP2FwcElkPQ==") + pkgName;
        }
        // home
        if (appid.equals("home")) {
            androidLink1 = TextUtils.decodeBase64("aHR0cDovL3d3dy5ueXhjb3JlLmNvbS8=");
            androidLink2 = TextUtils.decodeBase64("aHR0cDovL3d3dy5ueXhjb3JlLmNvbS8=");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(androidLink1));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentActivityOk = activities.size() == 0 ? false : true;
        // forceWeb: 1 always keeps the first link, 2 always uses the web link
        if ((!isIntentActivityOk || forceWeb == 2) && forceWeb != 1) {
            // With forceWeb 0, the web link replaces the first link only when no activity resolved
            // the first link.
            intent.setData(Uri.parse(androidLink2));
        }
        try {
            // A launch failure is swallowed, so nothing tells the caller that no page opened.
            context.startActivity(intent);
        } catch (Exception ex) {
            // nothing to do...
        }
        return false;
    }

    /**
     * Uses the same name and package defaults as openStoreIntent but returns only the web link.
     * 'none' and unknown store names give an empty string.
     */
    public static String getStoreUrl(String storeName, String pkgName) {
        if (storeName.equals("none")) return "";
        String androidLink2 = "";
        if (storeName.equals("")) storeName = AppConfig.StoreConfig.storeName;
        if (pkgName.equals("")) pkgName = AppConfig.appContext.getPackageName();
        // gplay
        if (storeName.equals("gplay")) {
            androidLink2 = TextUtils.decodeBase64("aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPQ==") + pkgName;
        }
        // amazon
        if (storeName.equals("amazon")) {
            androidLink2 = TextUtils.decodeBase64("aHR0cDovL3d3dy5hbWF6b24uY29tL2dwL21hcy9kbC9hbmRyb2lkP3A9") + pkgName;
        }
        // samsung
        if (storeName.equals("samsung")) {
            androidLink2 = TextUtils.decodeBase64("aHR0cDovL3d3dy5zYW1zdW5nYXBwcy5jb20vYXBwcXVlcnkvYXBwRGV0YWlsLmFzP2FwcElkPQ==") + pkgName;
        }
        // home
        if (storeName.equals("home")) {
            androidLink2 = TextUtils.decodeBase64("aHR0cDovL3d3dy5ueXhjb3JlLmNvbS8=");
        }
        return androidLink2;
    }

}
