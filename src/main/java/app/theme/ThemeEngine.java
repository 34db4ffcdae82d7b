package app.theme;

/**
 * Holds the theme that ThemeManager chose: the activity style and the colours. Activities take
 * the style with setTheme(activityTheme) before they inflate their views and give their action bar
 * the primary colour; res 0 means the int is a literal colour.
 */
public class ThemeEngine {

    /**
     * One shared instance, made when the class loads. Every field starts at 0 or false until it is
     * set.
     */
    private static final ThemeEngine instance = new ThemeEngine();

    public boolean dark;
    public int activityTheme;
    public int primaryColor, secondColor, tintColor, secondaryTintColor;
    /**
     * Keyed by attribute id. A later setAttrColor for the same attribute replaces the earlier
     * colour.
     */
    public final java.util.HashMap<Integer, Integer> attrColors = new java.util.HashMap<>();

    public static ThemeEngine get() {
        return instance;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setActivityTheme(int style) {
        activityTheme = style;
    }

    public void setPrimaryColor(int color, int res) {
        primaryColor = color;
    }

    public void setSecondColor(int color, int res) {
        secondColor = color;
    }

    public void setTintColor(int color, int res) {
        tintColor = color;
    }

    public void setSecondaryTintColor(int color, int res) {
        secondaryTintColor = color;
    }

    public void setAttrColor(int attr, int color, int res, boolean isResource) {
        attrColors.put(attr, color);
    }

    /** The values are read when the next activity starts; nothing is drawn here. */
    public void apply() {
    }
}
