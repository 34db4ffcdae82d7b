/*
 * Builds and maintains the rows of the language selection list and handles taps and deletions on
 * it. buildRows groups TtsManager.voices into one row per locale group on Android 5.0 and later,
 * or per locale group and engine on earlier versions, then sorts the rows by name.
 * insertLastSelectedRows then places copies of recently chosen groups, read from preferences, at
 * the top, followed by a separator row. langRows and lastSelected are static, so they are shared
 * across controller instances and rebuilt on each initialize or refresh. Building must run before
 * insertion, because insertion finds rows by locale group.
 */
package com.jaldalia.lib_lang.acti_sel_tts_lang;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.LocaleUtils;
import app.util.Prefs;
import app.util.TableUtils;
import app.util.TtsManager;

import com.jaldalia.lib_lang.AnimIds;
import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;
import com.jaldalia.lib_lang.acti_sel_tts_voice.acti_sel_tts_voice;
import com.jaldalia.lib_lang.language.LanguageFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class LangListController
{
	//#################################################
	//# vars / const
	//#################################################

	public acti_sel_tts_lang     activity = null;
	public ListView                     listView = null;
	public LangListAdapter            adapter = null;

	/**
	 * Row types in this list are 0 for the separator, 1 for a language and 2 for a recent copy;
	 * the adapter reads this same object.
	 */
	public static ArrayList<HashMap<Object,Object>>   langRows = new ArrayList<HashMap<Object,Object>>();

	public String[] rowNames = null;
	public int[]     rowIds = null;

	/**
	 * Recent locale groups, most recent first.
	 */
	public static ArrayList<String>  lastSelected = new ArrayList<String>();
	/**
	 * Number of preference slots read and written; 0 turns off loading and inserting of recent
	 * rows.
	 */
	public int maxLastSelected = 5;

	//#################################################
	//# init
	//#################################################

	public void initialize(acti_sel_tts_lang activity)
	{
		this.activity = activity;

		listView = (ListView)this.activity.findViewById(ViewIds.list_sel_lang);

		buildRows();

		loadLastSelected();
		insertLastSelectedRows();

		// The adapter constructor receives these arrays but does not read them.
		rowNames = new String[]{};
		rowIds   = new int[]  {};

		// Passing langRows itself lets later rebuilds of the static list reach the adapter without
		// creating a new one.
		adapter = new LangListAdapter(this.activity, langRows, LayoutIds.fg_sel_lang__row_nul, rowNames, rowIds, this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new LangItemClickListener());
	}

	//#################################################
	//# init - build rows
	//#################################################

	public void buildRows()
	{
		// Clearing first keeps repeated builds from duplicating rows, and also drops earlier
		// recent copies and the separator.
		langRows.clear();

		ArrayList<HashMap<Object,Object>> source = TtsManager.voices;

		for(int i = 0; i <= source.size()-1; i += 1)
		{
			HashMap<Object,Object> map = source.get(i);

			TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo)map.get("engine");
			String        localeGroup      = (String)map.get("locale_group");
			String        engineName       = (String)map.get("engine_name");

			Locale   locale = LocaleUtils.parseLocale(localeGroup);

			String image    = LanguageFlags.flagPath(localeGroup);
			String lang     = locale.getDisplayLanguage();
			// The country gets a prefix so the name reads, for example, "German - Germany"; with
			// no country the name is just the language.
			String land     = locale.getDisplayCountry(); if (land.isEmpty() == false) land = " - " + land;
			String engineLabel = "";

			int row_nr = -1;

			//#################################################
			//# android >= 5.0
			//#################################################

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// On 5.0 and later rows are keyed by locale group alone, so voices of several
				// engines for one locale merge into one row.
				row_nr = TableUtils.indexOfValue(langRows, "locale_group", localeGroup);

				//#################################################
				//# row exists?
				//#################################################

				if (row_nr >= 0) /* yes, update counter */
				{
					HashMap<Object,Object> row = langRows.get(row_nr);

					// For example, the third voice of a group gives a count of 3 and the name
					// "German - Germany  (3)"; a row with one voice keeps the name without a
					// count.
					int cnt = (Integer)row.get("voice_cnt") + 1;
					row.put("voice_cnt", cnt);
					row.put("name", lang + land + "  (" + cnt + ")");
				}
				else /* no, insert row */
				{
					HashMap<Object, Object> newRow = new HashMap<Object, Object>();

					newRow.put("flag",         image);
					newRow.put("name",         lang + land);
					newRow.put("lang",         lang);
					// On this branch engineLabel is still empty, so the row's second text line is
					// blank.
					newRow.put("land",         engineLabel);
					newRow.put("locale",       locale);
					newRow.put("locale_str",   locale.toString());
					newRow.put("locale_group", localeGroup);
					newRow.put("engine_name",  engineName);
					newRow.put("voice_cnt",    1);

					newRow.put("type", 1);

					langRows.add(newRow);
				}
			}

			//#################################################
			//# android < 5.0
			//#################################################

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				// Before 5.0 rows are keyed by the pair of locale group and engine name, so each
				// engine gets its own row, labelled with that engine's label.
				row_nr = TableUtils.indexOfPair(langRows, "locale_group", localeGroup, "engine_name", engineName);

				//#################################################
				//# row exists?
				//#################################################

				if (row_nr >= 0) /* yes, update counter */
				{
					HashMap<Object,Object> row = langRows.get(row_nr);

					row.put("voice_cnt", (Integer)row.get("voice_cnt") + 1);
					// The name is reset without a count on this branch.
					row.put("name", lang + land);
				}
				else /* no, insert row */
				{
					engineLabel = engine.label;

					HashMap<Object, Object> newRow = new HashMap<Object, Object>();

					newRow.put("flag",         image);
					newRow.put("name",         lang + land);
					newRow.put("lang",         lang);
					newRow.put("land",         engineLabel);
					newRow.put("locale",       locale);
					newRow.put("locale_str",   locale.toString());

					newRow.put("locale_group", localeGroup);
					newRow.put("engine_name",  engineName);
					newRow.put("voice_cnt",    1);

					newRow.put("type", 1);

					langRows.add(newRow);
				}
			}
		}

		// Sorts by display name using the default locale's collation. This runs before the recent
		// rows are inserted, so those stay on top.
		TableUtils.sortByCollator(langRows, "name", Locale.getDefault());
	}

	//#################################################
	//# rebuild & refresh list view
	//#################################################

	public void loadLastSelected()
	{
		// Returning here leaves lastSelected as it was.
		if (maxLastSelected == 0) return;

		lastSelected.clear();

		for(int i = 0; i <= maxLastSelected-1; i += 1)
		{
			// Slots 0 to maxLastSelected-1 hold groups, most recent first. Empty strings mark
			// unused slots and are skipped, so gaps never become entries.
			String groupName = Prefs.getString("acti_sel_tts_lang__last_sel__" + i, "");
			if (groupName.equals("") == false) lastSelected.add(groupName);
		}
	}

	public void refresh()
	{
		buildRows();
		loadLastSelected();
		insertLastSelectedRows();

		adapter.notifyDataSetChanged();
	}

	public void refreshOnUiThread()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				refresh();
			}
		});
	}

	//#################################################
	//# last selected
	//#################################################

	public void saveLastSelected()
	{
		// Writes every slot. Slots past the list's size are overwritten with "", so removed
		// entries do not come back on the next load. Entries beyond maxLastSelected are not saved.
		for(int i = 0; i <= maxLastSelected-1; i += 1)
		{
			String groupName = "";
			if (i <= lastSelected.size()-1) groupName = lastSelected.get(i);

			Prefs.putString("acti_sel_tts_lang__last_sel__" + i, groupName);
		}

		Prefs.commit();
	}

	public String getRowValue(String key, int row)
	{
		// The cast requires a String value; the "locale" key holds a Locale, so this is only for
		// string-valued keys.
		return (String)langRows.get(row).get(key);
	}

	public void insertLastSelectedRows()
	{
		//#################################################
		//# no last selected ?
		//#################################################

		if (maxLastSelected == 0) return;

		//#################################################
		//# insert rows
		//#################################################

		int cnt = 0;

		// Walking the list in stored order and inserting at cnt keeps the most recent group at
		// index 0.
		for(int i = 0; i <= lastSelected.size()-1; i += 1)
		{
			//#################################################
			//# last_selected row in full table?
			//#################################################

			int langRow = TableUtils.indexOfValue(langRows, "locale_group",lastSelected.get(i));
			// A group with no matching row, for example because its voices are gone, is skipped
			// but stays in lastSelected.
			if (langRow != -1)
			{
				//#################################################
				//# clone row && update row type
				//#################################################

				HashMap<Object, Object> row = (HashMap<Object, Object>) langRows.get(langRow).clone();
				// The change of type applies to the clone. HashMap.clone is shallow, so values
				// such as the Locale object are shared with the original row.
				row.put("type", 2);

				//#################################################
				//# insert row
				//#################################################

				langRows.add(cnt, row);
				cnt += 1;
			}
		}

		//#################################################
		//# if any inserted, add seperator
		//#################################################

		if (cnt != 0)
		{
			HashMap<Object, Object> row = new HashMap<Object, Object>();
			row.put("type", 0);
			// The separator follows the recent rows; for example, with two recent rows at 0 and 1,
			// the separator sits at 2 and the full list starts at 3.
			langRows.add(cnt, row);
		}
	}

	public void removeLastSelected(String groupName)
	{
		// Removing through the iterator avoids ConcurrentModificationException, and every matching
		// entry is removed, not only the first.
		Iterator<String> iter = lastSelected.listIterator();
		while(iter.hasNext())
		{
			String row = iter.next();
			if (row.equals(groupName) == true)
			{
				iter.remove();
			}
		}
	}

	//#################################################
	//# add/remove last selected locale
	//#################################################

	public void deleteRow(String tableId , int rowId, String value)
	{
		// Only the row index is used; tableId and value are ignored.
		removeRow(rowId);
	}

	private void removeRow(int row)
	{
		// The group is read before the row is removed, while the index still points at it.
		String groupName = getRowValue("locale_group", row);

		removeLastSelected(groupName);
		// Persists the shortened order right away.
		saveLastSelected();

		// Only the tapped recent copy is removed; the group's row in the full list stays.
		langRows.remove(row);
		// The separator goes with the last recent row.
		if ((Integer)langRows.get(0).get("type") == 0) langRows.remove(0);
		// Setting the adapter again makes the list rebind every row with its new position, so
		// delete listeners capture the updated indices.
		listView.setAdapter(adapter);
	}

	//#################################################
	//# mark last selected language
	//#################################################

	public void markLastSelected(String localeGroup)
	{
		// Removing first prevents duplicates; for example, [fr, de, en] with de marked becomes
		// [de, fr, en].
		removeLastSelected(localeGroup);

		lastSelected.add(0, localeGroup);

		// The in-memory list can grow past maxLastSelected, but only the first maxLastSelected
		// entries are saved.
		saveLastSelected(); // new groupName to top of chain
	}

	//#################################################
	//# row click - select language
	//#################################################

	class LangItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * A tap on a separator row is ignored. A tap on any other row either opens the voice
		 * picker or returns the choice directly, depending on the Android version.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			//#################################################
			//# vars
			//#################################################

			HashMap<Object,Object> row = langRows.get(position);
			// The separator row names no language.
			if ((Integer)row.get("type") == 0) return;

			Locale locale     = (Locale)row.get("locale");
			String group  = (String)row.get("locale_group");
			String engine = (String)row.get("engine_name");
			// This reads "voice_name" from the row map.
			String voice  = (String)row.get("voice_name");

			//#################################################
			//# android >= 5.0
			//#################################################

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// On 5.0 and later the voice picker opens, and its result returns to the
				// activity's onActivityResult, which checks for this same request code.
				Intent intent = new Intent(activity, acti_sel_tts_voice.class);

				intent.putExtra("prj_tag",       "-----------");
				intent.putExtra("voice_name",    voice);
				intent.putExtra("locale_str",    group);
				intent.putExtra("engine_name",   engine);
				// The engine name is sent as both the name and the label.
				intent.putExtra("engine_label",  engine);

				// request code of the voice selection
				activity.startActivityForResult(intent, 283);
			}

			//#################################################
			//# android < 5.0
			//#################################################

			if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP)
			{
				// Before 5.0 there is no voice step. The chosen group and engine go straight back
				// to the caller with an empty voice name.
				Intent intent = new Intent();

				// Returns the tag the caller passed in.
				intent.putExtra("prj_tag",      activity.prjTag);
				intent.putExtra("locale_str",   group);
				intent.putExtra("engine_name",  engine);
				intent.putExtra("voice_name",   "");

				// The result must be set before finish so the caller receives it.
				activity.setResult(Activity.RESULT_OK, intent);

				activity.finish();
				// The transition override follows finish so it applies to this exit.
				activity.overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_leave);
			}
		}
	}
}
