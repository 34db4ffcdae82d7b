package app.view.style;

/** Settings keys of a b_button. */
public enum StateKey {
    /**
     * state_now and active_now also appear in ViewAttr, as separate constants.
     */
    state_now, active_now, toggle_can, symb_rx, symb_key, title_str, sel_title_str, sel_symb_key
}
