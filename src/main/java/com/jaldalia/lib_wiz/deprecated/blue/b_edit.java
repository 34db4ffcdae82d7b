/*
 * Builds a labelled text input from a settings map: init inflates the layout, caches the input,
 * four label views, symbol and underline, wires focus and tap listeners and seeds the state and
 * active entries. setup stores pairs and copies the stored input text, label texts and hint into
 * the views. refresh restyles the background, symbol, texts, underline height and cursor color
 * from the style prefix held under the key entry. FocusListener keeps the focused flag in step
 * with the input and calls refresh, so focus changes recolor the texts.
 */
package com.jaldalia.lib_wiz.deprecated.blue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.LayoutIds;
import app.ui.ids.ViewIds;
import app.event.DataMap;
import app.event.DataObject;
import app.util.ViewUtils;
import app.view.style.AttrKey;
import app.view.style.AttrKey.AttrName;
import app.view.style.BaseSizes;
import app.view.style.ViewAttr;
import app.view.style.ViewStyler;

public class b_edit extends LinearLayout {

    /**
     * The key entry is the style prefix that refresh joins with suffixes such as ".edi", ".top"
     * and ".symb_sz" and passes to the path lookups.
     */
    public DataMap settings = new DataMap(AttrKey.key,"t.b_edit");

    public TextView topText;
    public TextView bottomText;
    public TextView  leftText;
    public TextView  rightText;
    public ImageView symbolImage;
    public EditText input;
    public FrameLayout underlineLayout;

    public b_edit(Context context) {super(context);}

    public boolean pressed = false;
    /**
     * Written by FocusListener; while it is true, refresh gives the texts the pus_col color unless
     * the view is inactive.
     */
    public boolean focused = false;

    /**
     * Text color priority runs focused, then inactive, then pressed, with each later match
     * replacing the earlier one. The background changes to "dis__bg" only when the view is
     * inactive and not pressed.
     */
    public void refresh() {
        int state = settings.getInt(ViewAttr.state_now);
        boolean active = settings.getBoolean(ViewAttr.active_now);

        AttrName textStyle = AttrName.nor_col;
        ViewAttr symbolKey = ViewAttr.symb_key;
        ViewAttr drawKey = ViewAttr.symb_rx;

        String background = "bg";

        if (focused){
            textStyle = AttrName.pus_col;
        }

        if (!active){
            textStyle = AttrName.dis_col;

            background = "dis__bg";
        }


        if (pressed) {
            textStyle = AttrName.pus_col;
            background = "bg";
        }

        String key = settings.getString(AttrKey.key);
        String drawStyle = settings.getString(symbolKey);
        DataObject drawable = (DataObject) settings.get(drawKey);

        ViewStyler.applyNamedBackground(this, key, background);

        ViewStyler.applyImage(
                symbolImage,
                ViewStyler.resolveStyle(drawable, drawStyle, null),
                AttrKey.size_key,
                key + ".symb_sz",
                AttrKey.hide_mod,
                AttrKey.mod_gone
        );


        ViewStyler.applyText(input, null, AttrKey.key, key + ".edi", AttrKey.text_mod, textStyle);
        ViewStyler.applyText(topText, null, AttrKey.key, key + ".top", AttrKey.text_mod, textStyle);
        ViewStyler.applyText(bottomText, null, AttrKey.key, key + ".top", AttrKey.text_mod, textStyle);
        ViewStyler.applyText(leftText, null,AttrKey.key, key + ".top", AttrKey.text_mod, textStyle);
        ViewStyler.applyText(rightText, null, AttrKey.key, key + ".top", AttrKey.text_mod, textStyle);

        // The input type is replaced only when one was stored; otherwise the layout's own type
        // stays.
        if (settings.containsKey(ViewAttr.input_typ)) {
            input.setInputType(settings.getInt(ViewAttr.input_typ));
        }

        // Both path lookups are cast to Integer, so the style must supply a number for
        // underline_sz and cursor; a missing value fails on unboxing.
        int line_sz = (Integer)ViewStyler.lookupPathValue(key,"underline_sz", AttrName.sz);

        // positive sizes are relative to the base size, others are taken as they are
        if (line_sz > 0) {
            // For example, an underline_sz of 50 becomes 50 / 100 * 0.7, or 35 percent of
            // iconBase, before density scaling. Zero or less skips this step and is used as it
            // stands.
            line_sz = (int)(BaseSizes.iconBase * line_sz / 100 * 0.7f);
        }

        // Converts the result from density-independent units to pixels for the layout height.
        line_sz = (int)(line_sz * ViewUtils.density);

        underlineLayout.getLayoutParams().height = line_sz;

        int col = (Integer)ViewStyler.lookupPathValue(key,"cursor", AttrName.col);

        ViewUtils.setCursorColor(input, col);
    }

    public LinearLayout root;
    public LinearLayout innerLayout;

    public void init() {
        setOrientation(VERTICAL);

        LinearLayout.inflate(getContext() , LayoutIds.dpr__b_edit, this);

        symbolImage = (ImageView) findViewById(ViewIds.symb_img);
        topText = (TextView) findViewById(ViewIds.top_txt);
        bottomText = (TextView) findViewById(ViewIds.bottom_txt);
        leftText = (TextView) findViewById(ViewIds.left_txt);
        rightText = (TextView) findViewById(ViewIds.right_txt);
        input = (EditText)findViewById(ViewIds.input_edi);

        root = this;
        innerLayout = findViewById(ViewIds.inner_2_lay);
        underlineLayout = findViewById(ViewIds.underline_lay);

        // Runs after the first layout pass, so the measured heights are known. If this view is
        // taller than the inner layout, the inner layout is set to fill it.
        post(new Runnable() {
            @Override
            public void run() {
                int root_h = root.getMeasuredHeight();
                int inner_h = innerLayout.getMeasuredHeight();

                if (root_h > inner_h) {
                    innerLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                }

        }});

        // The focus listener holds this view and the click listener holds the input, so a tap
        // anywhere on the layout reaches the field.
        input.setOnFocusChangeListener(new FocusListener(this));
        setOnClickListener(new ClickListener(input));

        settings.put(ViewAttr.state_now, 0);
        settings.put(ViewAttr.active_now, true);
    }

    public void set_state (int buttonValue) {
        settings.putPairs(ViewAttr.state_now,buttonValue);

        refresh();
    }

    public b_edit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    /**
     * Only view contents change here; call refresh afterwards to restyle.
     */
    public void setup(Object...pairs) {
        settings.putPairs(pairs);

        ViewUtils.setTextValue(input, settings.get(ViewAttr.edi_str));

        ViewUtils.setTextAll(
                topText, settings.get(ViewAttr.top_str),
                bottomText, settings.get(ViewAttr.bottom_str),
                leftText, settings.get(ViewAttr.left_str),
                rightText, settings.get(ViewAttr.right_str)
        );

        ViewUtils.setHints(input, settings.get(ViewAttr.hint_str));
    }

    public static class ClickListener implements View.OnClickListener{
        EditText input;

        public ClickListener(EditText edit) {
            this.input = edit;
        }

        @Override
        public void onClick(View v) {
            // Moving the cursor to the end of the current text before focusing means the keyboard
            // opens ready to append.
            String text = input.getEditableText().toString();
            input.setSelection(text.length());

            ViewUtils.focusAndShowKeyboard(input);
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener {

        b_edit owner;

        public FocusListener(b_edit owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Together with the else branch this copies hasFocus into the flag before every
                // refresh.
                owner.focused = true;
            }
            else {
                owner.focused = false;
            }

            owner.refresh();
        }
    };

}
