/*
 * Loads a numbered theme from an asset text file into preferences, copies those preferences into
 * static color and layout fields, and builds gradient drawables from them. setTheme stores the
 * choice once; reloadTheme then imports "themes/file_N.txt" into "theme_"-prefixed prefs,
 * loadSettings copies them into fields, and applyThemeAttrs pushes the colors to ThemeEngine.
 * Drawables built before loadSettings use the fields' zero defaults. density is read from
 * AppConfig.appContext during class initialization, so that context must be set before the class
 * is first touched.
 */
package app.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import app.R;
import app.theme.ThemeEngine;

public class ThemeManager {

	public static int themeIndex = 1;
	public static boolean darkTheme = false;
	/**
	 * Converts dp to pixels; read once, when the class initializes.
	 */
	public static float density = AppConfig.appContext.getResources().getDisplayMetrics().density;
	/**
	 * In dp; multiplied by density for card corners, and passed unscaled to ViewUtils.setPadding.
	 */
	public static int cornerRadius = 10;
	public static int bgColor1, bgColor2, bgColor3, bgOrient;
	public static int cardColor1, cardColor2, cardColor3, cardOrient;
	public static int primaryColor, secondColor;
	public static int iconColor;
	public static int tileColor, tintColor;
	public static int cardStrokeColor, cardStrokeSize;

