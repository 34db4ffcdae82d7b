/*
 * Copies string resource ids from the generated R class into static fields of one class, so shared
 * code can read them from here. Each field takes its value when the class loads. The fields are
 * not final, so any code can give one a different id later.
 */
package app.ui.ids;

import app.R;

/** String resource ids used by the shared layer. */
public class WizStrings {
    public static int wiz__gen__please_allow_perm = R.string.wiz__gen__please_allow_perm;
    public static int wiz__gen__need_permission = R.string.wiz__gen__need_permission;
    public static int wiz__gen__ok = R.string.wiz__gen__ok;
    public static int wiz__gen__voice = R.string.wiz__gen__voice;
    public static int wiz__gen__female = R.string.wiz__gen__female;
    public static int wiz__gen__male = R.string.wiz__gen__male;
    public static int wiz_msg__no_internet = R.string.wiz_msg__no_internet;
    public static int wiz_socl__share_with = R.string.wiz_socl__share_with;
    public static int wiz_socl__share_text__need = R.string.wiz_socl__share_text__need;
    public static int wiz_socl__rate = R.string.wiz_socl__rate;
    public static int wiz_gtran__send_voice = R.string.wiz_gtran__send_voice;
}
