/*
 * Builds and holds the voice list for the selection screen. loadVoices keeps only the TtsManager
 * voices whose locale group matches the activity's locale key, turns each into a row map and sorts
 * the rows by display name. init must run first: it reads the activity's locale fields, finds the
 * ListView and creates the adapter that refresh later notifies. voiceRows and selectedVoiceNames
 * are static, so every instance shares them. A row click stores the voice as last selected and
 * finishes the activity with the engine and voice in the result.
 */
package com.jaldalia.lib_lang.acti_sel_tts_voice;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.MessageUtils;
import app.util.NetworkUtils;
import app.util.Prefs;
import app.util.TableUtils;
import app.util.TtsManager;

import com.jaldalia.lib_lang.AnimIds;
import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;
import com.jaldalia.lib_lang.language.LanguageFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;

public class VoiceManager
{
	/**
	 * Bound to the adapter; loadVoices clears and refills it in place, so the adapter keeps the
	 * same list.
	 */
	public static ArrayList<HashMap<String, Object>> voiceRows = new ArrayList<>();
	public static ArrayList<String> selectedVoiceNames = new ArrayList<>();

	public acti_sel_tts_voice activity;
	public VoiceAdapter adapter;
	public ListView listView;

	/**
	 * Number of numbered preference slots that saveSelections writes.
	 */
	public int maxRecent = 5;

	public Locale locale;
	public String localeGroup;

	public String[] fromKeys;
	public int[] toIds;


	public void init(acti_sel_tts_voice activity)
	{
		this.activity = activity;
		this.locale = this.activity.locale;
		this.localeGroup = this.activity.localeKey;

		listView = (ListView) this.activity.findViewById(ViewIds.list_sel_lang);

		loadVoices();

		// Left empty because VoiceAdapter.getView binds every row itself.
		fromKeys = new String[] {};
		toIds = new int[] {};

		// This layout is only SimpleAdapter's default; getView inflates its own layout for each
		// row type.
		adapter = new VoiceAdapter(this.activity, voiceRows, LayoutIds.fg_sel_lang__row_nul, fromKeys, toIds, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ItemClickListener());
	}

	public String getLastSelected()
	{
		return Prefs.getString("acti_sel_tts_voice__last_sel", "");
	}

	public void refresh()
	{
		loadVoices();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Posts refresh to the UI thread, so it may be called from any thread.
	 */
	public void scheduleRefresh()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				refresh();
			}
		});
	}

	public void saveSelections()
	{
		// Always writes maxRecent slots, and slots beyond the list get an empty string. For
		// example, with 5 slots and two names, slots 0 and 1 get the names and slots 2 to 4 get
		// "".
		for (int i = 0; i <= maxRecent - 1; i++)
		{
			String val = "";
			if (i <= selectedVoiceNames.size() - 1)
			{
				val = selectedVoiceNames.get(i);
			}
			Prefs.putString("acti_sel_tts_voice__last_sel__" + i, val);
		}
		Prefs.commit();
	}

	public void setLastSelected(String val)
	{
		Prefs.putString("acti_sel_tts_voice__last_sel", val);
		Prefs.commit();
	}

	public String getRowValue(String key, int position)
	{
		// position must be inside voiceRows, and the value at key must be a String or null.
		return (String) voiceRows.get(position).get(key);
	}

	public void loadVoices()
	{
		voiceRows.clear();

		// Read once, so that the row whose voice name equals it gets the "highlight" key.
		String prev_value = getLastSelected();

		//add rows for the voices of this locale group
		int count = TtsManager.voices.size();
		for (int i = 0; i <= count - 1; i++)
		{
			HashMap<Object, Object> voice_pack = TtsManager.voices.get(i);

			String locale_group = (String) voice_pack.get("locale_group");

			// Each voice pack needs a non-null "locale_group"; only those equal to localeGroup
			// become rows.
			if (!locale_group.equals(localeGroup))  continue;

			TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo) voice_pack.get("engine");
			Voice voice = (Voice)voice_pack.get("voice");

			String voice_name = voice.getName();
			String name = TtsManager.buildVoiceName(engine.name, voice);
			// A voice with the "notInstalled" feature gets an extra "download" line, and clicking
			// it triggers the download path.
			boolean not_installed = voice.getFeatures().contains("notInstalled");
			String img = LanguageFlags.flagPath(locale_group);
			// The sub line is the engine label, then the voice locale's variant on a new line.
			String land = engine.label + "\n" + voice.getLocale().getVariant();
			if (not_installed) land += "\ndownload";

			boolean highlight = (voice_name.equals(prev_value));

			HashMap<String, Object> row = new HashMap<>();
			if (highlight) row.put("highlight", true);
			row.put("flag", img);
			row.put("name", name);
			row.put("land", land);
			row.put("locale", locale);
			row.put("not_installed", not_installed);
			row.put("locale_str", locale.toString());
			row.put("voice_name", voice_name);
			row.put("engine_name", engine.name);
			row.put("engine_label", engine.label);

			// Every loaded row is type 1, the plain layout without a delete button.
			row.put("type", 1);

			voiceRows.add(row);
		}

		// Sorting runs after the loop, so the positions used by clicks and deletes follow the
		// sorted order.
		TableUtils.sortByCollator(voiceRows, "name", Locale.getDefault());
	}

	public void removeSelected(String item)
	{
		// Removing through the iterator drops every matching entry, duplicates included, without a
		// ConcurrentModificationException.
		ListIterator<String> iter = selectedVoiceNames.listIterator();
		while(iter.hasNext())
		{
			String row_val = iter.next();
			if (row_val.equals(item)) iter.remove();
		}
	}

	/**
	 * tag and data are ignored; only the position is used.
	 */
	public void onRowDeleted(String tag, int position, String data)
	{
		deleteRow(position);
	}

	private void deleteRow(int position)
	{
		// The voice name is read before the row is removed, because afterwards that position
		// points at another row.
		removeSelected(getRowValue("voice_name", position));
		saveSelections();

		voiceRows.remove(position);
		// Setting the adapter again makes the ListView rebuild from the shortened list.
		listView.setAdapter(adapter);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			HashMap<String, Object> row = voiceRows.get(position);
			String locale_str = (String)row.get("locale_str");
			String engine_name = (String)row.get("engine_name");
			String voice_name = (String)row.get("voice_name");

			//tts test (download voice)
			boolean not_installed = (Boolean)row.get("not_installed");
			if (not_installed)
			{
				if (NetworkUtils.isNetworkAvailable()) MessageUtils.showToast(activity, "downloading voice");
				else MessageUtils.showToast(activity, "need internet to download voice");

				// The speak call runs whether or not a network is available; only the toast text
				// depends on it.
				TtsManager.speak(" ", locale_str, engine_name, voice_name, 1.0f, 1.0f, null);
			}

			setLastSelected(voice_name);

			Intent returnIntent = new Intent();
			// Returns prj_tag and the locale string as the launching intent gave them, together
			// with the chosen engine and voice.
			returnIntent.putExtra("prj_tag", activity.prjTag);
			returnIntent.putExtra("locale_str", activity.localeStr);
			returnIntent.putExtra("engine_name", engine_name);
			returnIntent.putExtra("voice_name", voice_name);

			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();

			// Called after finish to set the exit animation.
			activity.overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_leave);
		}
	}

}
