/*
 * Shows the language visibility menu. The language table is parsed once into the static languages
 * map, keyed by net_xx, from the locale's asset file or the English one. US English gets the US
 * flag. LanguageMenuController then builds the list from that map, and a back button finishes the
 * activity.
 */
package com.jaldalia.lib_lang.acti_sel_langm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import app.event.DataMap;
import app.util.AssetUtils;
import app.util.LocaleUtils;
import app.util.TableUtils;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

public class acti_sel_langm extends Activity {
    /**
     * Static and loaded only while null, so later launches reuse the first parse even if the
     * device locale has changed since.
     */
    public static DataMap languages;

    private LanguageMenuController controller;
    private acti_sel_langm self;

    private ImageButton btn_back;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        self = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.acti_sel_langm);


        // Must run before controller.setup, because loadRows reads this map.
        if (languages == null) {
            loadLanguages();
        }

        controller = new LanguageMenuController();
        controller.setup(this);

        btn_back = (ImageButton) self.findViewById(ViewIds.btn_back);
        btn_back.setOnClickListener(new BackClickListener());
    }

    public void loadLanguages() {
        languages = new DataMap();

        String language = LocaleUtils.getLocaleLanguage();

        String assetDir = "lang_db";

        String data = AssetUtils.readAssetTextOrDefault(assetDir + "/" + "language_" + language + ".txt",assetDir + "/" + "language_en.txt");
        languages = TableUtils.parseMap(data, "net_xx", ",");

        // ---------------------------------
        // adapt some languages
        // ---------------------------------

        String net_xx;
        String flag;

        String loc_coun = LocaleUtils.getCountry();

        // english

        net_xx = "en";

        if (language.equals(net_xx) && loc_coun.equals("US")) {
            // US English shows the US flag
            DataMap lang = languages.getMap(net_xx);

            flag = "united_states";

            lang.put("flag", flag);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            self.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }
}
