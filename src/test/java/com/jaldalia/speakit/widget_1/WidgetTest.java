/*
 * Robolectric tests drive widget_1 the way a launcher would. ShadowAppWidgetManager creates the
 * widgets, clicks on their hosted views fire the provider's intents, and broadcasts deliver delete
 * and update events. Each test starts with an empty widget store and no TTS players, because both
 * are static fields that would otherwise carry over between tests. configuredWidget seeds a store
 * entry and an audio file before asking the provider to redraw, so most tests skip the pick flow.
 * Titles are read back from the launcher's rendered view, which shows what the provider last drew.
 */
package com.jaldalia.speakit.widget_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.util.AppConfig;
import app.util.FileUtils;
import app.util.TtsManager;

import com.jaldalia.speakit.R;
import com.jaldalia.speakit.acti_alpha;
import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.favorites.FavoritesFragment;
import com.jaldalia.speakit.favorites.SpeechList;

/** The launcher (Robolectric's app widget manager) adds, taps and removes widget_1 widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void newProcess() {
        // Replacing the map rather than clearing it also drops any reference an earlier test kept
        // to the old one.
        AppSettings.WidgetStore.widgetStore = new HashMap<>();
        TtsManager.players.clear();
    }

    /**
     * Reads the title from the view the launcher holds for this widget id, so it reflects the
     * provider's latest update.
     */
    private String title(int id) {
        return ((TextView) launcher.getViewFor(id).findViewById(R.id.txt_title)).getText().toString();
    }

    /** A widget configured with the dog sound, as a pick leaves it. */
    private int configuredWidget(String display) throws Exception {
        // The entry gets "display" and "file_play", e.g. "dog" and "dog.mp3". The copied asset is
        // always the dog sound, so "cat" plays the same audio under another name.
        HashMap<Object, Object> entry = new HashMap<>();
        entry.put("display", display);
        entry.put("file_play", display + ".mp3");
        int id = launcher.createWidget(widget_1_prov.class, R.layout.widget_1);
        AppSettings.WidgetStore.widgetStore.put(id, entry);
        try (InputStream in = app.getAssets().open("pre_sounds/dog.mp3")) {
            Files.copy(in, widgetFile(display + ".mp3").toPath());
        }
        // This runs only after the entry and its file exist, so the provider renders the
        // configured title.
        widget_1_prov.updateWidget(app, AppWidgetManager.getInstance(app), id);
        return id;
    }

    private File widgetFile(String name) {
        return FileUtils.resolveFile("app_files:", AppSettings.AudioConstants.widgetAudioDir, name);
    }

    /**
     * Idling the main looper first runs the posted click work, so the activity it starts is
     * already recorded when it is read.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void addingAWidgetPicksAFavouriteAndShowsItsTitle() throws Exception {
        // a fresh install: the first run gives the sample favourites
        AppConfig.cache = new HashMap<>();
        AppConfig.AdFlags.startupDone = false;
        SpeechList.records = new ArrayList<>();
        int id = launcher.createWidget(widget_1_prov.class, R.layout.widget_1);
        // A widget with no store entry shows "not selected".
        assertEquals("not selected", title(id));

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        acti_config_wid_1 config = Robolectric.buildActivity(acti_config_wid_1.class, configure).setup().get();
        // The configuration activity forwards at once to another activity for a result, tagging
        // the request "widget_new".
        IntentForResult forward = shadowOf(config).getNextStartedActivityForResult();
        assertEquals("widget_new", forward.intent.getStringExtra("starter"));

        acti_alpha alpha = Robolectric.buildActivity(acti_alpha.class, forward.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = alpha.findViewById(R.id.pager);
        RecyclerView list = null;
        for (Fragment f : alpha.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoritesFragment) {
                // The tag check ties the favourites fragment to the page the pager currently
                // shows.
                assertTrue(f.getTag().endsWith(":" + pager.getCurrentItem()));
                list = f.getView().findViewById(R.id.favo_list);
            }
        }
        // The first record is read before the click, so the expected title is fixed by what was
        // picked.
        HashMap<Object, Object> picked = SpeechList.records.get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick completes off the main thread. Real sleeps interleaved with looper idles wait
        // up to 400 × 50 ms = 20 s for the activity to finish.
        for (int i = 0; i < 400 && !alpha.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(alpha).getResultCode());
        assertEquals(id, shadowOf(alpha).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Robolectric does not pass results between activities that were built separately, so this
        // hands the result back by hand.
        shadowOf(config).receiveResult(forward.intent, shadowOf(alpha).getResultCode(), shadowOf(alpha).getResultIntent());
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(picked.get("display"), title(id));
        // The stored entry must name a file that now exists in the widget audio directory.
        assertTrue(widgetFile((String) AppSettings.WidgetStore.widgetStore.get(id).get("file_play")).exists());
    }

    @Test
    public void tappingAConfiguredWidgetPlaysItsEntry() throws Exception {
        int id = configuredWidget("dog");
        assertEquals("dog", title(id));

        launcher.getViewFor(id).findViewById(R.id.lay_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A positive remaining time shows that playback of the entry started.
        assertTrue(TtsManager.getRemainingTime() > 0);
    }

    @Test
    public void downButtonAndUnconfiguredWidgetOpenTheConfiguration() throws Exception {
        int fresh = launcher.createWidget(widget_1_prov.class, R.layout.widget_1);
        // On an unconfigured widget, the same tap that plays a sound opens the configuration
        // instead, passing the widget's id.
        launcher.getViewFor(fresh).findViewById(R.id.lay_main).performClick();
        Intent open = nextStarted();
        assertEquals(acti_config_wid_1.class.getName(), open.getComponent().getClassName());
        assertEquals(fresh, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        int id = configuredWidget("dog");
        launcher.getViewFor(id).findViewById(R.id.img_cdown).performClick();
        open = nextStarted();
        assertEquals(acti_config_wid_1.class.getName(), open.getComponent().getClassName());
        acti_config_wid_1 config = Robolectric.buildActivity(acti_config_wid_1.class, open).setup().get();
        Intent forward = shadowOf(config).getNextStartedActivityForResult().intent;
        // A request from the button is tagged "widget_click", unlike "widget_new" for a freshly
        // added widget.
        assertEquals("widget_click", forward.getStringExtra("starter"));
        assertEquals(id, forward.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void removedWidgetIsForgottenAndTheRestSurviveARestart() throws Exception {
        int gone = configuredWidget("dog");
        int kept = configuredWidget("cat");
        int neverConfigured = launcher.createWidget(widget_1_prov.class, R.layout.widget_1);
        // The never-configured widget is deleted first, to show that a delete with no store entry
        // is handled without failing.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, widget_1_prov.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, neverConfigured));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, widget_1_prov.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting a configured widget also removes its audio file.
        assertFalse(widgetFile("dog.mp3").exists());

        // a new process: only the saved store can bring the widgets back on the launcher's update
        AppSettings.WidgetStore.widgetStore = new HashMap<>();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, widget_1_prov.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {gone, kept}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cat", title(kept));
        // "gone" falls back to the unconfigured title, showing that its saved entry was dropped
        // along with the in-memory one.
        assertEquals("not selected", title(gone));
    }
}
