/*
 * Passes control from the widget host or a widget tap on to acti_alpha: it reads the widget id and
 * starter extras, then forwards its own intent to acti_alpha with request code 1. On an OK result
 * it redraws the widget through widget_1_prov.updateWidget and returns the id as its own OK
 * result. Both fields are static, so the id lasts until onActivityResult and is shared with any
 * other instance.
 */
package com.jaldalia.speakit.widget_1;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jaldalia.speakit.acti_alpha;

public class acti_config_wid_1 extends Activity {

    public static int appWidgetId;
    public static String starter = "";

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            widget_1_prov.updateWidget(this, appWidgetManager, appWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
        // Any other outcome of request 1 also finishes, leaving the canceled result set in
        // onCreate.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set first so that leaving early reports a cancel to the widget host.
        setResult(RESULT_CANCELED);

        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // When the intent has no extras, starter keeps whatever an earlier launch stored.
            starter = extras.getString("starter", "");
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // widget_new is the default for a host launch; widget taps pass widget_click.
        String mode = "widget_new";
        if (!starter.isEmpty()) {
            mode = starter;
        }

        intent.putExtra("starter", mode);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        intent.setClass(this, acti_alpha.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
