package app.util;

import java.util.Locale;

public class LocaleUtils {

	// runs as soon as the class is first referenced
	static {
		checkResources();
	}
	
	/**
	 * touch the application resources and package name; always returns true
	 */
	public static boolean checkResources() {
		AppConfig.appContext.getResources();
		AppConfig.appContext.getPackageName();
		return true;
	
	}
	
	/**
	 * Returns the country code of the default locale
	 */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Returns the language tag of the default locale according to the currently valid language aliases
	 */
	public static String getLocaleLanguage() {

		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String localeLang = lang;

		// Later checks override earlier ones. Plain "zh" maps to "zh_TW" unless the country is CN
		// or TW.
		if (lang.equals("zh"))
			localeLang = "zh_TW";
		if ((lang.equals("zh")) && (country.equals("CN")))
			localeLang = "zh-rCN";
		if ((lang.equals("zh")) && (country.equals("TW")))
			localeLang = "zh-rTW";
		// Collapses every German and English region to the bare language code.
		if ((localeLang.startsWith("de")))
			localeLang = "de";
		if ((localeLang.startsWith("en")))
			localeLang = "en";
		return localeLang;
	}

	
	public static String getLanguageTag() {

		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String localeLang = lang;

		// Same mapping as getLocaleLanguage, but with '-' separators, and HK also maps to "zh-TW".
		if (lang.equals("zh"))
			localeLang = "zh-TW";
		if ((lang.equals("zh")) && (country.equals("CN")))
			localeLang = "zh-CN";
		if ((lang.equals("zh")) && (country.equals("TW")))
			localeLang = "zh-TW";
		if ((lang.equals("zh")) && (country.equals("HK")))
			localeLang = "zh-TW";
		if ((localeLang.startsWith("de")))
			localeLang = "de";
		if ((localeLang.startsWith("en")))
			localeLang = "en";
		return localeLang;
	}

	
	/**
	 * look up the supported locale for a language; returns the language tag unchanged if none is found
	 */
	public static String matchSupportedLocale (String languageTag) {

		// Each entry is bounded by '|' on both sides, which the lookup below depends on. Keep that
		// form when adding entries.
		String supportedLocales = "" + 
				"|ar_AE" + 				     // Arabic (United Arab Emirates)
				"|be_BY" + 					 // Bielorussian (Belarus)
				"|bn_BD" + 				     // Bangla
				"|bg_BG" + 					 // Bulgarian (Bulgaria)
				"|ca_ES" + 					 // Catalan (Spain)
				"|cs_CZ" + 					 // Czech
				"|da_DK" + 					 // Danish (Denmark)
				"|de_DE" + 					 // German (Germany)
				"|el_GR" + 					 // Greek (Greece)
				"|en_US" + 				     // English (United States)
				"|es_ES" + 					 // Spanish (Spain)
				"|et_EE" + 					 // Estonian (Estonia)
				"|fi_FI" + 					 // Finnish (Finland)
				"|fr_FR" + 					 // French (France)
				"|ga_IE" + 					 // Irish (Ireland)
				"|hi_IN" + 					 // Hindi (India)
				"|hr_HR" + 					 // Croatian (Croatia)
				"|hu_HU" + 				     // Hungarian (Hungary)
				"|in_ID" + 					 // Indonesian (Indonesia)
				"|is_IS" + 					 // Icelandic (Iceland)
				"|it_IT" + 					 // Italian (Italy)
				"|iw_IL" + 					 // Hebrew (Israel)
				"|ja_JP" + 					 // Japanese 
				"|ko_KR" + 					 // Korean 
				"|lt_LT" + 					 // Lithuanian (Lithuania)
				"|lv_LV" + 					 // Latvian (Latvia)
				"|mk_MK" + 					 // Macedonian
				"|ms_MY" + 					 // Malay language (Malaysia)
				"|mt_MT" + 					 // Maltese (Malta)
				"|nb_NO" + 					 // Norwegian Bokmal
				"|ne_NP" + 					 // Nepali (Nepal)
				"|nl_NL" + 				     // Dutch (Netherlands)
				"|no_NO" + 				     // Norwegian (Norway)
				"|pl_PL" + 					 // Polish (Poland)
				"|pt_PT" + 					 // Portuguese
				"|ro_RO" + 					 // Romanian (Romania)
				"|ru_RU" + 					 // Russian
				"|sk_SK" + 					 // Slovakian (Slovakia) 
				"|si_LK" + 					 // Sinhala (Sri Lanka) 				
				"|sl_SI" + 					 // Slovenian
				"|sq_AL" +					 // Albanian
				"|sr_BA" + 					 // Serbian (Bosnia and Herzegovina)
				"|sr_CS" + 					 // Serbian (Serbia and Montenegro)
				"|sr_ME" + 					 // Serbian (Montenegro)
				"|sr_RS" + 					 // Serbian (Serbia)
				"|sv_SE" + 					 // Swedish (Sweden)
				"|th_TH" + 					 // Thai (Thailand)
				"|tr_TR" + 					 // Turkish (Turkey)
				"|uk_UA" + 					 // Ukranian
				"|vi_VN" + 					 // Vietnamese
				"|zh_CN" + 					 // Chinese simplified
				"|" ;

		// Adding "_" keeps a tag from matching a longer language code that starts with it.
		String result = TextUtils.extractField(supportedLocales, languageTag + "_");
		if (result.isEmpty()) {
			return languageTag;
		}	
		
		return result;
	}
	
	/**
	 * get a resource string from the application context
	 */
	public static String getResourceString(int resourceId) {
		
		return AppConfig.appContext.getString(resourceId);
	}
	
	/**
	 * drop the last part of a locale that has a variant
	 */
	public static Locale trimLocale(Locale locale) {
		// A locale without a variant is returned unchanged.
		if (locale.getVariant().isEmpty()) {
			return locale;
		}

		// decompose into language, country and variant
		String[] tag = locale.toString().replace("-", "_").split("_");

		if (tag.length == 1)
			return new Locale(tag[0]);

		// Two parts keep only the language, so the country is dropped too.
		if (tag.length == 2)
			return new Locale(tag[0]);

		// Three parts keep language and country, e.g. "de_DE_POSIX" becomes de_DE.
		if (tag.length == 3)
			return new Locale(tag[0], tag[1]);

		return locale;
	}
	
	/**
	 * Accepts '-' or '_'. Example: "pt-BR" becomes language pt, country BR.
	 */
	public static Locale parseLocale(String tag) {
		// decompose into language, country and variant
		String[] field = tag.replace("-", "_").split("_");

		if (field.length == 1)
			return new Locale(field[0]);

		if (field.length == 2)
			return new Locale(field[0], field[1]);

		if (field.length == 3)
			return new Locale(field[0], field[1], field[2]);

		// Four or more parts fall back to using the whole string as the language.
		return new Locale(tag);
	}
	
	public static String getDisplayName(String tag) {

		Locale loc = parseLocale(tag);
		String lang = loc.getDisplayLanguage();
		String country = loc.getDisplayCountry();
		String variant = loc.getDisplayVariant();

		// Joins the non-empty parts with " - ", e.g. "German - Germany".
		String name = lang;
		if (!country.isEmpty())
			name += " - " + country;
		if (!variant.isEmpty())
			name += " - " + variant;
		
		return name;
	}
	
}
