/*
 * Launches the app the way Android would, through the launcher activity its manifest declares,
 * with native graphics on a 360 by 640 dp xhdpi screen. It then goes through every page of the
 * activity's ViewPager and writes each drawn screen to target/pages as page_N.png. For each page,
 * the pager switches without animation, the main looper is drained so the page is laid out, and
 * the window's decor view is drawn into a bitmap.
 */
package com.jaldalia.speakit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as Android does (its launcher activity, under Robolectric with the
 * host stand-ins of robolectric.properties) and saves a PNG of each page.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives no intent when the manifest declares no launcher
        // activity, and asSubclass fails if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // and are attached before findViewById.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        File folder = new File("target/pages").getAbsoluteFile();
        folder.mkdirs();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Passing false switches without smooth scrolling, so the chosen page is current
            // straight away and not midway through an animation.
            pager.setCurrentItem(page, false);
            // Robolectric's main looper is paused, so queued layout and drawing for the new page
            // only happen once it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // At xhdpi (2x), the 360 by 640 dp screen is about 720 by 1280 pixels. The decor
            // view's measured size sets the bitmap size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File(folder, "page_" + page + ".png"))) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("Pages saved in " + folder);
    }
}
