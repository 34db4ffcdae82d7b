/*
 * Keeps a static table of named styles, each a DataObject of AttrName values filled once when the
 * class loads, and applies them to views. applyText and applyImage take their options as key/value
 * pairs in a DataMap, and key or size_key names the table entry to use. applyNamedBackground
 * builds the entry name from a key plus a suffix. The shared options step runs before any lookup,
 * so hide_mod can hide a view even when no style is found.
 */
package app.view.style;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.DataMap;
import app.event.DataObject;
import app.util.ViewUtils;
import app.view.style.AttrKey.AttrName;

import java.util.HashMap;

/**
 * Named styles and how views take them. A view's styles hang off its key, e.g. "t.b_button.bg"
 * (background colour under col), "t.b_button.title" (text colours nor_col/pus_col/dis_col, size
 * sz in sp), "t.b_button.symb_sz" (symbol size sz, percent of BaseSizes.iconBase). A symbol style
 * shows a solid shape of its col colour.
 */
public class ViewStyler {

    /**
     * Shared and mutable: define fills it in the static block, and a name defined twice keeps only
     * the last style.
     */
    public static final HashMap<String, DataObject> styles = new HashMap<>();

    static {
        // Colours are ARGB ints with full alpha; sz values are plain ints, in sp for text styles
        // and in percent of the icon base for symbol styles.
        define("t.b_button.bg", AttrName.col, 0xFF1565C0);
        define("t.b_button.bg_sel", AttrName.col, 0xFF0D47A1);
        define("t.b_button.bg_push", AttrName.col, 0xFF42A5F5);
        define("t.b_button.dis__bg", AttrName.col, 0xFF9E9E9E);
        define("t.b_button.title", AttrName.nor_col, 0xFFFFFFFF, AttrName.pus_col, 0xFFFFEB3B,
                AttrName.dis_col, 0xFFE0E0E0, AttrName.sz, 16);
        define("t.b_button.symb_sz", AttrName.sz, 50);
        define("t.b_edit.bg", AttrName.col, 0xFFE3F2FD);
        define("t.b_edit.dis__bg", AttrName.col, 0xFFEEEEEE);
        define("t.b_edit.edi", AttrName.nor_col, 0xFF212121, AttrName.pus_col, 0xFF1565C0,
                AttrName.dis_col, 0xFF9E9E9E, AttrName.sz, 18);
        define("t.b_edit.top", AttrName.nor_col, 0xFF616161, AttrName.pus_col, 0xFF1565C0,
                AttrName.dis_col, 0xFF9E9E9E, AttrName.sz, 12);
        define("t.b_edit.symb_sz", AttrName.sz, 50);
        define("t.b_edit.underline_sz", AttrName.sz, 10);
        define("t.b_edit.cursor", AttrName.col, 0xFF1565C0);
    }

    private static void define(String name, Object... pairs) {
        DataObject style = new DataObject();
        // The arguments alternate between an AttrName and its value, as in every call in the
        // static block.
        style.putPairs(pairs);
        styles.put(name, style);
    }

    public static DataObject getStyle(String name) {
        return styles.get(name);
    }

    /** The given style, else the one named, else the fallback. */
    public static Object resolveStyle(DataObject style, String name, Object fallback) {
        if (style != null) return style;
        // A null name, or a name with no entry, falls through to the fallback.
        if (name != null && styles.containsKey(name)) return styles.get(name);
        return fallback;
    }

    public static Object lookupPathValue(String key, String name, AttrName attr) {
        // For example, key "t.b_button" and name "bg" give "t.b_button.bg", whose col is
        // 0xFF1565C0.
        DataObject style = styles.get(key + "." + name);
        return style == null ? null : style.get(attr);
    }

    public static void applyNamedBackground(View view, String key, String background) {
        Object colour = lookupPathValue(key, background, AttrName.col);
        // An unknown name, or a style without col, leaves the background unchanged.
        if (colour != null) view.setBackgroundColor((Integer) colour);
    }

    /** With hide_mod mod_gone, a view with nothing to show is gone and shown otherwise. */
    private static DataMap options(View view, Object shown, Object... opts) {
        DataMap options = new DataMap(opts);
        // The check compares the option with the enum constant by identity; without hide_mod,
        // visibility is left alone.
        if (options.get(AttrKey.hide_mod) == AttrKey.mod_gone) {
            view.setVisibility(shown == null ? View.GONE : View.VISIBLE);
        }
        return options;
    }

    public static void applyImage(ImageView view, Object style, Object... opts) {
        // Options are handled before the null check, so hide_mod can still hide an image that has
        // no style.
        DataMap options = options(view, style, opts);
        if (style == null) return;
        Object colour = ((DataMap) style).get(AttrName.col);
        if (colour != null) view.setImageDrawable(new ColorDrawable((Integer) colour));
        DataObject size = styles.get(options.get(AttrKey.size_key));
        if (size != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Integer arithmetic runs before the density scaling: 48 × 50 / 100 = 24, and with a
            // density of 2.0 that gives 48 px for both width and height.
            params.width = params.height = (int) (BaseSizes.iconBase * size.getInt(AttrName.sz) / 100 * ViewUtils.density);
            view.setLayoutParams(params);
        }
    }

    public static void applyText(TextView view, Object text, Object... opts) {
        DataMap options = options(view, text, opts);
        // The text is set before the style lookup, so it still shows when key names no style; null
        // text keeps the view's current text.
        ViewUtils.setTextValue(view, text);
        DataObject style = styles.get(options.get(AttrKey.key));
        if (style == null) return;
        // text_mod chooses which colour of the style to use, nor_col by default; for example,
        // dis_col on "t.b_edit.edi" gives 0xFF9E9E9E.
        Object colour = style.get(options.optEnum(AttrKey.text_mod, AttrName.nor_col));
        if (colour != null) view.setTextColor((Integer) colour);
        // setTextSize with one argument reads the value as sp, matching the sz of text styles.
        if (style.containsKey(AttrName.sz)) view.setTextSize(style.getInt(AttrName.sz));
    }
}
