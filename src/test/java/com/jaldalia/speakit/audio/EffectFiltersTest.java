/*
 * Checks that EffectFilters.buildFilterArgs puts speed, pitch and effect flags into a single
 * comma-joined -filter:a chain between input and output, and that no changes at all give an empty
 * array.
 */
package com.jaldalia.speakit.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class EffectFiltersTest {

    @Test
    public void filterArgumentsChainSpeedPitchAndEffectsInOneArgument() {
        HashMap<Object, Object> echo = new HashMap<>();
        echo.put("fxa_echo", true);
        // Pitch 0.8 becomes asetrate=44100*0.8, resampled back to 44100, then atempo=1.25 (1/0.8)
        // restores the speed. The paths with spaces stay single elements.
        assertArrayEquals(new String[] {"-i", "/in dir/a.wav", "-filter:a",
                "atempo=1.5,asetrate=44100*0.8,aresample=44100,atempo=1.25,aecho=0.8:0.9:1000|1800:0.3|0.25",
                "/out dir/b.wav"},
                EffectFilters.buildFilterArgs("/in dir/a.wav", "/out dir/b.wav", echo, 1.5f, 0.8f));
        assertEquals(0, EffectFilters.buildFilterArgs("a", "b", new HashMap<>(), 1f, 1f).length);
    }
}
