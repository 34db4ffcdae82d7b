/*
 * Measures the activity's display to tell tablets from smaller screens, and reports orientation.
 * isTablet and isScreenSizeAtLeast both rest on the diagonal from getScreenInches.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static boolean isScreenSizeAtLeast(Activity activity, float screenSize) {
        if (getScreenInches(activity) >= screenSize) return true;
        return false;
    }

    public static boolean isTablet(Activity activity) {
        // Diagonals of 8 inches or more count as a tablet.
        if (isScreenSizeAtLeast(activity, 8.0F)) return true;
        return false;
    }

    public static Float getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int dens = dm.densityDpi;
        // Pixels divided by the density bucket give inches; e.g. 1080 × 1920 at 480 dpi is 2.25 ×
        // 4.0 in, for a diagonal of √21.0625 ≈ 4.59 in.
        double wInches = (double) widthPixels / dens;
        double hInches = (double) heightPixels / dens;
        double screenDiagonal = Math.sqrt(Math.pow(wInches, 2) + Math.pow(hInches, 2));
        return (float) screenDiagonal;
    }

    public static boolean isPortrait(Activity activity) {
        // Any other orientation, landscape or undefined, gives false.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

}
