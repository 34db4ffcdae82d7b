/*
 * Converts an org.json object tree into the app's own DataMap and DataArray containers. toMap and
 * toList call each other recursively, so nested objects and arrays at any depth become nested
 * DataMaps and DataArrays. The JSON null marker becomes a plain Java null.
 */
package app.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.event.DataArray;
import app.event.DataMap;

public class JsonConverter {

	public static DataMap toMap(JSONObject object) throws JSONException {
	    DataMap map = new DataMap();

	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);

	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        
	        // The recursive branches never produce JSONObject.NULL, so this check only matters for
	        // leaf values; storing a real null lets callers test with == null.
	        if(value == JSONObject.NULL) {
	        	value = null;
	        }
	        
	        map.put(key, value);
	    }
	    return map;
	}

	public static DataArray toList(JSONArray array) throws JSONException {
	    DataArray list = new DataArray();
	    for(int i = 0; i < array.length(); i++) {
	        Object value = array.get(i);
	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        
	        if(value == JSONObject.NULL) {
	        	value = null;
	        }	        
	        list.add(value);
	    }
	    return list;
	}

}
