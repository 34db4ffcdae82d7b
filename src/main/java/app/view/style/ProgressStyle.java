package app.view.style;

/** Settings keys of a b_seekbar: reverse_mode mirrors it. */
public enum ProgressStyle {
    /**
     * The only key listed here.
     */
    reverse_mode
}
