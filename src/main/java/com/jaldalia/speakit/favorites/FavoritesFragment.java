/*
 * Shows the saved favorites in a list or grid and runs each entry's actions: play, popup menu,
 * widget selection, delete, rename, edit, save, share, ringtone or contact assignment, and
 * pronunciation training. Clicks arrive as events in onData, and onItemAction first makes sure the
 * entry has an audio file. When one must be made, ensureAudioFile synthesizes speech or converts
 * an asset with ffmpeg, then posts an event that leads back to onItemAction with the same command.
 * Activity results also arrive as events, told apart by request code, and multi-step flows keep
 * their state in fields such as pendingFile, ringtoneFile, contactPosition and trainPosition
 * between a request and its answer.
 */
package com.jaldalia.speakit.favorites;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.DataCallback;
import app.event.DataMap;
import app.util.ActivityResultKey;
import app.util.AppConfig;
import app.util.AssetUtils;
import app.util.ColorUtils;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.MathUtils;
import app.util.MessageUtils;
import app.util.NetworkUtils;
import app.util.EventLogger;
import app.util.SoundUtils;
import app.util.TextUtils;
import app.util.ThemeManager;
import app.util.TtsManager;
import app.util.VoiceInput;
import app.util.ViewUtils;

import com.jaldalia.lib_lang.language.LanguageFlags;
import com.jaldalia.speakit.R;
import com.jaldalia.speakit.acti_alpha;
import com.jaldalia.speakit.audio.AppSetup;
import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AudioFileUtils;
import com.jaldalia.speakit.audio.EffectFilters;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance registers itself with EventLogger, so item clicks, finished synthesis and activity
 * results tagged with ActivityResultKey all reach onData as DataMap events instead of direct
 * calls; the View.OnClickListener part serves only the cancel button of the widget selection bar.
 */
public class FavoritesFragment extends Fragment implements DataCallback, View.OnClickListener
{
    /**
     * A value of 1 or less gives a vertical list and more gives a grid; onCreate sets it from the
     * arguments before onCreateView reads it.
     */
    private int columnCount = 1;
    /**
     * Handed to FavoritesAdapter in onCreateView and set to null in onDetach.
     */
    private DialogBuilderCallback listener;
    public interface DialogBuilderCallback { void onEntry(SpeechList.HistoryEntry entry); }

    /**
     * The selection bar views are looked up in initViews and stay null until onCreateView runs, so
     * setSelectBarVisible must not be called earlier.
     */
    private TextView selectText;
    private ImageButton cancelButton;
    private LinearLayout selectLayout;
    /**
     * Static, so every instance sees the same mode. "widget_select_one" shows the selection bar
     * when the view is built, and both the cancel button and selectWidgetEntry reset it to empty.
     */
    public static String widgetMode = "";

    //-------------------------
    // training via gui
    //-------------------------
    private int trainPosition = 0;
    /**
     * Together with trainPosition, this carries the entry between the training steps in onData:
     * step one sets both, and the prompt and the result check later find the record again by
     * trainPosition.
     */
    private String trainText = "";

    //-------------------------
    // replace ringtone
    //-------------------------
    public File pendingFile;
    /**
     * pendingFile holds the audio picked in saveFavorite until the save picker answers under
     * request code 33; ringtoneType is the type given to setRingtone, read again when request 63
     * returns.
     */
    public String ringtoneType = "";
    /**
     * Both setRingtone and the contact result 2031 set this, so whichever ran last decides what
     * the 63 and 2032 results write.
     */
    public File ringtoneFile;
    /**
     * The contact picked under request 2031, kept for the output picker step 2032 on api 28 and
     * older.
     */
    public Uri ringtoneUri = null;

    //--------------------------
    // for contact audio
    //--------------------------
    public int contactPosition = 0;

    /**
     * While true, ensureAudioFile returns at once, so a click on an entry without audio does
     * nothing; being static, it is shared by all instances.
     */
    public static boolean synthBusy = false;

