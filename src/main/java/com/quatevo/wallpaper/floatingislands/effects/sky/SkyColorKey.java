/*
 * Each constant carries a fixed blending flag and segment bounds that SkyClock writes. next cycles
 * through the declaration order, so the order of the constants is the order of the day.
 */
package com.quatevo.wallpaper.floatingislands.effects.sky;

import com.quatevo.leengl.solar.ClockTime;

/**
 * The eight parts of the day, in time order. They come in pairs: the first of a pair is solid,
 * the second blends toward the next pair (DAWN blends back to SUNRISE).
 */
public enum SkyColorKey {
    SUNRISE(false),
    MORNING(true),
    DAY(false),
    AFTERNOON(true),
    SUNSET(false),
    DUSK(true),
    NIGHT(false),
    DAWN(true);

    private final boolean blending;
    // segment bounds given to SkyClock.setSegment; null until then
    ClockTime start;
    ClockTime end;
    /**
     * Direction flag passed to ClockTime.isBetween along with start and end.
     */
    boolean forward;

    SkyColorKey(boolean blending) {
        this.blending = blending;
    }

    /**
     * True for the second key of a pair while the clock runs; a fixed clock never blends.
     */
    public boolean isBlending() {
        return blending && !SkyClock.isFixed();
    }

    /**
     * The key that follows this one, the one a blending key blends toward.
     */
    public SkyColorKey next() {
        SkyColorKey[] keys = values();
        // Wraps with modulo: DAWN is ordinal 7, 7 + 1 = 8, and 8 % 8 = 0 gives SUNRISE.
        return keys[(ordinal() + 1) % keys.length];
    }

    /**
     * Start of the segment.
     */
    public ClockTime getTime() {
        return start;
    }

    /**
     * End of the segment.
     */
    public ClockTime getEndTime() {
        return end;
    }
}
