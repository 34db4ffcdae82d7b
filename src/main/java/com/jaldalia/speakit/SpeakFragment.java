/*
 * Drives a text-to-speech screen: the user edits text in one field, and play, send, save and
 * add-favorite all go through dispatchCommand, which renders audio in stages before running the
 * action. The flags textDirty, synthPending, filterPending and busy carry that pipeline across
 * callbacks. Synthesis writes speak_now.wav, a save-done event in onData copies it to the filter
 * input, and playWithFilters runs ffmpeg or a plain copy into playFile. Each stage calls
 * dispatchCommand again with the same command. onData receives engine events, keyboard changes,
 * favorite loads and activity results, matched by the request codes this class passes when it
 * starts pickers, recognizers and document dialogs. Speed, pitch, filters and the training text
 * are static, so every instance shares them and they outlive a recreated view.
 */
package com.jaldalia.speakit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.event.DataCallback;
import app.event.DataMap;
import app.util.EventLogger;
import app.util.ActivityResultKey;
import app.util.AppConfig;
import app.util.ColorUtils;
import app.util.FileUtils;
import app.util.InputEvent;
import app.util.LocaleUtils;
import app.util.MapUtils;
import app.util.MathUtils;
import app.util.MessageUtils;
import app.util.NetworkUtils;
import app.util.SoundUtils;
import app.util.TextUtils;
import app.util.ThemeManager;
import app.util.TtsManager;
import app.util.ViewUtils;
import app.util.VoiceInput;

import com.jaldalia.lib_lang.language.LanguageFlags;
import com.jaldalia.lib_lang.acti_sel_tts_lang.acti_sel_tts_lang;
import com.jaldalia.lib_lang.acti_translate;

import com.jaldalia.speakit.audio.AppSetup;
import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AudioFileUtils;
import com.jaldalia.speakit.audio.EffectFilters;
import com.jaldalia.speakit.favorites.SpeechList;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment für TTS: Eingabe, Preview mit Effektfiltern, Speichern
 * (Datei/MP3/Ringtone/Alarm/Benachrichtigung), Favoriten-Hinzufügen.
 * Verwendet TtsManager für alle Engine-Zustände und delegiert Render-
 * Pipeline an dispatchCommand().
 */
