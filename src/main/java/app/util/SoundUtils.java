/*
 * Groups static helpers for several jobs: checking and requesting record-audio, storage, contact
 * and write-settings permissions; setting audio files as contact or system ringtones through
 * MediaStore and the media scanner; reading and setting the music stream volume; handling audio
 * focus; opening system settings screens; and pinning a launcher shortcut. Most helpers reach the
 * system through the shared AppConfig.appContext. Requests that need an answer go through the
 * passed Activity, and the answer arrives later in its onActivityResult or permission callback.
 * The record-audio grant is copied into AppConfig.AdCounter.count both when checked and in
 * onPermissionsResult, which the caller must feed with the Activity's result arrays. Ringtone
 * assignment finishes in scanner callbacks, so those methods return before the ringtone is
 * written.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.ui.ids.WizStrings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SoundUtils {

    //region permissions


    public static boolean checkRecordAudioPermission(final Activity activity, int requestCode, Boolean requestIfNotAllowed) {
        // Before API 23 permissions are granted at install, so true is returned without a check.
        // On newer versions the check uses the application context. A request is made only when
        // requestIfNotAllowed is true; it goes through the activity and is answered in its
        // permission callback under requestCode. False is returned either way until the user
        // grants the permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(AppConfig.appContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if(requestIfNotAllowed)
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * types is matched by substring, so one string such as "ext,aud" selects several groups: "ext"
     * for storage read and write, "con" for contacts read and write, and "aud" for recording.
     * Every permission still missing is collected and requested together. True means nothing was
     * missing; false means a request was started or a dialog shown.
     */
    public static boolean requestMediaPermissions(final Activity activity, String types, boolean messageIfNotAllowed, int request_code) {
        int audio_perm = PackageManager.PERMISSION_GRANTED;
        int ext_read_perm = PackageManager.PERMISSION_GRANTED;
        int ext_write_perm = PackageManager.PERMISSION_GRANTED;
        int contact_read_perm = PackageManager.PERMISSION_GRANTED;
        int contact_write_perm = PackageManager.PERMISSION_GRANTED;

        final List<String> permissions = new ArrayList<>();

        if(types.contains("ext")) {
            ext_read_perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            ext_write_perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ext_read_perm != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ext_write_perm != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(types.contains("con")) {
            contact_read_perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            contact_write_perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);

            if (contact_read_perm != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_CONTACTS);
            if (contact_write_perm != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_CONTACTS);
        }

        if(types.contains("aud")) {
            audio_perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (audio_perm != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.RECORD_AUDIO);

            // The ad counter copies the current audio grant: 1 when it is already granted and -1
            // when not. onPermissionsResult updates it again once the user answers.
            AppConfig.AdCounter.count = audio_perm == PackageManager.PERMISSION_GRANTED ? 1 : -1;
        }


        if (!permissions.isEmpty()) {
            // With messageIfNotAllowed, the system request waits for the dialog's OK button.
            // Dismissing the dialog any other way requests nothing, yet the method has already
            // returned false.
            if(messageIfNotAllowed) {
                int message = WizStrings.wiz__gen__please_allow_perm;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(WizStrings.wiz__gen__need_permission);
                builder.setMessage(message);
                builder.setPositiveButton(WizStrings.wiz__gen__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), request_code);
                    }
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.show();
            } else {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), request_code);
            }

            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Meant to be called from the Activity's permission callback with its arrays, which are
     * parallel: grantResults[i] answers permissions[i]. Only the record-audio entry is read,
     * setting the ad counter to 1 when granted and -1 otherwise. An empty result from a cancelled
     * request leaves the counter unchanged.
     */
    public static void onPermissionsResult(String[] permissions, int[] grantResults) {
        for(int i=0;i<=permissions.length-1;i++) {

            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                AppConfig.AdCounter.count = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : -1;
            }

        }
    }

    //endregion

    //region contact edit

    public static void watchKeyboard(final Activity activity, int rootViewId) {
        // The listener stays attached to the root view's tree observer and runs on every layout
        // pass. Each pass refreshes the portrait flag, then compares the window's root height with
        // this view's height to detect the soft keyboard.
        final View rootView = activity.findViewById(rootViewId);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        {
                            AppConfig.EnvInfo.isPortrait = ScreenUtils.isPortrait(activity);
                        }

                    {
                        // The height gap is scaled by ViewUtils.inverseDensity before it is
                        // compared with 150. For example, with inverseDensity 0.5 a 400 pixel gap
                        // gives 200, read as keyboard shown, while a 100 pixel gap gives 50, read
                        // as hidden. A value of exactly 150 matches neither branch and leaves the
                        // recorded state alone.
                        int heightDiff =(int)((rootView.getRootView().getHeight() - rootView.getHeight())*ViewUtils.inverseDensity);

                        // The keyboardVisible flag records the last seen keyboard state so each show
                        // or hide is logged once, not on every layout pass.
                        if(heightDiff > 150) { //keyboard shows
                            if(!AppConfig.EnvInfo.keyboardVisible) {
                                AppConfig.EnvInfo.keyboardVisible=true;
                                EventLogger.sendEvent(

                                        InputEvent.soft_keyboard__changed, true, InputEvent.soft_keyboard__came, true, InputEvent.soft_keyboard__is, true);
                            }
                        }
                        if (heightDiff < 150 && AppConfig.EnvInfo.keyboardVisible) { //keyboard hides
                            ViewUtils.isDoubleClick();

                            {
                                AppConfig.EnvInfo.keyboardVisible=false;
                                EventLogger.sendEvent(
                                        InputEvent.soft_keyboard__changed, true, InputEvent.soft_keyboard__gone, true, InputEvent.soft_keyboard__is, false);
                            }

                        }
                    }
                    }
                });
    }

    /**
     * The picked contact's Uri comes back in the Activity's onActivityResult under request. It can
     * then be passed as contactUri to setContactRingtone or setContactRingtoneFromFile.
     */
    public static void pickContact(Activity activity, int request) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        activity.startActivityForResult(intent, request);
    }

    /**
     * The file at filePath is handed to the media scanner as audio/mpeg. Once scanning yields a
     * media Uri, the callback stores that Uri string in the contact's CUSTOM_RINGTONE column and
     * shows an OK toast if an activity was given. The method returns before the callback runs.
     */
    public static void setContactRingtone(Activity activity, Uri contactUri, @NonNull String filePath) {


        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY
        };


        if (contactUri == null) {
            return;
        }

        ContentResolver cr = AppConfig.appContext.getContentResolver();
        Cursor cur = cr.query(contactUri, projection, null, null, null);
        cur.moveToFirst();

        // The cursor is closed in finally as soon as the scan has been requested, not after the
        // callback. The callback needs only contactUri, which it captures.
        try {
            MediaScannerConnection.scanFile(AppConfig.appContext,
                    new String[] {filePath},
                    new String[] {"audio/mpeg"},
                    (path, uri)-> {

                        // A null or empty path from the scanner means no media entry was produced,
                        // so the contact is left unchanged and no toast appears.
                        if(path==null || path.isEmpty())
                            return;

                        String selectedRingtone = uri.toString();

                        ContentResolver cr2 = AppConfig.appContext.getContentResolver();
                        ContentValues values2 = new ContentValues(1);
                        values2.put(ContactsContract.Contacts.CUSTOM_RINGTONE, selectedRingtone);
                        cr2.update(contactUri, values2, null, null);

                        //toast
                        if (activity != null) {
                            MessageUtils.showToastResAsync(activity, WizStrings.wiz__gen__ok);
                        }

                    });
        } finally {
            cur.close();
        }
    }


    /**
     * Unlike setContactRingtone, the file is first copied into a new MediaStore audio row marked
     * as a ringtone, and that row's path, not filePath, is scanned and assigned to the contact.
     * Only API 29 and above do anything; on earlier versions the method returns without changes.
     */
    public static void setContactRingtoneFromFile(Activity activity, Uri contactUri, @NonNull String filePath) {

        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // set mp3/ringtone to contact, only through MediaStore on API 29+
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return;
        }

        // The row is inserted first so that openOutputStream has a target. The file's contents are
        // then copied through a single buffer sized by file.length(). Any exception while opening
        // or copying ends the method before the contact is touched.
        Uri uriOutput = AppConfig.appContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values );
        try (OutputStream output = AppConfig.appContext.getContentResolver().openOutputStream(uriOutput)) {
            try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[(int)file.length()];
                input.read(buffer, 0, buffer.length);
                output.write(buffer);
                output.close();
                output.flush();

            } catch (IOException e) {
                return;
            }
        }
        catch(Exception ex){
            return;
        }

        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY
        };


        // This check comes after the copy, so a null contactUri still leaves the copied audio in
        // MediaStore.
        if (contactUri == null) {
            return;
        }

        ContentResolver cr = AppConfig.appContext.getContentResolver();
        Cursor cur = cr.query(contactUri, projection, null, null, null);
        cur.moveToFirst();

        try {
            // FileUtils.getPathFromUri turns the new content Uri back into a file path for the
            // scanner. The callback then assigns the scanned Uri exactly as setContactRingtone
            // does.
            MediaScannerConnection.scanFile(AppConfig.appContext,
                    new String[] {FileUtils.getPathFromUri(uriOutput)},
                    new String[] {"audio/mpeg"},
                    (path, uri)-> {

                        if(path==null || path.isEmpty())
                            return;

                        String selectedRingtone = uri.toString();

                        ContentResolver cr2 = AppConfig.appContext.getContentResolver();
                        ContentValues values2 = new ContentValues(1);
                        values2.put(ContactsContract.Contacts.CUSTOM_RINGTONE, selectedRingtone);
                        cr2.update(contactUri, values2, null, null);

                        //toast
                        if (activity != null) {
                            MessageUtils.showToastResAsync(activity, WizStrings.wiz__gen__ok);
                        }

                    });
        } finally {
            cur.close();
        }
    }




    //endregion

    public static void setVolumeFraction(float x) {
        // The fraction is multiplied by the stream maximum and truncated toward zero: with a
        // maximum of 15, 0.5 gives 7 and 0.99 gives 14. Flags 0 changes the level without showing
        // the system volume UI.
        AudioManager audio = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (int)(x * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                , 0);
    }


    /**
     * Casting to float before dividing keeps the fraction. With level 7 of a maximum of 15 the
     * result is about 0.467, where integer division would give 0.
     */
    public static float getVolumeFraction() {
        int amt = 0;
        AudioManager audio = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
        amt = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        return (float)amt / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * ADJUST_SAME keeps the level unchanged, so the only effect is that FLAG_SHOW_UI displays the
     * system volume panel.
     */
    public static void showVolumePanel() {
        AudioManager audio = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    public static void requestAudioFocus() {

        // A new AudioFocusListener is created on each call, and focus changes after this request
        // go to that instance.
        AudioManager audioManager = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
        AudioFocusListener focusListener = new AudioFocusListener();
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Time of the last completed step cycle; adjustVolumeStep treats it as the start of its
     * waiting period.
     */
    public static long lastChangeTime = 0;

    /**
     * Counts the calls to adjustVolumeStep that passed the waiting period since the last completed
     * cycle.
     */
    public static int stepCount = 0;

    /**
     * Throttles a reminder to raise the volume. While fewer than limitMinutes have passed since
     * lastChangeTime, nothing happens. Otherwise each call counts a step, only every
     * stepModCount-th step checks the volume, and reaching targetCount resets the count and starts
     * a new waiting period. For example, with stepModCount 3 and targetCount 9, steps 3 and 6 show
     * the panel if the level is low, and step 9 resets instead.
     */
    public static void adjustVolumeStep(float volume, int stepModCount, final int targetCount, final int limitMinutes) {

        long elapsedMs = TimeUtils.elapsedSince(lastChangeTime);

        if(elapsedMs < limitMinutes * 60 * 1000)
            return;

        stepCount++;

        // A stepModCount of 0 throws ArithmeticException here.
        if ((stepCount % stepModCount) != 0)
            return;

        if (stepCount >= targetCount) {
            stepCount = 0;
            lastChangeTime = TimeUtils.currentTime();
            return;
        }

        float currentVolume = getVolumeFraction();

        // volume is compared with getVolumeFraction, so it is a fraction of the maximum between 0
        // and 1. The level itself is never changed here; only the panel is shown.
        if (currentVolume < volume) {
            showVolumePanel();
            return;
        }

    }

    /**
     * On a transient focus loss it calls TtsController.stopSpeech, MediaPlayers.releaseAll and
     * TtsManager.stopQuietly. On a permanent loss it calls only the first two. Gaining focus, and
     * any other value such as a loss that allows ducking, does nothing.
     */
    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause playback
                    TtsController.stopSpeech();
                    MediaPlayers.releaseAll();
                    TtsManager.stopQuietly();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    TtsController.stopSpeech();
                    MediaPlayers.releaseAll();
                    // Stop playback
                    break;
            }
        }
    }

    /**
     * Unlike checkRecordAudioPermission, this only reports the state and never starts a request.
     * Before API 23 the grant comes with installation, so true is returned.
     */
    public static boolean hasRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppConfig.appContext.checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }


    /**
     * Any result arrives in onActivityResult under request code 4352. openContacts uses 4353, so
     * the two can be told apart.
     */
    public static void openSoundSettings(Activity activity) {
        Intent settingsIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        activity.startActivityForResult(settingsIntent,4352);
    }

    public static void openTtsSettings(Activity activity) {
        // From API 14 the TTS settings screen is opened by its action string; older versions name
        // the settings component directly. FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Intent settingsIntent = new Intent();
            settingsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.TextToSpeechSettings");
            settingsIntent.setComponent(cn);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(settingsIntent);
        }
    }

    //region write settings


    public static boolean canWriteSettings(@NonNull final Activity activity) {
        // Before API 23 apps may write system settings without a runtime grant, so true is
        // returned. On later versions the current Settings.System.canWrite answer is returned
        // without asking the user.
        boolean canWrite;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(activity);
        } else return true;

        if(canWrite)
            return true;

        return false;
    }

    /**
     * True means writing is already allowed or the device predates API 23. Otherwise false is
     * returned at once and this package's settings screen is opened, either directly or after the
     * dialog's OK. That screen gives no permission result, so callers must call canWriteSettings
     * again when the activity result for request_code arrives. Any failure to start the screen is
     * swallowed and nothing opens.
     */
    public static boolean requestWriteSettings(@NonNull final Activity activity, boolean showDialog, int request_code) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                return true;
            }

            if (showDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(WizStrings.wiz__gen__need_permission);
                int message = WizStrings.wiz__gen__please_allow_perm;
                builder.setMessage(message);
                builder.setPositiveButton(WizStrings.wiz__gen__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivityForResult(intent, request_code);
                        } catch (Throwable throwable) {
                        }
                    }
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.show();
            } else {

                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, request_code);
                } catch (Throwable throwable) {
                }
            }

            return false;
        } else {
            return true;
        }
    }
    //endregion

    //region shortcut creation

    public static void addShortcutOnce(Class mainActivityClass, String id, int name, int longName, int icon) {

        // The flag is stored and committed before the attempt, so the shortcut is requested at
        // most once while the preference stays stored. This holds even when pinning is unsupported
        // or the user declines.
        boolean hasShownShortcut = Prefs.getBoolean("shortcut_tried_v2", false);
        if(!hasShownShortcut) {
            Prefs.putBoolean("shortcut_tried_v2", true);
            Prefs.commit();
            addShortcut(mainActivityClass, id, name, longName, icon);
        }
    }

    /**
     * Pinning needs launcher support; without it nothing happens. The shortcut launches
     * mainActivityClass with ACTION_MAIN, which is set because shortcut intents must carry an
     * action. name, longName and icon are resource ids resolved through the application context.
     * requestPinShortcut only asks the launcher, and the null callback means success is never
     * reported back.
     */
    public static void addShortcut(Class mainActivityClass, String id, int name, int longName, int icon) {
        // validate shortcut creation
        boolean isSupport = ShortcutManagerCompat.isRequestPinShortcutSupported(AppConfig.appContext);

        if (!isSupport)
            return;

        // create shortcut
        Intent shortcutIntent = new Intent(AppConfig.appContext, mainActivityClass);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(AppConfig.appContext, id)
                .setShortLabel(AppConfig.appContext.getString(name))
                .setLongLabel(AppConfig.appContext.getString(longName))
                .setIcon(IconCompat.createWithResource(AppConfig.appContext, icon))
                .setIntent(shortcutIntent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(AppConfig.appContext, shortcut, null);
    }

    //endregion

    public static boolean setDefaultRingtone(final Activity activity, String filePath, String ringtoneKey) {

        // ringtoneKey selects the target: "alarm", "ringtone" or "notification"; any other value
        // keeps the ringtone type. The default is set in the scanner callback, so the true
        // returned here only says that the scan was started. Setting a default needs
        // write-settings access, which requestWriteSettings asks for; a refusal is caught and
        // printed.
        int type = RingtoneManager.TYPE_RINGTONE;

        if (ringtoneKey.equals("alarm")) {
            type = RingtoneManager.TYPE_ALARM;
        }

        if (ringtoneKey.equals("ringtone")) {
            type = RingtoneManager.TYPE_RINGTONE;
        }

        if (ringtoneKey.equals("notification")) {
            type = RingtoneManager.TYPE_NOTIFICATION;
        }

        final int final_type = type;

        String path = filePath;
        MediaScannerConnection.scanFile(AppConfig.appContext,
                new String[] {path},
                new String[] {"audio/mpeg"},
                (path1, uri) -> {

                    // When the scanner produced no entry, the path of the system default ringtone
                    // Uri is turned into a media content Uri and assigned in place of the file.
                    if(path1==null || path1.isEmpty()) {
                        String p = Settings.System.DEFAULT_RINGTONE_URI.getPath();
                        File f = new File(p);
                        path1 = f.getAbsolutePath();
                        uri = MediaStore.Audio.Media.getContentUriForPath(path1);

                        try {
                            RingtoneManager.setActualDefaultRingtoneUri(AppConfig.appContext, final_type, uri);
                            if (activity != null) {
                                MessageUtils.showToastResAsync(activity, WizStrings.wiz__gen__ok);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        return;
                    }

                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(AppConfig.appContext, final_type, uri);
                        if (activity != null) {
                            MessageUtils.showToastResAsync(activity, WizStrings.wiz__gen__ok);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                });

        return true;
    }

    /**
     * Maps ringtoneKey as setDefaultRingtone does, then registers the file in MediaStore and makes
     * it the default for that type. Ringtones get IS_RINGTONE and notifications IS_NOTIFICATION;
     * alarms get neither flag.
     */
    public static boolean setRingtoneFromFile(File file, String ringtoneKey) {

        int type = RingtoneManager.TYPE_RINGTONE;

        if (ringtoneKey.equals("alarm")) {
            type = RingtoneManager.TYPE_ALARM;
        }

        if (ringtoneKey.equals("ringtone")) {
            type = RingtoneManager.TYPE_RINGTONE;
        }

        if (ringtoneKey.equals("notification")) {
            type = RingtoneManager.TYPE_NOTIFICATION;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        if (RingtoneManager.TYPE_RINGTONE == type) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }


        // Before API 29 the row points at the file itself through the DATA column. Any existing
        // row with the same path is deleted first, so the insert does not add a second entry for
        // the file.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            AppConfig.appContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
            Uri newUri = AppConfig.appContext.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(
                    AppConfig.appContext, type, newUri);
            uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            Uri nrUri = AppConfig.appContext.getContentResolver().insert(uri, values);

            return true;
        }
        else {
            // From API 29 the bytes are copied into a new MediaStore audio row, and that row's Uri
            // becomes the default. An exception while copying returns false without changing the
            // default.
            Uri uriOutput = AppConfig.appContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values );
            try (OutputStream output = AppConfig.appContext.getContentResolver().openOutputStream(uriOutput)) {
                try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file))) {
                    byte[] buffer = new byte[(int)file.length()];
                    input.read(buffer, 0, buffer.length);
                    output.write(buffer);
                    output.close();
                    output.flush();

                } catch (IOException e) {
                    return false;
                }
            }
            catch(Exception ex){
                return false;
            }

            RingtoneManager.setActualDefaultRingtoneUri(
                    AppConfig.appContext, type, uriOutput);
        }

        return true;
    }

    //returns the app's version name, or an empty string if it can't be read
    public static String getAppVersion() {
        // versionName stays empty when the package manager cannot find this app's own package.
        String versionName = "";
        try {
            PackageInfo pInfo = AppConfig.appContext.getPackageManager().getPackageInfo(AppConfig.appContext.getPackageName(), 0);
            versionName = pInfo.versionName;

        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    //returns the display string with the version, store prefix and download path
    public static String getDeviceInfo() {
        // Joins "v.", the version name, a space, the first three characters of
        // StoreConfig.storeName followed by "z", four spaces, and EnvInfo.buildDate. For version
        // 1.2 and store name "example" this gives "v.1.2 exaz    " followed by the build date. A
        // store name shorter than three characters makes substring throw.
        return "v." + getAppVersion() + " " + AppConfig.StoreConfig.storeName.substring(0,3) + "z    " + AppConfig.EnvInfo.buildDate;
    }

    /**
     * Asks the package manager for the named package; a NameNotFoundException means it was not
     * found and yields false.
     */
    public static boolean isPackageInstalled(@NonNull String packageName) {
        PackageManager packageManager = AppConfig.appContext.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the contacts list for viewing; any result comes back under request code 4353.
     */
    public static void openContacts(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, 4353);
    }



}
