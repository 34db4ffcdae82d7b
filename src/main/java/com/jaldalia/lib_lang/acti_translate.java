/*
 * A two-field translation screen: the user types or speaks into either the "from" or the "to"
 * field, and a background TranslateTask polls both fields and translates whichever one changed
 * into the other. Languages and texts are restored from Prefs in onCreate, where intent extras may
 * override the languages, and saved back in onPause. Language pickers and voice input report back
 * through onActivityResult under request codes 2401 to 2404. The worker is created in onResume and
 * cancelled in onPause, and it shares the current/last text and language fields and focusedField
 * with the UI thread.
 */
package com.jaldalia.lib_lang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.event.ActivityWorker;
import app.event.DataCallback;
import app.event.DataMap;
import app.util.EventLogger;
import app.util.AppConfig;
import app.util.AssetUtils;
import app.util.ColorUtils;
import app.util.LocaleUtils;
import app.util.MessageUtils;
import app.util.NetworkUtils;
import app.util.Prefs;
import app.util.ResultField;
import app.util.TextUtils;
import app.util.ThemeManager;
import app.util.TimeUtils;
import app.util.Translator;
import app.util.ViewUtils;
import app.util.VoiceInput;

import com.jaldalia.lib_lang.acti_sel_lang.acti_sel_lang;
import com.jaldalia.lib_lang.language.LanguageFlags;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered with EventLogger as a DataCallback in onCreate and removed in onDestroy; onData does
 * nothing.
 */
public class acti_translate extends AppCompatActivity implements View.OnClickListener, DataCallback {

    private Button applyFromBtn;
    private Button changeFromBtn;
    private Button micFromBtn;
    private TextView langFromBtn;
    private EditText langFromEdit;
    private ImageButton flagFromBtn;

    private Button applyToBtn;
    private Button changeToBtn;
    private Button micToBtn;
    private TextView langToBtn;
    private EditText langToEdit;
    private ImageButton flagToBtn;

    /**
     * Current language codes; runLangFrom/runLangTo are the copies the worker takes at the start
     * of each pass.
     */
    private String langFrom, langTo;
    private String runLangFrom, runLangTo;

    /**
     * Languages in effect at the last translation; a mismatch with the run copies marks a language
     * change.
     */
    private String lastLangFrom, lastLangTo;
    /**
     * Received in the start intent and passed on to the language picker and to the returned
     * result.
     */
    private String projectTag;

    private LinearLayout actiLayout;
    private TranslateTask translateTask;

    /**
     * Earliest time the next offline toast may appear; checkNetwork moves it ahead after each
     * warning.
     */
    private long nextNetworkWarning = TimeUtils.currentTime();
    /**
     * 1 means the from field was last edited, 2 the to field; after a language change only that
     * side is translated again.
     */
    private int focusedField = 1;

    /**
     * The worker treats current != last as an edit; setting a last value to "" forces the next
     * pass to translate that field even if its text is unchanged.
     */
    public String currentTextFrom = "", lastTextFrom = currentTextFrom, currentTextTo = "", lastTextTo = currentTextTo;

    private Button cancelBtn;
    /**
     * Texts restored from Prefs, used only to fill the fields in bindViews.
     */
    private String textFrom, textTo;


