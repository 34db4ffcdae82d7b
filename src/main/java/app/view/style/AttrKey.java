package app.view.style;

/**
 * Option keys of ViewStyler: key names a style, size_key a size style, text_mod picks the
 * AttrName colour of a text style, hide_mod mod_gone hides a view that has nothing to show.
 */
public enum AttrKey {
    /**
     * mod_gone is a value for hide_mod, not a key of its own.
     */
    key, size_key, text_mod, hide_mod, mod_gone;

    /**
     * Values inside a style: colours for the normal, pushed and disabled state, a size, a colour.
     */
    public enum AttrName {
        nor_col, pus_col, dis_col, sz, col
    }
}
