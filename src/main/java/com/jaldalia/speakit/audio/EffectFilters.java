/*
 * Builds ffmpeg argument arrays for converting audio to WAV, applying filters and encoding MP3,
 * and keeps a popup menu's effect checkboxes in step with an effects map. collectEffects turns
 * checked items into map keys, buildFilterArgs turns those keys plus speed and pitch into one
 * audio filter chain, and applyEffectsToMenu puts the checks back from a saved map. File overloads
 * resolve absolute paths and delegate to the String versions. Each builder splits a fixed template
 * on whitespace and then swaps whole placeholder tokens, so a path or chain containing spaces
 * stays one argument.
 */
package com.jaldalia.speakit.audio;

import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;

import app.util.MapUtils;
import app.util.MathUtils;
import app.util.TableUtils;
import app.util.TextUtils;

import com.jaldalia.speakit.R;

import java.io.File;
import java.util.HashMap;

//helpers for ffmpeg

public class EffectFilters {

    /**
     * The map is cleared first, so afterwards it holds only the checked effects. Its keys are the
     * names buildFilterArgs tests with containsKey, and the value is always true, since only a
     * key's presence matters.
     */
    public static void collectEffects(PopupMenu supportPopup, HashMap<Object, Object> effectsList) {
        Menu popupMenu = supportPopup.getMenu();

        effectsList.clear();
        if (popupMenu.findItem(R.id.fxa_echo).isChecked()) {
            effectsList.put("fxa_echo", true);
        }

        if (popupMenu.findItem(R.id.fxa_loud).isChecked()) {
            effectsList.put("fxa_loud", true);
        }

        if (popupMenu.findItem(R.id.fxa_roboto).isChecked()) {
            effectsList.put("fxa_roboto", true);
        }

        if (popupMenu.findItem(R.id.fxa_scary).isChecked()) {
            effectsList.put("fxa_scary", true);
        }

        if (popupMenu.findItem(R.id.fxa_cave).isChecked()) {
            effectsList.put("fxa_cave", true);
        }
    }

    /**
     * A key that is missing from the map, or is not true, leaves its item unchecked.
     */
    public static void applyEffectsToMenu(PopupMenu supportPopup, HashMap<Object, Object> effectsList) {
        Menu popupMenu = supportPopup.getMenu();

        popupMenu.findItem(R.id.fxa_echo).setChecked(MapUtils.getBooleanOrFalse(effectsList, "fxa_echo"));
        popupMenu.findItem(R.id.fxa_loud).setChecked(MapUtils.getBooleanOrFalse(effectsList, "fxa_loud"));
        popupMenu.findItem(R.id.fxa_roboto).setChecked(MapUtils.getBooleanOrFalse(effectsList, "fxa_roboto"));
        popupMenu.findItem(R.id.fxa_scary).setChecked(MapUtils.getBooleanOrFalse(effectsList, "fxa_scary"));
        popupMenu.findItem(R.id.fxa_cave).setChecked(MapUtils.getBooleanOrFalse(effectsList, "fxa_cave"));
    }

    public static String[] buildWavArgs(File sourceFile, File destFile) {
        String sourceFileName = sourceFile.getAbsolutePath();
        String destFileName = destFile.getAbsolutePath();

        return buildWavArgs(sourceFileName, destFileName);
    }

    public static String[] buildFilterArgs(File sourceFile, File destFile, HashMap<Object, Object> filters,
                                           Float speed, Float pitch) {
        String sourceFileName = sourceFile.getAbsolutePath();
        String destFileName = destFile.getAbsolutePath();

        return buildFilterArgs(sourceFileName, destFileName, filters, speed, pitch);
    }

    static public String[] buildWavArgs(String inFilePath, String destFilePath) {
        String[] facts;
        String raw;

        // Drops any video stream and writes 16-bit little-endian PCM at 44100 Hz in mono.
        raw = "-i input -vn -acodec pcm_s16le -ar 44100 -ac 1 output";
        // Splitting happens before the paths are substituted, so spaces inside a path never split
        // it into extra arguments.
        facts = raw.split("\\s+");

        TableUtils.replaceElement(facts, "input", inFilePath);
        TableUtils.replaceElement(facts, "output", destFilePath);
        return facts;
    }

    /**
     * Passes a speed and pitch of 1, so only the effect keys add filters.
     */
    public static String[] buildFilterArgs(File sourceFile, File filteredFile, HashMap<Object, Object> filters) {
        String sourceFileName = sourceFile.getAbsolutePath();
        String destFileName = filteredFile.getAbsolutePath();

        return buildFilterArgs(sourceFileName, destFileName, filters, 1f, 1f);
    }

