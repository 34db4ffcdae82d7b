/*
 * Drives the Speak page of acti_alpha and the screens it opens: the language, voice, translate and
 * language-visibility pickers. The text-to-speech engine is Robolectric's shadow and real ffmpeg
 * renders effects. setUp builds the activity, subscribes a listener to EventLogger's bus and
 * clears SpeakFragment's static filters; tearDown unsubscribes, stops speech and destroys the
 * activity. Playback is seen through that listener, which records the engine's last synthesized
 * text on the page's play event; playsSoon waits for that text and then clears the list. Most
 * helpers click and then run the main looper, and waitFor alternates looper runs with short sleeps
 * for up to a minute.
 */
package com.jaldalia.speakit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.event.DataCallback;
import app.util.EventLogger;
import app.util.Prefs;
import app.util.ResultField;
import app.util.Translator;
import app.util.TtsManager;

import com.jaldalia.lib_lang.ViewIds;
import com.jaldalia.lib_lang.acti_sel_lang.acti_sel_lang;
import com.jaldalia.lib_lang.acti_sel_langm.acti_sel_langm;
import com.jaldalia.lib_lang.acti_sel_tts_lang.LangListController;
import com.jaldalia.lib_lang.acti_sel_tts_lang.acti_sel_tts_lang;
import com.jaldalia.lib_lang.acti_sel_tts_voice.acti_sel_tts_voice;
import com.jaldalia.lib_lang.acti_translate;
import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AudioFileUtils;
import com.jaldalia.speakit.host.HostContacts;
import com.jaldalia.speakit.audio.EffectFilters;
import com.jaldalia.speakit.favorites.SpeechList;

/** The Speak page inside acti_alpha, one test a job; other apps' answers come as Android sends them. */
@RunWith(RobolectricTestRunner.class)
public class SpeakFragmentTest {

