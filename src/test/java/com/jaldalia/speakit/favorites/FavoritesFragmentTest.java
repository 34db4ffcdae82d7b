/*
 * Drives the favourites page inside acti_alpha under Robolectric through real taps on its
 * RecyclerView rows, popup menus and dialogs. Each test resets shared static state, starts the
 * activity and switches to the page that hosts FavoritesFragment. Audio making and conversion run
 * on other threads, so waitFor polls a condition while draining the main looper. Results are read
 * back through Robolectric shadows: started intents, output streams registered on the content
 * resolver, MediaPlayers listed in TtsManager.players, toasts and dialogs, plus what Paper stored
 * under "favis". Row positions rely on the sorted sample list.
 */
package com.jaldalia.speakit.favorites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.paperdb.Paper;

import app.event.DataCallback;
import app.event.DataMap;
import app.util.AppConfig;
import app.util.EventLogger;
import app.util.TtsManager;

import com.jaldalia.speakit.R;
import com.jaldalia.speakit.acti_alpha;
import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AudioFileUtils;

/** The favourites page inside acti_alpha, one test a job, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FavoritesFragmentTest {

    // sorted: the six en_US speech samples by name, then the seven sounds (no language)
    private static final int TTS_ROW = 0, CAT_ROW = 6, DOG_ROW = 8;

    /**
     * Kept so tearDown, and the restart in the first test, can drive the lifecycle of the same
     * activity.
     */
    private ActivityController<acti_alpha> controller;
    private acti_alpha activity;

    @Before
    public void setUp() {
        // Statics are reset before records is emptied and the activity started, so nothing from an
        // earlier test in the same JVM leaks into the list.
        freshProcess();
        SpeechList.records = new ArrayList<>();
        start();
    }

    /** A new process: statics as a fresh start leaves them; only what Paper saved survives. */
    private static void freshProcess() {
        AppConfig.cache = new HashMap<>();
        AppConfig.AdFlags.startupDone = false;
        FavoritesFragment.widgetMode = "";
        // Listeners are static, so ones left by an earlier test's activity would otherwise still
        // receive events.
        EventLogger.listeners.clear();
    }

    @After
    public void tearDown() {
        // The lifecycle steps run in the order Android uses, so the fragment's pause and stop code
        // runs before destroy.
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(acti_alpha.class).setup();
        activity = controller.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The greedy ".*:" strips everything up to the last colon, so a tag such as
            // "android:switcher:7:2" leaves "2", the page index passed to showPage.
            if (f instanceof FavoritesFragment) activity.showPage(Integer.parseInt(f.getTag().replaceAll(".*:", "")));
        }
        // Drains the page switch and the first binding of the list, so rows can be found right
        // after start.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the TTS engine and ffmpeg threads work, delivering their callbacks on the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks before each 50 ms sleep and gives up after 1200 tries, about 60 seconds.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test when the condition never became true in time.
        assertTrue(done.getAsBoolean());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.favo_list);
    }

    private View row(int position) {
        // Only rows that are currently laid out have a view holder; for any other position this
        // gives null and the call throws.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static File favouriteFile(int position, String key) {
        // Records keep file names as plain values under keys such as "file_play" and "file_raw",
        // so the value is cast to String before getFavoriteFile maps it to a File.
        return AudioFileUtils.getFavoriteFile((String) SpeechList.records.get(position).get(key));
    }

    private static boolean playing(File file) {
        for (MediaPlayer player : TtsManager.players) {
            // A player counts only if its data source is this exact file and it is actually
            // playing, not just prepared.
            if (shadowOf(player).getDataSource().equals(DataSource.toDataSource(file.getAbsolutePath())) && player.isPlaying()) return true;
        }
        return false;
    }

    /** Taps the row and waits until its audio, made first, plays. */
    private File play(int position) throws InterruptedException {
        row(position).performClick();
        // file_play stays "" until the audio is made, so both the name being set and a player
        // running that file are required.
        waitFor(() -> !SpeechList.records.get(position).get("file_play").equals("") && playing(favouriteFile(position, "file_play")));
        return favouriteFile(position, "file_play");
    }

    /** Opens the row's menu (once its audio exists) and taps the item with that title. */
    private void menu(int position, int title) throws InterruptedException {
        ShadowApplication app = shadowOf(activity.getApplication());
        row(position).findViewById(R.id.menu_btn).performClick();
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        // The row menu is shown as a popup window whose content is a ListView of MenuItems.
        ListView items = (ListView) app.getLatestPopupWindow().getContentView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched by their translated title, so the test follows the strings
            // resource, not the item order.
            if (((MenuItem) adapter.getItem(i)).getTitle().equals(activity.getString(title))) {
                // A null view is enough here because only the position and id are passed to the
                // item listener.
                items.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Reached only when no item carries that title.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    private static Uri mediaEntry() {
        // The same URI serves as the place where bytes are captured and as the value later
        // expected as the default alarm.
        return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
    }

    /** Where the media store (another app) takes the bytes of its first new entry; Cat's audio made. */
    private ByteArrayOutputStream newMediaEntryWithCatReady() throws InterruptedException {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The stream is registered before any write, so bytes the app sends to that URI land in
        // written instead of being lost.
        shadowOf(activity.getContentResolver()).registerOutputStream(mediaEntry(), written);
        play(CAT_ROW);
        return written;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String dialogText() {
        // AlertDialog shows its message in the view with id android.R.id.message.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean isMp3(byte[] bytes) {
        // MP3 data starts either with an ID3 tag or with an MPEG frame sync byte of 0xFF.
        // Requiring more than 1000 bytes rules out a header with no audio.
        return bytes.length > 1000 && (new String(bytes, 0, 3).equals("ID3") || (bytes[0] & 0xff) == 0xff);
    }

    private static boolean isMonoWav44k(File file) throws Exception {
        // copyOf pads with zeros when the file is shorter than 28 bytes, so the index reads below
        // never go out of range.
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 28);
        // In a WAV header, byte 22 is the low byte of the channel count and bytes 24-25 are the
        // low half of the little-endian sample rate. For 44100 = 0xAC44, byte 24 is 0x44 and byte
        // 25 is 0xAC.
        return new String(head, 0, 4).equals("RIFF") && head[22] == 1 && (head[24] & 0xff | (head[25] & 0xff) << 8) == 44100;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void firstRunShowsTheSamplesAddedEntriesAppearAndAllComeBackOnTheNextStart() {
        RecyclerView list = list();
        // Six speech samples plus seven sounds make 13 rows.
        assertEquals(13, list.getAdapter().getItemCount());
        // The title view puts two characters in front of the name, so substring(2) leaves only the
        // name to compare.
        assertEquals(activity.getString(R.string.sample_003), ((TextView) row(0).findViewById(R.id.title)).getText().toString().substring(2));
        assertEquals(activity.getString(R.string.sample_006), SpeechList.entries.get(CAT_ROW).display);

        // what the Record page does when it keeps a take
        SpeechList.addFile("My take[n]", "", "", "", 1f, 1f, null, 0L);
        SpeechList.loadEntries();
        // loadEntries only rebuilds the static entries; this event makes the fragment refresh its
        // list, and idle lets it rebind.
        EventLogger.sendEvent("fav-list reloaded", true);
        idle();
        assertEquals(14, list.getAdapter().getItemCount());
        // As a sound with no language it sorts by name among the seven sounds: Cat 6 ... Goat 11,
        // "My take" 12, Toy 13.
        assertEquals("My take", SpeechList.entries.get(12).display);

        controller.pause().stop().destroy();
        freshProcess();
        SpeechList.records = new ArrayList<>();
        // Both in-memory lists are emptied, so the 14 rows after the restart can only come from
        // what Paper saved.
        SpeechList.entries.clear();
        start();
        assertEquals(14, list().getAdapter().getItemCount());
        assertEquals("My take", SpeechList.entries.get(12).display);
    }

    @Test
    public void playSynthesizesASpeechEntryAndConvertsASoundFirst() throws Exception {
        // Speech output from the TTS engine is checked to be a RIFF (WAV) file.
        assertTrue(new String(Files.readAllBytes(play(TTS_ROW).toPath()), 0, 4).equals("RIFF"));
        // A sound row is converted to mono 44.1 kHz WAV before it plays.
        assertTrue(isMonoWav44k(play(DOG_ROW)));
    }

    @Test
    public void shareSendsTheEntryAsMp3() throws Exception {
        menu(CAT_ROW, R.string.wiz_gtran__send_voice);
        // Making the MP3 runs off the main thread, so the share activity only starts once that
        // work ends.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser that carries the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaldalia.speakit.provider", shared.getAuthority());
        // The shared URI's last segment names the MP3 inside the cache audio folder under the
        // app's files directory.
        File mp3 = new File(new File(activity.getFilesDir(), AppSettings.AudioConstants.cacheAudioDir), shared.getLastPathSegment());
        assertTrue(isMp3(Files.readAllBytes(mp3.toPath())));
    }

    @Test
    public void saveAsMp3WritesToTheChosenDocument() throws Exception {
        menu(CAT_ROW, R.string.wiz__gen__save);
        // The create-document request starts at once on the menu tap, before any audio work.
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2FCat.mp3");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(doc, written);
        // Registering the stream first and then delivering the picker's result makes the app's
        // write to doc go into written.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(doc));
        waitFor(() -> written.size() > 0);
        assertTrue(isMp3(written.toByteArray()));
    }

    @Test
    public void alarmBecomesTheDefaultAlarmSound() throws Exception {
        // Without WRITE_SETTINGS the default alarm sound could not be changed.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        ByteArrayOutputStream written = newMediaEntryWithCatReady();

        menu(CAT_ROW, R.string.wiz__gen__alarm_new);
        confirm();
        // Success means the system's default alarm now points at the media store entry the bytes
        // were written to.
        waitFor(() -> mediaEntry().equals(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM)));
        assertTrue(isMp3(written.toByteArray()));
    }

    @Test
    public void contactRingtoneGoesToTheMediaStoreForThePickedContact() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SETTINGS,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // moveToFirst returns true so the app's lookup of contact 7 finds a row, and close does
        // nothing so the cursor can be handed over safely.
        shadowOf(activity.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public void close() { }
        });
        ByteArrayOutputStream written = newMediaEntryWithCatReady();

        menu(CAT_ROW, R.string.wiz__gen__contact_one);
        confirm();
        // After the confirmation the app asks for a contact through a pick intent; the picked URI
        // is handed back below.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // A MIME type recorded by the media scanner shows the app finished writing and scanning
        // the file.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedMimeTypes().isEmpty());
        assertTrue(isMp3(written.toByteArray()));
    }

    @Test
    public void deleteRemovesTheEntryAndItsFilesAndSavesTheList() throws Exception {
        // Playing a sound first creates both its converted play file and its raw copy, so the
        // delete below has files to remove.
        File play = play(DOG_ROW), raw = favouriteFile(DOG_ROW, "file_raw");
        assertTrue(raw.exists());

        menu(DOG_ROW, R.string.wiz__gen__delete);
        // The delete dialog names the entry it will remove.
        assertEquals("Dog", dialogText());
        confirm();
        assertFalse(play.exists() || raw.exists());
        assertEquals(12, list().getAdapter().getItemCount());
        // With Dog gone, every later row moves up one, so Donkey takes position 8.
        assertEquals("Donkey", SpeechList.entries.get(DOG_ROW).display);
        // The saved list in Paper also has 12 records, so the deletion outlives a restart.
        assertEquals(12, ((List<?>) Paper.book().read("favis")).size());
    }

    @Test
    public void renameGivesTheEntryTheNewNameNumberedIfTaken() throws Exception {
        menu(CAT_ROW, R.string.wiz__gen__rename);
        // The dialog's own EditText is the first child of AppCompat's custom panel.
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("Dog");
        confirm();
        // sorted again: Chicken Dog Dog-2 Donkey ...
        assertEquals("Dog-2", SpeechList.entries.get(DOG_ROW).display);
        assertTrue(((TextView) row(DOG_ROW).findViewById(R.id.title)).getText().toString().endsWith("Dog-2"));
    }

    @Test
    public void editSendsTheEntryToItsPage() throws Exception {
        List<DataMap> sent = new ArrayList<>();
        // The listener is removed right after the tap, so later events in this test are not
        // collected.
        DataCallback speakPage = sent::add;
        EventLogger.addListener(speakPage);
        menu(CAT_ROW, R.string.fav__edit);
        EventLogger.removeListener(speakPage);
        // get() fails the test when no event carrying edit_favo_do was sent.
        DataMap edit = sent.stream().filter(d -> d.has("edit_favo_do")).findFirst().get();
        assertEquals(CAT_ROW, edit.getInt("position"));
        assertEquals("file", edit.getString("type"));
    }

    @Test
    public void learnSpeaksTheEntryListensAndSaysRight() throws Exception {
        menu(TTS_ROW, R.string.fav__learn);
        // The entry is spoken first, and only then is the recognizer started for a result, so this
        // waits for that request.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent listen = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The entry's en_US language is passed on to the recognizer as "en-US".
        assertEquals("en-US", listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // "Happy birthday! Have a wonderful day." as a recognizer writes it
        shadowOf(activity).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("happy Birthday have a wonderful day"))));
        idle();
        assertTrue(dialogText().startsWith(activity.getString(R.string.train__right)));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void entriesSortByLanguageThenNameAndOnlyTheFirstOfALanguageShowsItsFlag() {
        // Starts from an empty list so only these four records are sorted.
        SpeechList.records = new ArrayList<>();
        SpeechList.addTts("B", "B", "de_DE", "", "", 1f, 1f, null, "");
        SpeechList.addFile("Z", "", "", "", 1f, 1f, null, 0L);
        SpeechList.addTts("a", "a", "en_US", "", "", 1f, 1f, null, "");
        SpeechList.addTts("a2", "a2", "de_DE", "", "", 1f, 1f, null, "");
        SpeechList.loadEntries();
        EventLogger.sendEvent("fav-list reloaded", true);
        idle();
        String[] shown = new String[4];
        int[] flags = new int[4];
        for (int i = 0; i < 4; i++) {
            shown[i] = SpeechList.entries.get(i).display;
            flags[i] = row(i).findViewById(R.id.flag).getVisibility();
        }
        // de_DE sorts before en_US, and no language comes last. Inside de_DE, "a2" comes before
        // "B", so names compare without regard to case; plain compareTo would put "B" first.
        assertArrayEquals(new String[] {"a2", "B", "a", "Z"}, shown);
        // B is the second de_DE row, so its flag is hidden; Z, with no language, keeps its flag
        // visible.
        assertArrayEquals(new int[] {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE}, flags);
    }

    @Test
    public void aSoundWhoseSampleIsMissingReportsAProblemAndDoesNotPlay() throws Exception {
        // The record names a sample file, "owl.mp3", that this setup never provides.
        SpeechList.addFile("Owl", "", "", "owl.mp3", 1f, 1f, null, 0L);
        SpeechList.loadEntries();
        EventLogger.sendEvent("fav-list reloaded", true);
        idle();
        // Cat Chicken Dog Donkey Fart Goat Owl Toy
        row(12).performClick();
        // The only sign of the failure the user gets is this toast.
        waitFor(() -> activity.getString(R.string.wiz__gen__problem_appeared).equals(ShadowToast.getTextOfLatestToast()));
        // No MediaPlayer was created for the missing sound.
        assertTrue(TtsManager.players.isEmpty());
        // no file was made, so the next tap tries again
        assertEquals("", SpeechList.records.get(12).get("file_play"));
    }
}
