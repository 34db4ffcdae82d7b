/*
 * Looks up drawables and strings through the application context held in AppConfig.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {

    public static Drawable getDrawable(int id) {
        // Context.getDrawable exists only from API 21, so older releases use the Resources form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return AppConfig.appContext.getResources().getDrawable(id);
        } else {
            return AppConfig.appContext.getDrawable(id);
        }
    }

    public static int getDrawableId(String name) {
        return AppConfig.appContext.getResources().getIdentifier(name, "drawable", AppConfig.appContext.getPackageName());
    }

    public static String getStringRes(int id) {
        return AppConfig.appContext.getResources().getString(id);
    }


    public static Drawable getDrawableByName(String dr) {
        // An unknown name gives id 0, for which getDrawable throws Resources.NotFoundException.
        return AppConfig.appContext.getResources().getDrawable(getDrawableId(dr));
    }

}
