/*
 * Holds process-wide static state shared by every sky effect: per-key colours and texture names,
 * fixed or running mode, the current key and a change flag. Callers set segments and registrations
 * first, then call update every frame. update reads the wall clock only when the clock is not
 * fixed, and progress says how far into the current key's segment the time is. setTime and
 * setKeyActive jump straight to a key and raise the change flag, so the next refresh picks up the
 * new sky.
 */
package com.quatevo.wallpaper.floatingislands.effects.sky;

import com.quatevo.leengl.solar.ClockTime;

import java.util.Hashtable;

/**
 * Time of day for the whole scene. Fixed mode holds one key (setKeyActive); otherwise the key
 * whose segment holds the wall-clock time is current (setSegment, setTime). Colours and sky
 * textures are kept per key.
 */
public final class SkyClock {
    /**
     * Raw Hashtables keyed by SkyColorKey. A key never registered reads back as null, so colorOf,
     * currentTexture and targetTexture can return null.
     */
    private static final Hashtable colors = new Hashtable();
    private static final Hashtable textures = new Hashtable();
    private static final Hashtable targets = new Hashtable();
    /**
     * Starts fixed on DAY, so update never reads the clock until setTime or setKeyActive with
     * false is called.
     */
    private static boolean fixed = true;
    private static SkyColorKey current = SkyColorKey.DAY;
    // the key the last update reported
    private static SkyColorKey lastKey = current;
    /**
     * Set by jump and overwritten by every update.
     */
    private static boolean changed = false;

    private SkyClock() {
    }

    public static SkyColorKey currentKey() {
        return current;
    }

    public static boolean isFixed() {
        return fixed;
    }

    public static void setColor(SkyColorKey key, float[] rgb) {
        colors.put(key, rgb);
    }

    public static float[] colorOf(SkyColorKey key) {
        return (float[]) colors.get(key);
    }

    public static float[] currentColor() {
        return colorOf(current);
    }

    /**
     * Sets the key's segment of the day; forward as in ClockTime.isBetween (an end before the
     * start wraps midnight).
     */
    public static void setSegment(SkyColorKey key, ClockTime start, ClockTime end, boolean forward) {
        // Written straight into the enum constant, so a key's segment is shared by the whole
        // process.
        key.start = start;
        key.end = end;
        key.forward = forward;
    }

    /**
     * Leaves fixed mode and makes the key whose segment holds the time current.
     */
    public static void setTime(ClockTime time) {
        fixed = false;
        jump(keyAt(time));
    }

    /**
     * Active holds the clock on the key (fixed mode); false hands it back to the segments.
     */
    public static void setKeyActive(SkyColorKey key, boolean active) {
        fixed = active;
        if (active) {
            jump(key);
        }
    }

    // A key set from outside is reported by hasChanged, so the caller's refresh reloads the sky;
    // update then reports only the changes the clock itself makes.
    private static void jump(SkyColorKey key) {
        current = key;
        if (current != lastKey) {
            changed = true;
        }
        lastKey = current;
    }

    /**
     * Recomputes the current key from the wall clock shifted by offsetMillis (callers pass 0).
     * True when the key differs from the one the previous update left.
     */
    public static boolean update(long offsetMillis) {
        if (!fixed) {
            // keyAt keeps the current key when no segment holds the time, so a gap between
            // segments keeps the last key.
            current = keyAt(ClockTime.now().addMillis(offsetMillis));
        }
        // Replaces any flag a jump set: a jump is visible through hasChanged only until the next
        // update, which reports no change because jump already moved lastKey.
        changed = current != lastKey;
        lastKey = current;
        return changed;
    }

    /**
     * Whether the last update, setTime or setKeyActive changed the key.
     */
    public static boolean hasChanged() {
        return changed;
    }

    /**
     * Share of the current segment passed at the wall clock shifted by offsetMillis, 0 to 1. 0
     * in fixed mode.
     */
    public static float progress(long offsetMillis) {
        if (fixed) {
            return 0f;
        }
        // Example, taking diffMillis as the time from its second argument to its first: a
        // 06:00–09:00 segment at 07:30 gives 5400000 / 10800000 = 0.5.
        long total = ClockTime.diffMillis(current.end, current.start);
        long passed = ClockTime.diffMillis(ClockTime.now().addMillis(offsetMillis), current.start);
        return passed / (float) total;
    }

    /**
     * The sky texture shown for the key and the one it blends into.
     */
    public static void register(SkyColorKey key, String texture, String target) {
        textures.put(key, texture);
        targets.put(key, target);
    }

    public static String currentTexture() {
        return (String) textures.get(current);
    }

    /**
     * The texture the current key blends into.
     */
    public static String targetTexture() {
        return (String) targets.get(current);
    }

    // the key whose segment holds the time; the current key when none does
    private static SkyColorKey keyAt(ClockTime time) {
        // Scans in declaration order, so where segments overlap the earlier key wins; keys whose
        // start is still null are skipped.
        SkyColorKey[] keys = SkyColorKey.values();
        for (int i = 0; i < keys.length; i++) {
            SkyColorKey key = keys[i];
            if (key.start != null && time.isBetween(key.start, key.end, key.forward)) {
                return key;
            }
        }
        return current;
    }
}
