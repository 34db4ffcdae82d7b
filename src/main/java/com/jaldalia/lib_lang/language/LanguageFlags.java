/*
 * Maps a locale group such as "fr_FR" to a flag asset path and a language name, using langDb.
 * langDb is a table keyed by language code and parsed from a text asset chosen by the current
 * locale language. loadLanguageDb must run before any lookup; until then langDb is empty and every
 * lookup falls back to "world". flagPath and languageName turn the group into a table key the same
 * way: they take its first two letters, with a few groups remapped to other keys.
 */
package com.jaldalia.lib_lang.language;

import android.graphics.drawable.Drawable;

import app.event.DataMap;
import app.util.AssetUtils;
import app.util.LocaleUtils;
import app.util.ResourceUtils;
import app.util.TableUtils;

import java.util.HashMap;

public class LanguageFlags
{
	public static DataMap langDb = new DataMap();

	public static void loadLanguageDb ()
	{
		String locale = LocaleUtils.getLocaleLanguage();
		// Falls back to the English table when there is no file for the locale language.
		String content = AssetUtils.readAssetTextOrDefault("lang_db/language_" + locale + ".txt", "lang_db/language_en.txt");
		// Each row is keyed by its "net_xx" column, with fields split on commas.
		langDb = TableUtils.parseMap(content, "net_xx", ",");

		//special case flag for the USA
		String country2 = LocaleUtils.getCountry();
		if (locale.equals("en") && country2.equals("US"))
		{
			// Needs an "en" entry in the loaded table; its flag and land are replaced only for
			// English in the US.
			HashMap map = langDb.getMap("en");
			map.put("flag", "united_states");
			map.put("land", "USA");
		}
	}

	public static String flagPath(String locale_group)
	{
		if (locale_group==null || locale_group.isEmpty()) return "flag/world.png";

		// The group needs at least two characters; for example "fr_FR" gives "fr", while a
		// one-character group throws.
		String net_xx = locale_group.substring(0, 2);

		// These groups can't use their first two letters. For example "zh_TW" becomes "zh-TW",
		// while "zh_HK" and "yue_HK" both use the "zh-CN" entry.
		if (locale_group.equals("zh_CN")) net_xx = "zh-CN";
		if (locale_group.equals("zh_HK")) net_xx = "zh-CN";
		if (locale_group.equals("zh_TW")) net_xx = "zh-TW";
		if (locale_group.equals("yue_HK")) net_xx = "zh-CN";
		if (locale_group.equals("in_ID")) net_xx = "id";
		if (locale_group.equals("grc")) net_xx = "el";
		if (locale_group.equals("nb_NO")) net_xx = "no";

		String picto = "world";
		// A key with no table entry keeps "world"; if the "fr" row's flag were "france", "fr_FR"
		// would give "flag/france.png".
		if (langDb.getMap(net_xx) != null) picto = (String)langDb.getMap(net_xx).get("flag");

		return "flag/" + picto + ".png";
	}

	public static String languageName(String locale_group)
	{
		// Null or empty gives "world", the same result as an unknown key.
		if (locale_group==null || locale_group.isEmpty()) return "world";

		String net_xx = locale_group.substring(0, 2);

		if (locale_group.equals("zh_CN")) net_xx = "zh-CN";
		if (locale_group.equals("zh_HK")) net_xx = "zh-CN";
		if (locale_group.equals("zh_TW")) net_xx = "zh-TW";
		if (locale_group.equals("yue_HK")) net_xx = "zh-CN";
		if (locale_group.equals("in_ID")) net_xx = "id";
		if (locale_group.equals("grc")) net_xx = "el";
		if (locale_group.equals("nb_NO")) net_xx = "no";

		String name = "world";
		if (langDb.getMap(net_xx) != null) name = (String)langDb.getMap(net_xx).get("name");

		return name;
	}

	public static Drawable flagDrawable(String locale_group)
	{
		String flag = flagPath(locale_group);
		return AssetUtils.loadDrawable(flag);
	}

	/**
	 * Only a null or empty group falls back to the resource drawable; an unknown group still gets
	 * the world flag through flagPath.
	 */
	public static Drawable flagDrawableOr(String locale_group, int drawable_id)
	{
		if (locale_group==null || locale_group.isEmpty()) return ResourceUtils.getDrawable(drawable_id);

		String flag = flagPath(locale_group);
		return AssetUtils.loadDrawable(flag);
	}
}
