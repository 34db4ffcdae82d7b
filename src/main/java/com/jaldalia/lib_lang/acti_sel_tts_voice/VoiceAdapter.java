/*
 * Renders the voice rows of a ListView, choosing one of three row layouts by the row's "type"
 * value and reusing a recycled view only when its tag holds that same type. For a non-empty row it
 * fills the name, sub line and flag image from the row map. A highlighted row is shown in bold
 * italic with a prefix symbol. On type 2 rows, the delete button reports its position to
 * VoiceManager.onRowDeleted. The items list is the same object the manager passes in, cast to
 * ArrayList at construction.
 */
package com.jaldalia.lib_lang.acti_sel_tts_voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.util.AssetUtils;
import app.util.TextUtils;
import app.util.ThemeManager;

import com.jaldalia.lib_lang.LayoutIds;
import com.jaldalia.lib_lang.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceAdapter extends SimpleAdapter
{
	public Activity activity;
	public ArrayList<HashMap<String, Object>> items;
	public VoiceManager manager;
	private LayoutInflater inflater;

	/**
	 * context must be an Activity and items must really be an ArrayList of HashMap, or the casts
	 * throw ClassCastException.
	 */
	public VoiceAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to, VoiceManager manager)
	{
		super(context, items, resource, from, to);
		this.activity = (Activity)context;
		this.items = (ArrayList<HashMap<String, Object>>)items;
		this.manager = manager;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> row = items.get(position);
		// Every row needs an Integer "type" entry; unboxing a missing one throws.
		int rowType = (Integer)row.get("type");

		View v;

		// -1 matches no row type, so a null or untagged convertView always leads to a fresh
		// inflate.
		int convertViewType = -1;
		if (convertView != null && convertView.getTag() instanceof Integer)
		{
			convertViewType = (Integer)convertView.getTag();
		}

		if (convertViewType == rowType)
		{
			v = convertView;  //reuse view
		}
		else
		{
			// Only types 0, 1 and 2 have a layout here.
			v = null;
			if (rowType == 1) v = inflater.inflate(LayoutIds.acti_sel_tts__row, parent, false);
			if (rowType == 2) v = inflater.inflate(LayoutIds.acti_sel_tts__row_sel, parent, false);
			if (rowType == 0) v = inflater.inflate(LayoutIds.acti_sel_tts__row_nul, parent, false);
			// The tag records the layout type so the check above can recognise this view when it
			// is recycled.
			v.setTag(rowType);
		}

		// Type 0 rows have no text or image to fill.
		if (rowType == 0) return v;  //empty

		TextView txt_main = (TextView)v.findViewById(ViewIds.txt_row_sel_lang);
		TextView txt_sub = (TextView)v.findViewById(ViewIds.txt_row_sel_land);
		ImageView img = (ImageView)v.findViewById(ViewIds.img_flag);

		String name = (String)row.get("name");
		String land = (String)row.get("land");

		// Any "highlight" key counts, whatever its value; the else branch resets the typeface
		// because a recycled view may still carry bold italic from an earlier row.
		if (row.containsKey("highlight"))
		{
			txt_main.setTypeface(txt_main.getTypeface(), Typeface.BOLD_ITALIC);
			name = TextUtils.charFromCode(9654) + "  " + name;
		}
		else
		{
			txt_main.setTypeface(Typeface.create(txt_main.getTypeface(), Typeface.NORMAL));
		}

		txt_main.setText(name);

		txt_sub.setText(land);

		img.setImageDrawable(AssetUtils.loadDrawable((String)row.get("flag")));


		if (rowType == 2)
		{
			ImageView btn = (ImageView)v.findViewById(ViewIds.btn_del);
			// A new listener is made on every bind, capturing the current position, so a recycled
			// button deletes the row it now shows.
			btn.setOnClickListener(new DeleteClickListener(position));
		}

		//set card background
		ThemeManager.applyCardBackground(v);

		return v;
	}

	class DeleteClickListener implements View.OnClickListener
	{
		int position;

		public DeleteClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			manager.onRowDeleted("", position, "");
		}
	}

}