	public static void applyBackground(View view) {
		GradientDrawable shape = createBackground();
		// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(shape);
		} else {
			view.setBackgroundDrawable(shape);
		}
	}

	/**
	 * Acts only while "theme_current" is still "none"; once a theme is stored, later calls return
	 * at once. reloadTheme must run before applyThemeAttrs so the engine receives the newly loaded
	 * colors.
	 */
	public static void setTheme(String current) {
		if (!Prefs.getString("theme_current", "none").equals("none"))
			return;
		Prefs.putString("theme_current", current);
		Prefs.commit();
		themeIndex = MathUtils.parseIntOr(current, 1);
		reloadTheme();
		applyThemeAttrs();
	}

	public static void loadSettings() {
		// Keys are theme-file names with the "theme_" prefix added by importThemeFile; each second
		// argument is the value used when the key is absent.
		darkTheme = Prefs.getBoolean("theme_dark_is", false);
		bgColor1 = Prefs.getInt("theme_bg_color_1", 0);
		bgColor2 = Prefs.getInt("theme_bg_color_2", 0);
		bgColor3 = Prefs.getInt("theme_bg_color_3", 0);
		bgOrient = Prefs.getInt("theme_bg_orient", 1);
		cardColor1 = Prefs.getInt("theme_card_color_1", 0);
		cardColor2 = Prefs.getInt("theme_card_color_2", 0);
		cardColor3 = Prefs.getInt("theme_card_color_3", 0);
		cardOrient = Prefs.getInt("theme_card_orient", 1);
		Prefs.getInt("theme_card_corner", 0);
		cardStrokeColor = Prefs.getInt("theme_card_stroke_color", 0);
		cardStrokeSize = Prefs.getInt("theme_card_stroke_size", 0);
		primaryColor = Prefs.getInt("theme_primary_color", 0);
		secondColor = Prefs.getInt("theme_second_color", 0);
		// The tint follows the secondary color rather than having a preference of its own.
		tintColor = secondColor;
		iconColor = Prefs.getInt("theme_icon_color", Color.WHITE);
		Prefs.getString("theme_tile_name", "1");
		tileColor = Prefs.getInt("theme_tile_color", Color.WHITE);
		Prefs.getInt("theme_tile_size", 30);
		Prefs.getInt("theme_tile_margin", 0);
		Prefs.getString("theme_comment", "");
	}

	public static void applyThemeAttrs() {
		// The dark style is chosen when darkTheme is set, and apply() is called only after every
		// setter.
		int theme = R.style.MyActivityTheme_light;
		if (darkTheme) {
			theme = R.style.MyActivityTheme_dark;
		}
		ThemeEngine engine = ThemeEngine.get();
		engine.setDark(darkTheme);
		engine.setActivityTheme(theme);
		engine.setPrimaryColor(primaryColor, 0);
		engine.setSecondColor(secondColor, 0);
		engine.setTintColor(tintColor, 0);
		engine.setSecondaryTintColor(tintColor, 0);
		engine.setAttrColor(R.attr.my_custom_attr, iconColor, 0, false);
		engine.setAttrColor(R.attr.my_custom_attr_2, tileColor, 0, false);
		engine.apply();
	}

	/**
	 * Goes through the radial-capable builder, so a bgOrient of 10 gives a radial gradient and a
	 * bgColor3 of 1 gives two stops.
	 */
	public static GradientDrawable createBackground() {
		return createRadialGradient(bgColor1, bgColor2, bgColor3, bgOrient);
	}

	/**
	 * orient 1 gives left-right, 2 gives TL_BR, 4 gives TR_BL, and 3 or any other value gives
	 * top-bottom. Corner radius 10 at density 2.0 becomes 20.5 px; stroke size 3 at density 1.5
	 * truncates to 4 px.
	 */
	public static GradientDrawable createGradient(int color1, int color2, int color3, int orient) {
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		if (orient == 1) {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		if (orient == 2) {
			orientation = GradientDrawable.Orientation.TL_BR;
		}
		if (orient == 3) {
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		}
		if (orient == 4) {
			orientation = GradientDrawable.Orientation.TR_BL;
		}
		int[] order = {color1, color2, color3};
		GradientDrawable gradient = new  GradientDrawable(orientation, order);
		float radius = cornerRadius * density + 0.5f;
		gradient.setCornerRadius(radius);
		int stroke = (int)(cardStrokeSize * density);
		gradient.setStroke(stroke, cardStrokeColor);
		return gradient;
	}

	// radial when orient is 10
	public static GradientDrawable createRadialGradient(int color1, int color2, int color3, int orient) {
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		if (orient == 1) {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		if (orient == 2) {
			orientation = GradientDrawable.Orientation.TL_BR;
		}
		if (orient == 3) {
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		}
		if (orient == 4) {
			orientation = GradientDrawable.Orientation.TR_BL;
		}
		int[] order;
		// A color3 of exactly 1 means no third color, leaving a two-stop gradient.
		if (color3 == 1) {
			order = new int[] {color1, color2};
		} else {
			order = new int[] {color1, color2, color3};
		}
		GradientDrawable gradient = new  GradientDrawable(orientation, order);
		if (orient == 10) {
			gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			// Radius of 200 dp, for example 400 px at density 2.0. No corners or stroke are set
			// here.
			gradient.setGradientRadius(density * 200);
		}
		return gradient;
	}

	/**
	 * Each line is name|type|value, with type String, Int or Boolean, and is stored as
	 * "theme_"+name; "dark_is|Boolean|true" sets "theme_dark_is". Text of one line or less is
	 * ignored. Lines without exactly three fields are skipped, and so are unknown types. Because
	 * split drops trailing empties, "x|String|" has two fields and is skipped. apply runs once,
	 * after all lines.
	 */
	public static void importThemeFile(String text) {
		if (text.isEmpty())
			return;
		String[] data = text.split("\n");
		int size = data.length;
		if (size <= 1)
			return;
		for (int i = 0; i <= (size-1); i++) {
			String[] current = data[i].split("\\|");
			if (current.length != 3)
				continue;
			String name = current[0];
			String type = current[1];
			String value = current[2];
			if (type.equals("String")) {
				Prefs.putString("theme_"+name, value);
			}
			if (type.equals("Int")) {
				Prefs.putInt("theme_"+name, MathUtils.parseIntSafe(value));
			}
			if (type.equals("Boolean")) {
				Prefs.putBoolean("theme_"+name, MathUtils.parseBoolean(value));
			}
		}
		Prefs.apply();
	}


	/**
	 * Uses the same API-level branch as applyBackground, then sets padding from cornerRadius.
	 */
	public static void applyCardBackground(View view) {
		GradientDrawable shape = createGradient(cardColor1, cardColor2, cardColor3, cardOrient);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(shape);
		} else {
			view.setBackgroundDrawable(shape);
		}
		ViewUtils.setPadding(view, cornerRadius);
	}

	/**
	 * A missing file reads as "", which importThemeFile ignores, so loadSettings still reads the
	 * previously stored prefs.
	 */
	public static void reloadTheme() {
		String path = "themes/file_"+themeIndex+".txt";
		String text = AssetUtils.readAssetText(path);
		importThemeFile(text);
		loadSettings();
	}

}
