package app;

/** Layout resource ids used by the shared layer. */
public class LayoutIds {
    public static int wiz_socl__rate = R.layout.wiz_socl__rate;
}