    /**
     * Needs setContentView and the restored textFrom/textTo to be in place first, as onCreate
     * ensures.
     */
    private void bindViews() {
        flagFromBtn = (ImageButton) findViewById(ViewIds.flag_from_btn);
        flagFromBtn.setOnClickListener(this);
        langFromBtn = (TextView) findViewById(ViewIds.lang_from_btn);
        langFromBtn.setOnClickListener(this);
        changeFromBtn = (Button) findViewById(ViewIds.change_from_btn);
        changeFromBtn.setOnClickListener(this);
        micFromBtn = (Button) findViewById(ViewIds.microf_from_btn);
        micFromBtn.setOnClickListener(this);
        langFromEdit = (EditText) findViewById(ViewIds.lang_from_edi);
        langFromEdit.setOnClickListener(this);
        applyFromBtn = (Button) findViewById(ViewIds.apply_from_btn);
        applyFromBtn.setOnClickListener(this);

        flagToBtn = (ImageButton) findViewById(ViewIds.flag_to_btn);
        flagToBtn.setOnClickListener(this);
        langToBtn = (TextView) findViewById(ViewIds.lang_to_btn);
        langToBtn.setOnClickListener(this);
        changeToBtn = (Button) findViewById(ViewIds.change_to_btn);
        changeToBtn.setOnClickListener(this);
        micToBtn = (Button) findViewById(ViewIds.microf_to_btn);
        micToBtn.setOnClickListener(this);
        langToEdit = (EditText) findViewById(ViewIds.lang_to_edi);
        langToEdit.setOnClickListener(this);
        applyToBtn = (Button) findViewById(ViewIds.apply_to_btn);
        applyToBtn.setOnClickListener(this);

        actiLayout = (LinearLayout) findViewById(ViewIds.acti_lay);
        cancelBtn = (Button) findViewById(ViewIds.cancel_btn);
        cancelBtn.setOnClickListener(this);

        langFromEdit.setText(textFrom);
        langToEdit.setText(textTo);
        ViewUtils.setSelectionSafe(langFromEdit, 10000);
        scaleTextSize(langFromEdit);
        scaleTextSize(langToEdit);

        // The from field starts as the edited side, so a language change before any typing
        // retranslates from into to.
        focusedField = 1;
        updateButtonColors();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker or speech prompt leaves languages and texts as they were.
        if (resultCode != RESULT_OK) return;

        // From-language picker; the chosen code arrives in "net_xx" and the worker sees the change
        // through lastLangFrom.
        if (requestCode == 2401) {
            langFrom = intent.getStringExtra("net_xx");
            updateLanguageFlags();
        }
        if (requestCode == 2403) {
            ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Only the first recognition match is used; clearing lastTextFrom makes the worker
            // translate it even if it equals the previous text.
            if (matches.size() > 0) {
                String text = matches.get(0);
                langFromEdit.setText(text);
                lastTextFrom = "";
                langFromEdit.requestFocus();
                focusedField = 1;
            }
        }

        // To-language picker, mirroring 2401.
        if (requestCode == 2402) {
            langTo = intent.getStringExtra("net_xx");
            updateLanguageFlags();
        }
        // Speech for the to field; focusedField 2 makes it the side that later language changes
        // retranslate.
        if (requestCode == 2404) {
            ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (matches.size() > 0) {
                String text = matches.get(0);
                langToEdit.setText(text);
                lastTextTo = "";
                langToEdit.requestFocus();
                focusedField = 2;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each id is tested separately; a view matches at most one branch.
        int clickedId = view.getId();

        if (clickedId == ViewIds.change_from_btn) openLanguagePicker(2401);
        if (clickedId == ViewIds.lang_from_edi) focusedField = 1;
        if (clickedId == ViewIds.microf_from_btn) startSpeech(langFrom, 2403);
        // Applying from the from side calls finishWithResult(1), which reports the to field as the
        // source.
        if (clickedId == ViewIds.apply_from_btn) finishWithResult(1);

        if (clickedId == ViewIds.change_to_btn) openLanguagePicker(2402);
        if (clickedId == ViewIds.lang_to_edi) focusedField = 2;
        if (clickedId == ViewIds.microf_to_btn) startSpeech(langTo, 2404);
        if (clickedId == ViewIds.apply_to_btn) finishWithResult(2);

        if (clickedId == ViewIds.cancel_btn) finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.acti_translate);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Defaults are "en" and "es"; intent extras below override only the languages, not the
        // texts.
        langFrom = Prefs.getString("acti_translate.lang_from", "en");
        langTo = Prefs.getString("acti_translate.lang_to", "es");
        textFrom = Prefs.getString("acti_translate.text_from", "");
        textTo = Prefs.getString("acti_translate.text_to", "");

        Bundle extras = getIntent().getExtras();
        projectTag = extras.getString("prj_tag", "");
        langFrom = extras.getString("lang_from_xx", langFrom);
        langTo = extras.getString("lang_to_xx", langTo);

        // Making last equal current stops the worker from retranslating the restored texts on its
        // first pass.
        lastTextFrom = currentTextFrom = textFrom;
        lastTextTo = currentTextTo = textTo;
        lastLangFrom = runLangFrom = langFrom;
        lastLangTo = runLangTo = langTo;

        EventLogger.addListener(this);
        bindViews();
        setTitle("translate");

        // Both need the views found in bindViews.
        applyTint();
        updateLanguageFlags();
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    protected void onDestroy() {
        EventLogger.removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Reads the live field contents; these locals shadow the textFrom/textTo fields.
        String textFrom = langFromEdit.getText().toString();
        String textTo = langToEdit.getText().toString();

        Prefs.putString("acti_translate.lang_from", langFrom);
        Prefs.putString("acti_translate.lang_to", langTo);
        Prefs.putString("acti_translate.text_from", textFrom);
        Prefs.putString("acti_translate.text_to", textTo);
        Prefs.commit();

        // Stops the worker while paused; onResume creates a fresh one.
        translateTask.cancel();
        ViewUtils.hideKeyboard(this);

        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        translateTask = new TranslateTask();
        translateTask.attach(this, "task_translate");
        translateTask.start();
    }


    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    public void onData(DataMap data) {

    }


    /**
     * One green, adjusted for the dark theme, tints both apply buttons.
     */
    public void applyTint() {
        ThemeManager.applyBackground(actiLayout);

        int color = ColorUtils.adjustColor(0xff27e257, ThemeManager.darkTheme);
        ColorStateList tint = ColorStateList.valueOf(color);

        ViewCompat.setBackgroundTintList(applyToBtn, tint);
        ViewCompat.setBackgroundTintList(applyFromBtn, tint);
    }


    /**
     * changeFromBtn's current text color is the base for every button in the list.
     */
    public void updateButtonColors() {
        // With hideIconText, the alpha byte is cleared, which makes the text fully transparent;
        // otherwise it is forced to fully opaque.
        int fgColor = AppConfig.LocaleConfig.hideIconText
                ? changeFromBtn.getCurrentTextColor() & 0x00ffffff
                : changeFromBtn.getCurrentTextColor() | 0xff000000;

        Object[] viewArray = {
                changeFromBtn,
                micFromBtn,
                applyFromBtn,

                changeToBtn,
                micToBtn,
                applyToBtn,

                cancelBtn,
        };

        ViewUtils.setTextColorAll(fgColor, viewArray);
    }


    /**
     * Each language code is looked up in langDb for its "flag" image name (loaded from
     * flag/<flag>.png) and its display name, case-changed with "first1" under the default locale.
     */
    public void updateLanguageFlags() {
        // Language from //
        DataMap langData = LanguageFlags.langDb.getMap(langFrom);
        Drawable drawable = AssetUtils.loadDrawable("flag/" + langData.getString("flag") + ".png");
        String langName = TextUtils.changeCase(langData.getString("name"), "first1", Locale.getDefault());

        langFromBtn.setText(langName);
        flagFromBtn.setImageDrawable(drawable);

        // Language to //
        langData = LanguageFlags.langDb.getMap(langTo);
        drawable = AssetUtils.loadDrawable("flag/" + langData.getString("flag") + ".png");
        langName = TextUtils.changeCase(langData.getString("name"), "first1", Locale.getDefault());

        langToBtn.setText(langName);
        flagToBtn.setImageDrawable(drawable);
    }


    /**
     * Direction 2 returns the pair as shown; direction 1 swaps sides, e.g. with en→es, applying
     * from the from side returns lang_from_xx "es", source = to-field text and translation =
     * from-field text.
     */
    void finishWithResult(int direction) {
        Intent intent = new Intent();
        intent.putExtra("prj_tag", projectTag);

        if (direction == 2) {
            intent.putExtra("lang_from_xx", langFrom);
            intent.putExtra("lang_to_xx", langTo);
            intent.putExtra("source", langFromEdit.getText().toString());
            intent.putExtra("translation", langToEdit.getText().toString());
        }
        if (direction == 1) {
            intent.putExtra("lang_from_xx", langTo);
            intent.putExtra("lang_to_xx", langFrom);
            intent.putExtra("source", langToEdit.getText().toString());
            intent.putExtra("translation", langFromEdit.getText().toString());
        }

        setResult(RESULT_OK, intent);
        finish();
        // The slide animation is set after finish() so it applies to this screen's exit.
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_leave);
    }


    /**
     * The request code (2401 or 2402) decides in onActivityResult which language is replaced.
     */
    void openLanguagePicker(int request) {
        Intent intent = new Intent(this, acti_sel_lang.class);
        intent.putExtra("prj_tag", projectTag);
        startActivityForResult(intent, request);
    }


    /**
     * Returns silently when the offline toast is shown or the voice status is anything but 2; the
     * prompt is the "speak now" string with the language name on a second line.
     */
    void startSpeech(String language, int request) {
        if (MessageUtils.showOfflineToast(this)) return;
        if (VoiceInput.getLanguageStatus() != 2) return;

        String hint = LocaleUtils.getResourceString(ResStrings.wiz__gen__speak_now) + '\n' + LanguageFlags.langDb.getMap(language).getString("name");
        VoiceInput.startVoiceRecognition(this, language, hint, request);
    }


    public int scaleTextSize(EditText editText) {
        // Called at bind time and after every worker update so both fields are resized the same
        // way.
        return ViewUtils.setTextSizeScaled(editText, 0, 100, 35, 20);
    }

    // Threads //
    public class TranslateTask extends ActivityWorker {
        int retryDelay = 700;

        /**
         * A null argument leaves that field untouched and "" clears it; the view updates are
         * posted with runOnUiThread.
         */
        private void showResult(String textFrom, String textTo) {
            Activity activity = getActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (textFrom != null) langFromEdit.setText(textFrom);
                    if (textTo != null) langToEdit.setText(textTo);
                    scaleTextSize(langToEdit);
                    scaleTextSize(langFromEdit);
                }
            });
        }


        /**
         * When offline, toasts at most once per 6000 on the TimeUtils.currentTime clock, pauses
         * 700 and returns false so the caller restarts the pass.
         */
        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkAvailable()) {
                if (nextNetworkWarning < TimeUtils.currentTime()) {
                    Activity activity = getActivity();
                    MessageUtils.showToastAsync(activity, LocaleUtils.getResourceString(ResStrings.wiz_msg__no_internet));
                    nextNetworkWarning = TimeUtils.currentTime() + 6000L;
                }

                this.pause(700);
                return false;
            }

            return true;
        }


        @Override
        public void run() {
            // An initial pause before the first comparison.
            this.pause(retryDelay);
            Activity activity = getActivity();
            MessageUtils.toastIfOfflineAsync(activity);

            String textFrom = "", textTo = "";
            DataMap result;

            while (!cancelled) {
                // Only the from text is read up front; the to text is read only when the from side
                // shows no change.
                currentTextFrom = langFromEdit.getText().toString();
                runLangFrom = langFrom;
                runLangTo = langTo;

                // After a language change, the field last edited is translated again
                boolean langChanged = !runLangFrom.equals(lastLangFrom) || !runLangTo.equals(lastLangTo);
                // Example: with focusedField 1, switching langTo from es to fr makes
                // fromLangChanged true, so the unchanged from text is translated into fr.
                boolean fromLangChanged = langChanged && focusedField == 1;
                boolean toLangChanged = langChanged && focusedField == 2;

                // The from side takes priority: the to field is considered only when the from text
                // and its language trigger are both unchanged.
                if (currentTextFrom.equals(lastTextFrom) && !fromLangChanged) {
                    currentTextTo = langToEdit.getText().toString();

                    if (!currentTextTo.equals(lastTextTo) || toLangChanged) {
                        // Clearing the to-field also clears the from-field and resets the
                        // remembered texts, so the empty from-field is not taken as a new edit on
                        // the next pass; the languages count as seen.
                        if (currentTextTo.isEmpty()) {
                            lastTextFrom = lastTextTo = "";
                            currentTextFrom = "";
                            lastLangFrom = runLangFrom;
                            lastLangTo = runLangTo;
                            focusedField = 2;

                            showResult("", null);
                            this.pause(retryDelay);
                            continue;
                        }

                        if (!checkNetwork()) continue;

                        // Reverse direction: to-field text is translated from langTo into
                        // langFrom.
                        result = Translator.translate(currentTextTo, langTo, langFrom, 1, 1, 10000, 10000);
                        // Checked after the blocking call so no result is written once onPause has
                        // cancelled the task.
                        if (cancelled) return;

                        lastTextTo = currentTextTo;
                        lastLangTo = runLangTo;
                        focusedField = 2;

                        // Storing the translation as both current and last from text keeps the
                        // next pass from treating the updated from field as a new edit and
                        // translating it back.
                        textFrom = result.getString(ResultField.transl);
                        currentTextFrom = textFrom;
                        lastTextFrom = textFrom;
                        lastLangFrom = runLangFrom;
                        showResult(textFrom, null);
                        this.pause(retryDelay);
                        continue;
                    }

                } else {
                    // An empty from-field clears the to-field without a network call and resets
                    // both remembered texts; the languages count as seen.
                    if (currentTextFrom.isEmpty()) {
                        lastTextFrom = "";
                        currentTextTo = "";
                        lastTextTo = "";
                        lastLangFrom = runLangFrom;
                        lastLangTo = runLangTo;
                        focusedField = 1;

                        showResult(null, "");
                        this.pause(retryDelay);
                        continue;
                    }

                    if (!checkNetwork()) continue;

                    // Forward direction: from-field text is translated from langFrom into langTo.
                    result = Translator.translate(currentTextFrom, langFrom, langTo, 1, 1, 10000, 10000);
                    if (cancelled) return;

                    lastTextFrom = currentTextFrom;
                    lastLangFrom = runLangFrom;
                    focusedField = 1;

                    // As in the reverse branch, recording the output as last to text prevents a
                    // translation back.
                    textTo = result.getString(ResultField.transl);
                    currentTextTo = textTo;
                    lastTextTo = textTo;
                    lastLangTo = runLangTo;
                    showResult(null, textTo);
                    this.pause(retryDelay);
                    continue;
                }

                // No change on either side: just wait before polling again.
                this.pause(retryDelay);
            }
        }
    }
}
