/*
 * Starts speech recognition through the platform recognizer and matches app language codes to the
 * locales that recognizer supports. All state is static and shared. requestLanguageDetails records
 * whether the recognizer package is installed, then sends an ordered broadcast that
 * LanguageDetailsReceiver answers. The receiver stores the supported list, moves languageStatus
 * from 1 to 2 and reports to the listener. findLocaleCode uses that list once it exists, so
 * requestLanguageDetails should run before startVoiceRecognition.
 */
package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;

import app.event.DataMap;

import java.util.ArrayList;
import java.util.List;

public class VoiceInput {

    /**
     * Built lazily by findLocaleCode from its inline table and reused on later calls.
     */
    public static String[] languageTable;
    /**
     * Null until a details answer carries a list; while it is null, findLocaleCode uses only its
     * own table.
     */
    public static List<String> supportedLanguages;
    public static LanguageDetailsReceiver languageReceiver;
    /**
     * 0 before any request, 1 while a request is pending, 2 once the receiver has run.
     */
    public static int languageStatus;
    public static boolean hasGoogleApp;

    public static int getLanguageStatus() {
        return languageStatus;
    }

    public static void startVoiceRecognition(Activity activity, String voiceLanguage, String promptText, int requestCode){
        String locale = VoiceInput.findLocaleCode(voiceLanguage);
        // When the recognizer app exists but has sent no list, the enable-app dialog is shown, and
        // recognition still starts right after.
        if (VoiceInput.hasGoogleApp && VoiceInput.supportedLanguages == null) {
            showEnableAppDialog(activity);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);
        intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[] {});
        // If no activity handles recognition the call throws, and only the stack trace is printed.
        try {
            activity.startActivityForResult(intent, requestCode);
            // results are caught in activity.onActivityResult(...)
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures a fresh receiver with the listener and language code, rescans installed packages,
     * then sends the details request.
     */
    public static void requestLanguageDetails(DataMap listener, final String languageCode) {
        VoiceInput.languageStatus = 1; // running!
        languageReceiver = new LanguageDetailsReceiver();
        languageReceiver.configure(listener, languageCode);
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        detailsIntent.setPackage("com.google.android.googlequicksearchbox");
        PackageManager pm = AppConfig.appContext.getPackageManager();
        List<PackageInfo> packlist = pm.getInstalledPackages(0);
        // hasGoogleApp is cleared and rebuilt on every call, matching by substring of the package
        // name.
        hasGoogleApp = false;
        for (int i=0; i < packlist.size(); i++) {
            PackageInfo packinfo = packlist.get(i);
            if ((packinfo.packageName.contains("com.google.android.googlequicksearchbox"))) {
                Log.d("AAA", packinfo.packageName + ", " + packinfo.versionName);
                hasGoogleApp = true;
            }
        }
        // Because the receiver is the ordered broadcast's result receiver, it runs last and sees
        // the result extras set by whichever receivers answered.
        AppConfig.appContext.sendOrderedBroadcast(
            detailsIntent,
            /* receiverPermission */ null,
            languageReceiver,
            /* scheduler */ null,
            /* initialCode */ Activity.RESULT_OK,
            /* initialData */ null,
            /* initialExtras */ null
        );
        // results are caught in VoiceInput.LanguageDetailsReceiver.onReceive(...) below
    }

    /**
     * Skips findLocaleCode and sends the given code directly, swapping underscores for hyphens;
     * e.g. 'en_US' becomes 'en-US'.
     */
    public static void startVoiceRecognitionWithLanguage(Activity activity, String voiceLanguage, String promptText, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, voiceLanguage.replace("_","-"));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, AppConfig.appContext.getPackageName());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String findLocaleCode(String lang) {
        String localeResults = "";
        if (languageTable == null) {
            String langTable = "af,af-ZA|ar,ar-AE|az,az-AZ|be,be-BY|bg,bg-BG|bn,bn-IN|bs,bs-BA|ca,ca-ES|ceb,ceb-PH|cs,cs-CZ|cy,cy-GB|da,da-DK|de,de-DE|el,el-GR|en,en-US|eo,eo-WW|es,es-ES|et,et-EE|eu,eu-ES|fa,fa-IR|fi,fi-FI|fr,fr-FR|ga,ga-IE|gl,gl-ES|gu,gu-IN|ha,ha-NG|he,he-IL|hi,hi-IN|hmn,hmn-CN|hr,hr-HR|ht,ht-HT|hu,hu-HU|hy,hy-AM|id,id-ID|ig,ig-NG|is,is-IS|it,it-IT|ja,ja-JP|jw,jv-ID|ka,ka-GE|km,km-KH|kn,kn-IN|ko,ko-KR|la,la-IT|lo,lo-LA|lt,lt-LT|lv,lv-LV|mi,mi-NZ|mk,mk-MK|mn,mn-MN|mr,mr-IN|ms,ms-MY|mt,mt-MT|ne,ne-LA|nl,nl-NL|no,nb-NO|pa,pa-IN|pl,pl-PL|pt,pt-PT|ro,ro-RO|ru,ru-RU|sk,sk-SK|sl,sl-SI|so,so-SO|sq,sq-AL|sr,sr-RS|sv,sv-SE|sw,sw-KE|ta,ta-IN|te,te-IN|th,th-TH|tl,fil-PH|tr,tr-TR|uk,uk-UA|ur,ur-PK|vi,vi-VN|yi,yi-IL|yo,yo-NG|zh-CN,cmn-Hans-CN|zh-TW,cmn-Hant-TW|zu,zu-ZA|ny,ny-MW|kk,kk-KZ|mg,mg-MG|ml,ml-IN|my,my-MM|st,st-ZA|si,si-LK|su,su-ID|tg,tg-TJ|uz,uz-UZ";
            // Each element is an 'app code,recognizer locale' pair.
            languageTable = langTable.split("\\|");
        }
        if (supportedLanguages == null) {
            // Without a recognizer list, the table's own locale is returned: 'de' gives 'de-DE',
            // 'no' gives 'nb-NO', and an unknown code gives an empty string.
            for (int i = 0; i <= languageTable.length - 1; i++) {
                String[] parts = languageTable[i].split(",");
                String code = parts[0]; // examples: en vi de
                String localeCode = parts[1]; // examples: en-US vi-VN de-DE
                if (lang.equals(code)) localeResults = localeCode;
            }
        } else {
            String result1 = "";
            String result2 = "";
            String result3 = "";
            for (int i = 0; i <= languageTable.length - 1; i++) {
                String[] parts = languageTable[i].split(",");
                String code = parts[0]; // examples: en  vi  de
                String localeCode = parts[1]; // examples: en-US  vi-VN  de-DE
                String[] localeParts = localeCode.split("-");
                String languagePart = localeParts[0]; // language: en  vi  de
                String country = localeParts[1]; // country iso2: US  VN  DE
                if (lang.equals(code)) {
                    result1 = "";
                    result2 = "";
                    result3 = "";
                    // Each result keeps the first supported locale that fits its rule.
                    for (int j = 0; j < supportedLanguages.size(); j++) {
                        String res = supportedLanguages.get(j);
                        if (result1.equals("") && res.equals(localeCode)) result1 = res; // match exact
                        if (result2.equals("") && res.equals(languagePart)) result2 = res; // match partial
                        if (result3.equals("") && res.startsWith(languagePart)) result3 = res; // match first
                    }
                    // Pushing i past the end stops the outer loop after the first matching entry.
                    i = 9999;
                }
            }
            // An exact locale beats a bare language code, which beats a locale that starts with
            // the language. For example, 'en' against ['en-GB', 'en-US'] gives 'en-US', and
            // against ['en-GB'] gives 'en-GB'. A list with no fit gives an empty string.
            if (!result1.equals("")) return result1; // match exact
            if (!result2.equals("")) return result2; // match partial
            if (!result3.equals("")) return result3; // match first
        }
        return localeResults;
    }

