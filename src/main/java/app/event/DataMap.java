package app.event;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DataMap extends HashMap<Object,Object> {
	
	public DataMap() {
		super();
	}
	
	/**
	 * Arguments are read as key, value, key, value.
	 */
	public DataMap(Object... args) {
		super();
		putPairs(args);
	}
	
	public boolean has(Object i) {
		if (containsKey(i)) return true;
		return false;
	}
	
	/**
	 * Throws if the key is missing or maps to a non-Boolean.
	 */
	public boolean getBoolean(Object i) {
		Object ref = get(i);
		return (boolean) ref;
	}			

	public boolean hasAll(Object... args) {
		int max = args.length;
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
	
	public int getInt(Object i) {
		Object ref = get(i);		
		return (int) ref;
	}
	
	public DataMap getMap(Object i) {
		return (DataMap) get(i);
	}	
	
	public String getString(Object i) {
		return (String) get(i);
	}
	

	/**
	 * Values held in a WeakReference are unwrapped, so the result is null once the referent is
	 * collected.
	 */
	public Object resolve(Object i) {
		Object ref = get(i);
		
		if (ref instanceof WeakReference) {
			return ((WeakReference)ref).get();
		}
		
		return ref;
	}
	
	
	public Object firstKey(Object i,Object i2) {
		if (this.containsKey(i)) return i;
		return i2;
	}	
	
	
	public void putPairs(Object... args) {
		int max = args.length;
		if (max == 0) return;		
		// An odd count throws ArrayIndexOutOfBoundsException on the last key, after the earlier
		// pairs are stored.
		for(int i = 0;i <= max - 1;i+=2) {			
			put(args[i],args[i + 1]);
		}
	}
	
	
	// Checks that every key/value pair in args is present and equal in this map
	public boolean matches(Object... args) {
		int max = args.length;
		if (max == 0) return false;		
		// The index moves by two per pair, because the loop adds one and so does the body. A
		// trailing unpaired key is ignored, and a null on either side counts as a mismatch.
		for(int i = 0;i < max - 1;i++) {
			try {
				Object oldval = get(args[i]);
				Object newval = args[i + 1];
				if (oldval == null || newval == null) return false;
				if (!oldval.equals(newval)) return false;
				i++;
			}catch(Exception e) {
				return false;
			}
		}
		
		return true;
	
	}
	
	public boolean optBoolean(Object i,Boolean def) {
		if (super.containsKey(i)) {
			return (boolean) get(i);
		}
		
		return def;
	}
	
	public Enum optEnum(Object i,Enum def) {
		if (super.containsKey(i)) {
			return (Enum) get(i);
		}
		return def;
	}	
	
	public int optIntOr(Object i,int def) {
		if (super.containsKey(i)) {
			return (int) get(i);
		}
		
		return def;
	}

	
	/**
	 * Gives "" when the key is missing or its value is not a String.
	 */
	public String optString(Object i) {
		if (super.containsKey(i)) {
			Object ref = get(i);
			if (ref instanceof String) {
				return (String) ref;
			}
		}
		return "";
	}
	
	public String optStringOr(Object i,String def) {
		if (super.containsKey(i)) {
			return (String) get(i);
		}
		return def;
	}	
	
	
}
