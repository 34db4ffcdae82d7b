/*
 * Static event bus that holds listeners through weak references, so registering does not keep a
 * listener alive. Events are DataMaps built from alternating key and value arguments. sendEvent,
 * sendEventWith and sendMap all end in dispatchEvent, which delivers either to a single
 * destination named in the event or to each live listener. Registration, removal, dispatch and
 * logging lock the listeners list and drop entries whose referent has been collected.
 */
package app.util;

import android.util.Log;

import app.event.DataCallback;
import app.event.DataMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EventLogger {

    public static List<WeakReference<DataCallback>> listeners = new ArrayList<>();

    public static void sendEvent(Object... args) {
        DataMap event = new DataMap();
        logListeners();
        // Args are read as key, value pairs: ("a", 1, "b", 2) puts a to 1 and b to 2. An odd count
        // throws ArrayIndexOutOfBoundsException at args[i + 1] for the last key.
        for (int i = 0; i <= args.length - 1; i += 2) {
            event.put(args[i], args[i + 1]);
        }
        sendMap(event);
    }

    public static void removeListener(DataCallback listener) {
        synchronized (listeners) {
            for (ListIterator<WeakReference<DataCallback>> l = listeners.listIterator(); l.hasNext(); ) {
                DataCallback strongListener = l.next().get();

                // Identity comparison, so removeListener(null) removes every entry whose referent
                // has been collected.
                if (strongListener == listener) {
                    l.remove();
                }
            }
        }
    }

    public static boolean hasListener(DataCallback callback) {
        if (callback == null) {
            // A null callback counts as already listening.
            return true;
        }
        boolean isListening = false;

        ListIterator<WeakReference<DataCallback>> iterator = listeners.listIterator();
        // The scan runs to the end even after a match, so every cleared entry is pruned.
        while (iterator.hasNext()) {
            WeakReference<DataCallback> l = iterator.next();
            DataCallback listener = l.get();
            if (listener != null && listener == callback) {
                isListening = true;
            }
            if (listener == null) {
                iterator.remove();
            }
        }

        return isListening;
    }

    /**
     * An event that resolves a callback under PrintParam.dest_pp goes only to that callback. No
     * registered listener sees it.
     */
    public static void dispatchEvent(DataMap event) {
        if (event == null) {
            return;
        }
        DataCallback destination = (DataCallback) event.resolve(PrintParam.dest_pp);

        if (destination != null) {
            destination.onData(event);
            return;
        }

        // Entries whose referent has been collected are removed as they are met, so the list
        // shrinks as listeners are garbage-collected. A copy is walked, so a listener may add or
        // remove listeners in onData.
        synchronized (listeners) {
            for (WeakReference<DataCallback> ref : new ArrayList<>(listeners)) {
                DataCallback listener = ref.get();

                if (listener != null) {
                    listener.onData(event);
                } else {
                    listeners.remove(ref);
                }
            }
        }
    }

    public static void sendEventWith(DataMap oldEvent, Object... args) {
        if (oldEvent == null) {
            return;
        }

        DataMap event = new DataMap();
        // The new map starts with oldEvent's entries and the pairs are put after them; unlike
        // sendEvent, no listener log is written.
        event.putAll(oldEvent);

        for (int x = 0; x <= args.length - 1; x += 2) {
            event.put(args[x], args[x + 1]);
        }
        dispatchEvent(event);
    }

    public static void sendMap(DataMap event) {
        if (event == null) {
            return;
        }
        dispatchEvent(event);
    }

    public static void addListener(DataCallback listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            // Duplicates are refused by identity, so a listener added twice is still called once
            // per event.
            if (hasListener(listener)) {
                return;
            }

            listeners.add(new WeakReference<>(listener));
        }
    }

    public static void logListeners() {
        // Called on every sendEvent

        synchronized (listeners) {
            String msg = "\n";
            ListIterator<WeakReference<DataCallback>> iterator = listeners.listIterator();
            int counter = 0;
            while (iterator.hasNext()) {
                WeakReference<DataCallback> l = iterator.next();
                DataCallback listener = l.get();
                // The counter also advances for cleared entries, so each number is the entry's
                // position in the list.
                counter++;
                if (listener != null) {
                    msg = msg + counter + ". " + listener.getClass().getName() + "\n";
                }
                if (listener == null) {
                    msg = msg + counter + ". null \n";
                }
            }
            // Logged at verbose level under a fixed tag.
            Log.v("PPPPP", msg);
        }
    }
}
