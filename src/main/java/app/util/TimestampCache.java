/*
 * Keeps one shared static map from each key to its latest recorded millisecond time.
 */
package app.util;

import app.event.DataMap;

public class TimestampCache {

	// cache containing key/timestamp pairs
	static public DataMap cache = new DataMap();

	public static void recordTimestamp(Object key) {
		cache.put(key, System.currentTimeMillis());
	}
	
	
}
