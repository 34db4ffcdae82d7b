/*
 * Turns slider percents and raw text into text-to-speech calls, and converts generated audio to
 * mp3 for sharing, saving or ringtone use. The speak and save methods collapse whitespace, return
 * early on empty text, map 0 to 100 percents onto the AudioConstants ranges through MathUtils,
 * then hand off to TtsManager. Each convert method builds ffmpeg arguments with
 * EffectFilters.buildMp3Args and runs them through FFmpeg with a handler. The follow-up work of
 * sharing, copying to a Uri or setting a ringtone happens only in that handler's onSuccess, and
 * failures just log and show a toast.
 */
package com.jaldalia.speakit.audio;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.event.DataMap;
import app.util.AppConfig;
import app.util.FileUtils;
import app.util.MathUtils;
import app.util.MessageUtils;
import app.util.LocaleUtils;
import app.util.SoundUtils;
import app.util.TextUtils;
import app.util.TtsManager;

import com.jaldalia.speakit.R;
import com.jaldalia.speakit.audio.AppSettings.AudioConstants;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

public class AudioFileUtils {

    /**
     * Uses an empty engine, 30 for both rate and pitch percent, and an empty voice.
     */
    public static void speakWithDefaults(String text, String lang, DataMap data) {
        // With a linear mapping, 30 percent gives a rate and pitch of 0.1 + 0.3 × 2.9 = 0.97, just
        // under normal.
        speakWithOptions(text, lang, "", 30, 30, "", data);
    }

    /**
     * All speak and save methods compare this result with the empty string, so any text it reduces
     * to empty never reaches TtsManager.
     */
    public static String collapseSpaces(String text) {
        return TextUtils.collapseSpaces(text);
    }