    private ActivityController<acti_alpha> controller;
    private acti_alpha activity;
    /**
     * The page's main text field, looked up again in each setUp.
     */
    private EditText edit;
    /** What the page's player reports on the app's bus (a sound ends within the same idle here). */
    private final List<String> played = new ArrayList<>();
    private final DataCallback bus = data -> {
        // Only events carrying both keys count, so other bus traffic never adds to the list.
        if (data.hasAll("tts onstart", "fg_speak play")) played.add(synthesized());
    };

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(acti_alpha.class).setup();
        activity = controller.get();
        idle();
        // Subscribed after the first idle, so events from the activity's start are not recorded.
        EventLogger.addListener(bus);
        // Clears the static effect choices, so an earlier test's effects do not carry over.
        SpeakFragment.filters.clear();
        edit = activity.findViewById(R.id.main_edi);
    }

    /** A page left on the bus would answer the next test's engine events. */
    @After
    public void tearDown() {
        EventLogger.removeListener(bus);
        TtsManager.stopQuietly();
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the TTS engine, ffmpeg and the main looper work until done (at most a minute). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit of one minute, because synthesis and ffmpeg run on their own threads
        // and processes.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            // Checked before each round; fails with "timed out" once the minute has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String synthesized() {
        TextToSpeech tts = (TextToSpeech) TtsManager.engines.get("com.google.android.tts").get("tts");
        // String.valueOf turns a null, when nothing has been synthesized yet, into "null", so trim
        // never throws.
        return String.valueOf(shadowOf(tts).getLastSynthesizeToFileText()).trim();
    }

    /** Waits until the engine spoke `text` and the page's player started it. */
    private void playsSoon(String text) throws InterruptedException {
        waitFor(() -> played.contains(text));
        // Cleared, so a later wait cannot match a text from an earlier play.
        played.clear();
    }

    /** Types `text`, taps play and waits until it plays. */
    private void play(String text) throws InterruptedException {
        edit.setText(text);
        click(R.id.play_btn);
        playsSoon(text);
    }

    /** Taps a button of the page that starts another app's screen for a result. */
    private IntentForResult startedBy(int id, int requestCode) {
        click(id);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Each button is tied to its own request code; a null result here means the click started
        // nothing and fails with a NullPointerException.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Opens the send menu and taps an item. */
    private void send(int item) {
        click(R.id.send_mp3_btn);
        clickMenuItem(item);
    }

    /** Taps an item of the popup menu now showing. */
    private static void clickMenuItem(int itemId) {
        // WindowManagerGlobal keeps its attached views in the private mViews list, read by
        // reflection; the most recently added view is taken as the menu now showing.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are MenuItem objects, so a row is picked by its menu id rather
            // than by position.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of a picker list whose `key` is `value`. */
    static void clickRow(Activity picker, String key, Object value) {
        // Rows are maps of fields; when the adapter returns null for a position, the row is taken
        // from LangListController.langRows at the same index.
        ListView list = picker.findViewById(ViewIds.list_sel_lang);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row == null) row = LangListController.langRows.get(i);
            // value.equals is used, so an Integer 0 matches only an Integer 0 stored in the map.
            if (value.equals(((Map<?, ?>) row).get(key))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Thrown with the value named when no row matches.
        throw new AssertionError("no row " + value);
    }

    private static Intent speech(String said) {
        // One candidate under EXTRA_RESULTS, the form a speech recognizer's result takes.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(said)));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog's text comes from its standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void playSpeaksTheSelectionElseAllOfItPausesResumesAndClears() throws Exception {
        edit.setText("hello big world");
        // Selection 6 to 9 of "hello big world" is "big", so only that is spoken.
        edit.setSelection(6, 9);
        click(R.id.play_btn);
        playsSoon("big");

        // A collapsed cursor counts as no selection, so the whole text is spoken.
        edit.setSelection(3);
        click(R.id.play_btn);
        playsSoon("hello big world");
        click(R.id.pause_btn);
        // Each pause tap toggles the pause state, first to 1 and then back to 0.
        assertEquals(1, TtsManager.pauseState);
        click(R.id.pause_btn);
        assertEquals(0, TtsManager.pauseState);

        click(R.id.trash_btn);
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void withTypeTalkOnTypingAndTappingSpeakTheWordAtTheCursor() throws Exception {
        // Clicking the switch turns on auto start for typed speech.
        activity.findViewById(R.id.type_talk_swi).performClick();
        assertTrue(AppSettings.TtsSettings.ttsAutoStart);
        click(R.id.trash_btn);
        edit.setText("good");
        edit.setSelection(4);
        // Inserting a space right after "good" ends the word, so it is spoken.
        edit.getText().insert(4, " ");
        playsSoon("good");

        edit.getText().append("day to you");
        // The text is now "good day to you"; offset 7 is the "y" of "day".
        edit.setSelection(7);
        edit.performClick();
        playsSoon("day");
        // a tap on the same text speaks the word there too
        edit.setSelection(10);
        edit.performClick();
        playsSoon("to");
    }

    @Test
    public void speedAndPitchSlidersReachTheEngineAndTheirButtonsReset() throws Exception {
        edit.setText("slow");
        SeekBar speed = activity.findViewById(R.id.speed_sbar);
        SeekBar.OnSeekBarChangeListener slider = shadowOf(speed).getOnSeekBarChangeListener();
        // After the touch ends, the text plays with no tap on play.
        slider.onProgressChanged(speed, 10, true);
        slider.onStopTrackingTouch(speed);
        // The stored rate is the slider percent converted by percentToSpeechRate.
        assertEquals(AudioFileUtils.percentToSpeechRate(10), AppSettings.TtsSettings.speechRate, 0.001);
        playsSoon("slow");
        SeekBar pitch = activity.findViewById(R.id.pitch_sbar);
        // The listener taken from the speed slider is given the pitch slider, and pitch is what
        // changes, so the page's listener tells its sliders apart by the bar it receives.
        slider.onProgressChanged(pitch, 90, true);
        assertEquals(AudioFileUtils.percentToPitch(90), AppSettings.TtsSettings.pitch, 0.001);

        click(R.id.speed_x1_btn);
        click(R.id.pitch_x1_btn);
        assertEquals(1f, AppSettings.TtsSettings.speechRate, 0.001);
        assertEquals(1f, AppSettings.TtsSettings.pitch, 0.001);
        // The x1 buttons set rate and pitch to 1 and move each slider to the percent that 1 maps
        // back to.
        assertEquals(AudioFileUtils.speechRateToPercent(1f), speed.getProgress());
        assertEquals(AudioFileUtils.pitchToPercent(1f), pitch.getProgress());
    }

    @Test
    public void aChangeWhileTheTextIsBeingMadePlaysItWithTheNewSetting() throws Exception {
        edit.setText("the quick brown fox jumps");
        SeekBar pitch = activity.findViewById(R.id.pitch_sbar);
        SeekBar.OnSeekBarChangeListener slider = shadowOf(pitch).getOnSeekBarChangeListener();
        // The pitch change and the two resets all come before the play below finishes making the
        // text.
        slider.onProgressChanged(pitch, 90, true);
        slider.onStopTrackingTouch(pitch);
        click(R.id.speed_x1_btn);
        click(R.id.pitch_x1_btn);

        playsSoon("the quick brown fox jumps");
        TextToSpeech tts = (TextToSpeech) TtsManager.engines.get("com.google.android.tts").get("tts");
        android.os.Bundle made = ReflectionHelpers.getField(tts, "mParams");
        // The engine's private mParams holds pitch as an int of pitch × 100 and must follow the
        // slider's final position, not the first change to 90.
        assertEquals((int) (AudioFileUtils.percentToPitch(pitch.getProgress()) * 100),
                made.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void aLongTextIsSpokenWhileItsFileIsMade() throws Exception {
        // Twenty copies of "long text" joined by spaces give 199 characters; the test passes once
        // play starts.
        play(String.join(" ", Collections.nCopies(20, "long text")));
    }

    /** Ticks the echo effect in the effects menu and closes it. */
    private void toggleEcho() {
        // Opens the effects menu, ticks echo by its menu id, then dismisses the page's private
        // fxMenu read by reflection.
        click(R.id.fx_btn);
        clickMenuItem(R.id.fxa_echo);
        ((androidx.appcompat.widget.PopupMenu) ReflectionHelpers.getField(page(), "fxMenu")).dismiss();
    }

    @Test
    public void effectsAreRenderedByFfmpegBeforePlaying() throws Exception {
        toggleEcho();
        assertEquals(true, SpeakFragment.filters.get("fxa_echo"));

        play("echo");
        // The engine's raw output and the played file must differ once echo is on.
        byte[] spoken = Files.readAllBytes(SpeakFragment.playPre1File.toPath());
        byte[] played = Files.readAllBytes(SpeakFragment.playFile.toPath());
        assertFalse(Arrays.equals(spoken, played));

        // a second tap while ffmpeg renders waits for that render, which keeps its output; the
        // main looper is not run until then, so the render's end can't be delivered in between
        edit.setText("echo echo");
        click(R.id.play_btn);
        long end = System.currentTimeMillis() + 60_000;
        // Polls the file system only, without running the looper, 5 ms at a time, up to a minute.
        while (!SpeakFragment.playPre2File.exists()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // performClick instead of click, so the looper is not run between the two taps.
        activity.findViewById(R.id.play_btn).performClick();
        assertTrue(SpeakFragment.playPre2File.exists());
        playsSoon("echo echo");
    }

    @Test
    public void languageThenEngineAndVoiceComeBackFromThePickers() throws Exception {
        Prefs.putString("acti_sel_tts_lang__last_sel__0", "de_DE"); // picked before
        // Committed, so the picker reads the recent language when it starts.
        Prefs.commit();
        IntentForResult toLang = startedBy(R.id.lang_big_btn, 1);
        acti_sel_tts_lang langs = Robolectric.buildActivity(acti_sel_tts_lang.class, toLang.intent).setup().get();
        // The list fills asynchronously; more than one row means the languages are in.
        waitFor(() -> ((ListView) langs.findViewById(ViewIds.list_sel_lang)).getCount() > 1);
        clickRow(langs, "type", 0); // the line under the recent languages
        // Tapping the separator row starts nothing.
        assertNull(shadowOf(langs).getNextStartedActivityForResult());
        clickRow(langs, "locale_str", "de_DE");
        // Choosing de_DE opens the voice picker for that language.
        IntentForResult toVoice = shadowOf(langs).getNextStartedActivityForResult();
        acti_sel_tts_voice voices = Robolectric.buildActivity(acti_sel_tts_voice.class, toVoice.intent).setup().get();
        clickRow(voices, "voice_name", "de-de-x-espeak-local");
        // The voice picker's result is handed back to the language picker, which must then finish.
        shadowOf(langs).receiveResult(toVoice.intent, shadowOf(voices).getResultCode(), shadowOf(voices).getResultIntent());
        assertTrue(langs.isFinishing());
        // The language picker's result is handed back to the page, which applies the language and
        // voice.
        shadowOf(activity).receiveResult(toLang.intent, shadowOf(langs).getResultCode(), shadowOf(langs).getResultIntent());

        assertTrue(AppSettings.TtsSettings.language.startsWith("de"));
        assertEquals("de-de-x-espeak-local", AppSettings.TtsSettings.ttsVoice);
        play("Guten Tag");
        TextToSpeech tts = (TextToSpeech) TtsManager.engines.get("com.google.android.tts").get("tts");
        assertEquals("de-de-x-espeak-local", shadowOf(tts).getCurrentVoice().getName());
    }

    @Test
    public void dictationReplacesTheText() {
        edit.setText("old");
        IntentForResult listen = startedBy(R.id.mic_btn, 2);
        // The mic button starts speech recognition with request code 2.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        shadowOf(activity).receiveResult(listen.intent, Activity.RESULT_OK, speech("new words"));
        assertEquals("new words", edit.getText().toString());
    }

    @Test
    public void translateScreenTranslatesWithItsPickersAndMicsAndReturnsTheText() throws Exception {
        IntentForResult toTranslate = startedBy(R.id.translate_btn, 3);
        acti_translate translate = Robolectric.buildActivity(acti_translate.class, toTranslate.intent).setup().get();

        translate.findViewById(ViewIds.change_to_btn).performClick();
        IntentForResult pick = shadowOf(translate).getNextStartedActivityForResult();
        // Each picker and microphone on the translate screen has its own request code: 2402, 2403
        // and 2404.
        assertEquals(2402, pick.requestCode);
        acti_sel_lang picker = Robolectric.buildActivity(acti_sel_lang.class, pick.intent).setup().get();
        clickRow(picker, "net_xx", "de");
        shadowOf(translate).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // typed into the lower field while the upper one is empty, once the screen saw the change
        Thread.sleep(2000);
        idle();
        EditText to = translate.findViewById(ViewIds.lang_to_edi);
        EditText from = translate.findViewById(ViewIds.lang_from_edi);
        to.setText("hallo");
        // The translator's answer puts the target language in brackets before the text, as the
        // last test shows, so "hallo" typed below appears above as "[en] hallo".
        waitFor(() -> "[en] hallo".equals(from.getText().toString().trim()));

        translate.findViewById(ViewIds.microf_from_btn).performClick();
        IntentForResult listen = shadowOf(translate).getNextStartedActivityForResult();
        assertEquals(2403, listen.requestCode);
        shadowOf(translate).receiveResult(listen.intent, Activity.RESULT_OK, speech("good morning"));
        waitFor(() -> "[de] good morning".equals(to.getText().toString().trim()));

        translate.findViewById(ViewIds.microf_to_btn).performClick();
        listen = shadowOf(translate).getNextStartedActivityForResult();
        assertEquals(2404, listen.requestCode);
        shadowOf(translate).receiveResult(listen.intent, Activity.RESULT_OK, speech("guten Morgen"));
        waitFor(() -> "[en] guten Morgen".equals(from.getText().toString().trim()));

        translate.findViewById(ViewIds.apply_to_btn).performClick();
        // Apply sets the translate screen's result, which is handed back to the page.
        shadowOf(activity).receiveResult(toTranslate.intent, Activity.RESULT_OK, shadowOf(translate).getResultIntent());
        // The page takes the lower text and the language of the lower field.
        assertEquals("guten Morgen", edit.getText().toString());
        assertTrue(AppSettings.TtsSettings.language.startsWith("de"));
    }

    @Test
    public void sendMenuSharesAndSavesAnMp3() throws Exception {
        // Plays first, so the page has speech to turn into an MP3.
        play("share me");

        send(R.id.send_voice);
        // The chooser comes after the MP3 is made, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaldalia.speakit.provider", shared.getAuthority());
        File mp3 = new File(activity.getFilesDir(), "cache-audio/" + shared.getLastPathSegment());
        assertTrue(isMp3(Files.readAllBytes(mp3.toPath())));

        send(R.id.save);
        IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // Saving uses request code 31.
        assertEquals(31, create.requestCode);
        // the document the user chose, as the documents app hands it out
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Ahi.mp3");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // The page's writes to the chosen URI land in this buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(chosen, document);
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // Waits until the written bytes look like an MP3.
        waitFor(() -> isMp3(document.toByteArray()));
    }

    @Test
    public void sendMenuSetsTheAlarmSoundAndOneContactsRingtone() throws Exception {
        play("wake up");
        send(R.id.alarm);
        okInLatestDialog();
        // Waits until the system reports a default alarm sound.
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM) != null);
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
        assertTrue(isMp3(activity.getContentResolver().openInputStream(alarm).readAllBytes()));

        // the user allowed contacts before; the contacts app hands back the chosen one
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Uri ann = HostContacts.CONTACT_URI;
        send(R.id.contact_one);
        okInLatestDialog();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Picking a contact for one ringtone uses request code 2011.
        assertEquals(2011, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ann));
        // Waits until the chosen contact has a custom ringtone.
        waitFor(() -> ringtoneOf(ann) != null);
        assertTrue(isMp3(activity.getContentResolver().openInputStream(Uri.parse(ringtoneOf(ann))).readAllBytes()));
    }

    private static void okInLatestDialog() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String ringtoneOf(Uri contact) {
        try (Cursor c = activity.getContentResolver().query(contact,
                new String[] {ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            c.moveToFirst();
            // Null while no ringtone is set; on an empty cursor getString would throw.
            return c.getString(0);
        }
    }

    private static boolean isMp3(byte[] bytes) {
        // Accepts more than 1000 bytes that start with an ID3 tag or with 0xFF, the first byte of
        // an MPEG frame sync; & 0xff turns the signed byte into 0 to 255 for the comparison.
        return bytes.length > 1000 && (new String(bytes, 0, 3).equals("ID3") || (bytes[0] & 0xff) == 0xff);
    }

    @Test
    public void addToFavouritesKeepsTextSettingsAndSound() throws Exception {
        edit.setText("keep this");
        // Counted before the tap, so the wait below ends only when a new record is added.
        int before = SpeechList.records.size();
        click(R.id.fav_btn);
        waitFor(() -> SpeechList.records.size() > before);
        Map<Object, Object> added = SpeechList.records.stream()
                .filter(r -> "keep this".equals(r.get("text"))).findFirst().get();
        assertEquals(AppSettings.TtsSettings.language, added.get("lang"));
        // More than 200 bytes shows the favourite's played file holds sound, not just a header.
        assertTrue(AudioFileUtils.getFavoriteFile((String) added.get("file_play")).length() > 200);

        // loaded back from the favourites page, an effect chosen then leaves the favourite as it is
        EventLogger.sendEvent("edit_favo_do", true, "type", "tts", "position", SpeechList.records.indexOf(added));
        idle();
        toggleEcho();
        assertEquals(true, SpeakFragment.filters.get("fxa_echo"));
        // The record's own filters map must not gain the echo just toggled on the page.
        assertFalse(((Map<?, ?>) added.get("filters")).containsKey("fxa_echo"));
    }

    @Test
    public void trainingSpeaksListensAndGivesTheVerdict() throws Exception {
        edit.setText("blue sky");
        click(R.id.train_btn);
        TextToSpeech tts = (TextToSpeech) TtsManager.engines.get("com.google.android.tts").get("tts");
        // The train button speaks the text first, then starts recognition with request code 5.
        assertEquals("blue sky", shadowOf(tts).getLastSpokenText());
        IntentForResult listen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, listen.requestCode);
        shadowOf(activity).receiveResult(listen.intent, Activity.RESULT_OK, speech("Blue sky"));
        // "Blue sky" counts as right against "blue sky", so the comparison ignores case.
        assertTrue(dialogText().startsWith(activity.getString(R.string.train__right)));

        click(R.id.train_btn);
        listen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(listen.intent, Activity.RESULT_OK, speech("true sky"));
        assertTrue(dialogText().startsWith(activity.getString(R.string.train__wrong)));
        // A wrong answer's dialog ends with what was heard.
        assertTrue(dialogText().endsWith("true sky"));
    }

    @Test
    public void showHideLanguagesListsFlagsAndATapIsKeptForTheNextStart() {
        ActivityController<acti_sel_langm> first = Robolectric.buildActivity(acti_sel_langm.class).setup();
        ListView list = first.get().findViewById(ViewIds.list_sel_lang);
        int de = rowOf(list, "de");
        // Reads the row's visibility flag before the tap, so the check after the restart can
        // expect its opposite.
        boolean shown = (Boolean) ((Map<?, ?>) list.getAdapter().getItem(de)).get("visible");
        // Builds the row's view directly from the adapter to check that a flag image is set.
        View row = list.getAdapter().getView(de, null, list);
        assertNotNull(((ImageView) row.findViewById(ViewIds.img_flag)).getDrawable());
        list.performItemClick(null, de, de);
        first.get().findViewById(ViewIds.btn_back).performClick();
        assertTrue(first.get().isFinishing());
        // Fully destroyed before the second start, so the second instance must read the tap from
        // storage.
        first.pause().stop().destroy();

        ListView next = Robolectric.buildActivity(acti_sel_langm.class).setup().get().findViewById(ViewIds.list_sel_lang);
        assertEquals(!shown, ((Map<?, ?>) next.getAdapter().getItem(rowOf(next, "de"))).get("visible"));
    }

    private static int rowOf(ListView list, String netXx) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Finds the row whose net_xx is the given code, or fails naming it.
            if (netXx.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("net_xx"))) return i;
        }
        throw new AssertionError("no row " + netXx);
    }

    private SpeakFragment page() {
        // Takes the first fragment as the Speak page; another page first would throw a
        // ClassCastException.
        return (SpeakFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theWordAtTheCursorEndsAtAnyCharacterButLettersAndDigits() {
        SpeakFragment page = page();
        // "good day to you": offsets 7 ("y") and 5 ("d") both fall inside "day".
        assertEquals("day", page.wordAt("good day to you", 7));
        assertEquals("day", page.wordAt("good day to you", 5));
        // Offset 5 is the "w" of "two2"; the digit stays in the word, and the comma and "!" end
        // it.
        assertEquals("two2", page.wordAt("one,two2!", 5));
        // Offset 15 is the end of the text and gives the last word.
        assertEquals("you", page.wordAt("good day to you", 15));
        // Empty text gives an empty word.
        assertEquals("", page.wordAt("", 0));
    }

    @Test
    public void effectArgumentsKeepPathsWholeAndChainTheChosenFilters() {
        File in = new File("/a dir/in.wav");
        File out = new File("/a dir/out.wav");
        HashMap<Object, Object> fx = new HashMap<>();
        // With no filter chosen, the argument array is empty.
        assertEquals(0, EffectFilters.buildFilterArgs(in, out, fx).length);
        fx.put("fxa_echo", true);
        fx.put("fxa_loud", true);
        // Paths with spaces stay single elements; the chosen filters join into one -filter:a value
        // with commas, echo's before loud's.
        assertArrayEquals(new String[] {"-i", "/a dir/in.wav", "-filter:a",
                "aecho=0.8:0.9:1000|1800:0.3|0.25,bass=g=15,treble=g=15,volume=volume=12dB:precision=float",
                "/a dir/out.wav"}, EffectFilters.buildFilterArgs(in, out, fx));
        // MP3 export drops video and writes 44.1 kHz stereo at 192 kbit/s with the LAME encoder.
        assertArrayEquals(new String[] {"-i", "/a dir/in.wav", "-vn", "-ar", "44100", "-ac", "2", "-b:a", "192k",
                "-codec:a", "libmp3lame", "/a dir/out.wav"}, EffectFilters.buildMp3Args(in, out));
    }

    @Test
    public void anUnchangedTextPlaysAgainWithoutBeingMadeAgainAChangedOneIsMadeAgain() throws Exception {
        play("once");
        // Deleted after the first play, so a second play of the same text can show whether the
        // file is made again.
        SpeakFragment.speakNowFile.delete();
        click(R.id.play_btn);
        waitFor(() -> !played.isEmpty());
        // Played again without the file being recreated, so the page reused what it had already
        // made.
        assertFalse(SpeakFragment.speakNowFile.exists());

        play("twice");
        // A new text makes the file again.
        assertTrue(SpeakFragment.speakNowFile.exists());
    }

    @Test
    public void translatorReadsTheServiceAnswerAndGivesEmptyTextWhenItFails() throws Exception {
        // The service's answer keeps "&" and "é", both of which must survive encoding to the
        // service and back.
        assertEquals("[de] salt & pepper é", Translator.translate("salt & pepper é", "en", "de", 1, 1, 10000, 10000)
                .getString(ResultField.transl).trim());
        String service = Translator.serviceUrl;
        // Binds a free loopback port and closes it at the end of the try, leaving a port nothing
        // listens on, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Translator.serviceUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/translate";
        }
        try {
            // A failed request gives an empty translation rather than an exception; 2000 ms limits
            // keep the wait short.
            assertEquals("", Translator.translate("hello", "en", "de", 1, 1, 2000, 2000).getString(ResultField.transl));
        } finally {
            // Restores the static service address, so later tests reach the real service again.
            Translator.serviceUrl = service;
        }
    }
}
