package com.jaldalia.lib_lang;

import com.jaldalia.speakit.R;

/** Animation resource ids used by the language screens. */
public class AnimIds {
    public static int slide_enter = R.anim.slide_enter;
    public static int slide_leave = R.anim.slide_leave;
}
