/*
 * Hosts the language selection screen. onCreate loads the layout, reads the caller's prj_tag,
 * fills the voice table if it is empty and hands the list to a LangListController. The activity
 * registers with EventLogger and rebuilds the list on the UI thread when either of two event keys
 * arrives; onResume triggers these events, with a delayed one on the first resume and an engine
 * reload on later ones. When the voice picker returns with request code 283 and RESULT_OK, the
 * chosen locale group is recorded as recent, and locale, voice and engine are passed back to the
 * caller before the activity finishes.
 */
package com.jaldalia.lib_lang.acti_sel_tts_lang;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.event.DataMap;
import app.event.DataCallback;
import app.util.EventLogger;
import app.util.ActivityResultKey;
import app.util.LocaleUtils;
import app.util.ThemeManager;
import app.util.TtsManager;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ResStrings;
import com.jaldalia.lib_lang.ViewIds;

public class acti_sel_tts_lang extends BaseActivity  implements DataCallback
{
	//#################################################
	//# vars / const
	//#################################################

	public  String prjTag;

	/**
	 * Created in onCreate and used by the event callback and the result handler.
	 */
	private LangListController listController;
	private LinearLayout rootLayout;

	//#################################################
	//# callback
	//#################################################

	@Override
	public void onData(DataMap data)
	{
		//#################################################
		//# new tts found
		//#################################################

		if (data.containsKey("acti_tts_lang - new tts found"))
		{
			// While TtsManager is busy, the event is ignored and the list is not rebuilt.
			if (!TtsManager.isIdle()) return;

			TtsManager.refreshVoices();
			// Events may arrive off the main thread, so the rebuild is posted to the UI thread.
			listController.refreshOnUiThread();
		}

		//#################################################
		//# tts created
		//#################################################

		if (data.containsKey("wiz_tts - master-table - created"))
		{
			// This event only rebuilds the list, without reloading voices.
			listController.refreshOnUiThread();
		}
	}

	//#################################################
	//# life cycle
	//#################################################

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to event listeners before the request code and result code are
		// checked.
		EventLogger.sendEvent(ActivityResultKey.new_data_tag, true, ActivityResultKey.request_code, requestCode, ActivityResultKey.result_code, resultCode, ActivityResultKey.data, data);

		//#################################################
		//# wrong request code?
		//#################################################

		if (requestCode != 283) return;

		//#################################################
		//# user pressed cancel?
		//#################################################

		if (resultCode != RESULT_OK) return;

		//#################################################
		//# process data
		//#################################################

		String locale_str  = data.getStringExtra("locale_str");
		String voice_name  = data.getStringExtra("voice_name");
		String engine_name = data.getStringExtra("engine_name");

		// Stores the group at the top of the recent list and saves it to preferences at once, so
		// it appears on the next open.
		listController.markLastSelected(locale_str);

		Intent response = new Intent();

		response.putExtra("prj_tag",     "-----------");
		response.putExtra("voice_name",  voice_name);
		response.putExtra("locale_str",  locale_str);
		response.putExtra("engine_name", engine_name);

		// Returns the picker's choice to whoever started this screen; finish follows so the caller
		// receives it right away.
		setResult(RESULT_OK, response);

		finish();
	}

	@Override
	public void onBackPressed()
	{
		//#################################################
		//# base activity
		//#################################################

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//#################################################
		//# base activity
		//#################################################

		super.onCreate(savedInstanceState);

		//#################################################
		//# view
		//#################################################

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.acti_sel_tts);
		rootLayout  = (LinearLayout)findViewById(ViewIds.lay_main);

		//#################################################
		//# init vars
		//#################################################

		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras; a missing "prj_tag" becomes "".
		prjTag = extras.getString("prj_tag", "");

		//#################################################
		//# set title
		//#################################################

		TextView txtTitle = (TextView) rootLayout.findViewById(ViewIds.txt_title);
		// The title text is looked up through LocaleUtils rather than set in the layout.
		txtTitle.setText(LocaleUtils.getResourceString(ResStrings.acti_sel_lang__select_lang));

		//#################################################
		//# refresh voice list
		//#################################################

		if (TtsManager.voices.size() == 0) TtsManager.refreshVoices();

		//#################################################
		//# controller
		//#################################################

		listController = new LangListController();
		// Must follow setContentView, because initialize looks up the list view.
		listController.initialize(this);

		//#################################################
		//# callback
		//#################################################

		EventLogger.addListener(this);

		//#################################################
		//# theme
		//#################################################

		ThemeManager.applyBackground(rootLayout);
	}

	/**
	 * Unregisters the listener so events no longer reach this activity once it is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		//#################################################
		//# callback
		//#################################################

		EventLogger.removeListener(this);

		//#################################################
		//# base activity
		//#################################################

		super.onDestroy();
	}

	//#################################################
	//# vars / const
	//#################################################

	boolean firstResume = true;

	@Override
	protected void onResume()
	{
		//#################################################
		//# base
		//#################################################

		super.onResume();

		//#################################################
		//# first resume?
		//#################################################

		if (!firstResume) /* not first resume */
		{
			// Later resumes, such as returning from another screen, reload engines with the "new
			// tts found" event; onData acts on it only when TtsManager is idle.
			TtsManager.loadEngines(new DataMap("acti_tts_lang - new tts found", true));
		}
		else /* first resume */
		{
			// The first resume schedules the "master-table - created" event after a delay of 2000.
			TtsManager.scheduleRefresh(2000, new DataMap("wiz_tts - master-table - created", true));
		}

		// Cleared after the branch, so only the first resume takes the scheduled path.
		firstResume = false;
	}
}
