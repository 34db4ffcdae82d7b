/*
 * Wraps an object in a WeakReference, returning an existing WeakReference argument as it is
 * instead of nesting it.
 */
package app.util;

import java.lang.ref.WeakReference;

public class WeakRefs {

	public static WeakReference<Object> toWeakReference(final Object object) {
		if (object instanceof WeakReference) {
			return (WeakReference<Object>) object;
		}
		return new WeakReference<>(object);
	}

}
