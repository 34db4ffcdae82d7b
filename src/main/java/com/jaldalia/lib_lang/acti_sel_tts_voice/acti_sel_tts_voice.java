/*
 * Screen for choosing a text-to-speech voice for one locale. It reads prj_tag and locale_str from
 * the launching intent and titles itself with the localized voice label and the locale's display
 * name. It then hands the list to a VoiceManager, which sets the result when a row is clicked. It
 * listens on EventLogger for the "created" event and answers by refreshing the list on the UI
 * thread; onDestroy removes the listener again.
 */
package com.jaldalia.lib_lang.acti_sel_tts_voice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import app.event.DataCallback;
import app.event.DataMap;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.MessageUtils;
import app.util.ThemeManager;
import app.util.TtsManager;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ResStrings;
import com.jaldalia.lib_lang.ViewIds;

import java.util.Locale;

public class acti_sel_tts_voice extends BaseActivity implements DataCallback
{
	private LinearLayout mainLayout;

	private VoiceManager voiceManager;

	/**
	 * Passed back unchanged in the result intent.
	 */
	public String prjTag;

	public Locale locale;
	public String localeStr;
	/**
	 * Holds the same string as localeStr; VoiceManager uses it as the locale group to filter
	 * voices.
	 */
	public String localeKey;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Below API 21 the screen closes at once: the Voice class used by the manager requires
		// API 21.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			MessageUtils.showToast(this, "ac_tts_voice: <api21 error");
			finish();
			return;
		}

		setContentView(LayoutIds.acti_sel_tts);

		mainLayout = (LinearLayout)findViewById(ViewIds.lay_main);

		//get intent
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so the caller must supply
		// them.
		prjTag = extras.getString("prj_tag", "");
		localeStr = extras.getString("locale_str", "");
		localeKey = localeStr;
		locale = LocaleUtils.parseLocale(localeKey);

		//set title
		TextView txt_title = (TextView)mainLayout.findViewById(ViewIds.txt_title);
		txt_title.setText(LocaleUtils.getResourceString(ResStrings.wiz__gen__voice) + " - " + LocaleUtils.getDisplayName(localeStr));

		//init manager
		voiceManager = new VoiceManager();
		// Must come after the locale fields are set, because init copies them.
		voiceManager.init(this);

		//init events
		EventLogger.addListener(this);

		//set theme
		ThemeManager.applyBackground(mainLayout);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters so events are no longer delivered to a destroyed activity.
		EventLogger.removeListener(this);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		DataMap data = new DataMap("wiz_tts - master-table - created", true);
		// Asks the TTS layer to post the "created" event after a delay; onData then reloads the
		// list once the voice table exists.
		TtsManager.scheduleRefresh(2000, data);
	}

	@Override
	public void onData(DataMap data)
	{
		// Only the "created" key triggers a reload; any other data is ignored.
		if (data.containsKey("wiz_tts - master-table - created"))
		{
			voiceManager.scheduleRefresh();
		}
	}
}
