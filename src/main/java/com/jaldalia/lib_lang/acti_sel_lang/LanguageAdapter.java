/*
 * Binds the rows of the language list that LanguageSelector builds. Each row map carries an int
 * "type": 0 is the separator, 1 is a language and 2 is a recent-language copy. getView picks one
 * of three row layouts by type and reuses a recycled view only when its tag records the same type.
 * It then fills in the name, the country text and a flag image loaded from "flag/<flag>.png".
 * Recent rows also get a delete button that passes the row position back through the controller's
 * onDelete.
 */
package com.jaldalia.lib_lang.acti_sel_lang;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.util.AssetUtils;
import app.util.ThemeManager;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageAdapter extends SimpleAdapter {
    private LayoutInflater inflater;
    public Activity activity;
    public ArrayList<HashMap<String, Object>> rows;
    public LanguageSelector controller;

    /**
     * Holds the row position from bind time, so each bind creates a new listener for the row's
     * current position.
     */
    class DeleteClickListener implements View.OnClickListener {
        int position;
        public DeleteClickListener(int _position) {
            position = _position;
        }

        @Override
        public void onClick(View view) {
            controller.onDelete("", position, "");
        }
    }

    public LanguageAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to, LanguageSelector controller) {
        super(context, items, resource, from, to);

        activity = (Activity) context;
        rows = (ArrayList<HashMap<String, Object>>) items;
        this.controller = controller;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is read before any recycling because it decides which layout the row needs.
        int type = (int) rows.get(position).get("type");

        View view = null;

        // the tag holds the row type the view was inflated for
        int viewtype = -1;
        if (convertView != null && convertView.getTag() instanceof Integer) {
            viewtype = (int) convertView.getTag();
        }

        // A view inflated for another type has different children, so it is replaced by a fresh
        // inflate; for example, a separator view tagged 0 offered for a type-2 row has no btn_del.
        if (viewtype == type) {
            view = convertView;
        }
        else {
            if (type == 1) {
                view = inflater.inflate(LayoutIds.fg_sel_lang__row, parent, false);
            }

            if (type == 2) {
                view = inflater.inflate(LayoutIds.acti_sel_lang__row_sel, parent, false);
            }

            if (type == 0) {
                view = inflater.inflate(LayoutIds.fg_sel_lang__row_nul, parent, false);
            }

            // This tag is what lets the recycling check above recognise the view when it comes
            // back.
            view.setTag(type);
        }

        // The separator layout has no text or flag views, so binding stops here.
        if (type == 0) {
            return view;
        }

        TextView txt_row_sel_lang = (TextView) view.findViewById(ViewIds.txt_row_sel_lang);
        TextView txt_row_sel_land = (TextView) view.findViewById(ViewIds.txt_row_sel_land);
        ImageView img_flag = (ImageView) view.findViewById(ViewIds.img_flag);

        String name = (String) rows.get(position).get("name");
        String land = (String) rows.get(position).get("land");

        txt_row_sel_lang.setText(name);
        txt_row_sel_land.setText(land);

        String file = "flag/" + (String) rows.get(position).get("flag") + ".png";
        img_flag.setImageDrawable(AssetUtils.loadDrawable(file));


        if (type == 2) {
            ImageView btn_del = (ImageView) view.findViewById(ViewIds.btn_del);
            btn_del.setOnClickListener(new DeleteClickListener(position));
        }

        ThemeManager.applyCardBackground(view);

        return view;
    }
}
