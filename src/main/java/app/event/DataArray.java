/*
 * A list that can also walk a path through its nested maps and lists, store the value found, and
 * return it as an int or a String. Call select first, then getInt or getString.
 */
package app.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class DataArray extends ArrayList<Object>{
	
	private Object result = null;
	
	public DataArray() {
		
	}
	
	// Walks nested maps and lists along the given path and keeps the value found
	public DataArray select(Object... path) {
		// An empty path leaves the result as this list itself.
		Object value = this;
		try {
			for(int i = 0;i < path.length;i++) {			
				if (value instanceof Map) {
					value = ((Map)value).get(path[i]);
				}else if (value instanceof List) {
					value = ((List)value).get((Integer) path[i]);
				}else {
					value = null;
				}
			}	
		}catch(Exception e) {
			value = null;
		}
		
		result = value;
		
		return this;
	}

	
	public String asString(Object obj) {
		if (obj instanceof String) {
			return (String) obj;
		}if (obj instanceof Integer) {
			return String.valueOf(obj);
		}if (obj instanceof Long) {
			return obj.toString();
		}if (obj instanceof Float) {
			return obj.toString();
		}
		// Null and any type other than String, Integer, Long or Float give an empty string.
		return "";
	}
	
	public int getInt() {
		return asInt(result);
	}
	
	public DataMap getMap(int k) {
		return (DataMap) this.get(k);
	}	
	
	public String getString() {
		return asString(result);
	}

	public int asInt(Object obj) {
		if (obj instanceof Integer) {
			return ((Integer)obj);
		}if (obj instanceof String) {
			try {
				// Text after the first dot is dropped, so "12.7" gives 12; text that still fails
				// to parse gives 0.
				int i = ((String)obj).indexOf(".");
				if (i == -1) {
					return Integer.parseInt((String)obj);				
				}else{
					return Integer.parseInt(((String)obj).substring(0,i));
				}
			}catch(Exception e) {
				return 0;
			}
		}		
		
		return 0;
	}	
	
}