    /**
     * Builds the list, registers for events, then sets up the selection bar. favoList is stored
     * even when the layout has no list view, and refreshList then returns early.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_favo, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.favo_list);
        favoList = recyclerView;
        if (recyclerView != null)
        {
            Context context = view.getContext();
            // Example: newInstance(3) gives a three-column grid, while 0, 1 or a missing argument
            // gives one vertical list.
            if (columnCount <= 1) { recyclerView.setLayoutManager(new LinearLayoutManager(context)); }
            else { recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount)); }
            // The adapter is built over SpeechList.entries, and changes to the favorites are drawn
            // only after refreshList notifies it.
            recyclerView.setAdapter(new FavoritesAdapter(getActivity(), SpeechList.entries, listener));
        }

        // The callback stays registered until it is removed in onDetach. Until then, posted events reach
        // onData.
        EventLogger.addListener(this);
        // The selection bar state depends on widgetMode at the moment the view is inflated.
        initViews(view);
        return view;
    }

    /**
     * Shows the selection bar only in the widget_select_one mode; any other widgetMode, including
     * empty, hides it.
     */
    private void initViews(View view)
    {
        selectText = (TextView) view.findViewById(R.id.select_txt);

        cancelButton = (ImageButton) view.findViewById(R.id.cancel_widget_btn);
        cancelButton.setOnClickListener(this);
        selectLayout = (LinearLayout) view.findViewById(R.id.select_lay);

        if (widgetMode.equals("widget_select_one")) { setSelectBarVisible(true); }
        else { setSelectBarVisible(false); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, which still leads to the single-column
        // list.
        if (getArguments() != null) { columnCount = getArguments().getInt(ARG_COLUMN_COUNT); }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Undoes the registration made in onCreateView, so no more events reach onData once the
     * fragment leaves its activity.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;

        EventLogger.removeListener(this);
    }

    /**
     * Shows a confirmation with the entry's label. The position is used again when the button is
     * pressed, so it must still point to the same entry at that time.
     */
    @SuppressWarnings("ConstantConditions")
    void confirmDelete(final int position)
    {
        final HashMap<Object, Object> map = SpeechList.records.get(position);

        // -----------------------------------
        // tts entries show their text, file entries their display name
        // -----------------------------------
        String type = (String) map.get("type");

        // The label stays empty for any type other than tts or file, giving a dialog with no
        // message.
        String label = "";
        if (type.equals("tts")) { label = (String) map.get("text"); }
        if (type.equals("file")) { label = (String) map.get("display"); }

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.wiz__gen__delete);
        alert.setMessage(label);
        alert.setPositiveButton(R.string.wiz__gen__delete, new DialogInterface.OnClickListener()
        {
            // Deletes the files named in the record, then the record itself. File entries get both
            // file_play and file_raw in ensureAudioFile and tts entries only file_play, so
            // containsKey skips a name that is absent.
            public void onClick(DialogInterface dialog, int which)
            {
                // delete the entry's audio files
                if (map.containsKey("file_play")) { String file_name = (String) map.get("file_play"); FileUtils.deleteFile("app_files:", AppSettings.AudioConstants.favoriteAudioDir, file_name); }

                if (map.containsKey("file_raw")) { String file_name = (String) map.get("file_raw"); FileUtils.deleteFile("app_files:", AppSettings.AudioConstants.favoriteAudioDir, file_name); }

                // The record is removed before saving, so the shorter list is what gets saved
                // before the view is redrawn.
                SpeechList.removeEntry(position);
                AppSetup.saveFavorites();
                refreshList();
            }
        });

        alert.setNegativeButton(R.string.wiz__gen__cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        // The background is set between create and show, so the dialog first appears with the
        // theme's background.
        Dialog dialog = alert.create();
        GradientDrawable bg = ThemeManager.createBackground();
        dialog.getWindow().setBackgroundDrawable(bg);
        dialog.show();
    }

    //---------------------------------------
    // ask the host to edit the entry
    //---------------------------------------
    void editFavorite(final int position)
    {
        // Only posts the request with position and type; whoever listens for edit_favo_do does the
        // editing.
        String type = (String) SpeechList.records.get(position).get("type");
        EventLogger.sendEvent("edit_favo_do", true, "position", position, "type", type);
    }

    /**
     * Opens the popup menu anchored on the row's menu button. The anchor comes from the row's view
     * holder, so the row must be laid out on screen.
     */
    @SuppressWarnings("ConstantConditions")
    void showItemMenu(final int position)
    {
        final HashMap<Object, Object> map = SpeechList.records.get(position);

        String type = (String) map.get("type");
        boolean is_tts = false;
        if (type.equals("tts")) { is_tts = true; }

        View anchor = favoList.findViewHolderForLayoutPosition(position).itemView.findViewById(R.id.menu_btn);

        final PopupMenu popup = new PopupMenu(getHostActivity(), anchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int id = item.getItemId();
                if (id == R.id.send_voice) { shareFavorite(position); }

                if (id == R.id.delete) { confirmDelete(position); }
                if (id == R.id.edit) { editFavorite(position); }
                if (id == R.id.rename) { showRenameDialog(position); }

                if (id == R.id.save) { saveFavorite(position); }
                if (id == R.id.alarm) { setRingtone(position, "alarm"); }
                if (id == R.id.notification) { setRingtone(position, "notification"); }
                if (id == R.id.contact_all) { setRingtone(position, "ringtone"); }

                // The contact picker answers later under request 2031, so the position is kept in
                // a field that onData reads.
                if (id == R.id.contact_one)
                {
                    contactPosition = position;
                    assignToContact();
                }

                // Training starts through the event bus, and its first step runs in onData under
                // the key fav_list_item train__pt1.
                if (id == R.id.learn) { EventLogger.sendEvent("position", position, "fav_list_item train__pt1", true); }

                popup.dismiss();
                // Returning false reports the click as not consumed; the menu has already been
                // dismissed on the line above.
                return false;
            }
        });

