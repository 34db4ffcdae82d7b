/*
 * A HashMap with untyped keys and values that adds pair-based construction, presence checks,
 * casting getters and getters with defaults. The get methods cast the stored value directly, while
 * the opt methods first check the key and fall back to a default.
 */
package app.event;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DataMap extends HashMap<Object,Object> {
	
	public DataMap() {
		super();
	}
	
	public DataMap(Object... args) {
		super();
		putPairs(args);
	}
	
	public boolean has(Object key) {
		if (containsKey(key)) return true;
		return false;
	}
	
	public boolean getBoolean(Object key) {
		// A missing key makes the unboxing cast fail; optBoolean avoids this.
		return (boolean) get(key);
	}			

	public boolean hasAll(Object... args) {
		int max = args.length;
		// An empty key list counts as not all present.
		if (max == 0) return false;
		for(int i = 0;i <= max - 1;i++) {
			if (!containsKey(args[i])) return false;
		}
		return true;
	}
	
	public boolean hasAny(Object... args) {
		int max = args.length;
		if (max == 0) return false;
		for(int i = 0;i <= max - 1;i++) {
			if (containsKey(args[i])) return true;
		}
		return false;
	}	
	
	public int getInt(Object key) {
		return (int) get(key);
	}
	
	public DataMap getMap(Object key) {
		return (DataMap) get(key);
	}	
	
	public String getString(Object key) {
		return (String) get(key);
	}
	

	/**
	 * Values held as WeakReference are unwrapped, giving null once the referent is gone.
	 */
	public Object resolve(Object key) {
		Object ref = get(key);
		
		if (ref instanceof WeakReference) {
			return ((WeakReference)ref).get();
		}
		
		return ref;
	}
	
	
	public Object firstKey(Object key,Object fallback) {
		if (this.containsKey(key)) return key;
		return fallback;
	}	
	
	
	/**
	 * Arguments alternate key and value, so the count must be even; new DataMap("a", 1, "b", 2)
	 * stores two entries.
	 */
	public void putPairs(Object... args) {
		int max = args.length;
		if (max == 0) return;		
		for(int i = 0;i <= max - 1;i+=2) {			
			put(args[i],args[i + 1]);
		}
	}
	
	
	// Checks that every key/value pair in args is present and equal in this map
	public boolean matches(Object... args) {
		int max = args.length;
		if (max == 0) return false;		
		// The loop advances two steps per pair, and a trailing key without a value is never
		// checked.
		for(int i = 0;i < max - 1;i++) {
			try {
				Object oldval = get(args[i]);
				Object newval = args[i + 1];
				// A null on either side fails the match, even when both are null.
				if (oldval == null || newval == null) return false;
				if (!oldval.equals(newval)) return false;
				i++;
			}catch(Exception e) {
				return false;
			}
		}
		
		return true;
	
	}
	
	public boolean optBoolean(Object key,Boolean def) {
		if (super.containsKey(key)) {
			return (boolean) get(key);
		}
		
		return def;
	}
	
	public Enum optEnum(Object key,Enum def) {
		if (super.containsKey(key)) {
			return (Enum) get(key);
		}
		return def;
	}	
	
	public int optIntOr(Object key,int def) {
		if (super.containsKey(key)) {
			return (int) get(key);
		}
		
		return def;
	}

	
	/**
	 * A missing key or a non-String value gives an empty string.
	 */
	public String optString(Object key) {
		if (super.containsKey(key)) {
			Object ref = get(key);
			if (ref instanceof String) {
				return (String) ref;
			}
		}
		return "";
	}
	
	public String optStringOr(Object key,String def) {
		if (super.containsKey(key)) {
			return (String) get(key);
		}
		return def;
	}	
	
	
}
