/*
 * Exercises the Record page of acti_alpha end to end, with real time passing and real ffmpeg
 * processes. Takes are checked as WAV files, as sample arrays and as the file the page plays.
 * setUp grants the recording permission, builds the activity, jumps the pager to the Record page
 * and clears RecordFragment's static filters; tearDown takes the activity down. The timing helpers
 * sleep real time so the recording thread and ffmpeg can work, then run the main looper so the
 * page sees their results. The analysis helpers read 16-bit little-endian PCM and estimate pitch
 * from zero crossings, so the assertions use tolerances rather than exact values.
 */
package com.jaldalia.speakit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.TtsManager;

import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AudioFileUtils;
import com.jaldalia.speakit.favorites.SpeechList;
import com.jaldalia.speakit.host.HostContacts;
import com.jaldalia.speakit.host.HostMicrophone;

/** The Record page inside acti_alpha, one test a job; the host microphone hears a steady tone. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    /**
     * Kept so that tearDown, and a test that closes the page early, can drive the lifecycle down.
     */
    private ActivityController<acti_alpha> controller;
    private acti_alpha activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so the page already holds the permission when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(acti_alpha.class).setup();
        activity = controller.get();
        // the Record page shows at once: a scrolling pager's frames would move the clock
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecordFragment.filters.clear(); // as in a new process
    }

    /** A view of the Record page (the Speak page has views with the same ids). */
    private <T extends View> T view(int id) {
        // Takes the first RecordFragment among the current fragments; the generic return lets
        // callers assign to Button or SeekBar without a cast, and a wrong type fails with a
        // ClassCastException at the call site.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof RecordFragment) return page.requireView().findViewById(id);
        }
        throw new AssertionError("no Record page");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // its pages leave the event bus
    }

    /** Lets real time pass for the microphone, then runs the page's ticks of that time. */
    private void wait(int ms) throws InterruptedException {
        // The sleep gives the recording thread real time to capture audio; idleFor then moves the
        // looper's clock by the same amount, so the page's timed updates for that span run.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (ffmpeg runs in its own process). */
    private void until(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds; the condition is checked before each
        // sleep, so a condition that already holds costs nothing.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the rounds ran out with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    private void recordTake(int ms) throws InterruptedException {
        // The same button starts and stops a take, with ms of real time between the two clicks.
        view(R.id.record_btn).performClick();
        wait(ms);
        view(R.id.record_btn).performClick();
    }

    /** What plays once the page has rendered: the samples of the played file. */
    private short[] played() throws Exception {
        // Waits until the page is no longer busy and the speech manager reports playing time left,
        // then reads the file the page plays.
        until(() -> !RecordFragment.busy && TtsManager.getRemainingTime() > 0);
        return pcm(RecordFragment.playFile);
    }

    private void drag(int id, int progress) throws Exception {
        SeekBar bar = view(id);
        // Moves the bar, then reports a user change and the end of the touch to its listener, in
        // the order a real drag gives them.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** 16-bit mono samples of a WAV file's data chunk. */
    static short[] pcm(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Latin-1 maps each byte to one char, so string indexes equal byte offsets; adding 8 skips
        // the "data" tag and its 4-byte size. With a 44-byte header the tag sits at 36, so samples
        // start at 44.
        int data = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("data") + 8;
        // Two bytes per sample; an odd trailing byte is dropped by the integer division. For
        // example, 88,244 bytes give (88244 − 44) / 2 = 44,100 samples.
        short[] samples = new short[(bytes.length - data) / 2];
        ByteBuffer.wrap(bytes, data, bytes.length - data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /** Frequency of a tone from its zero crossings. */
    static double frequency(short[] tone) {
        int crossings = 0;
        // Counts sign changes between neighbouring samples, with zero treated as positive.
        for (int i = 1; i < tone.length; i++) if ((tone[i - 1] < 0) != (tone[i] < 0)) crossings++;
        // Each cycle crosses zero twice, so half the crossings over the duration gives hertz at an
        // assumed 44.1 kHz rate: 44,100 samples of a 440 Hz tone cross 880 times, and 880 / 2 /
        // 1.0 = 440.
        return crossings / 2.0 / (tone.length / 44100.0);
    }

    private static double seconds(long nanos) {
        return nanos / 1e9;
    }

    /** The elapsed time the page shows, "m:ss.t", in seconds. */
    private double shownTime() {
        String[] time = shown(R.id.info_str).split(":");
        // "1:05.3" splits to 1 × 60 + 5.3 = 65.3 seconds; a text without a colon throws on
        // time[1].
        return Integer.parseInt(time[0]) * 60 + Double.parseDouble(time[1]);
    }

    private String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Checks the 44-byte PCM WAV header against the file; returns the samples (mono, 16 bit, 44.1 kHz). */
    static short[] wavSamples(File wav) throws Exception {
        // Each get advances the buffer, so the header fields are checked in file order.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        byte[] tag = new byte[4];
        b.get(tag);
        assertEquals("RIFF", new String(tag));
        // The RIFF size must be the file length minus the 8 bytes of tag and size field.
        assertEquals(b.capacity() - 8, b.getInt());
        b.get(tag);
        assertEquals("WAVE", new String(tag));
        b.get(tag);
        assertEquals("fmt ", new String(tag));
        // These lines check a fmt chunk of 16 bytes, format 1 (PCM), 1 channel, 44,100 samples a
        // second, a byte rate of 44,100 × 2 = 88,200, a block of 2 bytes and 16 bits a sample.
        assertEquals(16, b.getInt());
        assertEquals(1, b.getShort());
        assertEquals(1, b.getShort());
        assertEquals(44100, b.getInt());
        assertEquals(88200, b.getInt());
        assertEquals(2, b.getShort());
        assertEquals(16, b.getShort());
        b.get(tag);
        assertEquals("data", new String(tag));
        // The data size must be the file length minus the whole 44-byte header, so a file with an
        // extra chunk or a stale size fails.
        assertEquals(b.capacity() - 44, b.getInt());
        return pcm(wav);
    }

    @Test
    public void recordPauseResumeAndKeepATake() throws Exception {
        Button record = view(R.id.record_btn);
        // Timed before the click, so the measured span covers the whole take.
        long start = System.nanoTime();
        record.performClick();
        // While recording, the record button shows the stop label and the big microphone image is
        // visible.
        assertEquals(activity.getString(R.string.wiz__gen__stop), record.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.mic_big_img).getVisibility());
        wait(1000);
        // level bar: the tone's peak 16000 / 32000 x 50
        assertEquals(25f, view(R.id.strength_txt).getScaleX(), 1f);
        // The shown time must match the real time since the start within 0.3 s.
        assertEquals(seconds(System.nanoTime() - start), shownTime(), 0.3);

        view(R.id.pause_btn).performClick();
        // Holds the real recording time up to the pause; the pause itself is never added.
        long recorded = System.nanoTime() - start;
        wait(1500);
        // While paused, the shown time stays at the time recorded before the pause.
        assertEquals(seconds(recorded), shownTime(), 0.3);
        view(R.id.pause_btn).performClick();
        long resumed = System.nanoTime();
        wait(1200);
        // the paused 1.5 s are not counted
        assertEquals(seconds(recorded + System.nanoTime() - resumed), shownTime(), 0.3);
        record.performClick();
        // Adds the span since the resume, so recorded is the total with the pause left out.
        recorded += System.nanoTime() - resumed;

        assertEquals(activity.getString(R.string.wiz__gen__record), record.getText().toString());
        short[] take = wavSamples(RecordFragment.playFile);
        // the microphone is read in quarter-second buffers
        assertEquals(seconds(recorded), take.length / 44100.0, 0.5);
        int peak = 0;
        for (short s : take) peak = Math.max(peak, Math.abs(s));
        // The loudest sample must be within 10 of the amplitude the host microphone produces.
        assertEquals(HostMicrophone.AMPLITUDE, peak, 10);
        // With the filters cleared in setUp, the file before effects and the played file are
        // expected to be equally long.
        assertTrue(RecordFragment.playPre1File.length() == RecordFragment.playFile.length());
    }

    @Test
    public void closingThePageDuringATakeEndsItAndTheNextPageRecords() throws Exception {
        view(R.id.record_btn).performClick();
        wait(300);
        // Destroying the activity mid-take must clear the static recording flag.
        controller.pause().stop().destroy();
        assertFalse(RecordFragment.recording);

        // Calls setUp by hand to build a second activity in the same test, so the new page must
        // record despite the static state the ended take left behind.
        setUp();
        recordTake(500);
        assertTrue(wavSamples(RecordFragment.playFile).length > 0);
    }

    @Test
    public void playWithSpeedPitchTheirResetsAndEffects() throws Exception {
        recordTake(1000);
        // The sample count before any effect, used as the reference length for every play below.
        int take = wavSamples(RecordFragment.playPre1File).length;

        view(R.id.play_btn).performClick();
        // A tolerance of 2000 samples is about 45 ms at 44.1 kHz.
        assertEquals(take, played().length, 2000);

        drag(R.id.speed_sbar, 100);
        short[] fast = played();
        // Speed at 100 halves the length while the tone's frequency stays, so the speed change
        // keeps pitch.
        assertEquals(take / 2, fast.length, 2000);
        assertEquals(HostMicrophone.FREQUENCY, frequency(fast), 10);
        view(R.id.speed_x1_btn).performClick();
        assertEquals(take, played().length, 2000);

        drag(R.id.pitch_sbar, 100);
        short[] high = played();
        assertEquals(take, high.length, 2000);
        // Pitch at 100 doubles the frequency with the length unchanged; the tolerance doubles to
        // 20 Hz along with it.
        assertEquals(2 * HostMicrophone.FREQUENCY, frequency(high), 20);
        view(R.id.pitch_x1_btn).performClick();
        assertEquals(HostMicrophone.FREQUENCY, frequency(played()), 10);

        view(R.id.fx_btn).performClick();
        // The effects button shows a popup whose content is a ListView; the item is clicked by
        // position and the popup is then dismissed by hand.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        items.performItemClick(null, 1, 0); // Loud
        menu.dismiss();
        // Waits for the effect render to finish before playing, so play uses the rendered file.
        until(() -> !RecordFragment.busy);
        view(R.id.play_btn).performClick();
        int peak = 0;
        for (short s : played()) peak = Math.max(peak, Math.abs(s));
        // The peak is passed as the failure message; above 30000 is close to the 16-bit maximum of
        // 32767.
        assertTrue("" + peak, peak > 30000);
    }

    @Test
    public void importAVideoPlaysItsSoundAsWav() throws Exception {
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // ffmpeg builds a 1-second clip from a generated 880 Hz sine and a small red picture;
        // -shortest ends the file at the shorter input. ffmpeg must be on the PATH.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=1",
                "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", "-shortest", video.getPath()).start();
        // A nonzero exit code stops the test here, before the page is involved.
        assertEquals(0, ffmpeg.waitFor());

        view(R.id.load_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Answers the picker with a file URI, as if the user had chosen the clip.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        short[] sound = played();
        // Only the sound reaches the played file: about 1 s at 44.1 kHz and 880 Hz within 15.
        assertEquals(1.0, sound.length / 44100.0, 0.1);
        assertEquals(880, frequency(sound), 15);
    }

    @Test
    public void renameGivesTheTakeANewTitle() {
        // Clicking trash_btn opens the dialog whose text field takes the new title.
        view(R.id.trash_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by walking its decor view.
        EditText name = findEditText(dialog.getWindow().getDecorView());
        name.setText("Birthday song");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the dialog's OK button posted, before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Birthday song", shown(R.id.title_str));
        assertEquals("Birthday song", AppSettings.DisplaySettings.title);
    }

    private static EditText findEditText(View view) {
        // Depth-first search returning the first EditText met, or null when the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void addTheTakeToFavourites() throws Exception {
        recordTake(600);
        // Read after the take, so it is the title the favourite record should show.
        String title = shown(R.id.title_str);
        view(R.id.fav_btn).performClick();
        until(() -> !RecordFragment.busy);
        // A further idle, so work posted as the page stopped being busy also runs.
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<Object, Object> fav = SpeechList.records.stream()
                .filter(r -> title.equals(r.get("display"))).findFirst().get();
        int take = wavSamples(RecordFragment.playFile).length;
        // Both the played copy and the raw copy of the favourite must hold as many samples as the
        // take.
        assertEquals(take, wavSamples(AudioFileUtils.getFavoriteFile((String) fav.get("file_play"))).length);
        assertEquals(take, wavSamples(AudioFileUtils.getFavoriteFile((String) fav.get("file_raw"))).length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.wiz__gen__fav_added)));
    }

    /** Records a take, opens the send menu and picks an item (0 share, 1 save, 2 alarm, ...). */
    private int send(int item) throws Exception {
        recordTake(600);
        // The length is read before the send menu is used, so it is the reference for the sent
        // file.
        int take = wavSamples(RecordFragment.playFile).length;
        view(R.id.send_mp3_btn).performClick();
        // Waits until the page is not busy before reading the latest popup window, which must be
        // the send menu.
        until(() -> !RecordFragment.busy);
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks by position, so the item numbers in the doc comment must follow the menu's order.
        items.performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return take;
    }

    /** Decodes an MP3 (nothing else is accepted) to 44.1 kHz mono samples. */
    private short[] mp3(File file) throws Exception {
        File wav = new File(activity.getCacheDir(), "decoded.wav");
        // -f mp3 forces the MP3 demuxer, so a file in another format fails to decode and the exit
        // code is nonzero; -ac 1 and -ar 44100 make mono 44.1 kHz for pcm and frequency.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "mp3", "-i", file.getPath(),
                "-ac", "1", "-ar", "44100", wav.getPath()).start();
        assertEquals(0, ffmpeg.waitFor());
        return pcm(wav);
    }

    /** An MP3 in the media store. */
    private short[] mp3(Uri entry) throws Exception {
        File copy = new File(activity.getCacheDir(), "entry.mp3");
        // ffmpeg needs a path, so the content entry is first copied into a cache file through the
        // content resolver.
        Files.write(copy.toPath(), activity.getContentResolver().openInputStream(entry).readAllBytes());
        return mp3(copy);
    }

    private void assertSameSound(int take, short[] mp3) {
        assertEquals(take, mp3.length, 4000); // an MP3 frame or two of padding
        // The pitch must survive the MP3 round trip within 10 Hz.
        assertEquals(HostMicrophone.FREQUENCY, frequency(mp3), 10);
    }

    @Test
    public void shareTheTakeAsMp3() throws Exception {
        // Item 0 shares the take.
        int take = send(0);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
        // next line still finds it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaldalia.speakit.provider", shared.getAuthority());
        String name = shared.getLastPathSegment();
        assertTrue(name, name.endsWith(".mp3"));
        // The shared file is found by the URI's last path segment under cache-audio in the app's
        // files directory.
        assertSameSound(take, mp3(new File(activity.getFilesDir(), "cache-audio/" + name)));
    }

    @Test
    public void exportTheTakeAsMp3() throws Exception {
        // Item 1 saves the take and starts a create-document request for an audio/mpeg file.
        int take = send(1);
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("audio/mpeg", save.getType());
        // the document the user picks, as the documents app gives it
        File chosen = new File(activity.getCacheDir(), "chosen.mp3");
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // Makes the shadow resolver write anything opened for that URI into the chosen file.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, new FileOutputStream(chosen));
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(document));
        // Waits until the file has bytes and a toast with text has been shown.
        until(() -> chosen.length() > 0 && !ShadowToast.getTextOfLatestToast().isEmpty());
        assertSameSound(take, mp3(chosen));
    }

    @Test
    public void setTheTakeAsAlarmSound() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Item 2 opens a dialog; its OK button starts setting the alarm sound.
        int take = send(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the system alarm setting has a value.
        until(() -> Settings.System.getString(resolver, Settings.System.ALARM_ALERT) != null);
        Uri entry = Uri.parse(Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
        // The alarm must point into the external audio media store, and that entry must decode to
        // the take.
        assertTrue(entry.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        assertSameSound(take, mp3(entry));
    }

    private String contactRingtone() {
        // Reads CUSTOM_RINGTONE of the host contact; try-with-resources closes the cursor.
        try (Cursor contact = activity.getContentResolver().query(HostContacts.CONTACT_URI,
                new String[] {ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            contact.moveToFirst();
            // Null while no ringtone has been set, which is what the waiting condition relies on.
            return contact.getString(0);
        }
    }

    @Test
    public void setTheTakeAsAContactsRingtone() throws Exception {
        // Granted before the menu is used, so the page can read and write contacts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Item 5 sets one contact's ringtone; OK in its dialog starts the contact picker.
        int take = send(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the picker with the host contact, as the contacts app would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(HostContacts.CONTACT_URI));

        until(() -> contactRingtone() != null);
        assertSameSound(take, mp3(Uri.parse(contactRingtone())));
    }
}
