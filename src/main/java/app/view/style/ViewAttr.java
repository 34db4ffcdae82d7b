package app.view.style;

/** Settings keys of a b_edit. */
public enum ViewAttr {
    /**
     * Several names match StateKey constants, but these are distinct values.
     */
    state_now, active_now, symb_key, symb_rx, input_typ, edi_str, top_str, bottom_str, left_str, right_str, hint_str
}
