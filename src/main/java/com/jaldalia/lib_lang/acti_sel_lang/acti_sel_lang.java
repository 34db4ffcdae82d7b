/*
 * Hosts the language picker. It shows the list layout, reads prj_tag from the launching intent and
 * hands itself to a new LanguageSelector, which fills the list and sets the result when a language
 * is chosen.
 */
package com.jaldalia.lib_lang.acti_sel_lang;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import app.util.ThemeManager;
import app.util.ViewUtils;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

public class acti_sel_lang extends Activity {
    private LinearLayout lay_main;
    public String prj_tag;

    private LanguageSelector selector;

    @Override
    public void onBackPressed () {
        // Ignores a back press that ViewUtils.isDoubleClick reports as a double click.
        if (ViewUtils.isDoubleClick()) return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.fg_sel_lang);

        lay_main = (LinearLayout) this.findViewById(ViewIds.lay_main);

        Bundle bundleData = getIntent().getExtras();
        // The launching intent must carry extras; prj_tag defaults to "" when it is absent.
        prj_tag = bundleData.getString("prj_tag", "");

        selector = new LanguageSelector();

        selector.setup(this);

        ThemeManager.applyBackground(lay_main);
    }
}
