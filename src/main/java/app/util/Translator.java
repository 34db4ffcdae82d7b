package app.util;

import org.json.JSONObject;

import app.event.DataMap;

/**
 * Stateless apart from serviceUrl. Each call makes one blocking request.
 */
public class Translator {

	/**
	 * Address of the translation service, a setting: the request is a GET on this address with
	 * the query parameters q (text), from and to (lang_db net_xx codes); the answer is a JSON
	 * object whose "transl" field holds the translated text.
	 */
	public static String serviceUrl = "https://translate.example.com/translate";

	/**
	 * Runs on a worker thread. Never returns null: the text is under ResultField.transl, "" when
	 * the fetch or the parse fails. The two int options (callers pass 1, 1) are not used.
	 */
	public static DataMap translate(String text, String from, String to, int option1, int option2, int connectTimeoutMs, int readTimeoutMs) {
		// Starts at "", so every failure path still returns the field.
		DataMap result = new DataMap(ResultField.transl, "");

		// Each value is URL-encoded, so spaces or '&' in the text cannot break the query.
		String url = serviceUrl + "?q=" + TextUtils.urlEncode(text) + "&from=" + TextUtils.urlEncode(from) + "&to=" + TextUtils.urlEncode(to);
		try {
			DataMap answer = JsonConverter.toMap(new JSONObject(NetworkUtils.fetchUrl(url, connectTimeoutMs, readTimeoutMs)));
			// Replaces the "" default only after the answer parsed as JSON.
			result.put(ResultField.transl, answer.optString("transl"));
		} catch (Exception e) {
			// fetchUrl gives "" on error, which is no JSON: the text stays ""
		}
		return result;
	}
}
