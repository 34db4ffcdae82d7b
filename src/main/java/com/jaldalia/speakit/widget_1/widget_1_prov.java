/*
 * Drives the home screen widget: each widget shows a title from the shared WidgetStore entry for
 * its id and plays that entry's saved audio file when tapped. updateWidget wires an unconfigured
 * widget's body to acti_config_wid_1. For a configured widget it wires the down icon to that
 * activity and the body to a WIDGET_CLICK broadcast, which comes back through onReceive to
 * playWidgetAudio. The store is static and starts empty in a new process, so the entry points
 * first reload it through AppSetup.loadWidgets. onDeleted drops entries and their audio files,
 * then saves the store.
 */
package com.jaldalia.speakit.widget_1;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import app.util.FileUtils;
import app.util.TtsManager;

import com.jaldalia.speakit.R;
import com.jaldalia.speakit.audio.AppSetup;
import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AppSettings.AudioConstants;

import java.util.HashMap;
import java.util.UUID;

public class widget_1_prov extends AppWidgetProvider {

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (AppSettings.WidgetStore.widgetStore == null || AppSettings.WidgetStore.widgetStore.isEmpty()) {
            AppSetup.loadWidgets();
        }
        for (int appWidgetId : appWidgetIds) {
            // A widget that was never configured has no store entry and no file.
            if (AppSettings.WidgetStore.widgetStore.get(appWidgetId) == null) continue;
            // file_play holds a name relative to the widget audio folder, which deleteFile
            // resolves under the app files root.
            String path = (String) AppSettings.WidgetStore.widgetStore.get(appWidgetId).get("file_play");
            FileUtils.deleteFile("app_files:", AudioConstants.widgetAudioDir, path);

            AppSettings.WidgetStore.widgetStore.remove(appWidgetId);
        }
        // Saves once after the loop, even when no entry was removed.
        AppSetup.saveWidgets();
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DEBUG", "received");

        super.onReceive(context, intent);

        // Only this custom action plays audio, and it must match the action set in updateWidget;
        // other broadcasts go only to the base provider.
        if (intent.getAction().equals("com.jaldalia.speakit.WIDGET_CLICK")) {
            int appWidgetId = intent.getIntExtra("wid_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            playWidgetAudio(appWidgetId);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Checks only the size, since the field is initialised to a new map.
        if (AppSettings.WidgetStore.widgetStore.size() == 0) {
            AppSetup.loadWidgets();
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1);
        // The int id is boxed to an Integer for the lookup, so the store's keys must be Integer
        // objects for an entry to be found.
        HashMap<Object, Object> params = AppSettings.WidgetStore.widgetStore.get(appWidgetId);

        if (params == null) {
            bindWidgetView(views, null);
            Intent configIntent = new Intent(context, acti_config_wid_1.class);
            configIntent.putExtra("starter", "widget_click");
            configIntent.putExtra("flash_this_id", appWidgetId);
            // A random data Uri makes each intent distinct, because PendingIntent matching ignores
            // extras. With request code 0 and no flags, widgets would otherwise share the first
            // PendingIntent and its widget id.
            Uri data = Uri.withAppendedPath(Uri.parse("myapp://widget/id/#to_get_unique_id"), UUID.randomUUID().toString());
            configIntent.setData(data);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
            views.setOnClickPendingIntent(R.id.lay_main, configPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        if (params != null) {
            bindWidgetView(views, params);

            // the down icon opens the configuration activity
            Intent configIntent = new Intent(context, acti_config_wid_1.class);
            configIntent.putExtra("starter", "widget_click");
            configIntent.putExtra("flash_this_id", appWidgetId);
            Uri data = Uri.withAppendedPath(Uri.parse("myapp://widget/id/#to_get_unique_id"), UUID.randomUUID().toString());
            configIntent.setData(data);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
            views.setOnClickPendingIntent(R.id.img_cdown, configPendingIntent);

            // the widget body sends the play broadcast back to this provider
            Intent playIntent = new Intent(context, widget_1_prov.class);
            data = Uri.withAppendedPath(Uri.parse("myapp://widget/id/#to_get_unique_id"), UUID.randomUUID().toString());
            playIntent.setData(data);
            playIntent.setAction("com.jaldalia.speakit.WIDGET_CLICK");
            // onReceive reads this key to find which widget's audio to play.
            playIntent.putExtra("wid_id", appWidgetId);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, 0);
            views.setOnClickPendingIntent(R.id.lay_main, playPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    public static void bindWidgetView(RemoteViews views, HashMap<Object, Object> params) {
        // A null or empty entry shows the placeholder text; otherwise the display value, cast to
        // String, becomes the title.
        boolean isEmpty = params == null || params.isEmpty();
        if (!isEmpty) {
            String display = (String) params.get("display");
            views.setTextViewText(R.id.txt_title, display);
            return;
        }
        showEmptyView(views);
    }

    public static void showEmptyView(RemoteViews views) {
        views.setTextViewText(R.id.txt_title, "not selected");
    }

    public static void playWidgetAudio(int appWidgetId) {
        if (AppSettings.WidgetStore.widgetStore == null || AppSettings.WidgetStore.widgetStore.isEmpty()) {
            AppSetup.loadWidgets();
        }

        String file = (String) AppSettings.WidgetStore.widgetStore.get(appWidgetId).get("file_play");
        // When this returns true, the tap only stops current playback and nothing new starts.
        if (TtsManager.stopIfRemainingExceeds(AudioConstants.maxRemainingPlayMs)) {
            return;
        }
        // Plays the stored file at full volume and normal pitch.
        float vol = 1.0f;
        float pit = 1.0f;

        TtsManager.speakFromFile("app_files:", AudioConstants.widgetAudioDir, file, vol, pit, null);
    }
}
