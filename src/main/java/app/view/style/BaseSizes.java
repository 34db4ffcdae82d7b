package app.view.style;

/** The base size in dp that relative sizes (percent) are taken of. */
public class BaseSizes {
    /**
     * Not final: views styled after a change use the new base.
     */
    public static int iconBase = 48;
}
