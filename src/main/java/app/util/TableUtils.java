/*
 * Turns delimited text tables into DataArrays or DataMaps of rows, and searches, recases and sorts
 * lists of row maps. parseList and parseMap share one parsing scheme: CRLF-separated lines, a
 * cleaned header line giving the keys, and rows kept only when their field count matches the
 * header. The search helpers return the index or map of the first match. The sort and case helpers
 * modify the list passed in and hand the same list back.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import app.event.DataArray;
import app.event.DataMap;

/**
 * class with some table based utilities 
 *
 *
 */
public class TableUtils {

	/**
	 * parse a table with rows separated by CRLF to a list of generic DataMaps with the header line as keys
	 * 
	 * '?' and 0x1a characters are removed from the header
	 */
	public static DataArray parseList(String table, String fieldSep) {

		// The separator is the exact two-character sequence CRLF; a table using only LF stays one
		// line and yields null below.
		String[] lines = table.split("\r\n");
		int nLines = lines.length;

		DataArray lst = new DataArray();
		// A header without any data rows, or an empty string, returns null rather than an empty
		// list.
		if (nLines <= 1) {
			return null;
		}

		String header = lines[0];
		// Masking then deleting '?' drops every non-ASCII character from the header, e.g. "Größe"
		// becomes "Gre", along with any '?' it already had.
		header = TableUtils.maskNonAscii(header);
		header = header.replace("?", "");
		// Character 26 is removed as well so it cannot end up inside a key.
		header = header.replace(Character.toString((char) 26), "");
		// fieldSep is a regular expression as used by String.split, so characters such as '|' or
		// '.' must be escaped by the caller.
		String[] headers = header.split(fieldSep);
		int nHeader = headers.length;

		for (int i = 1; i <= nLines - 1; i++) {
			String line = lines[i];
			String[] vals = line.split(fieldSep);
			int nVals = vals.length;
			// split drops trailing empty fields, so with header "id;name" the row "3;" gives one
			// value, not two, and is skipped.
			if (nVals == nHeader) {
				DataMap item = new DataMap();
				for (int iField = 0; iField <= nVals - 1; iField++) {
					String sKey = headers[iField];
					String val = vals[iField];
					item.put(sKey, val);
				}
				lst.add(item);
			}

		}
		return lst;

	}

	/**
	 * parse a text based table to a map keyed by the values of the given field
	 * */
	public static DataMap parseMap(String table, String sField, String fieldSep) {

		String[] lines = table.split("\r\n");
		int nLines = lines.length;

		DataMap result = new DataMap();
		if (nLines <= 1) {
			// Returns null for a table with no data rows, as parseList does.
			return null;
		}

		String header = lines[0];
		header = TableUtils.maskNonAscii(header);
		header = header.replace("?", "");
		header = header.replace(Character.toString((char) 26), "");
		String[] headers = header.split(fieldSep);
		int nHeader = headers.length;

		int index = -1;
		// Only the first header equal to sField is used as the key column.
		for (int i = 0; i <= nHeader - 1; i++) {
			if (headers[i].equals(sField)) {
				index = i;
				break;
			}
		}

		if (index == -1)
			return null;

		for (int i = 1; i <= nLines - 1; i++) {
			String line = lines[i];
			String[] vals = line.split(fieldSep);
			int nVals = vals.length;
			if (nVals == nHeader) {
				DataMap item = new DataMap();
				for (int iField = 0; iField <= nVals - 1; iField++) {
					String val = vals[iField];
					item.put(headers[iField], val);
				}
				
				// A later row with the same key value replaces the earlier one.
				result.put(vals[index], item);
			}
		}
		return result;
	}

