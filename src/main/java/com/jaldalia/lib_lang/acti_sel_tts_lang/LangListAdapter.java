/*
 * Binds the controller's shared list of row maps to list item views. Each row's "type" value picks
 * the layout: 0 gives a bare separator view, 1 a plain language row, and 2 a recent-selection row
 * that also carries a delete button. A recycled view is reused only when the tag set at inflation
 * matches the row's type; otherwise a fresh view is inflated. Row text and flag come from the
 * map's "name", "land" and "flag" keys. The delete button hands its position back to the
 * controller, which edits the same list this adapter reads.
 */
package com.jaldalia.lib_lang.acti_sel_tts_lang;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AssetUtils;
import app.util.ThemeManager;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LangListAdapter extends BaseAdapter
{
	//#################################################
	//# vars / const
	//#################################################

	public Activity                       activity = null;
	/**
	 * Holds the controller's list by reference, so rows the controller adds or removes show up on
	 * the next getCount or getView without copying. The cast requires an ArrayList of HashMap.
	 */
	public ArrayList<HashMap<Object,Object>>  rows = null;
	public LangListController      controller = null;

	private LayoutInflater inflater = null;

	//#################################################
	//# constructor / destructor
	//#################################################

	public LangListAdapter(Context context, List<? extends Map<Object, ?>> rows, int resource, String[] from, int[] to, LangListController controller)
	{
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity   = (Activity)                  context;
		this.rows       = (ArrayList<HashMap<Object,Object>>)   rows;
		this.controller = controller;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//#################################################
	//# implements BaseAdapter
	//#################################################

	@Override public int getCount()
	{
	    // The count includes separator and recent-selection rows, since they live in the same list
	    // as the language rows.
	    return rows.size();
	}

	@Override public Object getItem(int position)
	{
	    return null;
	}

	@Override public long getItemId(int position)
	{
	    return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		//row_nul
		//row
		//row_sel

		//#################################################
		//# create view depending on row type
		//#################################################

		HashMap<Object,Object> row = rows.get(position);

		int      rowType        = (Integer)row.get("type");
		// The tag holds the row type the view was inflated for. A view without an Integer tag gets
		// -1, which matches no row type and so forces a new inflation.
		int      convertViewType = -1; if (convertView != null && convertView.getTag() instanceof Integer) convertViewType = (Integer)convertView.getTag();

		// A recycled view is kept only when its layout matches; for example, a type-1 view offered
		// for a type-2 row is dropped because it has no delete button.
		if (convertViewType != rowType)
		{
			if (rowType == 1) convertView = inflater.inflate(LayoutIds.acti_sel_tts__row, parent, false);
			else              convertView = null;

			if (rowType == 2) convertView = inflater.inflate(LayoutIds.acti_sel_tts__row_sel, parent, false);

			if (rowType == 0) convertView = inflater.inflate(LayoutIds.acti_sel_tts__row_nul, parent, false);

			// Stores the type so the recycle check above can recognise this view later.
			convertView.setTag(rowType);
		}

		//#################################################
		//# row_nul / row / row_sel
		//#################################################

		//---> exit: is seperator rows
		if (rowType == 0) return convertView;

		//#################################################
		//# set data
		//#################################################

		TextView itemTextLanguage = (TextView) convertView.findViewById(ViewIds.txt_row_sel_lang);
		TextView itemTextLand     = (TextView) convertView.findViewById(ViewIds.txt_row_sel_land);
		ImageView itemImage       = (ImageView)convertView.findViewById(ViewIds.img_flag);

		// For type 1 and 2 rows the controller has already built "name" from language and country,
		// plus a voice count such as "  (2)" when several voices share a group.
		String lang   = (String)row.get("name");
		String land   = (String)row.get("land");

		itemTextLanguage.setText(lang);
		itemTextLand.setText(land);

		// The flag path comes from the row's "flag" entry and is loaded again on every bind.
		itemImage.setImageDrawable(AssetUtils.loadDrawable((String) row.get("flag")));

		//#################################################
		//# set click handlers
		//#################################################

		if (rowType == 2)
		{
			ImageView btn_del = (ImageView)convertView.findViewById(ViewIds.btn_del);
			// The listener captures the position at bind time. Every bind of a type-2 row installs
			// a new listener, so after the controller rebinds the list the button carries the
			// current index.
			btn_del.setOnClickListener(new DeleteClickListener(position));
		}

		//#################################################
		//# set theme
		//#################################################

		ThemeManager.applyCardBackground(convertView);

		return convertView;
	}

	//#################################################
	//# click handler / action
	//#################################################

	class DeleteClickListener implements View.OnClickListener
	{
		/**
		 * Index of the recent row in the controller's list, which is the same list getView reads.
		 */
		int position = 0;

		public DeleteClickListener(int position){ this.position = position; }
		@Override public void onClick(View v)
		{
			// Empty table id and value are passed because deleteRow uses only the row index.
			controller.deleteRow("", position, "");
		}
	}
}