    /**
     * Keys are matched as exact literals and any other key yields the marker -f-. On Android 10
     * (API 29) and later both step lists come back empty, while the contact ringtone title does
     * not.
     */
    public static String buildStepsHint(String key) {
        if (key.equals("title contact ringtone")) {
            return LocaleUtils.getResourceString(R.string.wiz__gen__ringtone_new) + " - " + LocaleUtils.getResourceString(R.string.wiz__gen__contact_one);
        }
        if (key.equals("msg step save n set list")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return "";
            }
            // Builds a numbered two-line list joined by a newline, with two spaces between the
            // save and ringtone labels.
            String s = "1. - " + LocaleUtils.getResourceString(R.string.wiz__gen__save) + "  " + LocaleUtils.getResourceString(R.string.wiz__gen__ringtone) + "\n";
            s += "2. - " + LocaleUtils.getResourceString(R.string.wiz__gen__ringtone_new);
            return s;
        }
        if (key.equals("msg step set n save list")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return "";
            }
            // Same list with the steps in the opposite order: the contact step first, then the
            // save step.
            String s = "1. - " + LocaleUtils.getResourceString(R.string.wiz__gen__contact_one) + "\n";
            s += "2. - " + LocaleUtils.getResourceString(R.string.wiz__gen__save) + "  " + LocaleUtils.getResourceString(R.string.wiz__gen__ringtone);
            return s;
        }
        return "-f-";
    }

    /**
     * Returns 0 when the type is none of the three, which is not a usable resource id, so callers
     * must check before resolving it; a null type throws at the first equals.
     */
    public static int getTypeLabelRes(String streamType) {
        int labelRes = 0;
        if (streamType.equals("ringtone")) {
            labelRes = R.string.wiz__gen__ringtone_new;
        }
        if (streamType.equals("notification")) {
            labelRes = R.string.wiz__gen__notification_new;
        }
        if (streamType.equals("alarm")) {
            labelRes = R.string.wiz__gen__alarm_new;
        }
        return labelRes;
    }

    public static void speakWithOptions(String text, String lang, String engineName, int ratePercent, int pitchPercent, String voiceName, DataMap data) {
        String trimmed = collapseSpaces(text);
        if (trimmed.equals("")) {
            return;
        }
        float rate = percentToSpeechRate(ratePercent);
        float pitch = percentToPitch(pitchPercent);
        TtsManager.speak(trimmed, lang, engineName, voiceName, rate, pitch, data);
    }

    /**
     * Same as speakWithOptions but also writes the voice to the given file.
     */
    public static void speakAndSaveWithOptions(String text, String lang, String engineName, int ratePercent, int pitchPercent, String voiceName, String fileName, DataMap data) {
        String trimmed = collapseSpaces(text);
        if (trimmed.equals("")) {
            return;
        }
        float rate = percentToSpeechRate(ratePercent);
        float pitch = percentToPitch(pitchPercent);
        TtsManager.speakAndSave(trimmed, lang, engineName, voiceName, rate, pitch, fileName, data);
    }

    // maps a 0..100 slider value into the configured range and back
    public static float percentToSpeechRate(int percent) {
        float min = 0.0f;
        float max = 100.0f;
        // For a linear mapping, percent 0 gives 0.1, 50 gives 0.1 + 0.5 × 2.9 = 1.55, and 100
        // gives 3.0; values outside 0 to 100 are passed to MathUtils unchanged.
        return MathUtils.interpolate(min, max, AudioConstants.speechRateMin, AudioConstants.speechRateMax, percent);
    }

    /**
     * Casting to int truncates, so a round trip through percentToSpeechRate can come back one below
     * the original percent.
     */
    public static int speechRateToPercent(float value) {
        float min = 0.0f;
        float max = 100.0f;
        // Example: a rate of 1.0 maps to (1.0 − 0.1) / 2.9 × 100 = 31.03, returned as 31.
        return (int) MathUtils.inverseInterpolate(min, max, AudioConstants.speechRateMin, AudioConstants.speechRateMax, value);
    }

    /**
     * Same as speakWithOptions but writes the voice to a file instead of speaking it.
     */
    public static void saveToFileWithOptions(String text, String lang, String engineName, int ratePercent, int pitchPercent, String voiceName, String fileName, DataMap data) {
        String trimmed = collapseSpaces(text);
        if (trimmed.equals("")) {
            return;
        }
        float rate = percentToSpeechRate(ratePercent);
        float pitch = percentToPitch(pitchPercent);
        TtsManager.saveVoiceToFile(trimmed, lang, engineName, voiceName, rate, pitch, fileName, data);
    }

    public static float percentToSpeed(int percent) {
        float min = 0.0f;
        float max = 100.0f;
        // Maps onto 0.5 to 2.0, so 0 gives 0.5, 50 gives 1.25 and 100 gives 2.0 when the mapping
        // is linear.
        return MathUtils.interpolate(min, max, AudioConstants.speedMin, AudioConstants.speedMax, percent);
    }

    /**
     * Truncates like speechRateToPercent.
     */
    public static int speedToPercent(float speed) {
        float min = 0.0f;
        float max = 100.0f;
        // A speed of 1.0 gives (1.0 − 0.5) / 1.5 × 100 = 33.3, truncated to 33.
        return (int) MathUtils.inverseInterpolate(min, max, AudioConstants.speedMin, AudioConstants.speedMax, speed);
    }

    /**
     * Uses the same 0.1 to 3.0 range as the speech rate, so equal percents give equal factors.
     */
    public static float percentToPitch(int percent) {
        float min = 0.0f;
        float max = 100.0f;
        return MathUtils.interpolate(min, max, AudioConstants.pitchMin, AudioConstants.pitchMax, percent);
    }

    public static float percentToRate(int percent) {
        float min = 0.0f;
        float max = 100.0f;
        // Uses the narrower 0.35 to 2.0 range, so 50 percent gives 0.35 + 0.5 × 1.65 = 1.175 on a
        // linear mapping.
        return MathUtils.interpolate(min, max, AudioConstants.rateMin, AudioConstants.rateMax, percent);
    }

    public static int pitchToPercent(float value) {
        float min = 0.0f;
        float max = 100.0f;
        // Shares the speech rate range, so a pitch of 1.0 also comes back as 31.
        return (int) MathUtils.inverseInterpolate(min, max, AudioConstants.pitchMin, AudioConstants.pitchMax, value);
    }

    public static int rateToPercent(float value) {
        float min = 0.0f;
        float max = 100.0f;
        // A rate of 1.0 gives (1.0 − 0.35) / 1.65 × 100 = 39.4, truncated to 39.
        return (int) MathUtils.inverseInterpolate(min, max, AudioConstants.rateMin, AudioConstants.rateMax, value);
    }

    // empties the audio cache once it has grown past 15 MB
    public static void clearCacheIfLarge(Activity activity) {
        File cacheDir = FileUtils.buildStoragePath("app_cache:", AudioConstants.cacheAudioDir);
        Long size = FileUtils.computeSize(cacheDir);
        // The limit is in decimal megabytes, 15,000,000 bytes, and the Long size is unboxed for
        // the comparison.
        if (size > 15 * 1000000) {
            FileUtils.deleteRecursive(cacheDir);
            // The folder is recreated right away so later writes into the cache audio directory
            // still find it.
            cacheDir.mkdir();
            // Reports the size measured before deletion.
            String message = "cache emptied \n size : " + FileUtils.formatSize(size);
            MessageUtils.showToast(activity, message);
        }
    }

    public static void convertToMp3AndOpen(Activity activity, String name, File inputFile) {
        // A missing input returns silently with no toast.
        if (!inputFile.exists()) {
            return;
        }

        File folder = FileUtils.buildStoragePath("app_files:", AudioConstants.cacheAudioDir);
        // The name is built against the same folder path that resolveFile receives on the next
        // line.
        String fileName = FileUtils.buildUniqueName(name, "mp3", folder.getAbsolutePath());

        File output = FileUtils.resolveFile("app_files:", AudioConstants.cacheAudioDir, fileName);
        output.delete();
        String output2 = output.getAbsolutePath();


        String[] command = EffectFilters.buildMp3Args(inputFile.getAbsolutePath(), output2);
        try {
            // The encoded file is only used inside this handler's callbacks.
            FFmpeg.getInstance(activity).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String s) {
                    Log.v("ffmpeg-onProgress", s);
                }

                @Override
                public void onFailure(String s) {
                    Log.v("ffmpeg-onFailure", s);
                    // The ffmpeg message is only logged; the user sees a fixed error toast.
                    MessageUtils.showToast(activity, "--- error lib-mp3 ---");
                }

                @Override
                public void onSuccess(String s) {
                    Log.v("ffmpeg-onSuccess", s);

                    // The cast requires the caller to pass a FragmentActivity, or this callback
                    // throws ClassCastException.
                    TtsManager.shareAudio((FragmentActivity) activity, output.getAbsolutePath(), name);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    public static void convertToMp3ToUri(Activity activity, String name, File inputFile, Uri uri) {

        // Uses a fixed temporary name in the app cache, the same one convertToMp3ToRingtone
        // writes.
        File output = FileUtils.resolveFile("app_cache:", AppConfig.GenDataConfig.name, "save_temp.mp3");
        output.delete();

        String[] command = EffectFilters.buildMp3Args(inputFile, output);
        try {
            FFmpeg.getInstance(activity).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String s) {
                    Log.v("ffmpeg-onProgress", s);
                }

                @Override
                public void onFailure(String s) {
                    Log.v("ffmpeg-onFailure", s);
                    MessageUtils.showToast(activity, "--- error lib-mp3 ---");
                }

                @Override
                public void onSuccess(String s) {

                    // The temporary mp3 is copied into the chosen Uri before the folder message is
                    // built from it.
                    FileUtils.writeFileToUri(output.getAbsolutePath(), uri);

                    String folderPath = FileUtils.getPathOrDash(uri);
                    // Splits the path at its last slash, so a path like /storage/Music/voice.mp3
                    // shows the folder, then the file name after a blank line.
                    folderPath = TextUtils.replaceLast(folderPath, "/", "\n\n");
                    String message = LocaleUtils.getResourceString(R.string.wiz__gen__saved_to_folder) + "\n\n" + "--- " + folderPath + " --- " + "\n\n";
                    MessageUtils.showToast(activity, message);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    public static void convertToMp3ForSdk(Activity activity, File inputFile, Uri uri, String name) {
        if (!inputFile.exists()) {
            return;
        }

        // Stops unless SoundUtils.requestWriteSettings returns true, before any file is touched or
        // encoded.
        if (!SoundUtils.requestWriteSettings(activity, true, 17)) {
            return;
        }

        // Has its own temporary name, separate from the one shared by the Uri and contact ringtone
        // exports.
        File output = FileUtils.resolveFile("app_cache:", AppConfig.GenDataConfig.name, "save_temp22.mp3");
        output.delete();

        String[] command = EffectFilters.buildMp3Args(inputFile, output);
        try {
            FFmpeg.getInstance(activity).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String s) {
                    Log.v("ffmpeg-onProgress", s);
                }

                @Override
                public void onFailure(String s) {
                    Log.v("ffmpeg-onFailure", s);
                    MessageUtils.showToast(activity, "--- error lib-mp3 ---");
                }

                @Override
                public void onSuccess(String s) {
                    Log.v("ffmpeg-onSuccess", s);

                    // The three version checks cover API 29 and up, API 28 exactly, and API 27 and
                    // below, so exactly one branch runs. Only the API 29 and up path skips the Uri
                    // and sets the ringtone from the temporary file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        SoundUtils.setRingtoneFromFile(output, name);
                    }

                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        FileUtils.writeFileToUri(output.getAbsolutePath(), uri);
                        SoundUtils.setDefaultRingtone(activity, FileUtils.getPathFromUri(uri), name);
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                        FileUtils.writeFileToUri(output.getAbsolutePath(), uri);
                        SoundUtils.setDefaultRingtone(activity, FileUtils.getPathFromUri(uri), name);
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    public static void convertToMp3ToRingtone(Activity activity, File inputFile, Uri uriOut, Uri uri) {
        if (!inputFile.exists()) {
            return;
        }

        File output = FileUtils.resolveFile("app_cache:", AppConfig.GenDataConfig.name, "save_temp.mp3");
        output.delete();

        String[] command = EffectFilters.buildMp3Args(inputFile, output);
        try {
            FFmpeg.getInstance(activity).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String s) {
                    Log.v("ffmpeg-onProgress", s);
                }

                @Override
                public void onFailure(String s) {
                    Log.v("ffmpeg-onFailure", s);
                    MessageUtils.showToast(activity, "--- error lib-mp3 ---");
                }

                @Override
                public void onSuccess(String s) {
                    Log.v("ffmpeg-onSuccess", s);

                    // From API 29 on, the contact gets the ringtone straight from the temporary
                    // file and uriOut is unused. Up to API 28, the mp3 is first copied to uriOut
                    // and its resolved path is used, and only that branch shows the OK toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        SoundUtils.setContactRingtoneFromFile(activity, uri, output.getAbsolutePath());
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        FileUtils.writeFileToUri(output.getAbsolutePath(), uriOut);
                        String msg2 = FileUtils.getPathFromUri(uriOut);
                        SoundUtils.setContactRingtone(activity, uri, msg2);
                        MessageUtils.showToast(activity, "OK");
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    public static File getFavoriteFile(String path) {
        // The given path is resolved inside the favorite audio folder under the app files root.
        return FileUtils.resolveFile("app_files:", AudioConstants.favoriteAudioDir, path);
    }
}