	/**
	 * return the index of the first record containing the key/value pair, or -1
	 */
	public static int indexOfValue(ArrayList<HashMap<String, Object>> rawVector, String key, String value) {
		ArrayList<HashMap<String, Object>> mapCoded = rawVector;
		for (int i = 0; i <= mapCoded.size() - 1; i++) {
			HashMap<String, Object> xr = mapCoded.get(i);
			// The value under key is cast to String, so every record holding key must store a
			// String there.
			if (xr.containsKey(key) && ((String) xr.get(key)).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfValue(ArrayList<HashMap<Object, Object>> rawVector, Object key, Object value) {
		ArrayList<HashMap<Object, Object>> mapCoded = rawVector;
		for (int i = 0; i <= mapCoded.size() - 1; i++) {
			HashMap<Object, Object> xr = mapCoded.get(i);
			// Matching uses the stored value's equals, so an Integer 1 does not match a Long 1.
			if (xr.containsKey(key) && (xr.get(key)).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfPair(ArrayList<HashMap<Object, Object>> rawVector, Object key1, Object value1,
			Object key2, Object value2) {
		ArrayList<HashMap<Object, Object>> mapCoded = rawVector;

		for (int i = 0; i <= mapCoded.size() - 1; i++) {
			HashMap<Object, Object> xr = mapCoded.get(i);
			// Both keys must be present, and the record matches only if both stored values equal
			// the given ones.
			if ((xr.containsKey(key1) && xr.containsKey(key2))) {
				Object val1 = xr.get(key1);
				Object val2 = xr.get(key2);
				if (val1.equals(value1) && val2.equals(value2))
					return i;
			}
		}
		return -1;
	}

	public static DataMap findMap(DataArray rawVector, Object key, Object value) {
		
		DataArray mapCoded = rawVector;
		for (int i = 0; i <= mapCoded.size() - 1; i++) {
			DataMap xr = mapCoded.getMap(i);
			// Returns the first matching map, or null when no record holds key with an equal
			// value.
			if (xr.containsKey(key) && (xr.get(key)).equals(value)) {
				return xr;
			}
		}
		return null;
	}

	/**
	 * change the case of specific fields in a table
	 * */
	public static ArrayList<HashMap<String, Object>> changeCase(ArrayList<HashMap<String, Object>> rawVector, String key, String mode, Locale locale) {
		ArrayList<HashMap<String, Object>> mapCoded = rawVector;
		// Unrecognised modes leave change at 0, so the loop runs but alters nothing.
		int change = 0;
		if (mode.equals("lower"))
			change = 1;
		if (mode.equals("upper"))
			change = 2;
		if (mode.equals("first1"))
			change = 3;

		for (int i = 0; i <= mapCoded.size() - 1; i++) {
			HashMap<String, Object> xr = mapCoded.get(i);
			if (!xr.containsKey(key))
				continue;
			String s = (String) xr.get(key);
			if (change == 1) {
				xr.put(key, s.toLowerCase(locale));
			}
			if (change == 2) {
				s = s.toUpperCase(locale);
				xr.put(key, s);
			}
			if (change == 3) {
				// "first1" uppercases only the first character, so "anna" becomes "Anna" and the
				// rest keeps its case; the value must be at least one character long.
				s = s.substring(0, 1).toUpperCase(locale) + s.substring(1);
				xr.put(key, s);
			}
		}
		// The maps are changed in place and the same list is returned.
		return rawVector;
	}

	/**
	 * change the case of specific fields in a table
	 * */
	public static DataArray changeCase(DataArray mapCoded, String key, String mode, Locale locale) {
		

		int change = 0;
		if (mode.equals("lower"))
			change = 1;
		if (mode.equals("upper"))
			change = 2;
		if (mode.equals("first1"))
			change = 3;

		for (int i = 0; i <= mapCoded.size() - 1; i++) {
			HashMap<Object, Object> xr = mapCoded.getMap(i);
			if (!xr.containsKey(key))
				continue;
			String s = (String) xr.get(key);
			if (change == 1) {
				xr.put(key, s.toLowerCase(locale));
			}
			if (change == 2) {
				s = s.toUpperCase(locale);
				xr.put(key, s);
			}
			if (change == 3) {
				// Same three modes as the other overload, applied to the maps returned by getMap.
				s = s.substring(0, 1).toUpperCase(locale) + s.substring(1);
				xr.put(key, s);
			}
		}
		return mapCoded;
	}

	/**
	 * Any non-ASCII character becomes '?'. Example: "Größe" becomes "Gr??e".
	 * Returns "" only if an encoding is unsupported.
	 */
	public static String maskNonAscii(String text) {
		String result = "";
		try {
			byte[] ascii = text.getBytes("US-ASCII");
			// ASCII bytes decode to the same characters under UTF-8, so this only turns the masked
			// bytes back into a String.
			result = new String(ascii, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * sort by a key in the list
	 * 
	 * @param ascending
	 *            true for ascending, false for descending order
	 */
	public static ArrayList<HashMap<String, Object>> sortByKey(ArrayList<HashMap<String, Object>> pResult,
			final String pKey, boolean ascending) {
		if (pResult == null)
			return null;

		if (pResult.size() == 0)
			return pResult;
		
		// Multiplying each typed comparison by -1 reverses it for descending order.
		final int direction = ascending ? 1 : -1;

		// Collections.sort is stable, so rows with equal values keep their original relative
		// order.
		Collections.sort(pResult, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
				Object valA = o1.get(pKey);
				Object valB = o2.get(pKey);

				// A null value always ranks first, whatever the direction; two nulls are equal.
				if (valA == null)
					return valB == null ? 0 : -1;
				if (valB == null)
					return 1;

				// The type of valA picks the cast for both values, so all non-null values under
				// pKey must share one of these types; false sorts before true.
				if (valA instanceof Boolean) {

					return direction * ((Boolean) valA).compareTo((Boolean) valB);
				}

				if (valA instanceof Integer) {
					return direction * ((Integer) valA).compareTo((Integer) valB);
				}

				if (valA instanceof Float) {
					return direction * ((Float) valA).compareTo((Float) valB);
				}

				if (valA instanceof Long) {
					return direction * ((Long) valA).compareTo((Long) valB);
				}

				if (valA instanceof Double) {
					return direction * ((Double) valA).compareTo((Double) valB);
				}

				if (valA instanceof String) {
					// Plain String comparison is by UTF-16 code unit, so uppercase letters sort
					// before lowercase ones.
					return direction * ((String) valA).compareTo((String) valB);
				}

				// Any value type not listed ranks as equal.
				return 0;
	        }
		});

		return pResult;
	}
	
	  /**
	 * sort by a key in the list
	 * 
	 * @param ascending
	 *            true for ascending, false for descending order
	 * @param ignoreCase
	 *            compare strings in lower case
	 */
	public static ArrayList<HashMap<Object, Object>> sortByKey(ArrayList<HashMap<Object, Object>> pResult,
			final Object key, boolean ascending, boolean ignoreCase) {
		if (pResult == null)
			return null;

		if (pResult.size() == 0)
			return pResult;

		final int direction = ascending ? 1 : -1;

		Collections.sort(pResult, new Comparator<HashMap<Object, Object>>() {
			public int compare(HashMap<Object, Object> o1, HashMap<Object, Object> o2) {
				Object valA = o1.get(key);
				Object valB = o2.get(key);

				// null values sort to the end of the list
				
				if ((valA == null) && (valB == null)) {
					return 0;
				}
					
				// These null results are fixed and not multiplied by direction, so nulls go last
				// in both ascending and descending order.
				if ((valA == null) && (valB != null)) {
					return 1;
				}
				
				if ((valA != null) && (valB == null)) {
					return -1;
				}
		
				if (valA instanceof Boolean) {

					return direction * ((Boolean) valA).compareTo((Boolean) valB);
				}

				if (valA instanceof Integer) {
					return direction * ((Integer) valA).compareTo((Integer) valB);
				}

				if (valA instanceof Float) {
					return direction * ((Float) valA).compareTo((Float) valB);
				}

				if (valA instanceof Long) {
					return direction * ((Long) valA).compareTo((Long) valB);
				}

				if (valA instanceof Double) {
					return direction * ((Double) valA).compareTo((Double) valB);
				}

				if ((valA instanceof String) && (ignoreCase == true)) {
					// Lower-casing uses the default locale.
					return direction * ((String) valA).toLowerCase().compareTo(((String) valB).toLowerCase());
				}

				if ((valA instanceof String) && (ignoreCase == false)) {
					return direction * ((String) valA).compareTo((String) valB);
				}
					
				// Values of any other type compare as equal and keep their order.
				return 0;
	        }
		});
		return pResult;
	}

	  
	/**
	 * Sorts in place by the String under key using a Collator for locale at PRIMARY strength,
	 * which ignores case and accent differences, so "a", "A" and "á" rank equal.
	 */
	public static ArrayList<HashMap<String, Object>> sortByCollator(ArrayList<HashMap<String, Object>> list, final String key, final Locale locale) {

        Collections.sort(list, new Comparator<Object>() {            
            @Override
            public int compare(Object lhs, Object rhs) {
                String text1 = ((HashMap<?, String>) lhs).get(key);
                String text2 = ((HashMap<?, String>) rhs).get(key);                
                // collator for the given locale
                Collator textCompare = Collator.getInstance(locale);                
                // strength can be PRIMARY, SECONDARY, TERTIARY, IDENTICAL.
                textCompare.setStrength(Collator.PRIMARY);                
                return textCompare.compare(text1, text2);
            }
        });
		return list;
	}

	/**
	 * Same collator sort for maps keyed by Object; the values under key must be Strings.
	 */
	public static ArrayList<HashMap<Object, Object>> sortByCollator(ArrayList<HashMap<Object, Object>> list, final Object key, final Locale locale) {
        Collections.sort(list, new Comparator<Object>() {            
            @Override
            public int compare(Object lhs, Object rhs) {
                String text1 = ((HashMap<?, String>) lhs).get(key);
                String text2 = ((HashMap<?, String>) rhs).get(key);                
                // collator for the given locale
                Collator textCompare = Collator.getInstance(locale);                
                // strength can be PRIMARY, SECONDARY, TERTIARY, IDENTICAL.
                textCompare.setStrength(Collator.PRIMARY);                
                return textCompare.compare(text1, text2);
            }
        });
		return list;
	}


	/**
	 * Same collator sort for a DataArray whose elements are DataMaps.
	 */
	public static DataArray sortByCollator(DataArray list, final String key, final Locale locale) {
        Collections.sort(list, new Comparator<Object>() {            
            @Override
            public int compare(Object lhs, Object rhs) {
                String text1 = (String) ((DataMap) lhs).get(key);
                String text2 = (String) ((DataMap) rhs).get(key);                
                // collator for the given locale
                Collator textCompare = Collator.getInstance(locale);                
                // strength can be PRIMARY, SECONDARY, TERTIARY, IDENTICAL.
                textCompare.setStrength(Collator.PRIMARY);                
                return textCompare.compare(text1, text2);
            }
        });
		return list;
	}
	
	
	/* replace every occurrence of el1 in the array by el2 (in place) */
	public static <T> int replaceElement(T[] ar, T el1, T el2) {
		for (int i = 0; i < ar.length; i++) {
			// Matches by identity first, then by equals, so a null el1 replaces every null
			// element; the return value is always 0.
			if (ar[i] == el1 || (el1 != null && el1.equals(ar[i])))
				ar[i] = el2;
		}
		return 0;
	}
	
}
