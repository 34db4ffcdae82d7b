/*
 * Manages the menu where languages are switched on or off. setup builds one row for each entry of
 * acti_sel_langm.languages, with a "visible" flag read from Prefs, then sorts the rows and
 * attaches LanguageMenuAdapter. A tap flips both the "show_" preference for that code and the
 * row's flag, then refreshes the list. Long presses are consumed and do nothing.
 */
package com.jaldalia.lib_lang.acti_sel_langm;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.event.DataMap;
import app.util.Prefs;
import app.util.TableUtils;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageMenuController {
    public acti_sel_langm activity;
    public ListView listView;
    public ArrayList<HashMap<String, Object>> items;
    public LanguageMenuAdapter adapter;
    public String[] fromKeys;
    public int[] toIds;

    class VisibilityToggleListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String net_xx = (String) items.get(position).get("net_xx");
            // For example, "pt-BR" becomes "pt_br", giving the key "show_pt_br".
            net_xx = net_xx.toLowerCase(Locale.US);
            net_xx = net_xx.replace("-", "_");

            String key = "show_" + net_xx;

            if (Prefs.getBoolean(key, false)) {
                Prefs.putBoolean(key, false);
                updateItem("visible", false, position);
            }
            else {
                Prefs.putBoolean(key, true);
                updateItem("visible", true, position);
            }
            // One apply after either branch commits the new value.
            Prefs.apply();

            // The row keeps its place; visible rows move back to the top only the next time setup
            // sorts the list.
            refresh();
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Returning true consumes the long press, so it does not also count as a tap.
            return true;

        }
    }

    public void setup(Activity _activity) {
        activity = (acti_sel_langm) _activity;

        items = new ArrayList<>();

        listView = (ListView) activity.findViewById(ViewIds.list_sel_lang);

        loadRows();

        TableUtils.changeCase(items, "name", "first1", Locale.getDefault());
        TableUtils.sortByCollator(items, "name", Locale.getDefault());

        // sortByKey returns a new list that replaces items; the adapter is built after this line,
        // so it and the listeners work on the sorted list.
        items = TableUtils.sortByKey(items, "visible", false);

        // Passed to the base class, but getView binds every view itself.
        fromKeys = new String[] { "flag", "name", "land" };
        toIds = new int[] { ViewIds.img_flag, ViewIds.txt_row_sel_lang, ViewIds.txt_row_sel_land };

        adapter = new LanguageMenuAdapter(activity, items, LayoutIds.acti_sel_langm__row, fromKeys, toIds, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new VisibilityToggleListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void updateItem(String column, Object value, int position) {
        HashMap<String, Object> item = items.get(position);

        item.put(column, value);

        // The map was changed in place, so this set puts back the same object.
        items.set(position, item);
        adapter.notifyDataSetChanged();
    }

    public void loadRows() {
        items.clear();

        DataMap languages = acti_sel_langm.languages;

        DataMap row;
        String name, land, net_xx, flag;
        Boolean visible;

        for (Object entry : languages.keySet()) {
            row = languages.getMap(entry);

            flag = row.getString("flag");

            net_xx = row.getString("net_xx");
            name = row.getString("name");
            land = row.getString("land");
            // Reads the "show_" preference that taps write, with the code normalised the same way.
            visible = Prefs.getBoolean("show_" + net_xx.toLowerCase(Locale.US).replace("-", "_"), false);

            HashMap<String, Object> item = new HashMap<>();

            item.put("net_xx", net_xx);
            item.put("flag", flag);
            item.put("name", name);
            item.put("land", land);
            item.put("visible", visible);

            items.add(item);
        }
    }
}
