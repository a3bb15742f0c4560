/*
 * Tests the static SkyClock: which SkyColorKey is current, the progress through its segment, how
 * changes are reported, and how the flooding water blends its colour. start writes the mode and
 * the four times, with element set to fountain, then builds a host, creates the surface and lets
 * the licence allow, so the scene loads with those settings. Times are built relative to now
 * through fromNow, so the results do not depend on the time of day. SkyClock state is static and
 * stays in place between calls within a test.
 */
package com.quatevo.wallpaper.floatingislands.effects.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.quatevo.leengl.solar.ClockTime;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.wallpaper.floatingislands.FloatingIslandsScene;
import com.quatevo.wallpaper.floatingislands.FloatingRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SkyClockTest {

	/**
	 * Adds a whole day of 1440 minutes, which leaves the time of day unchanged but keeps negative
	 * offsets such as -30 from starting below zero.
	 */
	private static String fromNow(int minutes) {
		return ClockTime.now().addMinutes(minutes + 1440).format(false);
	}

	private static WallpaperHost start(String mode, String dawn, String day, String dusk, String night) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("day_time_mode", mode).putString("dawn_time", dawn).putString("day_time", day)
				.putString("dusk_time", dusk).putString("night_time", night).putString("element", "fountain").commit();
		WallpaperHost host = new WallpaperHost(false);
		host.surfaceCreated(1080, 1920);
		// Lets the licence allow after the refusals, so the scene and its sky are actually built.
		host.allowAfterRefusals();
		return host;
	}

	private static Object field(Object owner, Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Auto mode makes the key whose segment holds the wall clock current; progress is the share passed. */
	@Test
	public void autoModeFollowsWallClock() throws Exception {
		// night began 30 minutes ago and dawn comes in 90, so 30 of the 120 minutes are gone and
		// NIGHT sits at progress 30/120 = 0.25.
		start("auto", fromNow(90), fromNow(150), fromNow(210), fromNow(-30));
		assertFalse(SkyClock.isFixed());
		assertEquals(SkyColorKey.NIGHT, SkyClock.currentKey());
		assertEquals(0.25f, SkyClock.progress(0), 0.02f);
	}

	/** The NIGHT segment the settings build runs from night_time across midnight to dawn_time. */
	@Test
	public void nightSegmentWrapsMidnight() throws Exception {
		// night 22:00 to dawn 08:00 crosses midnight, so 23:30 and 03:00 both fall in NIGHT.
		start("auto", "08:00", "10:00", "20:00", "22:00");
		SkyClock.setTime(new ClockTime(23, 30));
		assertEquals(SkyColorKey.NIGHT, SkyClock.currentKey());
		SkyClock.setTime(new ClockTime(3, 0));
		assertEquals(SkyColorKey.NIGHT, SkyClock.currentKey());
		// A segment owns the minute it starts at: 08:00 already belongs to DAWN.
		SkyClock.setTime(new ClockTime(8, 0));
		assertEquals(SkyColorKey.DAWN, SkyClock.currentKey());
		// dusk runs from 20:00 until night starts at 22:00, so 21:59 is its last minute.
		SkyClock.setTime(new ClockTime(21, 59));
		assertEquals(SkyColorKey.DUSK, SkyClock.currentKey());
	}

	/** A key set from outside shows in hasChanged (the refresh reloads the sky), not again in update; the clock's own change shows in update once. */
	@Test
	public void changesAreReportedOnce() {
		SkyClock.setKeyActive(SkyColorKey.DAY, true);
		// The first update takes up DAY, so the next change starts from a known current key.
		SkyClock.update(0);
		SkyClock.setKeyActive(SkyColorKey.NIGHT, true);
		assertTrue(SkyClock.hasChanged());
		assertFalse(SkyClock.update(0));
		ClockTime now = ClockTime.now();
		// Every key gets a segment 10 to 11 hours ahead, so none of them holds now until NIGHT is
		// given the span around it.
		for(SkyColorKey key : SkyColorKey.values()) {
			SkyClock.setSegment(key, new ClockTime(now).addHours(10), new ClockTime(now).addHours(11), true);
		}
		SkyClock.setSegment(SkyColorKey.NIGHT, new ClockTime(now).addHours(-1), new ClockTime(now).addHours(1), true);
		SkyClock.setTime(now);
		// NIGHT was already current from the setKeyActive call, so update reports nothing.
		assertFalse(SkyClock.update(0));
		SkyClock.setSegment(SkyColorKey.NIGHT, new ClockTime(now).addHours(10), new ClockTime(now).addHours(11), true);
		SkyClock.setSegment(SkyColorKey.DAWN, new ClockTime(now).addHours(-1), new ClockTime(now).addHours(1), true);
		// Moving the span around now to DAWN is a change the clock finds itself: update reports it
		// once, and the call that follows returns false.
		assertTrue(SkyClock.update(0));
		assertEquals(SkyColorKey.DAWN, SkyClock.currentKey());
		assertFalse(SkyClock.update(0));
	}

	/** Water at DUSK blends from its own colour toward NIGHT's, not black. */
	@Test
	public void waterAtDuskBlendsTowardNight() throws Exception {
		// dusk has already begun and night comes later, so DUSK is the current key.
		WallpaperHost host = start("auto", fromNow(105), fromNow(165), fromNow(-135), fromNow(45));
		FloatingIslandsScene scene = (FloatingIslandsScene)field(host.renderer, FloatingRenderer.class, "sceneState");
		// Settles for up to 200 × 50 ms until drawFrame reports a drawn frame, so the water's
		// colour has been worked out at least once.
		for (int i = 0; i < 200 && !scene.drawFrame(); i++) {
			host.settle(50);
		}
		assertEquals(SkyColorKey.DUSK, SkyClock.currentKey());
		// getSceneObject is private, so it is reached by reflection, like the colour fields.
		Method find = FloatingIslandsScene.class.getDeclaredMethod("getSceneObject", String.class);
		find.setAccessible(true);
		Object water = find.invoke(scene, "FloodingWater");
		float[] color = (float[])field(water, water.getClass(), "currentColor");
		float[] base = (float[])field(water, water.getClass(), "baseColor");
		float[] night = SkyClock.colorOf(SkyColorKey.NIGHT);
		float p = SkyClock.progress(0);
		assertEquals(0.25f, p, 0.02f);
		for (int i = 0; i < 3; i++) {
			// Checks red, green and blue as a straight blend: at p = 0.25 each channel is three
			// quarters of the base colour plus a quarter of NIGHT's.
			assertEquals(base[i] * (1f - p) + night[i] * p, color[i], 1e-3f);
		}
	}
}