    public static String[] buildFilterArgs(String inFilePath, String destFilePath, HashMap<Object, Object> filters,
                                           Float speed, Float pitch) {
        String[] facts;
        String allFilters = "";
        String raw;
        Float roundedSpeed;
        Float roundedPitch;
        float pitchTempo;

        // When there is no effect and speed and pitch are exactly 1, an empty array signals that
        // no filtering is needed. Float.equals is exact, so a value like 1.0001f still builds a
        // command.
        if (filters.size() == 0 && speed.equals(1f) && pitch.equals(1f)) {
            return (new String[0]);
        }

        roundedSpeed = MathUtils.roundFloat(speed, 2);
        roundedPitch = MathUtils.roundFloat(pitch, 2);
        // Raising pitch with asetrate also speeds playback by the same factor, so an atempo of
        // 1/pitch restores the length. For pitch 1.25, asetrate=44100*1.25 is followed by
        // atempo=0.8. The clamp keeps the value in 0.5–2, so pitch 4 gives 0.5 and the length is
        // only partly restored.
        pitchTempo = MathUtils.roundFloat((1f / pitch), 2);
        pitchTempo = MathUtils.clamp(pitchTempo, 0.5f, 2f);

        // Uses the rounded speed, so 1.234 becomes "atempo=1.23,".
        if (!speed.equals(1f)) {
            allFilters = allFilters + ("atempo=" + String.valueOf(roundedSpeed) + ",");
        }

        if (!pitch.equals(1f)) {
            allFilters = allFilters + ("asetrate=44100*" + String.valueOf(roundedPitch) + ",aresample=44100,");
        }

        if (!pitch.equals(1f)) {
            allFilters = allFilters + ("atempo=" + pitchTempo + ",");
        }

        // Effects are appended in this fixed code order, not in map order. The four atempo steps
        // here multiply to 2 × 1.2 × 0.83 × 0.5 = 0.996, so the phaser runs at raised speed while
        // overall tempo ends close to unchanged.
        if (filters.containsKey("fxa_roboto")) {
            allFilters = allFilters + ("atempo=2,atempo=1.2,aphaser=0.8:1.0:5.0:0.8:1.0:s,atempo=0.83,atempo=0.5,");
        }

        if (filters.containsKey("fxa_scary")) {
            allFilters = allFilters + ("bandreject=f=900:t=h:w=300,treble=g=10,vibrato=20:0.8,volume=volume=5dB,");
        }

        if (filters.containsKey("fxa_echo")) {
            allFilters = allFilters + ("aecho=0.8:0.9:1000|1800:0.3|0.25,");
        }

        if (filters.containsKey("fxa_cave")) {
            allFilters = allFilters + ("aecho=0.8:0.7:80|160|240:0.7|0.7|0.7,");
        }

        if (filters.containsKey("fxa_loud")) {
            allFilters = allFilters + ("bass=g=15,treble=g=15,volume=volume=12dB:precision=float,");
        }

        //remove trailing ,
        allFilters = TextUtils.removeSuffix(allFilters, ",");

        // The whole chain replaces "[fil]" as a single element. For example, speed 1.5 with echo
        // gives "-i", the input path, "-filter:a", "atempo=1.5,aecho=0.8:0.9:1000|1800:0.3|0.25"
        // and the output path.
        raw = "-i input -filter:a [fil] output";
        facts = raw.split("\\s+");

        TableUtils.replaceElement(facts, "input", inFilePath);
        TableUtils.replaceElement(facts, "output", destFilePath);
        TableUtils.replaceElement(facts, "[fil]", allFilters);
        return facts;
    }

    public static String[] buildMp3Args(File sourceFile, File transcodedFile) {
        String sourceFileName = sourceFile.getAbsolutePath();
        String destFileName = transcodedFile.getAbsolutePath();

        return buildMp3Args(sourceFileName, destFileName);
    }

    public static String[] buildMp3Args(String sourceFilePath, String transcodedFilePath) {
        String[] facts;
        String raw;

        // Encodes with libmp3lame at 192 kbit/s, in stereo at 44100 Hz, without video.
        raw = "-i input -vn -ar 44100 -ac 2 -b:a 192k -codec:a libmp3lame output";
        facts = raw.split("\\s+");

        TableUtils.replaceElement(facts, "input", sourceFilePath);
        TableUtils.replaceElement(facts, "output", transcodedFilePath);
        return facts;
    }
}
