/*
 * Keeps a color's hue but forces its saturation and value: dark gives full saturation at half
 * brightness, light gives 0.7 saturation at full brightness.
 */
package app.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class ColorUtils {

	public static int adjustColor(int color, boolean darkTheme) {
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
		if (darkTheme) {
			hsv[1] = 1.0f;
			hsv[2] = 0.5f;
		} else {
			hsv[1] = 0.7f;
			hsv[2] = 1.0f;
		}
		return Color.HSVToColor(hsv);
	}

	public static ColorDrawable createColorDrawable(int color, boolean darkTheme) {
		return new ColorDrawable(adjustColor(color,darkTheme));
	}

}