public class SpeakFragment extends Fragment implements View.OnClickListener,
		DataCallback, SeekBar.OnSeekBarChangeListener, TextWatcher {

	/**
	 * Slider positions on a 0–100 scale, since bindViews sets both maxima to 100; synthesis passes
	 * these percents, not the stored rate and pitch, to the engine helpers.
	 */
	public static int speedProgress;
	public static int pitchProgress;

	// Filter-State: leer = unveränderte Datei verwenden (Preview UND Speichern)
	public static HashMap<Object, Object> filters = new HashMap<>();
	// Temporary data for the training "pt1"/"pt2" (TTS-then-STT) process
	public static String trainText = "";

	/**
	 * Read when the class loads; toggleToolbar writes every change back to the settings so later
	 * loads start from it.
	 */
	public static boolean toolbarVisible = AppSettings.TtsSettings.toolbarsShown;

	// Storage directory for TTS preview files
	public static String cacheDir = createCacheDir();
	/**
	 * Extension used for the audio file names that saveFavorite creates.
	 */
	public static String audioExt = "mp3";

	// Files for TTS preview:
	// speak_now.wav  = TTS output
	// speak_play_pre1.wav = copy of the TTS output, input for the filters
	// speak_play_pre2.wav = output of the filter conversion (ffmpeg)
	// speak_play.wav = final playFile (with filters)
	public static File speakNowFile = new File(cacheDir, "speak_now.wav");
	/**
	 * Static initializers run in textual order, so cacheDir is already set when these paths are
	 * built; all four files share that directory and every render reuses them.
	 */
	public static File playPre1File = new File(cacheDir, "speak_play_pre1.wav");
	public static File playPre2File = new File(cacheDir, "speak_play_pre2.wav");
	public static File playFile = new File(cacheDir, "speak_play.wav");

	/**
	 * Resolves the cache audio folder through the "app_cache:" storage prefix; the cacheDir
	 * initializer above is the caller in this class.
	 */
	public static String createCacheDir() {
		return FileUtils.buildStoragePath("app_cache:",
				AppSettings.AudioConstants.cacheAudioDir).getAbsolutePath();
	}

	public static SpeakFragment newInstance() {
		return new SpeakFragment();
	}

	private Button fxButton;

	/**
	 * Fetched again in each playWithFilters call just before a conversion.
	 */
	private FFmpeg ffmpeg;
	private TextView speedLabel, pitchLabel;
	private ImageButton editButton;
	private EditText mainEdit;

	private ImageButton flagButton;
	private ImageButton speedResetButton;
	private ImageButton pitchResetButton;
	private ImageButton trashButton;
	private Button langButton;
	private Button translateButton;
	private Button favButton;
	private Button trainButton;
	private Button pauseButton;
	private Button playButton;
	private Button play2Button;
	private Button train2Button;
	private Button sendButton;
	private Button micButton;

	private SeekBar speedSeek;
	private SeekBar pitchSeek;

	private LinearLayout cmdBar1;
	private LinearLayout cmdBar2;
	private TableLayout cmdBar3;
	private LinearLayout cmdBarA;
	private Switch toolbarSwitch;

	/**
	 * Latest FX popup; FxDismissListener reads its items, so it must refer to the menu currently
	 * shown.
	 */
	private PopupMenu fxMenu;

	/**
	 * Current language, engine and voice, seeded from settings; the language picker result, the
	 * translation result and loadFavorite replace them and write them back to settings.
	 */
	public String localeStr = AppSettings.TtsSettings.language;
	public String engineName = AppSettings.TtsSettings.ttsPackage;
	public String voiceName = AppSettings.TtsSettings.ttsVoice;
	/**
	 * Set when training starts to whether the keyboard was open, so the recognition result can
	 * restore focus and the selection.
	 */
	public boolean trainingMode = false;

	/**
	 * Selection saved by startTrain; -1 in both means no selection was active.
	 */
	public int selectionStart = -1;
	public int selectionEnd = -1;

	/**
	 * textDirty means text or voice settings changed since the last synthesis; dispatchCommand
	 * turns it into synthPending plus filterPending, while busy refuses new commands during a
	 * synthesis or ffmpeg run.
	 */
	private boolean textDirty = false;
	private boolean synthPending = false;
	private boolean filterPending = false;
	private boolean busy = false;
	private boolean animateButtons = true;
	/**
	 * Tracks the row's state so updatePlayButtons changes visibility only when the keyboard state
	 * flips.
	 */
	private boolean secondRowShown = false;
	/**
	 * pendingText holds the word picked by onTextEdited for the next synthesis; lastText is the
	 * field content last handled there; lastSynthText is the raw text last sent to synthesis,
	 * before space collapsing.
	 */
	public String pendingText = "";
	public String lastText = "";
	public String lastSynthText = "";
	/**
	 * Set when synthesis consumed pendingText; a later non-play command clears it and forces a
	 * fresh render, so sends and favorites use the full text instead of the single word just
	 * spoken.
	 */
	public boolean usingPendingText = false;

	/**
	 * Save target ("alarm", "notification" or "ringtone") kept across the dialog and document
	 * picker so the request 61 result knows what to save.
	 */
	public String pendingMenuAction = "";

	/**
	 * Contact picked under request 2011, reused when the file result 2012 arrives on Android 9 and
	 * lower.
	 */
	public Uri ringtoneUri = null;

	// Aktualisiert die Textfarben der Buttons und die Slider-Beschriftungen
	public void refreshLabels() {
		boolean hideIconText = AppConfig.LocaleConfig.hideIconText;
		// When hideIconText is true, the alpha is cleared and the button texts become fully
		// transparent. Example: 0xFF336699 becomes 0x00336699. Otherwise alpha is forced to 0xFF.
		int opaqueColor = (sendButton.getCurrentTextColor() | 0xFF000000);
		int color = (hideIconText ? sendButton.getCurrentTextColor() & 0x00FFFFFF : opaqueColor);
		ViewUtils.setTextColorAll(color,
				sendButton, translateButton, favButton, trainButton, pauseButton,
				playButton, play2Button, train2Button, sendButton, fxButton, micButton);
		// Slider captions follow the same setting: blank while icon texts are hidden, resource
		// strings otherwise.
		if (hideIconText) {
			speedLabel.setText("");
			pitchLabel.setText("");
		} else {
			speedLabel.setText(R.string.wiz__gen__speed);
			pitchLabel.setText(R.string.wiz__gen__pitch);
		}
	}

	/**
	 * Flips the shared flag and animates bars 1 and 3; unlike setToolbarVisible it leaves the
	 * switch alone, since a click on the switch is what calls it.
	 */
	public void toggleToolbar() {
		toolbarVisible = !toolbarVisible;
		AppSettings.TtsSettings.toolbarsShown = toolbarVisible;
		if (toolbarVisible) {
			ViewUtils.animateVisibility(View.VISIBLE, R.anim.toolbar_show,
					cmdBar1, cmdBar3);
		} else {
			ViewUtils.animateVisibility(View.GONE, R.anim.toolbar_hide,
					cmdBar1, cmdBar3);
		}
	}

	void showSendMenu() {
		final PopupMenu sendMenu = new PopupMenu(getHostActivity(), sendButton, 83);
		sendMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each item id is tested separately; send and save act on playFile, which
				// dispatchCommand rendered before opening this menu through "menu_send".
				int itemId = item.getItemId();
				if (itemId == R.id.send_voice) sendVoice();
				if (itemId == R.id.save) saveFile();
				if (itemId == R.id.alarm) showSaveDialog("alarm");
				if (itemId == R.id.notification) showSaveDialog("notification");
				if (itemId == R.id.contact_all) showSaveDialog("ringtone");
				if (itemId == R.id.contact_one) showContactRingtoneDialog();
				sendMenu.dismiss();
				return false;
			}
		});
		sendMenu.inflate(R.menu.menu_send);
		sendMenu.show();
	}

	void chooseLanguage() {
		Intent tts_lang = new Intent(getHostActivity(), acti_sel_tts_lang.class);
		tts_lang.putExtra("prj_tag", "fg_speak - change lang results");
		// Request code 1; onData reads locale_str, engine_name and voice_name from the result and
		// marks the text dirty so the next play uses the new voice.
		getHostActivity().startActivityForResult(tts_lang, 1);
	}

	void playResult() {
		// Nothing plays until a render has produced playFile; after a failed ffmpeg run the file
		// stays deleted and this returns silently.
		if (!playFile.exists()) {
			return;
		}
		// The "fg_speak play" tag lets onData recognize this playback's start event to clear busy
		// and start the button animations.
		TtsManager.playAudio(playFile.getAbsolutePath(), 1.0f, 1.0f,
				new DataMap("fg_speak play", true));
		getHostActivity().onPlaybackStarted();
	}

	void showContactRingtoneDialog() {
		if (!playFile.exists()) return;
		// Media permission (request 9999) and write-settings permission (request 17) must both be
		// granted; if either helper returns false no dialog appears.
		boolean mediaOk = SoundUtils.requestMediaPermissions(
				getHostActivity(), "con", true, 9999);
		if (!mediaOk) return;
		boolean settingsOk = SoundUtils.requestWriteSettings(
				getHostActivity(), true, 17);
		if (!settingsOk) return;
		// Erklärungsdialog; Picker-Intent nach OK
		GradientDrawable bg = ThemeManager.createBackground();
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		builder.setTitle(AudioFileUtils.buildStepsHint("title contact ringtone"));
		builder.setMessage(AudioFileUtils.buildStepsHint("msg step set n save list"));
		builder.setPositiveButton(R.string.wiz__gen__ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				// Request 2011; the contact result in onData continues with the MP3 conversion.
				SoundUtils.pickContact(getHostActivity(), 2011);
			}
		});
		builder.setNegativeButton(R.string.wiz__gen__cancel, null);
		Dialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(bg);
		dialog.show();
	}

	void saveFile() {
		if (!playFile.exists()) {
			return;
		}
		String text = getPlainText();
		if (text.isEmpty()) {
			return;
		}
		// Opens a create-document dialog under request 31 with the collapsed text and locale;
		// onData then writes playFile as MP3 into the chosen URI.
		FileUtils.startCreateDocument(getHostActivity(), text, localeStr, 31);
	}

	void sendVoice() {
		// An empty text cancels; otherwise the collapsed text and the last rendered playFile go to
		// the MP3 conversion.
		if (getPlainText().isEmpty()) {
			return;
		}
		AudioFileUtils.convertToMp3AndOpen(
				getHostActivity(), getPlainText(), playFile);
	}

	// Second row of buttons (train2/play2) is only visible while the soft keyboard is shown
	public void updatePlayButtons() {
		// On tablets play2 and train2 stay hidden, as set in bindViews.
		if (AppConfig.EnvInfo.isTablet) {
			return;
		}
		if (AppConfig.EnvInfo.keyboardVisible && !secondRowShown) {
			play2Button.setVisibility(View.VISIBLE);
			train2Button.setVisibility(View.VISIBLE);
			secondRowShown = true;
		} else if (!AppConfig.EnvInfo.keyboardVisible && secondRowShown) {
			play2Button.setVisibility(View.GONE);
			train2Button.setVisibility(View.GONE);
			secondRowShown = false;
		}
	}

	public void updateLanguageLabel() {
		Drawable flag = LanguageFlags.flagDrawable(localeStr);
		flagButton.setImageDrawable(flag);
		String langName = LocaleUtils.getDisplayName(localeStr);
		String voiceDisplay = TtsManager.buildVoiceLabel(voiceName);
		// Two lines on the button: the language display name, then the voice label.
		String langButtonText = langName + "\n" + voiceDisplay;
		langButton.setText(langButtonText);
	}

	public void updateCommandBars() {
		// On phones an open keyboard hides all four command bars; once it closes, bars 2 and A
		// return and bars 1 and 3 follow the toolbar flag.
		if (!AppConfig.EnvInfo.isTablet) {
			if (AppConfig.EnvInfo.keyboardVisible) {
				cmdBar1.setVisibility(View.GONE);
				cmdBar2.setVisibility(View.GONE);
				cmdBar3.setVisibility(View.GONE);
				cmdBarA.setVisibility(View.GONE);
			} else {
				cmdBar2.setVisibility(View.VISIBLE);
				cmdBarA.setVisibility(View.VISIBLE);
				setToolbarVisible(toolbarVisible);
			}
		}
		updatePlayButtons();
	}

	// Loads slider values into progress values and SeekBars
	public void loadSliderValues() {
		// setProgress from code reaches onProgressChanged with fromUser false, so loading does not
		// write back to settings or mark the text dirty.
		speedProgress = AudioFileUtils.speechRateToPercent(
				AppSettings.TtsSettings.speechRate);
		speedSeek.setProgress(speedProgress);
		pitchProgress = AudioFileUtils.pitchToPercent(
				AppSettings.TtsSettings.pitch);
		pitchSeek.setProgress(pitchProgress);
	}

	void startSpeechInput() {
		// Recognition starts only when showOfflineToast returns false and the voice-input language
		// status equals 2; otherwise nothing happens.
		if (MessageUtils.showOfflineToast(getHostActivity())) {
			return;
		}
		if (VoiceInput.getLanguageStatus() != 2) {
			return;
		}
		String langName = LocaleUtils.parseLocale(localeStr).getDisplayLanguage();
		String prompt = LocaleUtils.getResourceString(R.string.wiz__gen__speak_now)
				+ "\n" + langName;
		// Request code 2; onData puts the first recognition result into the editor and marks it
		// dirty.
		VoiceInput.startVoiceRecognitionWithLanguage(
				getHostActivity(), localeStr, prompt, 2);
	}

	// Compares displayed or pending text with last synthesized text
	// and sets textDirty if different
	public void checkTextChanged() {
		// Same priority as takePendingText: a selection wins, then a pending word, then the whole
		// text. An empty editor with neither leaves textDirty as it was; this method only sets the
		// flag, never clears it.
		String selected = ViewUtils.getSelectedText(mainEdit);
		if (!selected.isEmpty()) {
			if (!lastSynthText.equals(selected)) textDirty = true;
		} else if (!pendingText.isEmpty()) {
			if (!lastSynthText.equals(pendingText)) textDirty = true;
		} else {
			String fullText = mainEdit.getText().toString();
			if (!fullText.isEmpty() && !lastSynthText.equals(fullText)) {
				textDirty = true;
			}
		}
	}

	// Scales the EditText text size by the text length
	public int scaleTextSize() {
		return ViewUtils.setTextSizeScaled(mainEdit, 0, 100, 40, 20);
	}

	public void startTrain() {
		// Both train buttons are disabled together so another tap cannot start a second round
		// before the delayed runnable below enables them again.
		trainButton.setEnabled(false);
		train2Button.setEnabled(false);
		// Save selection and text for the training process
		String textPart = takePendingText();
		String selected = ViewUtils.getSelectedText(mainEdit);
		if (!selected.isEmpty()) {
			selectionStart = mainEdit.getSelectionStart();
			selectionEnd = mainEdit.getSelectionEnd();
		} else {
			selectionStart = -1;
			selectionEnd = -1;
		}
		// Kept in static trainText because the test speech and the recognition check run later in
		// onData; an empty result restores the buttons at once.
		trainText = AudioFileUtils.collapseSpaces(textPart);
		if (trainText.equals("")) {
			trainButton.setEnabled(true);
			train2Button.setEnabled(true);
			return;
		}
		// Notify listeners, re-enable the buttons after 1s
		EventLogger.sendEvent("master train__pt1", true);
		// Handler() binds to the calling thread's looper; from a click that is the main thread,
		// where the buttons are enabled after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				trainButton.setEnabled(true);
				train2Button.setEnabled(true);
			}
		}, 1000L);
	}

	void startTranslate() {
		Intent translate = new Intent(getHostActivity(), acti_translate.class);
		translate.putExtra("prj_tag", "fg_speak - translate");
		// Request code 3; onData replaces the text with the translation and may switch language.
		getHostActivity().startActivityForResult(translate, 3);
	}

	// Unregisters the event listener
	@Override
	public void onDestroyView() {
		// Pairs with addListener in onCreateView, so events stop reaching views that were
		// destroyed.
		EventLogger.removeListener(this);
		super.onDestroyView();
	}

	// Persists current text and cursor position in settings
	@Override
	public void onPause() {
		// bindViews restores this text and cursor the next time the view is created.
		AppSettings.TtsSettings.speakText = mainEdit.getText().toString();
		AppSettings.TtsSettings.cursorPosition = ViewUtils.getSelectionEnd(mainEdit);
		super.onPause();
	}

	// Synthesizes the word at the cursor after an edit;
	// with autoSynthesize only once a delimiter was typed
	public void onTextEdited(boolean autoSynthesize) {

		String textAll = mainEdit.getText().toString();
		int textLen = textAll.length();

		// Store text in settings
		AppSettings.TtsSettings.speakText = textAll;

		// The text is stored even with auto-start off; only speaking depends on that setting.
		if (AppSettings.TtsSettings.ttsAutoStart == false) {
			return;
		}
		// Only an edit needs a changed text; a tap speaks the word at the new cursor.
		if (autoSynthesize && textAll.equals(lastText)) {
			return;
		}

		// cursorPosition is stored by onTextChanged and onPause before this method reads it.
		int cursorPos = AppSettings.TtsSettings.cursorPosition;
		// Index handed to wordAt: the character just before the cursor after an edit, the cursor
		// itself after a tap.
		int position;
		if (autoSynthesize) {
			// Cursor 0 is moved to 1 so the substring below reads the first character;
			// onTextChanged returns earlier on an empty text, so one character always exists in
			// this branch.
			if (cursorPos == 0) cursorPos++;
			position = cursorPos - 1;
			String lastChar = textAll.substring(position, cursorPos);
			// A delimiter is any character other than an ASCII letter or digit; typing one ends a
			// word and leads to speech, while a letter or digit returns so nothing is spoken
			// mid-word.
			if (lastChar.matches("^.*[^a-zA-Z0-9 ].*$")
					|| " \n".contains(lastChar)) {
				// If the text got shorter, as when deleting leaves a delimiter before the cursor,
				// only lastText is updated and nothing is spoken.
				if (textLen < lastText.length()) {
					lastText = textAll;
					return;
				}
			} else {
				return;
			}
		} else {
			position = cursorPos;
		}

		// Example: typing a space after "hello" gives cursor 6 and position 5; wordAt keeps end 5
		// at the space, scans back to index 0 and returns "hello " with the trailing space.
		String word = wordAt(textAll, position);
		if (!word.isEmpty()) {
			pendingText = word;
			lastText = textAll;
			// For a tap on the word last synthesized textDirty may stay false and dispatchCommand
			// replays the current playFile; for edits onTextChanged has already set the flag.
			if (!pendingText.equals(lastSynthText)) {
				textDirty = true;
			}
			dispatchCommand("play_wav");
		}
	}

	@Override
	public void onClick(View v) {
		// The edit icon, the flag and the language button all open the same language picker.
		int viewId = v.getId();
		switch (viewId) {
			case R.id.edit_img:
				chooseLanguage();
				break;

			case R.id.fav_btn:
				animateBubble(v);
				dispatchCommand("favo_add");
				break;

			case R.id.flag_img:
				chooseLanguage();
				break;

			case R.id.fx_btn:
				animateBubble(v);
				showFxMenuAtButton();
				break;

			case R.id.lang_big_btn:
				chooseLanguage();
				break;

			case R.id.main_edi:
				applyEditChange();
				break;

			case R.id.mic_btn:
				startSpeechInput();
				break;

			case R.id.pause_btn:
				animateBubble(v);
				TtsManager.togglePause();
				break;

			case R.id.pitch_x1_btn:
				// Resets pitch to 1.0 while the -1 marker keeps speed, then replays with the new
				// pitch.
				applySpeedPitch(-1.0f, 1.0f);
				dispatchCommand("play_wav");
				break;

			case R.id.play2_btn:
				// This branch skips playback entirely when stopIfRemainingExceeds returns true for
				// maxRemainingPlayMs.
				if (TtsManager.stopIfRemainingExceeds(AppSettings.AudioConstants.maxRemainingPlayMs)) break;
				// play2 also stops any remaining playback quietly before rendering, which play_btn
				// does not.
				TtsManager.stopQuietly();

				checkTextChanged();

				dispatchCommand("play_wav");
				break;

			case R.id.play_btn:
				if (TtsManager.stopIfRemainingExceeds(AppSettings.AudioConstants.maxRemainingPlayMs)) break;
				checkTextChanged();

				dispatchCommand("play_wav");
				break;

			case R.id.send_mp3_btn:
				animateBubble(v);
				dispatchCommand("menu_send");
				break;

			case R.id.speed_x1_btn:
				// Resets speed to 1.0 while the -1 marker keeps pitch, then replays.
				applySpeedPitch(1.0f, -1.0f);
				dispatchCommand("play_wav");
				break;

			case R.id.switch1:
				toggleToolbar();
				break;

			case R.id.train2_btn:
				animateBubble(v);
				startTrain();
				break;

			case R.id.train_btn:
				startTrain();
				break;

			case R.id.translate_btn:
				startTranslate();
				break;

			case R.id.trash_btn:
				clearText();
				break;
		}
	}

	// ══ SEEK BAR LISTENER ═════════════════════════════════════════════════════
	// Speed and pitch sliders update AppSettings + internal progress values

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from loadSliderValues and applySpeedPitch arrive with fromUser false
		// and are ignored.
		if (!fromUser) {
			return;
		}
		textDirty = true;
		int seekBarId = seekBar.getId();
		// During a drag only the positions and settings change; rendering waits for
		// onStopTrackingTouch.
		if (seekBarId == R.id.pitch_sbar) {
			pitchProgress = progress;
			AppSettings.TtsSettings.pitch = AudioFileUtils.percentToPitch(pitchProgress);
			textDirty = true;
		} else if (seekBarId == R.id.speed_sbar) {
			speedProgress = progress;
			AppSettings.TtsSettings.speechRate = AudioFileUtils.percentToSpeechRate(speedProgress);
			textDirty = true;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// On release, re-synthesizes and plays
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Any release replays, even when the slider ends where it started, because the flag is set
		// unconditionally.
		textDirty = true;
		dispatchCommand("play_wav");
	}

	// ══ TEXT WATCHER LISTENER ═════════════════════════════════════════════════
	// afterTextChanged and beforeTextChanged are unused

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke: stores the cursor for onTextEdited, and on an empty field
		// clears lastText and returns so the next typed text counts as new.
		updatePlayButtons();
		textDirty = true;
		String textAll = mainEdit.getText().toString();
		AppSettings.TtsSettings.cursorPosition = ViewUtils.getSelectionEnd(mainEdit);
		if (textAll.length() == 0) {
			lastText = "";
			return;
		}
		scaleTextSize();
		onTextEdited(true);
	}

	// Host activity
	acti_alpha getHostActivity() {
		// The host must be acti_alpha; getActivity returns null while the fragment is detached,
		// which the delayed runnable in onData checks.
		return (acti_alpha) getActivity();
	}

	// Re-evaluates the word at the cursor when the cursor moved
	public void applyEditChange() {
		// An editor click re-speaks only when the cursor moved from the stored position, so a
		// second tap on the same spot does nothing.
		if (ViewUtils.getSelectionEnd(mainEdit)
				!= AppSettings.TtsSettings.cursorPosition) {
			AppSettings.TtsSettings.cursorPosition = ViewUtils.getSelectionEnd(mainEdit);
			onTextEdited(false);
		}
	}

	// Clears the text, stops playback and focuses the input
	public void clearText() {
		// setText("") fires onTextChanged, which also clears lastText and returns before any
		// speech.
		mainEdit.setText("");
		lastText = "";
		scaleTextSize();

		TtsManager.stopQuietly();
		ViewUtils.playAnimationRes(trashButton, 0);
		ViewUtils.playAnimationRes(playButton, 0);
		ViewUtils.focusAndShowKeyboard(mainEdit);
	}

	// Stores current text + settings + audio as favorite
	// and reloads the favorites list
	public void saveFavorite() {
		// Stores the whole editor text, not a selection or pending word.
		String textPart = AudioFileUtils.collapseSpaces(mainEdit.getText().toString());
		if (textPart.equals("")) return;

		// Ten random digits name the audio copy; any existing file of that name is deleted first.
		String audioFilename = MathUtils.randomDigits(10) + "." + audioExt;
		File audioFile = AudioFileUtils.getFavoriteFile(audioFilename);
		audioFile.delete();
		FileUtils.copyFile(playFile, audioFile);

		// A copy under 200 bytes counts as no rendered audio, and no favorite is added.
		if (audioFile.length() < 200) return;

		// The favorite gets its own copy of the filter map, so later FX changes do not alter it.
		HashMap<Object, Object> effectFilters = MapUtils.copyMap(filters);

		// addTts returns the name shown in the toast; its first argument is the text followed by
		// "[n]".
		String favName = SpeechList.addTts(
				textPart + "[n]",
				textPart,
				localeStr,
				engineName,
				voiceName,
				AppSettings.TtsSettings.speechRate,
				AppSettings.TtsSettings.pitch,
				effectFilters,
				audioFilename
		);
		// Written to storage first, then the global list is reloaded and the event tells listeners
		// to refresh.
		AppSetup.saveFavorites();
		// INFO Favo global SpeechList re-initialisieren
		SpeechList.loadEntries();
		EventLogger.sendEvent("fav-list reloaded", true);
		MessageUtils.showToast(getHostActivity(),
				LocaleUtils.getResourceString(R.string.wiz__gen__fav_added)
						+ "\n" + favName);
	}

	public void showFxMenuAtButton() {
		showFxMenu(fxButton);
	}

	// Returns selected text, pending sentence, or full text (in that priority)
	public String takePendingText() {
		// A picked word is cleared when returned, so each value of pendingText feeds exactly one
		// synthesis or training run.
		String selected = ViewUtils.getSelectedText(mainEdit);
		if (!selected.isEmpty()) {
			return selected;
		}
		if (!pendingText.isEmpty()) {
			String text = pendingText;
			pendingText = "";
			usingPendingText = true;
			return text;
		}
		// Returned uncollapsed; callers collapse spaces themselves.
		return mainEdit.getText().toString();
	}

	public String getPlainText() {
		String textAll = mainEdit.getText().toString();
		return AudioFileUtils.collapseSpaces(textAll);
	}

	private void bindViews(View view) {
		mainEdit = (EditText) view.findViewById(R.id.main_edi);
		mainEdit.setOnClickListener(this);
		flagButton = (ImageButton) view.findViewById(R.id.flag_img);
		flagButton.setOnClickListener(this);
		translateButton = (Button) view.findViewById(R.id.translate_btn);
		translateButton.setOnClickListener(this);
		trashButton = (ImageButton) view.findViewById(R.id.trash_btn);
		trashButton.setOnClickListener(this);
		micButton = (Button) view.findViewById(R.id.mic_btn);
		micButton.setOnClickListener(this);
		favButton = (Button) view.findViewById(R.id.fav_btn);
		favButton.setOnClickListener(this);
		trainButton = (Button) view.findViewById(R.id.train_btn);
		trainButton.setOnClickListener(this);
		langButton = (Button) view.findViewById(R.id.lang_big_btn);
		langButton.setOnClickListener(this);
		pauseButton = (Button) view.findViewById(R.id.pause_btn);
		pauseButton.setOnClickListener(this);
		playButton = (Button) view.findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);
		play2Button = (Button) view.findViewById(R.id.play2_btn);
		play2Button.setOnClickListener(this);
		train2Button = (Button) view.findViewById(R.id.train2_btn);
		train2Button.setOnClickListener(this);
		sendButton = (Button) view.findViewById(R.id.send_mp3_btn);
		sendButton.setOnClickListener(this);
		toolbarSwitch = (Switch) view.findViewById(R.id.switch1);
		toolbarSwitch.setOnClickListener(this);
		fxButton = (Button) view.findViewById(R.id.fx_btn);
		fxButton.setOnClickListener(this);

		// INFO page - command bar
		speedLabel = (TextView) view.findViewById(R.id.speed_txt);
		pitchLabel = (TextView) view.findViewById(R.id.pitch_txt);
		cmdBar1 = (LinearLayout) view.findViewById(R.id.command_bar_1__lay);
		cmdBar2 = (LinearLayout) view.findViewById(R.id.command_bar_2__lay);
		cmdBar3 = (TableLayout) view.findViewById(R.id.command_bar_3__lay);
		cmdBarA = (LinearLayout) view.findViewById(R.id.command_bar_a__lay);
		speedSeek = (SeekBar) view.findViewById(R.id.speed_sbar);
		speedResetButton = (ImageButton) view.findViewById(R.id.speed_x1_btn);
		pitchSeek = (SeekBar) view.findViewById(R.id.pitch_sbar);
		pitchResetButton = (ImageButton) view.findViewById(R.id.pitch_x1_btn);

		speedSeek.setOnSeekBarChangeListener(this);
		pitchSeek.setOnSeekBarChangeListener(this);
		speedResetButton.setOnClickListener(this);
		pitchResetButton.setOnClickListener(this);

		// Both sliders span 0–100, matching the percent conversions used for rate and pitch.
		speedSeek.setMax(100);
		pitchSeek.setMax(100);
		loadSliderValues();

		// lastText equals the restored text, so onTextEdited compares the first edit against it.
		lastText = AppSettings.TtsSettings.speakText;
		mainEdit.setText(lastText);
		scaleTextSize();

		ViewUtils.setSelectionSafe(mainEdit, AppSettings.TtsSettings.cursorPosition);

		// Added after the saved text and cursor are restored, so that setText does not reach
		// onTextChanged and speak at startup.
		mainEdit.addTextChangedListener(this);
		// The second play/train row starts hidden; updatePlayButtons shows it while the keyboard
		// is open.
		play2Button.setVisibility(View.GONE);
		train2Button.setVisibility(View.GONE);
		refreshLabels();
		updateCommandBars();
		updateLanguageLabel();
		setToolbarVisible(toolbarVisible);
		cmdBar1.setBackgroundColor(ThemeManager.primaryColor);
		cmdBar2.setBackgroundColor(ThemeManager.primaryColor);
		cmdBar3.setBackgroundColor(ThemeManager.primaryColor);
		editButton = (ImageButton) view.findViewById(R.id.edit_img);
		editButton.setOnClickListener(this);
	}

	// Builds FX menu from resources, applies saved effects, shows popup
	public void showFxMenu(View anchor) {
		// A new popup on each call; fxMenu must point at it because the dismiss listener reads
		// fxMenu.
		fxMenu = new PopupMenu(getContext(), anchor);
		fxMenu.setOnMenuItemClickListener(new FxItemClickListener());
		fxMenu.setOnDismissListener(new FxDismissListener());
		fxMenu.inflate(R.menu.menu_fx);
		// Pre-checks the items from the shared filters map before showing.
		EffectFilters.applyEffectsToMenu(fxMenu, filters);
		fxMenu.show();
	}

	// Explains the steps, then saves as alarm/notification/ringtone.
	// Requires the WRITE_SETTINGS permission.
	void showSaveDialog(String target) {
		if (!playFile.exists()) {
			return;
		}
		boolean granted = SoundUtils.requestWriteSettings(
				getHostActivity(), true, 17);
		if (!granted) return;
		// Stored before the dialog because the OK handler and the request 61 result read it later.
		pendingMenuAction = target;
		// Erklärungsdialog; Speichern nach OK
		GradientDrawable bg = ThemeManager.createBackground();
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		builder.setTitle(AudioFileUtils.getTypeLabelRes(target));
		builder.setMessage(AudioFileUtils.buildStepsHint("msg step save n set list"));
		builder.setPositiveButton(R.string.wiz__gen__ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				String text = getPlainText();
				// INFO android 10+ (sdk 29+)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// Exactly one SDK branch runs: on 10 and above the conversion saves with no
					// URI; on 9 and below a document dialog under request 61 picks the file and
					// onData finishes with convertToMp3ForSdk.
					AudioFileUtils.convertToMp3ForSdk(getHostActivity(), playFile, null, pendingMenuAction);
				}
				// INFO android 9 and below ONLY: user chooses the destination
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
					FileUtils.startCreateDocument(getHostActivity(), text, "ringtone", 61);
				}
			}
		});
		builder.setNegativeButton(R.string.wiz__gen__cancel, null);
		Dialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(bg);
		dialog.show();
	}

	// ─── SYNTHESE & DISPATCH ─────────────────────────────────────────────────

	void synthesize(final String command) {
		// busy is set before the early exits so other dispatches are refused; the empty-text
		// branch clears it again, the others leave it set until an engine event in onData clears
		// it.
		busy = true;
		String textDisplayed = takePendingText();
		String textPart = AudioFileUtils.collapseSpaces(textDisplayed);
		if (command.equals("play_wav")) {
			if (textPart.equals("")) {
				ViewUtils.focusAndShowKeyboard(mainEdit);
				busy = false;
				return;
			} else {
				SoundUtils.adjustVolumeStep(0.5f, 3, 15, 5);
				ViewUtils.playAnimationRes(playButton, R.anim.btn_push_2);
			}
		}
		// The raw text is stored so checkTextChanged can compare it with editor content.
		lastSynthText = textDisplayed;
		// Texts under 150 characters, and any non-play command, are only saved to speak_now.wav;
		// the "short_text" tag lets the save-done branch in onData continue. Example: a
		// 200-character play is spoken and saved at once tagged "long_text", which that branch
		// does not match, while a 200-character send is saved first.
		if (textPart.length() < 150) {
			AudioFileUtils.saveToFileWithOptions(
					textPart, localeStr, engineName,
					speedProgress, pitchProgress, voiceName,
					speakNowFile.getAbsolutePath(),
					new DataMap(
							"fg_speak play", true,
							"short_text", true,
							"command", command
					)
			);
		} else if (command.equals("play_wav")) {
			AudioFileUtils.speakAndSaveWithOptions(
					textPart, localeStr, engineName,
					speedProgress, pitchProgress, voiceName,
					speakNowFile.getAbsolutePath(),
					new DataMap(
							"fg_speak play", true,
							"long_text", true,
							"command", command
					)
			);
			// The host is told right away because playback starts together with synthesis.
			getHostActivity().onPlaybackStarted();
		} else {
			AudioFileUtils.saveToFileWithOptions(
					textPart, localeStr, engineName,
					speedProgress, pitchProgress, voiceName,
					speakNowFile.getAbsolutePath(),
					new DataMap(
							"fg_speak play", true,
							"short_text", true,
							"command", command
					)
			);
		}
	}

	// ─── FRAGMENT-LIFECYCLE ──────────────────────────────────────────────────

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

		View view = inflater.inflate(R.layout.frag_speak, container, false);
		bindViews(view);

		// Registered after bindViews because onData touches the views; removed in onDestroyView.
		EventLogger.addListener(this);

		return view;
	}

	// Plays the bubble animation on a button
	void animateBubble(View v) {
		ViewUtils.playAnimationRes(v, R.anim.bubble_big2);
	}

	// Extracts the word at cursorPos; any character other than
	// a-z, A-Z and 0-9 delimits it.
	public String wordAt(String textAll, int cursorPos) {
		int textLen = textAll.length();
		int start = cursorPos;
		int end = cursorPos;
		boolean found = false;
		// Scans right for the first delimiter; the word ends just before it, except when the
		// cursor sits on a delimiter, where end stays at the cursor and that character is
		// included.
		for (int i = cursorPos; i <= textLen - 1; i++) {
			char character = textAll.charAt(i);
			String charStr = String.valueOf(character);
			if (charStr.matches("^.*[^a-zA-Z0-9 ].*$") || " \n".contains(charStr)) {
				end = (i == cursorPos) ? end : i - 1;
				found = true;
				break;
			}
		}
		end = (end + 1 < 0) ? -1 : end;
		// With no delimiter to the right, the word runs to the last character.
		if (!found) end = textLen - 1;

		found = false;
		// Scans left from one before the cursor; the word starts after the first delimiter found,
		// or at 0 when none is found.
		for (int ii = cursorPos - 1; ii >= 0; ii--) {
			char character = textAll.charAt(ii);
			String charStr = String.valueOf(character);
			if (charStr.matches("^.*[^a-zA-Z0-9 ].*$") || " \n".contains(charStr)) {
				start = (ii == cursorPos) ? start : ii + 1;
				found = true;
				break;
			}
		}
		start = (start > textLen - 1) ? textLen - 1 : start;
		if (!found) start = 0;

		// Equal start and end give an empty result, so a one-character word yields nothing.
		// Example: "go" with cursor 2 finds no delimiter either way, start becomes 0 and end 1,
		// giving "go".
		if (start == end) {
			return "";
		}
		end = (end > textLen - 1) ? textLen - 1 : end;

		return textAll.substring(start, end + 1);
	}

	// Central dispatcher: starts synthesis (if textDirty), then filters, then action
	public void dispatchCommand(final String command) {
		// A command arriving while a render is in flight is dropped, not queued.
		if (busy) {
			return;
		}
		if (TtsManager.allFailed()) {
			MessageUtils.showToast(getHostActivity(), "Error ! \n NO Speech Engine installed");
			return;
		}
		getHostActivity().onCommandStarted();
		// if another action (send_mp3 etc.) finds old pending text, reset flag
		if (!command.equals("play_wav") && usingPendingText) {
			usingPendingText = false;
			textDirty = true;
		}
		// A new synthesis always schedules filtering too, since the filter input file changes with
		// it.
		if (textDirty) {
			textDirty = false;
			synthPending = true;
			filterPending = true;
		}
		// Each stage calls this method again with the same command: synthesis via the save-done
		// event in onData, filtering from playWithFilters. Example: play with dirty short text
		// runs synthesize, then playWithFilters, then playResult over three calls.
		if (synthPending) {
			synthesize(command);
		} else if (filterPending) {
			playWithFilters(command);
		} else {
			// sonst: Aktion direkt ausführen
			getHostActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Other command strings only render without a following action.
					if (command.equals("play_wav")) {
						playResult();
					}
					if (command.equals("menu_send")) {
						showSendMenu();
					}
					if (command.equals("favo_add")) {
						saveFavorite();
					}
				}
			});
		}
	}

	// Updates speed/pitch slider progress and stored values.
	// -1 values mean "unchanged". Marks the text dirty.
	public void applySpeedPitch(Float speed, Float pitch) {
		if (speed != -1.0f) {
			AppSettings.TtsSettings.speechRate = speed;
			speedProgress = AudioFileUtils.speechRateToPercent(speed);
			speedSeek.setProgress(speedProgress);
		}
		if (pitch != -1.0f) {
			AppSettings.TtsSettings.pitch = pitch;
			pitchProgress = AudioFileUtils.pitchToPercent(pitch);
			pitchSeek.setProgress(pitchProgress);
		}
		// Marked dirty even when both arguments are -1.
		textDirty = true;
	}

	// Shows or hides command bars and syncs switch state
	public void setToolbarVisible(Boolean visible) {
		if (visible) {
			ViewUtils.setVisibilityAll(View.VISIBLE, cmdBar1, cmdBar3);
		} else {
			ViewUtils.setVisibilityAll(View.GONE, cmdBar1, cmdBar3);
		}
		// Keeps the switch in step when visibility is set from code, as in bindViews and
		// updateCommandBars.
		toolbarSwitch.setChecked(visible);
	}

	// Applies the effect filters (ffmpeg) to the synthesized WAV and produces playFile
	void playWithFilters(final String command) {
		if (busy) return;
		// With no effects checked, playFile becomes a plain copy of the synthesized WAV and the
		// command is dispatched again at once.
		if (filters.isEmpty()) {
			TtsManager.stopQuietly();

			playFile.delete();
			FileUtils.copyFile(playPre1File, playFile);

			busy = false;
			filterPending = false;
			if (!command.isEmpty()) {
				dispatchCommand(command);
			}
			return;
		}

		// Old outputs are removed first, so no earlier render remains in playFile if the
		// conversion fails.
		playFile.delete();
		playPre2File.delete();
		String[] ffmpegArgs = EffectFilters.buildFilterArgs(playPre1File, playPre2File, filters);
		ffmpeg = FFmpeg.getInstance(getHostActivity());
		if (ffmpegArgs.length == 0) return;

		// busy holds off other commands until the conversion ends.
		busy = true;
		try {
			ffmpeg.execute(ffmpegArgs, new ExecuteBinaryResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(String s) {
				}

				@Override
				public void onFailure(String message) {
					// A failure ends the pipeline without dispatching again; playFile stays
					// deleted, so playResult and the save actions return early until the next
					// render.
					TtsManager.stopQuietly();
					busy = false;
					filterPending = false;
				}

				@Override
				public void onSuccess(String s) {
					TtsManager.stopQuietly();

					playFile.delete();
					// The rename puts the ffmpeg output in place; the re-dispatch then finds both
					// pending flags clear and runs the action.
					playPre2File.renameTo(playFile);

					busy = false;
					filterPending = false;
					if (!command.isEmpty()) {
						dispatchCommand(command);
					}
				}

				@Override
				public void onFinish() {
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// busy is cleared but filterPending stays set, so the next dispatch tries the
			// conversion again.
			e.printStackTrace();
			busy = false;
		}
	}

	// Restores a saved favourite: text and all settings.
	void loadFavorite(int index) {
		getHostActivity().showPage(0);
		// The record must hold text, lang, engine, voice, filters, speed and pitch; speed and
		// pitch are cast to Float.
		HashMap<Object, Object> record = SpeechList.records.get(index);
		String text = (String) record.get("text");
		localeStr = (String) record.get("lang");
		engineName = (String) record.get("engine");
		voiceName = (String) record.get("voice");
		// The shared filter map becomes a copy of the favorite's stored map, so later FX changes
		// do not alter the stored favorite.
		filters = MapUtils.copyMap((HashMap<Object, Object>) record.get("filters"));
		AppSettings.TtsSettings.speechRate = (Float) record.get("speed");
		AppSettings.TtsSettings.pitch = (Float) record.get("pitch");
		// Moves the sliders to the restored values and marks the text dirty, so the next play
		// renders with the favorite's voice.
		applySpeedPitch(
				AppSettings.TtsSettings.speechRate,
				AppSettings.TtsSettings.pitch);
		AppSettings.TtsSettings.language = localeStr;
		AppSettings.TtsSettings.ttsVoice = voiceName;
		AppSettings.TtsSettings.ttsPackage = engineName;
		// setText runs the TextWatcher, marking the text dirty and possibly speaking through
		// onTextEdited.
		mainEdit.setText(text);
		// Passes 10000 as the target cursor index to setSelectionSafe.
		ViewUtils.setSelectionSafe(mainEdit, 10000);
		updateLanguageLabel();
	}

	// Handles events and activity results
	@Override
	public void onData(DataMap dataMap) {

		// The new keyboard state is stored globally before the bars and second row read it.
		if (dataMap.has(InputEvent.soft_keyboard__changed)) {
			AppConfig.EnvInfo.keyboardVisible = dataMap.getBoolean(InputEvent.soft_keyboard__is);
			if (!AppConfig.EnvInfo.isTablet) {
				updateCommandBars();
				if (AppConfig.EnvInfo.keyboardVisible) {
					// Focus is requested after 800 ms; the null check covers a fragment detached
					// meanwhile.
					mainEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getHostActivity() == null) return;
							mainEdit.requestFocus();
						}
					}, 800L);
				}
			}
		}

		// Redraw Gfx
		if (dataMap.has("redraw gfx")) {
			refreshLabels();
		}

		// qq_tts
		if (dataMap.hasAny("tts onstart", "tts resume_all")) {
			// Only playbacks tagged "fg_speak play" clear busy on start and start the wheel
			// animations.
			if (dataMap.has("fg_speak play")) {
				busy = false;
				getHostActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (animateButtons) {
							ViewUtils.playAnimationRes(trashButton, R.anim.wheel_rotate);
							ViewUtils.playAnimationRes(playButton, R.anim.wheel_rotate);
						}
					}
				});
			}
		}
		// Any end, pause, stop or cancel clears busy; if more than 1 of remaining time is
		// reported, onData returns here and skips every later branch for this event.
		if (dataMap.hasAny("tts ondone", "tts pause_all", "tts stop_all", "tts cancel_all")) {
			busy = false;
			if (TtsManager.getRemainingTime() > 1) {
				return;
			}
			getHostActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (animateButtons) {
						ViewUtils.playAnimationRes(trashButton, 0);
						ViewUtils.playAnimationRes(playButton, 0);
					}
				}
			});
		}
		// Short-render save done: the WAV becomes the filter input, synthesis is marked complete
		// and the original command is dispatched again, which proceeds to playWithFilters.
		if (dataMap.hasAll("tts-save ondone", "fg_speak play", "short_text")) {
			playPre1File.delete();
			FileUtils.copyFile(speakNowFile, playPre1File);
			synthPending = false;
			busy = false;
			dispatchCommand(dataMap.getString("command"));
		}

		if (dataMap.has("edit_favo_do")) {
			// Favorites of other types return here, skipping the branches below.
			if (!dataMap.getString("type").equals("tts")) {
				return;
			}
			loadFavorite(dataMap.getInt("position"));
		}

		// qq_activity_result_OK
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 1, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			localeStr = resultData.getStringExtra("locale_str");
			engineName = resultData.getStringExtra("engine_name");
			voiceName = resultData.getStringExtra("voice_name");
			AppSettings.TtsSettings.language = localeStr;
			AppSettings.TtsSettings.ttsVoice = voiceName;
			AppSettings.TtsSettings.ttsPackage = engineName;
			updateLanguageLabel();
			textDirty = true;
		}
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 2, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			ArrayList<String> results = resultData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first, highest-ranked recognition result is used.
			if (results.size() > 0) {
				String spokenText = results.get(0);
				mainEdit.setText(spokenText);
				mainEdit.requestFocus();
				ViewUtils.setSelectionSafe(mainEdit, 10000);
				AppSettings.TtsSettings.speakText = spokenText;
				textDirty = true;
			}
		}
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 3, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			String translation = resultData.getStringExtra("translation");
			String targetLocale = resultData.getStringExtra("lang_to_xx");
			// Turns the translator's language code into a TTS locale.
			targetLocale = TtsManager.mapLanguageToLocale(targetLocale);
			AppSettings.TtsSettings.speakText = translation;
			// Compares the first two characters, ignoring case. Example: "en_US" and "en-GB" both
			// give "en" and keep engine and voice; "de_DE" switches language and clears engine and
			// voice. Both strings need at least two characters.
			boolean localeSame = AppSettings.TtsSettings.language.toLowerCase().substring(0, 2).equals(targetLocale.toLowerCase().substring(0, 2));
			if (!localeSame) {
				AppSettings.TtsSettings.language = targetLocale;
				AppSettings.TtsSettings.ttsVoice = "";
				AppSettings.TtsSettings.ttsPackage = "";
				localeStr = targetLocale;
				engineName = "";
				voiceName = "";
			}
			mainEdit.setText(translation);
			mainEdit.requestFocus();
			ViewUtils.setSelectionSafe(mainEdit, 10000);
			updateLanguageLabel();
			textDirty = true;
		}

		// qq_activity_result MP3 save
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 31, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			// Request 31 from saveFile: writes the current playFile as MP3 into the document the
			// user created.
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			if (resultData != null) {
				Uri targetUri = resultData.getData();
				getPlainText();
				AudioFileUtils.convertToMp3ToUri(getActivity(), "", playFile, targetUri);
			}
		}

		// qq_activity_result ringtone save
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 61, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			// A missing result intent returns from onData, skipping the later branches.
			if (resultData == null) return;
			Uri targetUri = resultData.getData();
			// pendingMenuAction from showSaveDialog tells the conversion which sound type to save.
			AudioFileUtils.convertToMp3ForSdk(getHostActivity(), playFile, targetUri, pendingMenuAction);
		}

		// Speak-Test 1-2-3
		if (dataMap.containsKey("master train__pt1")) {
			// Training step one: stops current speech, needs network and voice-input status 2,
			// then speaks trainText tagged so its done event starts step two.
			TtsManager.stopQuietly();
			if (!NetworkUtils.isNetworkAvailable()) {
				MessageUtils.showOfflineToast(getActivity());
				return;
			}
			if (VoiceInput.getLanguageStatus() != 2) {
				return;
			}
			trainingMode = AppConfig.EnvInfo.keyboardVisible;
			AudioFileUtils.speakWithOptions(
					trainText, localeStr, engineName,
					speedProgress, pitchProgress, voiceName, new DataMap(
							"master train_tts_stopped__pt2", true
					)
			);
		}
		// Step two: when the tagged test speech ends, recognition starts under request 5 with the
		// training text in the prompt.
		if (dataMap.containsKey("tts ondone")) {
			if (dataMap.containsKey("master train_tts_stopped__pt2")) {
				String localeName = LanguageFlags.languageName(localeStr);
				FragmentActivity context = getActivity();
				String prompt = LocaleUtils.getResourceString(R.string.wiz__gen__speak_now)
						+ "\n" + "[ " + localeName + " ]" + "\n\n\n" + trainText;
				VoiceInput.startVoiceRecognitionWithLanguage(
						context, localeStr, prompt, 5);
			}
		}
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 5, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			ArrayList<String> results = resultData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results.size() > 0) {
				String spokenText = results.get(0);
				// Both strings are normalized for the current locale before comparing; the
				// wrong-answer dialog shows the normalized form of what was heard.
				String strSpeechNorm = TextUtils.normalizeText(trainText, localeStr);
				String strSaidNorm = TextUtils.normalizeText(spokenText, localeStr);
				if (strSpeechNorm.equals(strSaidNorm)) {
					ColorDrawable bgColor = ColorUtils.createColorDrawable(
							-14163369, ThemeManager.darkTheme);

					String msg = LocaleUtils.getResourceString(R.string.train__right);
					MessageUtils.showDialogWithBackground(
							getHostActivity(), msg + "\n\n" + trainText, bgColor);
					// Feedback is spoken with AppConfig.LocaleConfig.localeName as locale rather
					// than localeStr.
					AudioFileUtils.speakWithDefaults(msg, AppConfig.LocaleConfig.localeName, null);
				} else {
					String msg = LocaleUtils.getResourceString(R.string.train__wrong);
					MessageUtils.showDialog(getHostActivity(), msg
							+ '\n' + LocaleUtils.getResourceString(R.string.train__you_said)
							+ "\n\n"
							+ strSaidNorm);
					AudioFileUtils.speakWithDefaults(msg, AppConfig.LocaleConfig.localeName, null);
				}
			}
			// Runs even with no result; keyboard and saved selection come back only if training
			// started with the keyboard open.
			if (trainingMode) {
				ViewUtils.focusAndShowKeyboard(mainEdit);
				if (selectionStart != -1 && selectionEnd != -1) {
					mainEdit.setSelection(selectionStart, selectionEnd);
				}
			}
			trainingMode = false;
		}

		// Contact ringtone 1-2
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 2011, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			Uri contactUri = resultData.getData();
			// Stored for the Android 9-and-lower path, whose file result 2012 arrives later.
			ringtoneUri = contactUri;
			if (!playFile.exists()) return;
			// INFO android 10+ (sdk 29+)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On 10 and above playFile goes straight to the contact conversion with a null
				// file URI.
				AudioFileUtils.convertToMp3ToRingtone(getHostActivity(), playFile, null, contactUri);
			}
			// INFO android 9 and below (ONLY)
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				String story = getPlainText();
				FileUtils.startCreateDocument(getHostActivity(), story, "ringtone", 2012);
			}
		}
		// Second step on Android 9 and lower: converts playFile into the chosen file, using the
		// contact stored from request 2011.
		if (dataMap.matches(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, 2012, ActivityResultKey.result_code, Activity.RESULT_OK)) {
			Intent resultData = (Intent) dataMap.get(ActivityResultKey.data);
			Uri chosenFileUri = resultData.getData();
			if (!playFile.exists()) return;

			if (resultData != null) {
				AudioFileUtils.convertToMp3ToRingtone(getHostActivity(), playFile, chosenFileUri, ringtoneUri);
			}
		}

		// While recording is set, each finished utterance clears busy and triggers another play.
		if (AppSettings.AudioConstants.recording && dataMap.containsKey("tts ondone")) {
			busy = false;
			dispatchCommand("play_wav");
		}
	}

	// ══ FX MENU ═══════════════════════════════════════════════════════════════
	// On dismiss, collects the checked effects into filters

	public class FxDismissListener implements PopupMenu.OnDismissListener {
		@Override
		public void onDismiss(PopupMenu popupMenu) {
			// Copies the check states of the shown menu into the shared filters map; item clicks
			// already set filterPending, so the next dispatch runs playWithFilters with the new
			// set.
			EffectFilters.collectEffects(fxMenu, filters);
		}
	}

	// ══ FX ITEM CLICK LISTENER ════════════════════════════════════════════════
	// Toggles the checkbox of the item and keeps the menu open.

	public class FxItemClickListener implements PopupMenu.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {

			// The collapsible action view and a listener refusing expand and collapse are set
			// before toggling; with the false return, this is how a click leaves the popup open.
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menuItem.setActionView(new View(getHostActivity()));
			menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					return false;
				}

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					return false;
				}
			});
			menuItem.setChecked(!menuItem.isChecked());
			// Filters run again on the next command without a new synthesis, since textDirty is
			// untouched.
			filterPending = true;
			return false;
		}
	}
}
