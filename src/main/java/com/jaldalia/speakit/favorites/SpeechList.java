/*
 * Keeps the favorites list in two forms: records, a list of maps that AppSetup saves and loads,
 * and entries, a typed view rebuilt from records by loadEntries. The add methods append a map with
 * a random uid, a type of "tts" or "file", a time and the display text, but they do not touch
 * entries, so loadEntries has to run before the new items show. removeEntry deletes from both
 * lists by uid. A display name containing "[n]" is numbered until no record of the same type
 * already has it.
 */
package com.jaldalia.speakit.favorites;

import app.util.LocaleUtils;
import app.util.TableUtils;
import app.util.TextUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public  class SpeechList {
    public static ArrayList<HashMap<Object, Object>>  records = new ArrayList<HashMap<Object, Object>>();
    public static List<HistoryEntry> entries = new ArrayList<>();

    public static void loadEntries() {
        // The size is read before sorting, which is safe because sorting does not change it.
        int maxIndex = records.size() - 1;
        entries.clear();

        // The later sort by lang sets the primary order. Display order within one language
        // survives only if that second sort keeps equal elements in place.
        TableUtils.sortByKey(records, "display", true, true);
        TableUtils.sortByKey(records, "lang", true, true);

        for (int i = 0; i <= maxIndex; i++) {
            String uid = (String) records.get(i).get("uid");
            String display = (String) records.get(i).get("display");
            String lang = (String) records.get(i).get("lang");
            // The cast unboxes the stored "time", so every record needs a non-null time.
            long time = (long) records.get(i).get("time");
            entries.add(new HistoryEntry(uid, display, lang, time));
        }
    }

    public static class HistoryEntry {
        public final String uid;
        public final String display;
        public final String lang;
        public final long time;

        public HistoryEntry(String uid, String display, String lang, long time) {
            this.uid = uid;
            this.display = display;
            // File records have no "lang" key, so they get an empty string here instead of null.
            this.lang = lang != null ? lang : "";
            this.time = time;
        }
        @Override
        public String toString() {
            return display;
        }
    }

    /**
     * The first try removes "[n]", and later tries put "-2", "-3" and so on in its place, checked
     * only against "tts" records. If "Hello" and "Hello-2" already exist, "Hello[n]" becomes
     * "Hello-3", and "-1" is never produced.
     */
    public static String numberTtsPlaceholders(String display) {
        boolean dupes = true;
        int number = 0;
        String newTitle = "";

        while (dupes) {
            number = number + 1;
            newTitle = display.replace("[n]", "-" + number);

            if (number == 1) {
                newTitle = display.replace("[n]", "");
            }

            if (TableUtils.indexOfPair(records, "display", newTitle, "type", "tts") == -1) {
                dupes = false;
            }
        }

        return newTitle;
    }

    /**
     * The resource text serves as both the display name and the spoken text. Engine, voice and
     * play file are left empty.
     */
    public static void addTtsResource(int resource, String lang, Float speed, Float pitch) {
        String speechText = LocaleUtils.getResourceString(resource);
        HashMap<Object, Object> filter = new HashMap<>();
        addTts(speechText, speechText, lang, "", "", speed, pitch, filter, "");
    }

    public static String addTts(String display, String text, String lang, String engine, String voice,
                                Float speed, Float pitch, HashMap<Object, Object> filters, String filePlay) {
        HashMap<Object, Object> newItem = new HashMap<Object, Object>();

        if (display.contains("[n]")) { //numbering hack
            display = numberTtsPlaceholders(display);
        }

        if (filters == null) {
            filters = new HashMap<Object, Object>();
        }

        // removeEntry finds a record through this uid, so every record needs one.
        newItem.put("uid", TextUtils.randomUuid());
        newItem.put("type", "tts");
        newItem.put("time", TimeUtils.currentTime());
        newItem.put("lang", lang);
        newItem.put("text", text);
        newItem.put("display", display);
        newItem.put("engine", engine);
        newItem.put("voice", voice);
        newItem.put("pitch", pitch);
        newItem.put("speed", speed);
        newItem.put("file_play", filePlay);
        newItem.put("filters", filters);

        records.add(newItem);

        return display;
    }

    /**
     * Passes the current time, so the zero check in addFile does not apply here.
     */
    public static void addFileResource(int resource, String fileName) {
        String fileDisplay = LocaleUtils.getResourceString(resource);
        Float speed = 1f;
        Float pitch = 1f;

        addFile(fileDisplay, "", "", fileName, speed, pitch, null, TimeUtils.currentTime());
    }

    public static String addFile(String display, String play_file, String raw_file, String asset_file,
                                 Float speed, Float pitch, HashMap<Object, Object> filters, Long addDateMillis) {
        HashMap<Object, Object> fileItem = new HashMap<Object, Object>();
        String displayName = display;

        if (displayName.contains("[n]")) { //numbering hack
            displayName = numberFilePlaceholders(displayName);
        }

        // A value of 0 means "use now". Comparing the Long with 0 unboxes it.
        if (addDateMillis == 0) {
            addDateMillis = TimeUtils.currentTime();
        }

        if (filters == null) {
            filters = new HashMap<Object, Object>();
        }

        fileItem.put("uid", TextUtils.randomUuid());
        fileItem.put("type", "file");
        fileItem.put("time", addDateMillis);
        fileItem.put("display", displayName);
        fileItem.put("file_raw", raw_file);
        fileItem.put("file_play", play_file);
        fileItem.put("pitch", pitch);
        fileItem.put("speed", speed);
        fileItem.put("filters", filters);

        // "file_ast" is stored only for a non-empty name, so the key is present only on records
        // that have an asset file.
        if (!asset_file.isEmpty()) {
            fileItem.put("file_ast", asset_file);
        }

        records.add(fileItem);

        return displayName;
    }

    /**
     * position indexes entries, so entries must already reflect records. Removing the matching
     * item from both lists keeps them aligned without a rebuild.
     */
    public static void removeEntry(int position) {
        String uid = entries.get(position).uid;
        entries.remove(position);
        int index = TableUtils.indexOfValue(records, "uid", uid);
        records.remove(index);
    }

    /**
     * Works like numberTtsPlaceholders but checks only "file" records, so a speech item and a file
     * item can share a display name.
     */
    public static String numberFilePlaceholders(String display) {
        boolean dupes = true;
        int number = 0;
        String newTitle = "";

        while (dupes) {
            number = number + 1;
            newTitle = display.replace("[n]", "-" + number);

            if (number == 1) {
                newTitle = display.replace("[n]", "");
            }

            if (TableUtils.indexOfPair(records, "display", newTitle, "type", "file") == -1) {
                dupes = false;
            }
        }

        return newTitle;
    }
}
