package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void lapTimeShowsMinutesSecondsAndTenths() {
        assertEquals("1:05.4", TimeUtils.formatLapTime(0, 65432, 0));
        assertEquals("0:59.9", TimeUtils.formatLapTime(1000, 61900, 1000));
        assertEquals("0:01.0", TimeUtils.formatLapTime(0, 1043, 0));
    }
}
