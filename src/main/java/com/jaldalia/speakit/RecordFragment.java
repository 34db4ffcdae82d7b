/*
 * A microphone recording screen built on static state that is shared by every instance and
 * outlives the view. A take is recorded through PcmRecorder into recNowFile, and stopping it moves
 * that file to playFile and copies it to playPre1File as the unprocessed source. When the dirty
 * flag is set, effects, speed and pitch are rendered by ffmpeg from playPre1File into
 * playPre3File, which then replaces playFile. User actions such as play, send and add-to-favorites
 * go through runAction, which renders first when dirty and then re-enters itself. Activity results
 * and app events arrive through onData, keyed by request codes 25, 32, 62, 2021 and 2022. A 100 ms
 * ticker refreshes the level bar and the clock while recording.
 */
package com.jaldalia.speakit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.audio.PcmRecorder;
import app.event.DataCallback;
import app.event.DataMap;
import app.util.EventLogger;
import app.util.ActivityResultKey;
import app.util.AppConfig;
import app.util.FileUtils;
import app.util.InputEvent;
import app.util.MathUtils;
import app.util.MessageUtils;
import app.util.LocaleUtils;
import app.util.MapUtils;
import app.util.SoundUtils;
import app.util.ThemeManager;
import app.util.TimeUtils;
import app.util.TtsManager;
import app.util.ViewUtils;

import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AppSetup;
import com.jaldalia.speakit.audio.AudioFileUtils;
import com.jaldalia.speakit.audio.EffectFilters;
import com.jaldalia.speakit.favorites.SpeechList;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Acts as its own click, seek-bar and event listener, so every button and both sliders route into
 * the switch statements below.
 */
public class RecordFragment extends Fragment implements View.OnClickListener, DataCallback, SeekBar.OnSeekBarChangeListener{

    /**
     * Bound to the looper of the thread that constructs the fragment; the ticker reposts itself
     * here.
     */
    public Handler handler = new Handler();
    /**
     * handler is declared just above so it is set before this initializer runs; the runnable only
     * reads handler when it runs.
     */
    public Runnable ticker = createTicker();
    /**
     * Holds "alarm", "notification" or "ringtone" from setAsSound, so the dialog callback and the
     * request-62 result know which sound to set.
     */
    public String pendingAction = "";
    /**
     * Contact Uri kept from the request-2021 result; the request-2022 result on older SDKs needs
     * it again.
     */
    public Uri ringtoneUri = null;

    private ImageButton renameBtn;
    private Button favBtn;
    private Button playBtn;
    private Button record2Btn;
    private Button sendBtn;
    private ImageButton speedResetBtn, pitchResetBtn;
    private ImageView micImage;
    private TextView titleView, timeLabel;
    private TextView speedLabel, pitchLabel;
    private TextView strengthLabel;
    private Button fxBtn;
    private Button loadBtn;
    private Button pauseBtn;
    private Button recordBtn;
    private LinearLayout commandBar1,commandBar2;
    private TableLayout commandBar3;
    private SeekBar speedBar;
    private SeekBar pitchBar;
    private Switch toolbarSwitch;

    private Animation pulseAnim;

    /**
     * Time of the last accepted level, used by setStrength to decay the previous value over 500
     * ms.
     */
    private long lastLevelTime= 0;
    /**
     * Last accepted level, from updateLevel as the peak divided by 32000.
     */
    private float level= 0;

    //UI state
    public static HashMap<Object, Object> filters= new HashMap<>();
    public static boolean recording= false;
    public static boolean armed= false;
    public static boolean paused= false;
    /**
     * 0 when idle, 1 after startTake; updateButtonLabels shows Record for 0 and Stop for anything
     * else.
     */
    public static int recordState = 0;
    /**
     * Set when a take starts; also the date source for default titles and favorites.
     */
    public static long startTime = 0;
    /**
     * Time of the latest ticker run; updateTime measures up to it while recording is not paused.
     */
    public static long lastTick= 0;
    /**
     * Set at take start and at each pause; resumeRecording measures the paused span from it.
     */
    public static long segmentStart= 0;
    /**
     * Total paused time, grown at each resume and reset to 0 by startTake.
     */
    public static long accumulatedTime = 0;
    /**
     * Static, so the title survives recreation of the view; setTitle and loadFavorite write it.
     */
    public static String title = "";

    /**
     * Static fields initialize in textual order, so this must stay above the File fields that are
     * built from it.
     */
    public static String cacheDir = defaultCacheDir();
    public static File recNowFile = new File(cacheDir, "rec_now.wav"); //live wav file
    /**
     * Lives in the app_cache root given by FileUtils rather than under cacheDir;
     * PcmRecorder.configure receives it next to recNowFile.
     */
    public static File micTmpFile= new File(FileUtils.buildStoragePath("app_cache:", ""), "rec_mic.tmp");
    public static File playPre1File = new File(cacheDir, "rec_play_pre1.wav"); //last saved raw wav recording
    public static File playPre3File = new File(cacheDir, "rec_play_pre3.wav"); //filter render output
    public static File playFile = new File(cacheDir, "rec_play.wav"); //last saved final wav file

    public static File loadFile= new File(cacheDir, "rec_load.mp3"); //external imported file
    /**
     * Set by every change that affects the rendered output; runAction renders only while it is
     * true.
     */
    public static boolean dirty= false;
    /**
     * Set for the length of one render so that renderEffects calls cannot overlap; a call made
     * while it is set returns immediately.
     */
    public static boolean busy= false;
    /**
     * A full block character; strengthLabel is drawn from it and stretched horizontally by
     * setStrength.
     */
    public static String barGlyph= "\u2588";
    /**
     * Slider position from 0 to 100, mapped to and from the speed setting by AudioFileUtils.
     */
    public static int speedValue= 0;
    public static int pitchValue= 0;

    /**
     * Read once, when the class loads; toggleToolbar writes both this field and the setting.
     */
    public static boolean toolbarShown= AppSettings.DisplaySettings.toolbarsShown;
    public static PcmRecorder recorder= null;

