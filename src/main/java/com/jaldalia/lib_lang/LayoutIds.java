package com.jaldalia.lib_lang;

import com.jaldalia.speakit.R;

/** Layout resource ids used by the language screens. */
public class LayoutIds {
    public static int fg_sel_lang = R.layout.fg_sel_lang;
    public static int fg_sel_lang__row = R.layout.fg_sel_lang__row;
    public static int acti_sel_lang__row_sel = R.layout.acti_sel_lang__row_sel;
    public static int fg_sel_lang__row_nul = R.layout.fg_sel_lang__row_nul;
    public static int acti_sel_langm = R.layout.acti_sel_langm;
    public static int acti_sel_langm__row = R.layout.acti_sel_langm__row;
    public static int acti_sel_tts = R.layout.acti_sel_tts;
    public static int acti_sel_tts__row = R.layout.acti_sel_tts__row;
    public static int acti_sel_tts__row_sel = R.layout.acti_sel_tts__row_sel;
    public static int acti_sel_tts__row_nul = R.layout.acti_sel_tts__row_nul;
    public static int acti_translate = R.layout.acti_translate;
}
