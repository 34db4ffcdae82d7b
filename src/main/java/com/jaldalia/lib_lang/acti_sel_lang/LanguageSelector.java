/*
 * Drives the language picker. setup reads the locale's language table from assets, falling back to
 * English, and gives US English the US flag and country name. It then capitalises and sorts the
 * names and turns each entry into a type-1 row in the static items list. Next it loads up to
 * maxRecent recent codes from Prefs and puts type-2 copies of them, plus a type-0 separator, at
 * the top. Tapping a language moves its code to the front of the recent list, saves it and returns
 * the code with prj_tag as the activity result.
 */
package com.jaldalia.lib_lang.acti_sel_lang;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.event.DataArray;
import app.event.DataMap;
import app.util.AssetUtils;
import app.util.LocaleUtils;
import app.util.Prefs;
import app.util.TableUtils;

import com.jaldalia.lib_lang.AnimIds;
import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class LanguageSelector {
    public acti_sel_lang activity;
    public ListView listView;

    public LanguageAdapter adapter;
    public String[] fromKeys;
    public int[] toIds;

    /**
     * Number of Prefs slots read and written for recent codes; 0 makes loadRecent and
     * addRecentEntries return at once.
     */
    public int maxRecent = 5;

    /**
     * Static, so the rows outlive the selector; loadItems clears the list before refilling it.
     */
    public static ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public static ArrayList<String> lastSelected = new ArrayList<>();

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String net_xx = (String) items.get(position).get("net_xx");

            // The separator row has no "net_xx" entry, so tapping it does nothing.
            if (net_xx == null) return;

            addRecent(net_xx);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("prj_tag", activity.prj_tag);
            returnIntent.putExtra("net_xx", net_xx);

            activity.setResult(acti_sel_lang.RESULT_OK, returnIntent);

            activity.finish();
            activity.overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_leave);
        }
    }

    public void setup(acti_sel_lang _activity) {
        activity = _activity;

        listView = (ListView) activity.findViewById(ViewIds.list_sel_lang);

        String assetDir = "lang_db";

        // load languages

        String language = LocaleUtils.getLocaleLanguage();

        String data = AssetUtils.readAssetTextOrDefault(assetDir + "/" + "language_" + language + ".txt",assetDir + "/" + "language_en.txt");
        DataArray langs = TableUtils.parseList(data, ",");

        // ---------------------------------
        // adapt some languages
        // ---------------------------------

        String net_xx;
        String flag;
        String land;

        String loc_coun = LocaleUtils.getCountry();

        // english

        net_xx = "en";

        // Only the en row with a US device country changes; findMap must find an "en" row, or the
        // put fails.
        if (language.equals(net_xx) && loc_coun.equals("US")) {
            // US English shows the US flag and country name
            DataMap lang = TableUtils.findMap(langs, "net_xx", net_xx);

            flag = "united_states";
            land = "USA";

            lang.put("flag", flag);
            lang.put("land", land);
        }

        TableUtils.changeCase(langs, "name", "first1", Locale.getDefault());
        TableUtils.sortByCollator(langs, "name", Locale.getDefault());

        loadItems(langs);

        loadRecent();
        addRecentEntries();

        // Empty mappings leave all binding to LanguageAdapter.getView.
        fromKeys = new String[0];
        toIds = new int[] {};

        adapter = new LanguageAdapter(activity, items, LayoutIds.fg_sel_lang__row_nul, fromKeys, toIds, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener());
    }

    public void loadRecent() {
        if (maxRecent == 0) return;

        lastSelected.clear();

        String net_xx;

        // Reads slots 0 to maxRecent-1 and skips blank ones, so a gap leaves no hole in the list.
        for (int n = 0; n <= maxRecent - 1; n++) {
            net_xx = Prefs.getString("acti_sel_lang__last_sel__" + n, "");
            if (!net_xx.equals("")) lastSelected.add(net_xx);
        }
    }

    public void saveRecent() {
        String net_xx;

        for (int n = 0; n <= maxRecent - 1; n++) {
            // Slots past the end of the list are written blank, which clears stale codes; with
            // maxRecent 5 and [de, fr], slots 0 and 1 get de and fr, and slots 2 to 4 get "".
            if (n <= lastSelected.size() - 1) net_xx = lastSelected.get(n); else net_xx = "";
            Prefs.putString("acti_sel_lang__last_sel__" + n, net_xx);
        }

        Prefs.apply();
    }

    public void addRecent(String net_xx_sel) {
        // Removing first keeps each code once, so picking a code again moves it to the front;
        // codes beyond maxRecent stay in memory but are not saved.
        removeRecent(net_xx_sel);
        lastSelected.add(0, net_xx_sel);
        saveRecent();
    }

    public String getItemValue(String column, int index) {
        return (String) items.get(index).get(column);
    }

    public void loadItems(DataArray languages) {
        items.clear();

        DataMap row;
        String net_xx, flag, name, land;

        for (int n = 0; n <= languages.size() - 1; n++) {
            row = languages.getMap(n);

            flag = row.getString("flag");

            net_xx = row.getString("net_xx");
            name = row.getString("name");
            land = row.getString("land");

            HashMap<String, Object> item = new HashMap<>();

            item.put("net_xx", net_xx);
            item.put("flag", flag);
            item.put("name", name);
            item.put("land", land);
            item.put("type", 1);

            items.add(item);
        }
    }

    public void addRecentEntries() {
        if (maxRecent == 0) return;

        String net_xx;
        int index;
        HashMap<String, Object> old_item, new_item;

        int count = 0;

        // copies of the recent languages go on top, followed by a separator row
        for (int n = 0; n <= lastSelected.size() - 1; n++) {
            net_xx = lastSelected.get(n);

            // A recent code with no row in the current table adds no copy.
            index = TableUtils.indexOfValue(items, "net_xx", net_xx);

            if (index != -1) {
                old_item = items.get(index);
                // A shallow copy, so setting "type" on it leaves the type-1 row unchanged.
                new_item = (HashMap<String, Object>) old_item.clone();
                new_item.put("type", 2);
                // count is both the next insert position and the number of copies; for [fr, de]
                // with both found, the copies sit at 0 and 1 and the separator goes to 2.
                items.add(count, new_item); count++;
            }
        }

        HashMap<String, Object> null_item = new HashMap<>();
        null_item.put("type", 0);
        if (count != 0)  items.add(count, null_item);
    }

    public void removeRecent(String net_xx_rec) {
        // removes every occurrence from the recent list

        String net_xx;

        // Removing through the iterator avoids the ConcurrentModificationException that a plain
        // list remove inside the loop would raise.
        Iterator<String> itr = lastSelected.listIterator();

        while(itr.hasNext())
        {
            net_xx = itr.next();
            if (net_xx.equals(net_xx_rec)) itr.remove();
        }
    }

    public void onDelete(String tag, int index, String data) {
        removeItem(index);
    }

    private void removeItem(int index) {
        String net_xx = getItemValue("net_xx", index);

        removeRecent(net_xx);
        saveRecent();

        // Only the type-2 copy goes; the language's own type-1 row stays in the list.
        items.remove(index);
        // The separator goes with the last recent copy.
        if ((Integer) items.get(0).get("type") == 0) items.remove(0);

        // Setting the adapter again makes the list redraw from the changed items.
        listView.setAdapter(adapter);
    }
}