    /**
     * Runs when the effects popup closes. It reads the item check states into filters, marks the
     * output dirty and renders with an empty action, so nothing plays afterwards.
     */
    public class FxDismissListener implements PopupMenu.OnDismissListener{

        @Override
        public void onDismiss(PopupMenu menu){
            // Reads from the popupMenu field, which showFxMenu sets to the menu that is open.
            EffectFilters.collectEffects(popupMenu, filters);
            dirty= true;
            renderEffects("");
        }
    }

    /**
     * Flips the check mark of the clicked effect and marks the output dirty; rendering waits until
     * the popup is dismissed.
     */
    public class ToggleMenuItemListener implements PopupMenu.OnMenuItemClickListener{
        public boolean onMenuItemClick(MenuItem item){
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // Attaches an empty action view with collapse-action display and a listener that
            // refuses both expand and collapse before the check state is flipped.
            item.setActionView(new View(getHostActivity()));
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item){
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item){
                    return false;
                }
            });

            item.setChecked(!item.isChecked());

            dirty= true;
            return false;
        }
    }

    /**
     * Replaced on each showFxMenu call; FxDismissListener collects effects from it.
     */
    private PopupMenu popupMenu;
    private FFmpeg ffmpeg;

    /**
     * Resolves the audio cache folder under the "app_cache:" root. It runs during static
     * initialization because cacheDir calls it.
     */
    public static String defaultCacheDir(){
        File cacheDir = FileUtils.buildStoragePath(
                "app_cache:",
                AppSettings.AudioConstants.cacheAudioDir);
        return cacheDir.getAbsolutePath();
    }

    public static RecordFragment newInstance(){
        return new RecordFragment();
    }

    public RecordFragment(){
    }

    /**
     * The same pause button pauses a running take, or forwards to TtsManager for playback when no
     * take is running.
     */
    public static void togglePause(){
        if(recording){
            if(paused){
                resumeRecording();
            }else{
                pauseRecording();
            }
        }else{
            TtsManager.togglePause();
        }
    }

    /**
     * Pauses the recorder and marks segmentStart. resumeRecording later measures the elapsed time
     * from this mark.
     */
    public static void pauseRecording(){
        paused = true;
        segmentStart = TimeUtils.currentTime();
        recorder.pause();
    }

    /**
     * Idempotent: once armed it returns true without touching the recorder. Otherwise it needs
     * record permission, configures a new mono 16-bit recorder at the configured sample rate, and
     * sets armed only after every check passes.
     */
    public static boolean prepareRecorder(){
        if(armed){
            return true;
        }

        if(!SoundUtils.hasRecordAudioPermission()){
            return false;
        }

        // When recNowFile already exists and FileUtils.isMissing reports true for it, arming stops
        // here.
        if(recNowFile.exists()){
            if(FileUtils.isMissing(recNowFile)) return false;
        }

        recorder= new PcmRecorder();

        try{
            recorder.configure(micTmpFile.getAbsolutePath(),
                recNowFile.getAbsolutePath(),
                AppSettings.AudioConstants.sampleRate, 1, 16);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

        // A recorder whose audioRecord is still null after configure counts as a failure, and
        // armed stays false.
        if(recorder.audioRecord==null){
            return false;
        }

        armed= true;

        return true;
    }

    /**
     * Adds the paused span to accumulatedTime. For example, pausing at 10000 ms and resuming at
     * 13500 ms adds 3500.
     */
    public static void resumeRecording(){
        paused = false;
        long now= TimeUtils.currentTime();
        long elapsed= now-segmentStart;

        accumulatedTime= accumulatedTime+elapsed;

        recorder.resume();
    }

    /**
     * Returns false if a take is already running or if the recorder cannot be armed or started.
     * The timing fields are reset only after recorder.start succeeds, so a failed start leaves
     * them as they were.
     */
    public static boolean  startTake(){
        if(recording){
            return false;
        }

        if(!armed){
            if(!prepareRecorder()) return false;
        }

        if(!recorder.start()) return false;

        startTime= TimeUtils.currentTime();
        segmentStart= startTime;
        accumulatedTime= 0;

        recordState= 1;
        recording= true;

        return true;
    }

    /**
     * Ends a take. The recorder is stopped before its output file is moved, and playback is
     * stopped quietly. The raw file is also kept as playPre1File, the source for later renders.
     */
    public static boolean saveRecording(){
        //stop recording
        //move file
        if(recorder==null) return false;
        if(!recording) return false;

        recorder.stop();
        TtsManager.stopQuietly();

        // Both targets are removed first, because File.renameTo with an existing target behaves
        // differently across platforms.
        playFile.delete();
        playPre1File.delete();

        // The finished take becomes the playable file; the copy below keeps an untouched raw
        // source that effects render from.
        recNowFile.renameTo(playFile);
        FileUtils.copyFile(playFile, playPre1File);

        // Dirty makes the next action render the current effects onto the new take; armed false
        // makes the next startTake build a new recorder.
        dirty= true;
        recording= false;
        armed= false;
        recordState= 0;

        return true;
    }

    /**
     * Looks up every view in frag_record, registers this fragment as the listener, then brings
     * labels, layout, title, timer and colors up to date from the static state.
     */
    private void bindViews(View rootView){
        titleView= rootView.findViewById(R.id.title_str);
        titleView.setOnClickListener(this);

        timeLabel= rootView.findViewById(R.id.info_str);

        renameBtn= rootView.findViewById(R.id.trash_btn);
        renameBtn.setOnClickListener(this);

        favBtn= rootView.findViewById(R.id.fav_btn);
        favBtn.setOnClickListener(this);

        playBtn= rootView.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);

        record2Btn= rootView.findViewById(R.id.record2_btn);
        record2Btn.setOnClickListener(this);

        sendBtn= rootView.findViewById(R.id.send_mp3_btn);
        sendBtn.setOnClickListener(this);

        recordBtn= rootView.findViewById(R.id.record_btn);
        recordBtn.setOnClickListener(this);

        commandBar1= rootView.findViewById(R.id.command_bar_1__lay);
        commandBar2= rootView.findViewById(R.id.command_bar_2__lay);
        commandBar3= rootView.findViewById(R.id.command_bar_3__lay);

        speedLabel= rootView.findViewById(R.id.speed_txt);
        speedBar= rootView.findViewById(R.id.speed_sbar);
        speedResetBtn= rootView.findViewById(R.id.speed_x1_btn);

        pitchLabel= rootView.findViewById(R.id.pitch_txt);
        pitchBar= rootView.findViewById(R.id.pitch_sbar);
        pitchResetBtn= rootView.findViewById(R.id.pitch_x1_btn);

        loadBtn= rootView.findViewById(R.id.load_btn);
        loadBtn.setOnClickListener(this);

        strengthLabel= rootView.findViewById(R.id.strength_txt);
        micImage= rootView.findViewById(R.id.mic_big_img);

        pauseBtn= rootView.findViewById(R.id.pause_btn);
        pauseBtn.setOnClickListener(this);

        toolbarSwitch= rootView.findViewById(R.id.switch1);
        toolbarSwitch.setOnClickListener(this);

        fxBtn= rootView.findViewById(R.id.fx_btn);
        fxBtn.setOnClickListener(this);

        speedBar.setOnSeekBarChangeListener(this);
        pitchBar.setOnSeekBarChangeListener(this);
        speedResetBtn.setOnClickListener(this);
        pitchResetBtn.setOnClickListener(this);

        // Both sliders run from 0 to 100, the range of speedValue and pitchValue; loadSliders
        // comes after so it sets progress within that range.
        speedBar.setMax(100);
        pitchBar.setMax(100);

        loadSliders();

        record2Btn.setSoundEffectsEnabled(false);

        // A five-block shape of one, three and one glyphs on three lines, which setStrength
        // stretches sideways.
        strengthLabel.setText(barGlyph+"\n"+barGlyph+barGlyph+barGlyph+"\n"+barGlyph);
        // titleView must already be bound, because setTitle writes into it.
        setTitle(AppSettings.DisplaySettings.title);

        applyTheme();
        updateLayout();
        updateButtonLabels();
        updatePauseButton();
        setToolbarVisible(toolbarShown);
        updateTime();

        commandBar1.setBackgroundColor(ThemeManager.primaryColor);
        commandBar2.setBackgroundColor(ThemeManager.primaryColor);
        commandBar3.setBackgroundColor(ThemeManager.primaryColor);

        ffmpeg = FFmpeg.getInstance(getHostActivity());//instance for current context
        ffmpeg.isFFmpegCommandRunning();
    }

    /**
     * Collapses whitespace in the title; an empty result stops export, share and the older-SDK
     * ringtone save.
     */
    public String safeTitle(){
        return AudioFileUtils.collapseSpaces(title);
    }

    /**
     * Each run first checks recording, so the loop stops by itself on the tick after a take ends.
     * Otherwise it reposts itself 100 ms later and updates lastTick before refresh, so updateTime
     * sees the new time.
     */
    public Runnable createTicker(){
        Runnable action= new Runnable(){
            @Override
            public void run(){
                if(!recording){
                    return;
                }

                handler.postDelayed(this, 100);

                lastTick= TimeUtils.currentTime();

                refresh();
            }
        };

        return action;
    }

    /**
     * Without hideIconText, the text color is made fully opaque. With it, the alpha byte is
     * cleared, so the texts become transparent and the speed/pitch labels are blanked.
     */
    public void applyTheme(){
        boolean hideIconText= AppConfig.LocaleConfig.hideIconText;
        // For example, a text color of 0x80336699 becomes 0xff336699 here, and 0x00336699 under
        // hideIconText.
        int color = sendBtn.getCurrentTextColor() | 0xff000000;

        if(hideIconText){
            color= sendBtn.getCurrentTextColor() & 0xffffff;
        }

        ViewUtils.setTextColorAll(color, favBtn, playBtn, record2Btn, sendBtn, fxBtn, recordBtn, loadBtn, speedLabel, pitchLabel);

        //hiding labels
        if(hideIconText){
            speedLabel.setText("");
            pitchLabel.setText("");
        }else{
            speedLabel.setText(R.string.wiz__gen__speed);
            pitchLabel.setText(R.string.wiz__gen__pitch);
        }
    }

    /**
     * Flips the toolbar flag, stores it in settings and animates only command bars 1 and 3; bar 2
     * stays as it is.
     */
    public void toggleToolbar(){
        toolbarShown= !toolbarShown;
        AppSettings.DisplaySettings.toolbarsShown = toolbarShown;

        if(toolbarShown){
            ViewUtils.animateVisibility(View.VISIBLE, R.anim.toolbar_show, commandBar1, commandBar3);
        }else {
            ViewUtils.animateVisibility(View.GONE, R.anim.toolbar_hide, commandBar1, commandBar3);
        }
    }

    /**
     * The result arrives as request code 25 in onData.
     */
    public void openFilePicker(){
        // The wildcard type combined with EXTRA_MIME_TYPES limits the picker to audio and video
        // documents.
        Intent intent=  new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes = {"audio/*", "video/*"};

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        try{
            // Started from the host activity. Any exception, such as a missing picker app, is
            // printed and no import happens.
            getHostActivity().startActivityForResult(intent, 25);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps each menu item to a share, export or set-as-sound step, then dismisses the menu
     * explicitly.
     */
    public void showSendMenu(){
        final PopupMenu menu= new PopupMenu(getHostActivity(), sendBtn, Gravity.BOTTOM);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item){
                int id= item.getItemId();

                if(id==R.id.send_voice){
                    shareRecording();
                }

                if(id==R.id.save){
                    exportMic();
                }

                if(id==R.id.alarm){
                    setAsSound("alarm");
                }

                if(id==R.id.notification){
                    setAsSound("notification");
                }

                if(id==R.id.contact_all){
                    setAsSound("ringtone");
                }

                if(id==R.id.contact_one){
                    showContactDialog();
                }

                menu.dismiss();
                return false;
            }
        });

        menu.inflate(R.menu.menu_send);
        menu.show();
    }

    //-----------------------------------------
    //player/ffmpeg

    void playRecording(){
        // Does nothing until a take, import or favorite has produced playFile.
        if(!playFile.exists()) return;

        SoundUtils.adjustVolumeStep(0.5f, 3, 15, 5);

        getHostActivity().stopSound();
        // Speed, pitch and filters were already rendered into playFile by renderEffects, so the
        // file is played as it is.
        TtsManager.playAudio(playFile.getAbsolutePath(), 1.0f, 1.0f, null);

        getHostActivity().onPlaybackStarted();
    }

    /**
     * Checks record permission with request code 9999, then starts or saves the take. Each UI
     * change happens only when the state change succeeded.
     */
    public void toggleRecord(){
        if(!SoundUtils.checkRecordAudioPermission(getHostActivity(), 9999, true)){
            return;
        }

        if(!recording){
            boolean ok= startTake();

            if(!ok) return;
            startRecordingUi();
        }else{
            boolean ok= saveRecording();

            if(!ok) return;
            stopRecordingUi();
            // saveRecording leaves paused as it is, so a take saved while paused is cleared here.
            paused= false;
            updatePauseButton();
        }
    }

    /**
     * When no take is running, only the animation is cleared and the button keeps its visibility;
     * while recording it is shown and pulses when paused.
     */
    public void updatePauseButton(){
        if(!recording) {
            pauseBtn.setAnimation(null);
        }else{
            pauseBtn.setVisibility(View.VISIBLE);

            if(paused){
                ViewUtils.playAnimationRes(pauseBtn, R.anim.fg_big__pulsing);
            }else{
                pauseBtn.setAnimation(null);
            }
        }
    }

    public void startRecordingUi(){
        setRecordingUi(true);
        startTicker();
        ViewUtils.playAnimationRes(recordBtn, R.anim.fg_big__pulsing);
        updatePauseButton();
        updateButtonLabels();
        // An empty title makes setTitle fall back to the date of the new startTime.
        setTitle("");
    }

    public void stopRecordingUi(){
        setRecordingUi(false);
        updatePauseButton();
        updateButtonLabels();
        recordBtn.setAnimation(null);
    }

    /**
     * Ends any running take before an action that needs playFile, and clears a leftover pause
     * state.
     */
    public void stopActive(){
        if(recording){
            saveRecording();
            stopRecordingUi();
        }if(paused){
            paused= false;
            updatePauseButton();
        }
    }

    /**
     * Edits the title in a themed dialog. An empty entry leaves the title unchanged, and Cancel
     * does nothing.
     */
    public void showRenameDialog(){
        final String current= title;
        final EditText input= new EditText(getContext());

        input.setText(current);
        ViewUtils.setSelectionSafe(input, 1000);
        input.setHint(R.string.wiz__gen__type_new_name);

        GradientDrawable outline= ThemeManager.createBackground();
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.wiz__gen__rename);
        builder.setMessage(current);
        builder.setView(input);

        builder.setPositiveButton(R.string.wiz__gen__rename,
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id){
                    String val = input.getText().toString();
                    if(val.isEmpty())
                        return;
                    else
                        setTitle(val);
                }
            });

        builder.setNegativeButton(R.string.wiz__gen__cancel,
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id){

                }
            });

        Dialog dialog = builder.create();
        // The window exists only after create, so the background is set between create and show.
        dialog.getWindow().setBackgroundDrawable(outline);
        dialog.show();
    }

    /**
     * Needs an existing playFile and both permissions. The contact is picked under code 2021,
     * which onData continues.
     */
    void showContactDialog(){
        if(!playFile.exists()) return;

        // Media permissions use request code 9999 and the write-settings request uses 17; a false
        // return from either stops the dialog.
        if(!SoundUtils.requestMediaPermissions(getHostActivity(), "con", true, 9999)) return;
        if(!SoundUtils.requestWriteSettings(getHostActivity(), true, 17)) return;

        GradientDrawable outline = ThemeManager.createBackground();
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setTitle(AudioFileUtils.buildStepsHint("title contact ringtone"));
        builder.setMessage(AudioFileUtils.buildStepsHint("msg step set n save list"));

        builder.setPositiveButton(R.string.wiz__gen__ok,
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id){
                    SoundUtils.pickContact(getHostActivity(), 2021);
                }
            });

        builder.setNegativeButton(R.string.wiz__gen__cancel, null);

        Dialog dialog= builder.create();
        dialog.getWindow().setBackgroundDrawable(outline);
        dialog.show();
    }

    /**
     * Nothing is exported without a playFile or when the cleaned title is empty.
     */
    void exportMic(){
        if(!playFile.exists()) return;

        String cleanTitle= safeTitle();
        if(cleanTitle.isEmpty()) return;

        // The save location comes back as request 32, and onData writes the MP3 there.
        FileUtils.startCreateDocument(getHostActivity(), cleanTitle, "mic", 32);
    }

    /**
     * Returns when the cleaned title is empty. An active recording is saved before sharing.
     */
    void shareRecording(){
        String cleanTitle= safeTitle();
        if(cleanTitle.isEmpty()) return;

        // Saves a running take first, so playFile holds the latest audio before conversion.
        stopActive();

        String title= this.title;

        String tra= AudioFileUtils.collapseSpaces(title);
        if(tra.isEmpty()){
            title= TimeUtils.formatDate(startTime);
            String dated= title+" - "+tra;

            if(!tra.isEmpty()){
                title= dated;
            }
        }

        // Converts playFile to MP3 under the computed title and hands it to the host activity.
        AudioFileUtils.convertToMp3AndOpen(getHostActivity(), title, playFile);
    }

    /**
     * On a phone, keyboardVisible hides the command bars and shows only the second record
     * button. On a tablet, that button is always hidden.
     */
    public void updateLayout(){
        boolean isTablet= AppConfig.EnvInfo.isTablet;

        if(!isTablet){
            if(AppConfig.EnvInfo.keyboardVisible){
                commandBar1.setVisibility(View.GONE);
                commandBar2.setVisibility(View.GONE);
                commandBar3.setVisibility(View.GONE);
                record2Btn.setVisibility(View.VISIBLE);
            }else{
                commandBar1.setVisibility(View.VISIBLE);
                commandBar2.setVisibility(View.VISIBLE);
                commandBar3.setVisibility(View.VISIBLE);
                record2Btn.setVisibility(View.GONE);

                // After every bar is shown, bars 1 and 3 are hidden again if the user turned the
                // toolbar off.
                setToolbarVisible(toolbarShown);
            }
        }
        if(isTablet) record2Btn.setVisibility(View.GONE);

    }

    /**
     * Both record buttons show Record with a microphone icon when recordState is 0, and Stop with
     * a stop icon otherwise.
     */
    public void updateButtonLabels(){
        if(recordState==0){
            recordBtn.setText(R.string.wiz__gen__record);
            record2Btn.setText(R.string.wiz__gen__record);
            record2Btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mic, 0, 0);
            recordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mic_big, 0, 0);
        }else{
            recordBtn.setText(R.string.wiz__gen__stop);
            record2Btn.setText(R.string.wiz__gen__stop);
            record2Btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop, 0, 0);
            recordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop_big, 0, 0);
        }
    }

    /**
     * Turns the stored speed and pitch settings into 0 to 100 slider positions.
     */
    public void loadSliders(){
        speedValue = AudioFileUtils.speedToPercent(AppSettings.DisplaySettings.speed);
        speedBar.setProgress(speedValue);

        pitchValue = AudioFileUtils.rateToPercent(AppSettings.DisplaySettings.pitch);
        pitchBar.setProgress(pitchValue);
    }

    public void startTicker(){
        // The first tick comes 100 ms after the start; each later tick reposts itself.
        handler.postDelayed(ticker, 100);
    }

    /**
     * Saves the current title, stops receiving events and the ticker and resets the recorder, which
     * ends a running take. armed becomes false so the next start reconfigures it.
     */
    @Override
    public void onDestroyView(){
        AppSettings.DisplaySettings.title= title;
        // Unregisters so that events and activity results no longer reach a fragment without
        // views.
        EventLogger.removeListener(this);
        handler.removeCallbacks(ticker);

        if(recorder!=null){
            recorder.reset();
        }
        recording= false;
        recordState= 0;
        armed= false;
        super.onDestroyView();
    }
    //-----------------------------------------


    //-----------------------------------------
    //fx

    void bounceView(View v){
        ViewUtils.playAnimationRes(v, R.anim.bubble_big2);
    }

    //post processing

    public void showFxMenu(View view){
        popupMenu= new PopupMenu(getContext(), view);

        popupMenu.setOnMenuItemClickListener(new ToggleMenuItemListener());
        popupMenu.setOnDismissListener(new FxDismissListener());
        popupMenu.inflate(R.menu.menu_fx);
        EffectFilters.applyEffectsToMenu(popupMenu, filters);

        popupMenu.show();
    }

    /**
     * Requests write-settings access with code 17 and needs playFile. On SDK Q and newer, OK
     * converts and sets the sound at once; on P and older, it asks for a save location under code
     * 62, and onData finishes with pendingAction.
     */
    void setAsSound(String type){
        if(!SoundUtils.requestWriteSettings(getHostActivity(), true, 17)) return;
        if(!playFile.exists()) return;
        pendingAction= type;

        GradientDrawable outline= ThemeManager.createBackground();
        AlertDialog.Builder builder= new AlertDialog.Builder(getHostActivity());

        builder.setTitle(AudioFileUtils.getTypeLabelRes(type));
        builder.setMessage(AudioFileUtils.buildStepsHint("msg step save n set list"));

        builder.setPositiveButton(R.string.wiz__gen__ok,
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id){
                    String cleanTitle= safeTitle();

                    // The two version checks do not overlap, so exactly one branch runs.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        AudioFileUtils.convertToMp3ForSdk(getHostActivity(), playFile, null, pendingAction);
                    }

                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
                        FileUtils.startCreateDocument(getHostActivity(), cleanTitle, "ringtone", 62);
                    }
                }
            });

        builder.setNegativeButton(R.string.wiz__gen__cancel, null);

        Dialog dialog= builder.create();
        dialog.getWindow().setBackgroundDrawable(outline);
        dialog.show();
    }

    /**
     * An empty title is replaced by the date name built from startTime. The result is also stored
     * as DisplaySettings.title so it survives the view.
     */
    public void setTitle(String title){
        if(title.isEmpty()){
            this.title= defaultName();
            AppSettings.DisplaySettings.title= this.title;
        }else{
            this.title= title;
            AppSettings.DisplaySettings.title= title;
        }

        // Both branches store the value in DisplaySettings.title, so the view shows the value just
        // set.
        titleView.setText(AppSettings.DisplaySettings.title);
    }

    /**
     * INVISIBLE keeps the layout space of the mic image and the level bar, so nothing shifts when
     * a take starts or stops.
     */
    public void setRecordingUi(boolean visible){
        micImage.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        strengthLabel.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    //-----------------------------------------
    //interface

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.trash_btn:{
                showRenameDialog();
                break;
            }
            case R.id.fav_btn:{
                bounceView(view);
                stopActive();
                runAction("favo_add");
                break;
            }
            case R.id.record_btn:{
                toggleRecord();
                break;
            }
            case R.id.record2_btn:{
                toggleRecord();
                break;
            }
            case R.id.pause_btn:{
                togglePause();
                updatePauseButton();
                break;
            }


            // Returns without playing when TtsManager reports it stopped because the remaining
            // play time exceeded maxRemainingPlayMs.
            case R.id.play_btn:if(TtsManager.stopIfRemainingExceeds(AppSettings.AudioConstants.maxRemainingPlayMs)){
                return;
            }else {
                bounceView(view);
                runAction("play_wav");
                break;
            }
            case R.id.send_mp3_btn:{
                bounceView(view);
                runAction("menu_send");
                break;
            }
            case R.id.fx_btn:{
                bounceView(view);
                showFxMenuForButton();
                break;
            }
            case R.id.load_btn:{
                bounceView(view);
                stopActive();
                openFilePicker();
                break;
            }
            case R.id.speed_x1_btn:{
                // Resets speed to 1.0 and leaves pitch unchanged, then renders and plays with the
                // new speed.
                setSpeedPitch(1.0f, -1.0f);
                dirty= true;
                runAction("play_wav");
                break;
            }
            case R.id.pitch_x1_btn:{
                setSpeedPitch(-1.0f, 1.0f);
                dirty= true;
                runAction("play_wav");
                break;
            }
            case R.id.switch1:{
                toggleToolbar();
                break;
            }
        }
    }

    /**
     * Reacts only to user drags, so setProgress calls from loadSliders and setSpeedPitch write
     * nothing back. Each change updates the setting, and rendering waits for the drag to end.
     */
    public void onProgressChanged(SeekBar sbar, int value, boolean fromUser){
        if(!fromUser) return;

        switch(sbar.getId()){
            case R.id.speed_sbar: speedValue= value; AppSettings.DisplaySettings.speed = AudioFileUtils.percentToSpeed(speedValue); break;
            case R.id.pitch_sbar: pitchValue= value; AppSettings.DisplaySettings.pitch = AudioFileUtils.percentToRate(pitchValue); break;
        }
    }

    public void onStartTrackingTouch(SeekBar sbar){

    }

    /**
     * One render and playback per drag instead of one per progress step.
     */
    public void onStopTrackingTouch(SeekBar sbar){
        dirty= true;
        runAction("play_wav");
    }

    /**
     * Casts the attached activity to acti_alpha; stopSound, onPlaybackStarted and showPage are
     * called on that type.
     */
    public acti_alpha getHostActivity(){
        return (acti_alpha)getActivity();
    }
    //-----------------------------------------

    public void updateLevel(){
        // For example, a peak of 16000 gives 0.5.
        float level= (float) (recorder.getPeakLevel()/32000.0);
        setStrength(level, true);
    }

    /**
     * While a take is paused the clock stops at segmentStart, the pause moment; otherwise it runs
     * to lastTick.
     */
    public void updateTime(){
        String txt;

        if(recording&&paused){
            txt= TimeUtils.formatLapTime(startTime, segmentStart, accumulatedTime);
        }else{
            txt= TimeUtils.formatLapTime(startTime, lastTick, accumulatedTime);
        }

        timeLabel.setText(txt);
    }

    public void refresh(){
        updateLevel();
        updateTime();
    }

    /**
     * Saves a running take, then copies the raw and the rendered files into favorites under one
     * random 10-digit name. It records the entry with the current speed, pitch, filters and start
     * time, reloads and saves the list, announces the change and shows a toast with the stored
     * name.
     */
    public void saveFavorite(){
        stopActive();
        String title = this.title;

        if(title.isEmpty()){
            // With no take yet, the current time is used, so the date name is not built from 0.
            if(startTime==0){
                startTime= TimeUtils.currentTime();
            }

            String date= TimeUtils.formatDate(startTime);

            String dated= date+" - "+title;
            if(title.isEmpty()){
                title= date;
            }else{
                title= dated;
            }
        }

        String rand= MathUtils.randomDigits(10);
        String fileMain= rand+".wav";
        String fileRaw= rand+"_raw.wav";

        // Nothing is stored while playPre1File is under 200 bytes; the names generated above are
        // then unused.
        if(playPre1File.length()<200)return;

        File favRawFile= AudioFileUtils.getFavoriteFile(fileRaw);
        File favPlayFile= AudioFileUtils.getFavoriteFile(fileMain);

        FileUtils.copyFile(playPre1File, favRawFile);
        FileUtils.copyFile(playFile, favPlayFile);

        String favName= SpeechList.addFile(title+"[n]", fileMain, fileRaw, "",
                AppSettings.DisplaySettings.speed,
                AppSettings.DisplaySettings.pitch, MapUtils.copyMap(filters), startTime);

        SpeechList.loadEntries();
        AppSetup.saveFavorites();

        // Tells listeners that the favorites list has changed.
        EventLogger.sendEvent("fav-list reloaded", true);

        MessageUtils.showToast(getHostActivity(), LocaleUtils.getResourceString(R.string.wiz__gen__fav_added)+"\n"+favName);
    }

    public void showFxMenuForButton(){
        showFxMenu(fxBtn);
    }

    public String defaultName(){
        return TimeUtils.formatDate(startTime);
    }

    /**
     * Inflates the layout, binds the views and registers for events. armed is cleared so this view
     * gets a new recorder; if arming fails here, startTake tries again.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.frag_record, container, false);

        bindViews(view);
        EventLogger.addListener(this);

        armed= false;
        prepareRecorder();
        return view;
    }

    /**
     * A value of -1 leaves that setting and its slider unchanged. For example, (1.0, -1.0) sets
     * speed to 1.0 and keeps pitch. Either way the output is marked dirty.
     */
    public void setSpeedPitch(Float speed, Float pitch){

        // The boxed Float is compared with equals, which autoboxes -1.0f, so only exactly -1.0
        // counts as no change.
        if(!speed.equals(-1.0f)){
            AppSettings.DisplaySettings.speed= speed;
            speedValue= AudioFileUtils.speedToPercent(speed);
            speedBar.setProgress(speedValue);
        }

        if(!pitch.equals(-1.0f)){
            AppSettings.DisplaySettings.pitch= pitch;
            pitchValue= AudioFileUtils.rateToPercent(pitch);
            pitchBar.setProgress(pitchValue);
        }

        dirty= true;
    }

    /**
     * Ends any running take first. When dirty, renderEffects renders and then calls this again
     * with the same action once dirty is false; if a render is already busy, the action is
     * dropped. When clean, the action is posted to the UI thread, because ffmpeg callbacks also
     * reach this method.
     */
    public void runAction(final String action){
        stopActive();

        if(dirty){
            renderEffects(action);
        }else if(!dirty){
            getHostActivity().runOnUiThread(
                new Runnable(){
                    @Override
                    public void run() {
                        if(action.equals("play_wav")){
                            playRecording();
                        }
                        if(action.equals("menu_send")){
                            showSendMenu();
                        }
                        if(action.equals("favo_add")){
                            saveFavorite();
                        }
                    }
                });
        }

    }

    /**
     * Updates the level bar. Under the pulseAnim guard, a lower level is ignored while the last
     * one has not decayed linearly to zero over 500 ms.
     */
    public void setStrength(float level, boolean withAnim){
        // skip a lower level while the previous one is still decaying
        if(pulseAnim!=null){
            long now= TimeUtils.currentTime();
            long diff= now-lastLevelTime;
            long remaining= 500L-diff;

            // For example, a previous level of 0.4 followed 250 ms later by 0.1 gives a fraction
            // of 0.5 and a decayed value of 0.2, so 0.1 is skipped. From 500 ms on, the fraction
            // is zero or negative and any level passes.
            float fraction= (float)remaining/500L;
            float decayed= this.level*fraction;

            if(level<decayed)return;
        }

        this.level= level;
        lastLevelTime= TimeUtils.currentTime();

        // The label is stretched by 50 times the level, so a level of 0.5 gives a scale of 25.
        strengthLabel.setScaleX(level*5*10);
    }

    /**
     * Copies the picked document to loadFile, shows its name, resets speed and pitch to 1.0, and
     * converts the file to WAV as the new raw source. On success the file becomes playFile and
     * plays; a failure shows a toast.
     */
    public void importAudio(Uri uri){
        FileUtils.copyUriToFile(uri, loadFile.getAbsolutePath());
        titleView.setText(FileUtils.getBaseName(loadFile));
        setSpeedPitch(1.0f, 1.0f);
        playPre1File.delete();
        // The raw source is deleted first, so a failed conversion leaves no stale recording behind
        // the new title.
        String ffmpegArgs[]= EffectFilters.buildWavArgs(loadFile, playPre1File);

        try{ FFmpeg.getInstance(getHostActivity()).execute(ffmpegArgs, new FFmpegExecuteResponseHandler(){
            @Override public void onFinish(){}
            @Override public void onProgress(String msg){ Log.v("ffmpeg-onProgress", msg);}
            @Override public void onSuccess(String msg){
                Log.v("ffmpeg-onSuccess", msg);

                FileUtils.copyFile(playPre1File, playFile);
                playRecording();
            }

            @Override public void onFailure(String msg){
                Log.v("ffmpeg-onFailure", msg);
                MessageUtils.showToastRes(getHostActivity(), R.string.wiz__gen__problem_appeared);
            }

            @Override public void onStart(){};
        }); }catch(FFmpegCommandAlreadyRunningException e){ e.printStackTrace(); }
    }

    /**
     * Same bars as toggleToolbar but without animation, and the switch is synced to the shown
     * state.
     */
    public void setToolbarVisible(Boolean visible){
        if(visible){
            ViewUtils.setVisibilityAll(View.VISIBLE, commandBar1, commandBar3);
        }else{
            ViewUtils.setVisibilityAll(View.GONE, commandBar1, commandBar3);
        }

        toolbarSwitch.setChecked(visible);
    }

    /**
     * Handles app events and forwarded activity results. Each result block matches the new-data
     * tag, its request code and RESULT_OK before it reads the Intent from the map.
     */
    @Override
    public void onData(DataMap data){
        if(data.has(InputEvent.soft_keyboard__changed)){
            AppConfig.EnvInfo.keyboardVisible = data.getBoolean(InputEvent.soft_keyboard__is);
            // Phones only, since updateLayout ignores the keyboard on tablets.
            if(!(AppConfig.EnvInfo.isTablet)) updateLayout();
        }

        if(data.has("redraw gfx")){
            applyTheme();
        }

        if(data.has("edit_favo_do")){
            // A favorite of any other type ends this whole call, so no later check in this method
            // runs for that event.
            if(!(data.getString("type").equals("file"))) return;
            loadFavorite(data.getInt("position"));
        }

        // When the recording flag in AudioConstants is on, the end of a TTS utterance triggers a
        // render and playback.
        if(AppSettings.AudioConstants.recording){
            if(data.containsKey("tts ondone")){
                runAction("play_wav");
            }
        }

        if(data.matches(
            ActivityResultKey.new_data_tag, true,
            ActivityResultKey.request_code, 2021,
            ActivityResultKey.result_code, Activity.RESULT_OK)){

            Intent intent = (Intent) data.get(ActivityResultKey.data);
            Uri contactUri= intent.getData();

            if(!playFile.exists()) return;

            // Kept for the older-SDK path, where request 2022 needs the contact after the user
            // picks a location.
            ringtoneUri= contactUri;

            // On Q and newer the MP3 is set for the contact at once; on P and older a save
            // location is requested first.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                AudioFileUtils.convertToMp3ToRingtone(getHostActivity(),
                    playFile, null, contactUri);
            }

            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
                FileUtils.startCreateDocument(getHostActivity(), safeTitle(), "ringtone", 2022);
            }
        }

        if(data.matches(
            ActivityResultKey.new_data_tag, true,
            ActivityResultKey.request_code, 2022,
            ActivityResultKey.result_code, Activity.RESULT_OK)){

            Intent intent = (Intent)  data.get(ActivityResultKey.data);
            Uri fileLocation= intent.getData();

            if(!playFile.exists()) return;

            if(intent!=null){
                // Finishes the older-SDK contact ringtone with the chosen location and the contact
                // stored from request 2021.
                AudioFileUtils.convertToMp3ToRingtone(getHostActivity(),
                    playFile, fileLocation, ringtoneUri);
            }
        }

        if(data.matches(
            ActivityResultKey.new_data_tag, true,
            ActivityResultKey.request_code, 25,
            ActivityResultKey.result_code, Activity.RESULT_OK)){

            Intent intent = (Intent) data.get(ActivityResultKey.data);
            Uri fileLocation= intent.getData();

            if(intent!=null){
                // Result of openFilePicker.
                importAudio(fileLocation);
            }
        }

        if(data.matches(
            ActivityResultKey.new_data_tag, true,
            ActivityResultKey.request_code, 32,
            ActivityResultKey.result_code, Activity.RESULT_OK)){

            Intent intent = (Intent) data.get(ActivityResultKey.data);

            if(intent!=null){
                Uri fileLocation= intent.getData();
                String tra= safeTitle();
                // Result of exportMic: playFile is written as MP3 to the chosen location.
                AudioFileUtils.convertToMp3ToUri(getActivity(), "", playFile, fileLocation);
            }
        }

        if(data.matches(
                ActivityResultKey.new_data_tag, true,
                ActivityResultKey.request_code, 62,
                ActivityResultKey.result_code, Activity.RESULT_OK)){

            Intent intent = (Intent)  data.get(ActivityResultKey.data);
            if(intent==null) return;

            Uri fileLocation= intent.getData();

            // Result of the older-SDK branch of setAsSound; pendingAction tells which system sound
            // to set.
            AudioFileUtils.convertToMp3ForSdk(getHostActivity(),
                playFile, fileLocation, pendingAction);
        }
    }

    /**
     * Switches the host to page 1 and restores a favorite's title, filters, speed and pitch. It
     * then rebuilds playPre1File and playFile from the stored files. setSpeedPitch marks the
     * output dirty, so the next action renders again.
     */
    public void loadFavorite(int pos){
        getHostActivity().showPage(1);

        HashMap<Object, Object> map= SpeechList.records.get(pos);

        filters= MapUtils.copyMap((HashMap<Object, Object>)map.get("filters"));
        String title= (String)map.get("display");
        String file_play= (String)map.get("file_play");
        String file_raw= (String)map.get("file_raw");

        setSpeedPitch((Float)map.get("speed"), (Float)map.get("pitch"));
        titleView.setText(title);
        this.title= title;

        File wavPlay= AudioFileUtils.getFavoriteFile(file_play);
        File wavRaw= AudioFileUtils.getFavoriteFile(file_raw);

        // A WAV raw file is copied directly; any other raw format is first converted to WAV by
        // ffmpeg, and playFile is set only when that succeeds.
        if(file_raw.endsWith(".wav")){
            playPre1File.delete();
            FileUtils.copyFile(wavRaw, playPre1File);
            FileUtils.copyFile(wavPlay, playFile);
        }else{
            playPre1File.delete();
            String ffmpegArgs[]= EffectFilters.buildWavArgs(wavRaw, playPre1File);

            try{ FFmpeg.getInstance(getHostActivity()).execute(ffmpegArgs, new FFmpegExecuteResponseHandler(){
                @Override public void onFinish(){}
                @Override public void onProgress(String msg){ Log.v("ffmpeg-onProgress", msg);}
                @Override public void onSuccess(String msg){
                    Log.v("ffmpeg-onSuccess", msg);
                    FileUtils.copyFile(playPre1File, playFile);
                }

                @Override public void onFailure(String msg){
                    Log.v("ffmpeg-onFailure", msg);
                    MessageUtils.showToast(getHostActivity(), "--- error lib-wav ---");
                }

                @Override public void onStart(){};
            }); }catch(FFmpegCommandAlreadyRunningException e){ e.printStackTrace(); }
        }

    }

    /**
     * Renders filters, speed and pitch from playPre1File into playFile, then runs the action
     * unless it is empty. dirty is cleared before the work starts, so calls during the render see
     * a clean state.
     */
    void renderEffects(final String action){
        if(busy) return;

        busy= true;
        dirty= false;

        // Clears the old render output before ffmpeg writes a new one.
        playPre3File.delete();

        String ffmpegArgs[]= EffectFilters.buildFilterArgs(playPre1File,
                playPre3File, filters, AppSettings.DisplaySettings.speed, AppSettings.DisplaySettings.pitch);

        Log.v("xuxuxu", Arrays.toString(ffmpegArgs));

        ffmpeg = FFmpeg.getInstance(AppConfig.appContext);

        // No ffmpeg arguments means there is nothing to apply, so the raw file is copied straight
        // to playFile and the action runs at once.
        if(ffmpegArgs.length==0){
            TtsManager.stopQuietly();
            playFile.delete();
            FileUtils.copyFile(playPre1File, playFile);
            busy= false;
            if(!action.isEmpty()) runAction(action);
        }else{
            try{ ffmpeg.execute(ffmpegArgs, new ExecuteBinaryResponseHandler(){
                @Override public void onFinish(){}
                @Override public void onStart(){}
                // On failure, busy is released but playFile keeps its previous contents and the
                // pending action is not run; dirty is set again, so the next action renders anew.
                @Override public void onFailure(String msg){
                    TtsManager.stopQuietly();
                    busy= false;
                    dirty= true;
                }

                @Override public void onSuccess(String msg){
                    TtsManager.stopQuietly();
                    playFile.delete();
                    // The new render replaces playFile only after ffmpeg succeeds; busy is
                    // released before runAction, so the follow-up call is not blocked.
                    playPre3File.renameTo(playFile);
                    busy= false;
                    if(!action.isEmpty()) runAction(action);
                }

                @Override public void onProgress(String msg){
                }
            }); }catch(FFmpegCommandAlreadyRunningException e){ e.printStackTrace(); busy= false; dirty= true; }
        }
    }

}
