package com.quatevo.leengl.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.quatevo.wallpaper.floatingislands.FloatingSettings;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	private WallpaperHost host;

	private void start(String scrollingMode) throws Exception {
		host = new WallpaperHost(false);
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putString("scrolling_mode", scrollingMode).commit();
		host.surfaceCreated(1080, 1920);
		host.engine.onVisibilityChanged(true);
		host.frame(33);
	}

	private float[] cameraOverPages() throws Exception {
		float[] camera = new float[5];
		for(int page = 0; page < 5; page++) {
			host.engine.onOffsetsChanged(page * 0.25F, 0, 0.25F, 0, 0, 0);
			host.frame(33);
			camera[page] = host.renderer.cameraPos;
		}
		return camera;
	}

	private Intent tap(float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		host.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		host.engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.frame(400);
		host.idleMain();
		return shadowOf(host.service.getApplication()).getNextStartedActivity();
	}

	/** In Auto mode a paging launcher's offsets move the camera across the pages. */
	@Test
	public void launcherPagingMovesCameraInAutoMode() throws Exception {
		start("auto");
		assertArrayEquals(new float[] { 0, -1, 0, 1, 2 }, cameraOverPages(), 1e-5F);
	}

	/** In Custom mode the launcher's offsets leave the camera where it is. */
	@Test
	public void launcherPagingLeavesCameraInCustomMode() throws Exception {
		start("custom");
		assertArrayEquals(new float[] { 0, 0, 0, 0, 0 }, cameraOverPages(), 1e-5F);
	}

	/** A tap on the direct button opens the wallpaper's settings activity. */
	@Test
	public void tapOnButtonOpensSettings() throws Exception {
		start("auto");
		Intent started = tap(1058, 230);
		assertEquals(FloatingSettings.class.getName(), started.getComponent().getClassName());
	}

	/** A tap away from the button opens nothing. */
	@Test
	public void tapElsewhereOpensNothing() throws Exception {
		start("auto");
		assertNull(tap(540, 960));
	}

	/** Surface destroyed stops the renderer on the GL thread and wakes the waiting engine well before its 3 s timeout. */
	@Test
	public void surfaceDestroyedReleasesAndWakesEngine() throws Exception {
		start("auto");
		long waited = host.surfaceDestroyed();
		assertFalse(host.renderer.isRunning());
		assertTrue("waited " + waited + " ms", waited < 1000);
	}

	/** Settings changed while hidden are applied when the wallpaper becomes visible again. */
	@Test
	public void becomingVisibleAppliesSettingsChangedWhileHidden() throws Exception {
		start("auto");
		host.engine.onVisibilityChanged(false);
		host.runGlEvents();
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putString("day_time_mode", "night").commit();
		host.runGlEvents();
		assertEquals(SkyColorKey.DAY, SkyClock.currentKey());
		host.engine.onVisibilityChanged(true);
		host.runGlEvents();
		assertEquals(SkyColorKey.NIGHT, SkyClock.currentKey());
	}
}
