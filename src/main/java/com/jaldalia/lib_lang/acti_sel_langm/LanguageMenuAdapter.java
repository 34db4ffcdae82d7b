/*
 * Binds the rows of the language visibility menu from LanguageMenuController's items list. Every
 * row uses one layout, so any recycled view is reused as it is. Each row shows the name, the
 * country and a 15 by 15 flag from "flag/<flag>.png". Its background is striped by position and
 * replaced by a highlight when the row's "visible" flag is set.
 */
package com.jaldalia.lib_lang.acti_sel_langm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.util.AssetUtils;
import app.util.ViewUtils;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.LibLangDrawables;
import com.jaldalia.lib_lang.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageMenuAdapter extends SimpleAdapter {

    private final LayoutInflater inflater;
    public Activity activity;
    public ArrayList<HashMap<String, Object>> rows;

    public LanguageMenuAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to, LanguageMenuController controller) {
        super(context, items, resource, from, to);

        activity = (Activity) context;
        rows = (ArrayList<HashMap<String, Object>>) items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        view = convertView;

        if (view == null) {
            view = inflater.inflate(LayoutIds.acti_sel_langm__row, parent, false);
        }

        HashMap<String, Object> item = rows.get(position);

        TextView  txt_row_sel_lang = (TextView) view.findViewById(ViewIds.txt_row_sel_lang);
        TextView  txt_row_sel_land = (TextView) view.findViewById(ViewIds.txt_row_sel_land);
        ImageView img_flag = (ImageView) view.findViewById(ViewIds.img_flag);

        String name = (String) item.get("name");
        String land = (String) item.get("land");

        txt_row_sel_lang.setText(name);
        txt_row_sel_land.setText(land);

        String file = "flag/" + (String) item.get("flag") + ".png";
        img_flag.setImageDrawable(AssetUtils.loadDrawable(file));

        ViewUtils.setSize(img_flag, 15, 15);

        // Unboxing needs every row to carry a non-null Boolean "visible", which loadRows supplies.
        boolean visible = (Boolean) item.get("visible");

        // The country line is two thirds of the name size: 15 * 2 / 3 gives 10.
        float nameSize = 15; float landSize = nameSize * 2/3;

        int bgres = 0;
        txt_row_sel_lang.setTextSize(nameSize);
        txt_row_sel_land.setTextSize(landSize);

        // Even positions get row_aa and odd ones get row_bb; for example, position 3 gives 1, so
        // row_bb.
        int line = position % 2;


        if (line == 0) bgres = LibLangDrawables.acti_sel_langm__row_aa;
        if (line == 1) bgres = LibLangDrawables.acti_sel_langm__row_bb;

        // Visible rows replace the stripe with row_ss and white text, and the other rows get gray
        // text. Both branches set a colour, so a recycled view never keeps the other state's
        // colour.
        if (visible) {
            bgres = LibLangDrawables.acti_sel_langm__row_ss;
            txt_row_sel_lang.setTextColor(Color.WHITE);
            txt_row_sel_land.setTextColor(Color.WHITE);
        }
        else {
            txt_row_sel_lang.setTextColor(Color.GRAY);
            txt_row_sel_land.setTextColor(Color.GRAY);
        }

        view.setBackgroundResource(bgres);

        return view;
    }
}
