package app.util;

import java.util.HashMap;

public class MapUtils {

	/**
	 * retrieve the boolean value associated with a key or the default value if
	 * not found
	 */
	static public boolean getBoolean(HashMap<Object, Object> pMap, Object pKey, Boolean bDefault) {
		Boolean result = bDefault;
		if (pMap.containsKey(pKey)) {
			// Casts without checking, so a non-Boolean value throws ClassCastException;
			// getBooleanOrFalse checks the type instead.
			result = (Boolean) pMap.get(pKey);
		}
		return result;
	}

	/**
	 * retrieve the String value associated with a key or the default value if
	 * not found
	 */
	static public String getString(HashMap<Object, Object> pMap, Object pKey, String defaultVal) {
		String result = defaultVal;
		if (pMap.containsKey(pKey)) {
			result = (String) pMap.get(pKey);
		}
		return result;
	}

	
	/**
	 * retrieve the Float value associated with a key or the default value if
	 * not found
	 */
	static public float getFloat(HashMap<Object, Object> pMap, Object pKey, float defaultVal) {
		float result = defaultVal;
		if (pMap.containsKey(pKey)) {
			// The value must be a Float; a Double or Integer stored here throws
			// ClassCastException.
			result = (Float) pMap.get(pKey);
		}
		return result;
	}
	
	/**
	 * retrieve the int value associated with a key or the default value if
	 * not found
	 */
	static public int getInt(HashMap<Object, Object> pMap, Object pKey, int iDefault) {
		int result = iDefault;
		if (pMap.containsKey(pKey)) {
			result = (Integer) pMap.get(pKey);
		}
		return result;
	}
	
	/**
	 * retrieve the boolean value associated with a key or false if
	 * not found or if the value is not a Boolean
	 */
	static public boolean getBooleanOrFalse(HashMap<Object, Object> pMap, Object pKey) {
		boolean result = false;
		if (pMap.containsKey(pKey)) {
			Object val = pMap.get(pKey);
			if (val instanceof Boolean)
				result = (Boolean) val;
		}
		return result;
	}
	
	/**
	 * add key/val tuples to a hash map
	 */
	public static void putPairs(HashMap<Object, Object> map, Object... param) {
		int nLen = param.length;
		if (nLen == 0)
			return;
		// param alternates key, value, key, value.
		for (int i = 0; i <= nLen - 1; i+= 2) {
			map.put(param[i], param[i+1]);
		}
	}
	
	
	public static HashMap<Object, Object> copyMap(HashMap<Object, Object> pOrig) {
		HashMap<Object, Object> mapResult = new HashMap<Object, Object>();
		// Shallow copy; a null source yields an empty map.
		if (pOrig != null)
			mapResult.putAll(pOrig);
		return mapResult;
	}

	
	
	
}
