package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.DataCallback;
import app.event.DataMap;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    static class Listener implements DataCallback {
        final List<DataMap> got = new ArrayList<>();

        @Override
        public void onData(DataMap dataMap) {
            got.add(dataMap);
        }
    }

    private final Listener first = new Listener();
    private final Listener second = new Listener();

    @After
    public void tearDown() {
        EventLogger.removeListener(first);
        EventLogger.removeListener(second);
    }

    @Test
    public void eventsReachListenersUntilTheyAreRemoved() {
        EventLogger.addListener(first);
        EventLogger.addListener(first);
        EventLogger.sendEvent("redraw gfx", true, "page", 3);
        assertEquals(1, first.got.size());
        assertEquals(3, first.got.get(0).getInt("page"));

        EventLogger.removeListener(first);
        EventLogger.sendEvent("redraw gfx", true);
        assertEquals(1, first.got.size());
    }

    @Test
    public void addressedEventReachesOnlyItsListener() {
        EventLogger.addListener(first);
        EventLogger.addListener(second);
        EventLogger.sendEvent("tts ondone", true, PrintParam.dest_pp, second);
        assertTrue(first.got.isEmpty());
        assertEquals(1, second.got.size());
    }

    @Test
    public void sendEventWithCopiesTheMapAndIgnoresNull() {
        EventLogger.addListener(first);
        DataMap trigger = new DataMap("fg_speak play", true);
        EventLogger.sendEventWith(trigger, "tts onstart", true);
        EventLogger.sendEventWith(null, "tts onstart", true);
        assertEquals(1, first.got.size());
        assertTrue(first.got.get(0).hasAll("fg_speak play", "tts onstart"));
        assertFalse(trigger.has("tts onstart"));
    }

    @Test
    public void aListenerMayLeaveAndAddAnotherWhileAnEventIsDelivered() {
        DataCallback leaving = new DataCallback() {
            @Override
            public void onData(DataMap dataMap) {
                EventLogger.removeListener(this);
                EventLogger.addListener(second);
            }
        };
        EventLogger.addListener(leaving);
        EventLogger.addListener(first);
        EventLogger.sendEvent("redraw gfx", true);
        EventLogger.sendEvent("redraw gfx", true);
        assertEquals(2, first.got.size());
        assertEquals(1, second.got.size());
    }
}