        popup.inflate(R.menu.menu_fav);

        Menu menu = popup.getMenu();
        // Training compares speech with the entry text, so only tts entries keep the learn item.
        if (is_tts == false) { menu.removeItem(R.id.learn); }

        popup.show();
    }

    /**
     * Renames the entry's display name from an input prefilled with the old one.
     */
    @SuppressWarnings("ConstantConditions")
    void showRenameDialog(final int position)
    {
        final HashMap<Object, Object> map = SpeechList.records.get(position);

        final String old_name = (String) map.get("display");
        final EditText input = new EditText(getContext());
        input.setText(old_name);
        // Input is capped at 1000 characters.
        ViewUtils.setMaxLength(input, 1000);
        input.setHint(R.string.wiz__gen__type_new_name);
        GradientDrawable bg = ThemeManager.createBackground();

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.wiz__gen__rename);
        alert.setMessage(old_name);
        alert.setView(input);
        alert.setPositiveButton(R.string.wiz__gen__rename, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String value = input.getText().toString();
                // Empty input closes the dialog with no change. String.isEmpty is true only for
                // length 0, so input made only of spaces is accepted.
                if (value.isEmpty() == true) { return; }
                else
                {
                    // The typed name gets the [n] placeholder appended before
                    // SpeechList.numberFilePlaceholders turns it into the stored display name.
                    String new_name = SpeechList.numberFilePlaceholders(value + "[n]");
                    SpeechList.records.get(position).put("display", new_name);

                    // The record is changed first, then SpeechList.loadEntries runs, then the list
                    // is redrawn.
                    SpeechList.loadEntries();
                    refreshList();
                }
            }
        });

        alert.setNegativeButton(R.string.wiz__gen__cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        Dialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(bg);
        dialog.show();
    }

    // -----------------------
    // save favorite to a user-chosen file
    // -----------------------
    void saveFavorite(int position)
    {
        // Remembers the source file, then opens the document creator with the display name and
        // request code 33. When that result arrives with RESULT_OK, onData converts pendingFile to
        // MP3 at the chosen location.
        HashMap<Object, Object> map = SpeechList.records.get(position);

        String file_name = (String) map.get("file_play");
        String save_name = (String) map.get("display");

        pendingFile = AudioFileUtils.getFavoriteFile(file_name);
        FileUtils.startCreateDocument(getHostActivity(), save_name, "fav", 33);
    }

    // ------------------------------------
    // share the favorite's audio
    // ------------------------------------
    void shareFavorite(int position)
    {
        // Converts the play file under its display name and opens it through AudioFileUtils; no
        // picker result comes back here, unlike with saving.
        HashMap<Object, Object> map = SpeechList.records.get(position);

        String file_name = (String) map.get("file_play");
        String save_name = (String) map.get("display");
        File file = AudioFileUtils.getFavoriteFile(file_name);
        AudioFileUtils.convertToMp3AndOpen(getHostActivity(), save_name, file);
    }

    /**
     * Showing starts the flashing animation on the label, and hiding clears the label's animation
     * so it stops.
     */
    void setSelectBarVisible(boolean visible)
    {
        if (visible == true)
        {
            selectLayout.setVisibility(View.VISIBLE);
            ViewUtils.startAnimation(selectText, R.anim.text_flashing);
        }
        else
        {
            selectLayout.setVisibility(View.GONE);
            selectText.setAnimation(null);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.cancel_widget_btn)
        {
            // Clearing the static mode means views built later by initViews also hide the bar.
            widgetMode = "";
            setSelectBarVisible(false);
        }
    }

    /**
     * Every host call goes through this cast, so the fragment works only inside acti_alpha; any
     * other activity throws ClassCastException here.
     */
    acti_alpha getHostActivity()
    {
        return (acti_alpha) this.getActivity();
    }

    public void refreshList()
    {
        // Before onCreateView, or when the layout has no list, there is nothing to redraw.
        if (favoList == null) { return; }
        ((FavoritesAdapter) favoList.getAdapter()).notifyDataSetChanged();
    }

    // --------------------------
    // set favorite as a contact's ringtone
    // --------------------------
    void assignToContact()
    {
        // If either request returns false, the flow ends here; results for request 17 reach an
        // empty block in onData.
        if (SoundUtils.requestMediaPermissions(getHostActivity(), "con", true, 9999) == false) { return; }
        if (SoundUtils.requestWriteSettings(getHostActivity(), true, 17) == false) { return; }

        GradientDrawable bg = ThemeManager.createBackground();

        AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity());
        alert.setTitle(AudioFileUtils.buildStepsHint("title contact ringtone"));
        alert.setMessage(AudioFileUtils.buildStepsHint("msg step set n save list"));

        alert.setPositiveButton(R.string.wiz__gen__ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The picked contact comes back to onData under request 2031, which reads
                // contactPosition.
                SoundUtils.pickContact(getHostActivity(), 2031);
            }
        });
        alert.setNegativeButton(R.string.wiz__gen__cancel, null);

        Dialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(bg);
        dialog.show();
    }

    // -------------------------
    // set favorite as alarm, notification or ringtone
    // -------------------------
    @SuppressWarnings("ConstantConditions")
    void setRingtone(int position, String type)
    {
        // Needs write-settings permission first. The entry's play file must exist, or the method
        // returns without a dialog and the ringtone fields keep their earlier values.
        if (SoundUtils.requestWriteSettings(getHostActivity(), true, 17) == false) { return; }

        HashMap<Object, Object> map = SpeechList.records.get(position);

        String file_name = (String) map.get("file_play");
        String save_name = (String) map.get("display");
        File file = AudioFileUtils.getFavoriteFile(file_name);

        if (file.exists() == false) { return; }

        // Stored for the api 28 and older path, where the picker result under request 63 reads
        // both fields in onData.
        ringtoneType = type;
        ringtoneFile = file;

        GradientDrawable bg = ThemeManager.createBackground();

        AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity());
        alert.setTitle(AudioFileUtils.getTypeLabelRes(type));
        alert.setMessage(AudioFileUtils.buildStepsHint("msg step save n set list"));

        alert.setPositiveButton(R.string.wiz__gen__ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // --------------------------------
                // sdk 29 and newer: write directly
                // --------------------------------
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // Q is api 29 and P is 28, so exactly one of the two branches runs on any
                    // device. Here the conversion gets no target uri, only ringtoneType.
                    AudioFileUtils.convertToMp3ForSdk(getHostActivity(), file, null, ringtoneType);
                }

                // ----------------------------------------------
                // sdk 28 and older: user chooses the file
                // ----------------------------------------------
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                {
                    // On api 28 and older a document picker opens first, and its result under
                    // request 63 finishes the job in onData.
                    FileUtils.startCreateDocument(getHostActivity(), save_name, "ringtone", 63);
                }
            }
        });
        alert.setNegativeButton(R.string.wiz__gen__cancel, null);

        // --------------------------
        // show the dialog
        // --------------------------
        Dialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(bg);
        dialog.show();
    }

    //------------------------------------------
    // return the selected entry to the widget
    //------------------------------------------
    void selectWidgetEntry(int position)
    {
        // The record's entries are copied into a new map so the widget store holds its own map;
        // putAll copies the references, so the values themselves are shared.
        HashMap<Object, Object> fav_entry = SpeechList.records.get(position);

        // Cleared at the start, and since widgetMode is static, fragments created later start
        // without the selection bar.
        widgetMode = "";
        HashMap<Object, Object> widget_map = new HashMap<>();
        widget_map.putAll(fav_entry);

        // ------------------------------------------------------
        // set special key for tracking fav -> widget link
        // ------------------------------------------------------
        widget_map.put("fav_uid", fav_entry.get("uid"));

        // acti_alpha.widgetId names the widget being configured, and the same id goes back in the
        // result intent below.
        AppSettings.WidgetStore.widgetStore.put(acti_alpha.widgetId, widget_map);

        // ---------------------------
        // copy file to widget
        // ---------------------------
        String file_name = (String) fav_entry.get("file_play");
        File from_file = AudioFileUtils.getFavoriteFile(file_name);
        // The copy keeps the same file name in the widget audio folder, so the file_play key
        // copied into widget_map names the copy too.
        File to_file = FileUtils.resolveFile("app_files:", AppSettings.AudioConstants.widgetAudioDir, file_name);
        FileUtils.copyFile(from_file, to_file);

        // -----------------------------------------------------------
        // return the result to the activity and close it
        // -----------------------------------------------------------
        Activity host = this.getActivity();
        Intent result_value = new Intent();
        result_value.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, acti_alpha.widgetId);
        // RESULT_OK with the widget id, then finish closes the host activity.
        host.setResult(Activity.RESULT_OK, result_value);
        host.finish();
    }

    // -----------------------
    // create the entry's audio file,
    // then the command is run again
    // -----------------------
    void ensureAudioFile(int position, String command)
    {
        // Creates the audio file the command needs and lets an event bring the command back to
        // onItemAction. Entries of any type other than tts or file get nothing, and their command
        // never runs.
        if (synthBusy == true) { return; }

        final HashMap<Object, Object> map = SpeechList.records.get(position);

        String type = (String) map.get("type");
        String file_play = (String) map.get("file_play");

        if (type.equals("tts"))
        {
            String text = (String) map.get("text");
            String locale = (String) map.get("lang");
            String engine = (String) map.get("engine");
            String voice = (String) map.get("voice");

            // These casts need Float values in the record; a Double or Integer stored there throws
            // ClassCastException.
            float pitch = (float) map.get("pitch");
            float rate = (float) map.get("speed");

            // ---------------------------------------------
            // synthesize to a new randomly named file
            // ---------------------------------------------
            if (file_play.isEmpty())
            {
                // A tts entry that already has a file name skips synthesis entirely. The new name
                // is written to the record at once. Example: if randomDigits returns R, the file
                // is R.wav in the favorites folder.
                String random = MathUtils.randomDigits(10);
                file_play = random + ".wav";
                map.put("file_play", file_play);

                // ---------------------------------------
                // when tts is done, the command is run again
                // ---------------------------------------
                DataMap data = new DataMap("fg_favo synthed", true, "command", command, "position", position);
                // The DataMap comes back through the event bus. onData reruns the command only
                // when the posted map has both fg_favo synthed and tts-save ondone.
                TtsManager.speakCachedFile(text, locale, engine, voice, rate,pitch, "app_files:", AppSettings.AudioConstants.favoriteAudioDir, file_play, data);
            }
        }

        // File entries always get fresh names here; onItemAction calls this only while file_play
        // is empty.
        if (type.equals("file"))
        {
            String file_ast = (String) map.get("file_ast");

            // ----------------------------------------
            // new random file names for the entry
            // ----------------------------------------
            String random = MathUtils.randomDigits(10);

            file_play = random + ".wav";
            map.put("file_play", file_play);

            // Example for random R: the play file is R.wav, the raw file is R_raw.wav, and the
            // temp file is R.mp3 in the cache folder.
            String file_raw = random + "_raw.wav";
            map.put("file_raw", file_raw);

            final File ffile_raw = AudioFileUtils.getFavoriteFile(file_raw);
            final File ffile_play = AudioFileUtils.getFavoriteFile(file_play);

            // Each conversion has its own temp name in the cache directory, so a second conversion
            // started before the first finishes does not write over its temp file.
            File temp_file = FileUtils.resolveFile("app_files:", AppSettings.AudioConstants.cacheAudioDir, random + ".mp3");

            // ----------------------------
            // copy asset media to temp file
            // ----------------------------
            AssetUtils.copyAsset("pre_sounds", file_ast, temp_file.getAbsolutePath());	// store to temp file
            // Any earlier file at the raw name is removed before ffmpeg writes to it.
            ffile_raw.delete();

            // The arguments come from EffectFilters, reading the temp file and writing the raw
            // wav.
            String[] command_array = EffectFilters.buildWavArgs(temp_file, ffile_raw);

            // -----------------------------------------------------
            // convert the temp file to the raw wav with ffmpeg
            // -----------------------------------------------------
            try {
            // The command resumes only from onSuccess. If another ffmpeg command is still running,
            // execute throws, and the catch below empties file_play so the next click tries again.
            FFmpeg.getInstance(getHostActivity()).execute(command_array, new FFmpegExecuteResponseHandler()
            {
                @Override
                public void onProgress(String message)
                {
                    Log.v("ffmpeg-onProgress", message);	// for progress coming from ffmpeg
                }

                @Override
                public void onFailure(String message)
                {
                    Log.v("ffmpeg-onFailure", message);
                    // On failure no event is posted, so the command never runs. file_play is
                    // emptied, so the next click converts again.
                    map.put("file_play", "");
                    MessageUtils.showToastRes(getHostActivity(), R.string.wiz__gen__problem_appeared);
                }

                @Override
                public void onSuccess(String message)
                {
                    Log.v("ffmpeg-onSuccess", message);
                    // The play file is a copy of the raw output, so both names in the record point
                    // to real files. The event then carries both keys onData waits for, plus the
                    // command and position.
                    FileUtils.copyFile(ffile_raw, ffile_play);

                    // ---------------------------------------
                    // when conversion is done, the command is run again
                    // ---------------------------------------
                    EventLogger.sendEvent("fg_favo synthed", true, "tts-save ondone", true, "command", command, "position", position);
                }

                @Override
                public void onStart() { }

                @Override
                public void onFinish() { }
            });
            } catch (FFmpegCommandAlreadyRunningException e) { e.printStackTrace(); map.put("file_play", ""); }
        }
    }

    //---------------------------------------------
    // run the command once the entry has an audio file
    //---------------------------------------------
    void onItemAction(final int position, final String action)
    {
        // Example: a play click on a tts entry with empty file_play calls ensureAudioFile. When
        // the synth event returns with command play_wav, this method runs again, finds the name
        // set and plays it.
        final HashMap<Object, Object> map = SpeechList.records.get(position);

        String file_play = (String) map.get("file_play");

        // -------------------------------------------
        // before play, make sure we have file
        // -------------------------------------------
        if (file_play.isEmpty() == true)
        {
            ensureAudioFile(position, action);
        }
        else
        {
            // The actions show menus and dialogs and start playback, so they are posted to the ui
            // thread whatever thread delivered the event.
            if (file_play.isEmpty() == false)
            {
                // ----------------------------------
                // run on the ui thread
                // ----------------------------------
                getHostActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (action.equals("play_wav"))
                        {
                            // Read again inside the runnable, from the record as it stands when
                            // the runnable runs.
                            String file_play = (String) map.get("file_play");

                            // Played at pitch and rate 1f with no completion event, and then the
                            // host is told that playback started.
                            TtsManager.speakFromFile("app_files:", AppSettings.AudioConstants.favoriteAudioDir, file_play, 1f, 1f, null);
                            getHostActivity().onPlaybackStarted();
                        }

                        // Any other action string does nothing. The menu action also passes the
                        // audio check above, so for an entry without audio the menu appears only
                        // after the file is made.
                        if (action.equals("menu-btn")) { showItemMenu(position); }

                        if (action.equals("widget_sel")) { selectWidgetEntry(position); }
                    }
                });
            }
        }
    }

    //------------------------------------
    // handle events posted to this fragment
    //------------------------------------
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onData(DataMap data)
    {
        // -------------------------
        // refresh fav list
        // -------------------------
        if (data.containsKey("fav-list reloaded") == true)
        {
            refreshList();
        }

        // The checks in this method are separate ifs, not else-ifs, so one event can trigger
        // several blocks. A return inside any block ends onData and skips the checks after it.
        if (data.containsKey("fg_favo - clicked") == true)
        {
            int position = data.getInt("position");
            String action = data.getString("command");

            onItemAction(position, action);
        }

        // perform command from earlier now temp file ready for play
        if (data.hasAll("fg_favo synthed", "tts-save ondone") == true)
        {
            // position and command are the ones given to ensureAudioFile, so the original click
            // resumes.
            int position = data.getInt("position");
            String command = data.getString("command");

            onItemAction(position, command);
        }

        if (data.containsKey("fg_favo - sel_for_widget") == true)
        {
            int position = data.getInt("position");
            // Widget selection also passes the audio check, so an entry reaches the widget only
            // with a file to copy.
            onItemAction(position, "widget_sel");
        }

        // ---------------------------
        // user result
        // from user file chooser
        // ---------------------------
        // write favo to another audio file for sharing
        if (data.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 33, ActivityResultKey.result_code, Activity.RESULT_OK) == true)
        {
            // Request 33 comes from saveFavorite, and pendingFile is the file stored there. A
            // cancelled picker gives a different result code and matches nothing.
            Intent intent = (Intent) data.get(ActivityResultKey.data);

            if (intent != null)
            {
                Uri uri = intent.getData();
                AudioFileUtils.convertToMp3ToUri(getActivity(), "", pendingFile, uri);
            }
        }

        // ---------------------------------------------
        // write after user chosen output folder
        // ---------------------------------------------
        if (data.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 63, ActivityResultKey.result_code, Activity.RESULT_OK) == true)
        {
            Intent intent = (Intent) data.get(ActivityResultKey.data);
            // This return ends onData and skips every later check for this event.
            if (intent == null) { return; }

            Uri uri = intent.getData();
            // ringtoneFile and ringtoneType come from the last setRingtone, unless a later contact
            // result replaced ringtoneFile.
            AudioFileUtils.convertToMp3ForSdk(getHostActivity(), ringtoneFile, uri, ringtoneType);
        }

        // -------------------------------------------------------
        // training: speak the entry, then wait for tts to stop
        // -------------------------------------------------------
        if (data.containsKey("fav_list_item train__pt1") == true)
        {
            int position = data.getInt("position");

            // Any speech still playing is stopped before the checks, even when training then does
            // not start.
            TtsManager.stopQuietly();

            HashMap<Object, Object> map = SpeechList.records.get(position);

            String lang = (String) map.get("lang");
            String text = (String) map.get("text");

            FragmentActivity context = getActivity();
            // Offline shows a toast and ends onData, and a language status other than 2 ends it
            // silently. Either way trainPosition keeps its old value.
            if (NetworkUtils.isNetworkAvailable() == false) { MessageUtils.showOfflineToast(context); return; }
            if (VoiceInput.getLanguageStatus() != 2) { return; }

            // Kept in fields because the later steps receive only event keys, not the entry.
            trainPosition = position;
            trainText = text;

            // ---------------------------------------
            // speak the entry text
            // ---------------------------------------
            DataMap dataToPost = new DataMap("fav_list train_tts_stopped__pt2", true);
            // The map is posted when speaking ends, and the next block acts only if the map also
            // carries tts ondone.
            AudioFileUtils.speakWithDefaults(trainText, lang, dataToPost);
        }

        // ------------------------------------------------
        // ask the user to say the entry text
        // ------------------------------------------------
        if (data.hasAll("fav_list train_tts_stopped__pt2", "tts ondone") == true)
        {
            // The record is read again through trainPosition, so the prompt shows the entry text
            // as it is stored now.
            HashMap<Object, Object> map = SpeechList.records.get(trainPosition);

            String lang = (String) map.get("lang");
            String text = (String) map.get("text");

            String language_name = LanguageFlags.languageName(lang);

            // The prompt is the speak-now string, then the language name in brackets, then the
            // entry text; the recognizer result returns under request code 4.
            VoiceInput.startVoiceRecognitionWithLanguage(getActivity(), lang, LocaleUtils.getResourceString(R.string.wiz__gen__speak_now) + "\n[ " + language_name + " ]\n\n\n" + text, 4);
        }

        // --------------------------------------------
        // compare the user's speech to the entry text
        // --------------------------------------------
        if (data.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 4, ActivityResultKey.result_code, Activity.RESULT_OK) == true)
        {
            Intent intent = (Intent) data.get(ActivityResultKey.data);
            // Only the first recognizer result is compared.
            ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (results.size() > 0)
            {
                String user_text = results.get(0);

                HashMap<Object, Object> map = SpeechList.records.get(trainPosition);

                String lang = (String) map.get("lang");
                String text = (String) map.get("text");

                // Both sides are normalized with the entry's language, and the results must then
                // be exactly equal.
                String clean_text_original = TextUtils.normalizeText(text, lang);
                String clean_text_user = TextUtils.normalizeText(user_text, lang);

                if (clean_text_original.equals(clean_text_user) == true)
                {
                    // A correct answer shows a dialog on a colored background that depends on the
                    // dark theme setting, and the verdict is spoken in the app locale.
                    ColorDrawable right = ColorUtils.createColorDrawable(-14163369, ThemeManager.darkTheme);

                    String value = LocaleUtils.getResourceString(R.string.train__right);
                    MessageUtils.showDialogWithBackground(getHostActivity(), value + "\n\n" + text, right);
                    AudioFileUtils.speakWithDefaults(value, AppConfig.LocaleConfig.localeName, null);
                }
                else
                {
                    String value = LocaleUtils.getResourceString(R.string.train__wrong);
                    String you_said = LocaleUtils.getResourceString(R.string.train__you_said);
                    // A wrong answer shows the normalized recognized text, not the raw one, so the
                    // user sees what was actually compared.
                    MessageUtils.showDialog(getHostActivity(), value + "\n" + you_said + "\n\n" + clean_text_user);
                    AudioFileUtils.speakWithDefaults(value, AppConfig.LocaleConfig.localeName, null);
                }
            }
        }

        // Results for the write-settings request 17 need no handling; the block only matches them.
        if (data.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 17) == true)
        {
            // nothing to do for this request
        }

        // -----------------------------------------------------------
        // contact picked from list, write file
        // -----------------------------------------------------------
        if (data.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 2031, ActivityResultKey.result_code, Activity.RESULT_OK) == true)
        {
            Intent intent = (Intent) data.get(ActivityResultKey.data);
            Uri contact_uri = intent.getData();

            // contactPosition was set from the popup menu before the picker opened.
            HashMap<Object, Object> map = SpeechList.records.get(contactPosition);

            String file_name = (String) map.get("file_play");
            String save_name = (String) map.get("display");
            File file = AudioFileUtils.getFavoriteFile(file_name);

            // Missing audio ends onData without touching the ringtone fields.
            if (file.exists() == false) { return; }

            ringtoneUri = contact_uri;
            ringtoneFile = file;

            // --------------------------------
            // sdk 29 and newer: write directly
            // --------------------------------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // On api 29 and newer the contact's ringtone is written at once, with no target
                // document.
                AudioFileUtils.convertToMp3ToRingtone(getHostActivity(), file, null, contact_uri);
            }

            // -----------------------------------------------
            // sdk 28 and older, user chooses file out
            // -----------------------------------------------
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            {
                // On api 28 and older a document picker comes first, and its result returns as
                // request 2032.
                FileUtils.startCreateDocument(getHostActivity(), save_name, "ringtone", 2032);
            }
        }

        // ---------------------------------------
        // extra step only for older than
        // sdk 29 for out location to be picked
        // ---------------------------------------
        if (data.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 2032, ActivityResultKey.result_code, Activity.RESULT_OK) == true)
        {
            Intent intent = (Intent) data.get(ActivityResultKey.data);
            Uri save_uri = intent.getData();

            if (intent != null)
            {
                // Uses the file and contact stored under 2031, since this event carries only the
                // chosen document.
                AudioFileUtils.convertToMp3ToRingtone(getHostActivity(), ringtoneFile, save_uri, ringtoneUri);
            }
        }
    }

    // ------------------------------------------
    // create with the given column count
    // ------------------------------------------
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * The count goes into the arguments so onCreate can read it back, also when the system
     * recreates the fragment.
     */
    public static FavoritesFragment newInstance(int column_count)
    {
        FavoritesFragment fragment = new FavoritesFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, column_count);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Assigned in onCreateView and null before that; refreshList checks it, while showItemMenu
     * relies on it being set.
     */
    RecyclerView favoList;
}
