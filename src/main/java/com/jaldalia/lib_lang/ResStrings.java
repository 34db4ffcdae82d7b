package com.jaldalia.lib_lang;

import com.jaldalia.speakit.R;

/** String resource ids used by the language screens. */
public class ResStrings {
    public static int acti_sel_lang__select_lang = R.string.acti_sel_lang__select_lang;
    public static int wiz__gen__voice = R.string.wiz__gen__voice;
    public static int wiz__gen__speak_now = R.string.wiz__gen__speak_now;
    public static int wiz_msg__no_internet = R.string.wiz_msg__no_internet;
}
