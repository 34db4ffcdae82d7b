/*
 * Draws a styled button from a settings map: init inflates the layout, caches the title, symbol
 * and gap views and seeds the state, active and toggle entries. refresh then reads those entries
 * to pick a text color and a background name, and pushes them through ViewStyler. setup only
 * stores pairs, so a refresh must follow it, while set_state stores and redraws at once. The
 * one-argument constructor does not run init, which leaves the child views null, so refresh needs
 * init to have run first.
 */
package com.jaldalia.lib_wiz.deprecated.blue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.LayoutIds;
import app.ui.ids.ViewIds;
import app.event.DataMap;
import app.event.DataObject;
import app.view.style.AttrKey;
import app.view.style.AttrKey.AttrName;
import app.view.style.StateKey;
import app.view.style.ViewStyler;

public class b_button extends RelativeLayout {

    /**
     * The key entry holds the style prefix that refresh uses for the background lookup and extends
     * with ".title" and ".symb_sz".
     */
    public DataMap settings = new DataMap(AttrKey.key , "t.b_button");

    public TextView titleText;
    public ImageView symbolImage;
    public FrameLayout gapLayout;

    public b_button(Context context) {
        super(context);
    }

    /**
     * Read only by refresh, where a true value overrides both the selected and the inactive look.
     */
    public boolean pressed = false;

    /**
     * Later checks overwrite earlier ones, so pressed beats inactive, and inactive beats selected.
     * For example, state 1 while inactive and not pressed gives dis_col text and the "dis__bg"
     * background, but keeps the selected title and symbol keys.
     */
    public void refresh() {
        int state = settings.getInt(StateKey.state_now);
        boolean active = settings.getBoolean(StateKey.active_now);
        String key = settings.optStringOr(AttrKey.key,"t.b_button");

        AttrName textStyle = AttrName.nor_col;
        StateKey drawKey = StateKey.symb_rx;
        Object textKey = StateKey.title_str;
        Object symbolKey = StateKey.symb_key;

        String background = "bg";

        // state 1 is the selected state, which may use its own title and symbol
        if (state == 1) {
            textStyle = AttrName.pus_col;
            textKey = settings.firstKey(StateKey.sel_title_str, textKey);
            symbolKey = settings.firstKey(StateKey.sel_symb_key, symbolKey);

            background = "bg_sel";
        }
        if (!active){
            textStyle = AttrName.dis_col;

            background = "dis__bg";
        }
        if (pressed) {
            textStyle = AttrName.pus_col;
            background = "bg_push";
        }


        DataObject drawable = (DataObject) settings.get(drawKey);
        Object text = settings.get(textKey);
        String drawStyle = settings.getString(symbolKey);

        ViewStyler.applyNamedBackground(this, key, background);

        // A stored drawable and a named symbol style can both be present; each is applied, and the
        // named style is applied last.
        if (drawable != null) {
            ViewStyler.applyImage(symbolImage, drawable, AttrKey.size_key, key + ".symb_sz");
        }

        if (drawStyle != null) {
            ViewStyler.applyImage(symbolImage, ViewStyler.getStyle(drawStyle), AttrKey.size_key, key + ".symb_sz");
        }

        if (drawable == null && drawStyle == null) {
            symbolImage.setVisibility(GONE);
        }
        else {
            symbolImage.setVisibility(VISIBLE);
        }

        ViewStyler.applyText(
                titleText,
                text,
                AttrKey.key,
                key + ".title",
                AttrKey.text_mod,
                textStyle,
                AttrKey.hide_mod,
                AttrKey.mod_gone
        );


        // The gap between symbol and title is shown only when both a symbol source and a title
        // exist.
        if ((drawable == null && drawStyle == null) || text == null) {
            gapLayout.setVisibility(GONE);
        }
        else {
            gapLayout.setVisibility(VISIBLE);
        }
    }

    public void init() {
        RelativeLayout.inflate(getContext() , LayoutIds.dpr__b_button, this);

        titleText = (TextView)(findViewById(ViewIds.title_txt));
        symbolImage = (ImageView)(findViewById(ViewIds.symb_img));
        gapLayout = (FrameLayout) (findViewById(ViewIds.gap_1));

        settings.put(StateKey.state_now,0);
        settings.put(StateKey.active_now,true);
        settings.put(StateKey.toggle_can,false);
    }

    /**
     * Unlike setup, this redraws straight away.
     */
    public void set_state (int buttonValue) {
        settings.putPairs(StateKey.state_now,buttonValue);

        refresh();
    }

    public b_button(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public b_button(Context context, AttributeSet attributeSet, int def_style) {
        super(context, attributeSet, def_style);

        init();
    }

    public void setup(Object...pairs) {
        settings.putPairs(pairs);
    }
}
