package app;

/** Layout resource ids used by the shared layer. */
public class LayoutIds {
    /**
     * Each field is read from R once, when this class loads.
     */
    public static int wiz_socl__rate = R.layout.wiz_socl__rate;
    public static int dpr__b_button = R.layout.dpr__b_button;
    public static int dpr__b_edit = R.layout.dpr__b_edit;
}
