package com.jaldalia.speakit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppConfig;
import app.util.AppRater;
import app.util.TtsManager;

import com.jaldalia.lib_lang.language.LanguageFlags;
import com.jaldalia.speakit.audio.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherComesUpWithItsPagesAfterTheStartUpWork() {
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getApplicationContext(), AppConfig.appContext);
        assertFalse(TtsManager.engines.isEmpty());
        assertTrue(TtsManager.isIdle());
        assertNotNull(LanguageFlags.langDb.getMap("es"));
        assertTrue(new File(activity.getFilesDir(), "ffmpeg").exists());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getOffscreenPageLimit());
        assertNotNull(activity.findViewById(R.id.volume_sbar));
    }

    @Test
    public void savedSettingsComeBackOnTheNextStart() {
        ActivityController<acti_alpha> first = Robolectric.buildActivity(acti_alpha.class).setup();
        boolean typeTalk = AppSettings.TtsSettings.ttsAutoStart;
        ((Switch) first.get().findViewById(R.id.type_talk_swi)).performClick();
        assertEquals(!typeTalk, AppSettings.TtsSettings.ttsAutoStart);
        first.pause().stop().destroy();

        // as in a new process: only what was saved can bring the setting back
        AppSettings.TtsSettings.ttsAutoStart = typeTalk;
        AppConfig.cache = new HashMap<>();
        acti_alpha next = Robolectric.buildActivity(acti_alpha.class).setup().get();
        assertEquals(!typeTalk, AppSettings.TtsSettings.ttsAutoStart);
        assertEquals(!typeTalk, ((Switch) next.findViewById(R.id.type_talk_swi)).isChecked());
    }

    @Test
    public void ratingPromptShowsAtTheStartThatReachesRetryCount() {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        AppRater.initPrefs(); // a new process would read this test's preferences
        SharedPreferences rater = AppRater.prefs;
        rater.edit().putLong("rate__launch_count", AppConfig.StoreConfig.retryCount - 2).commit();
        Robolectric.buildActivity(acti_alpha.class).setup();
        assertNull(ratePrompt());

        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        Dialog prompt = ratePrompt();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_rate).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(rater.getBoolean("rate__dont_show_again", false));
    }

    private static Dialog ratePrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_rate) != null) return dialog;
        }
        return null;
    }

    @Test
    public void actionBarTakesTheThemePrimaryColour() throws Exception {
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        Field primary = bar.getClass().getDeclaredField("mBackground");
        primary.setAccessible(true);
        assertEquals(0xFF3F51B5, ((ColorDrawable) primary.get(bar)).getColor());
    }
}