    public static void showEnableAppDialog(final Activity activity) {
        boolean hasGoogleApp = VoiceInput.hasGoogleApp;
        // The dialog appears only when the recognizer package is installed and no supported list
        // has arrived.
        if (!hasGoogleApp) return;

        List<String> supportedLanguages = VoiceInput.supportedLanguages;
        if (supportedLanguages != null) return;

        // there is possibility that this app is disabled...
        // so we need to ask the user to enable it
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage("Please enable this Google-App first!");
        // Back or outside taps can't close the dialog. Its only button opens the system
        // app-details screen for the recognizer package.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.parse("package:com.google.android.googlequicksearchbox"));
                activity.startActivity(settingsIntent);
                return;
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * configure must run before the broadcast is sent, so that the listener and language code are
     * set when the answer arrives.
     */
    public static class LanguageDetailsReceiver extends BroadcastReceiver {

        DataMap listener;
        String languageCode;

        public void configure(DataMap listener, String languageCode) {
            this.languageCode = languageCode;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status becomes 2 on every answer, including one with no usable extras.
            languageStatus = 2; // completed!
            // extract details bundle
            Bundle extras = getResultExtras(true);
            // ensure details are present in bundle
            if (extras != null) {
                if (extras.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                    String prefLang = extras.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                }
                // If this extra is absent, supportedLanguages keeps its old value and no event
                // reaches the listener.
                if (extras.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present");
                    ArrayList<String> langXs = extras.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                    VoiceInput.supportedLanguages = langXs;
                    // Runs against the fresh list, so the language counts as supported when any of
                    // findLocaleCode's three match rules finds a locale.
                    boolean langSupported = !VoiceInput.findLocaleCode(languageCode).equals("");
                    EventLogger.sendEventWith(listener, new Object[]{
                            SpeechResultKey.tag, true,
                            SpeechResultKey.res__lang_supported,langSupported
                    });
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size: " + langXs.size());
                    String langsString = langXs.toString();
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES langxs: " + langsString);
                } else {
                    Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES");
                }
            } else {
                Log.w("TAG", "onReceive: Bundle null");
            }
        }
    }

}
