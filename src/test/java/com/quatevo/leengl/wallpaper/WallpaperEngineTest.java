/*
 * Drives the wallpaper engine through WallpaperHost as the system and GL thread would. The tests
 * cover frame-rate limiting, paging by swipe, flick and launcher offsets in the Auto and Custom
 * scrolling modes, the settings button, surface teardown, and settings applied on becoming
 * visible. Each test starts a fresh host with start(), which sets scrolling_mode before the
 * surface exists, shows the engine, grants the licence and draws one frame. The helpers then feed
 * touch events and move the Robolectric clock one frame at a time.
 */
package com.quatevo.leengl.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.quatevo.wallpaper.floatingislands.FloatingSettings;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	private WallpaperHost host;

	private void start(String scrollingMode) throws Exception {
		host = new WallpaperHost(false);
		// The mode is committed before the surface is created and the engine shown, so whatever
		// reads it during those steps already sees it.
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putString("scrolling_mode", scrollingMode).commit();
		host.surfaceCreated(1080, 1920);
		host.engine.onVisibilityChanged(true);
		host.allowAfterRefusals();
		host.frame(33);
	}

	private float[] cameraOverPages() throws Exception {
		float[] camera = new float[5];
		for(int page = 0; page < 5; page++) {
			// Offsets 0, 0.25 … 1 with step 0.25 are those of a five-page launcher; each frame
			// lets the camera take the new offset before it is read.
			host.engine.onOffsetsChanged(page * 0.25F, 0, 0.25F, 0, 0, 0);
			host.frame(33);
			camera[page] = host.renderer.cameraPos;
		}
		return camera;
	}

	/** One finger from fromX to toX in ten moves a frame apart; it rests hold ms before lifting (at rest, no fling), then frames let the scroll end. */
	private void swipe(float fromX, float toX, long hold) throws Exception {
		long down = SystemClock.uptimeMillis();
		host.engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 960, 0));
		// Each step moves a tenth of the way, with a 16 ms frame between steps, so the finger
		// reaches toX on the tenth move.
		for(int i = 1; i <= 10; i++) {
			host.frame(16);
			host.engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 960, 0));
		}
		host.frame(hold);
		// This last move at toX after the hold covers no distance and leaves the finger at rest
		// when it lifts; with hold 0, the lift follows the moves at once and acts as a fling.
		host.engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, 960, 0));
		host.engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 960, 0));
		// 60 frames of 33 ms give the snap or fling about two seconds of clock to finish.
		for(int i = 0; i < 60; i++) host.frame(33);
	}

	/** A quick flick from fromX to toX: one move and the lift without a frame between, then frames let the fling end. */
	private void flick(float fromX, float toX) throws Exception {
		long down = SystemClock.uptimeMillis();
		host.engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 960, 0));
		// The event times are set 20 ms apart on the events themselves, not on the clock, so the
		// gesture is fast without any frame between.
		host.engine.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, 960, 0));
		host.engine.onTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 960, 0));
		for(int i = 0; i < 60; i++) host.frame(33);
	}

	/** Real time of the fastest of ten frames, in ms: the frame's own sleep is what throttleFrame adds. */
	private double fastestFrame() throws Exception {
		double fastest = Double.MAX_VALUE;
		for(int i = 0; i < 10; i++) {
			long start = System.nanoTime();
			host.frame(33);
			// Measures wall time, not the Robolectric clock, which frame only advances; the
			// minimum over ten keeps one slow frame from hiding a short one.
			fastest = Math.min(fastest, (System.nanoTime() - start) / 1e6);
		}
		return fastest;
	}

	/** With limit_fps at 30 fps each frame lasts at least its 33 ms; with the limit off the fastest frame is well under that. */
	@Test
	public void frameRateLimitHoldsFramesToTheInterval() throws Exception {
		start("auto");
		double free = fastestFrame();
		// The limit is changed while hidden and taken up when the engine becomes visible again and
		// its GL events run.
		host.engine.onVisibilityChanged(false);
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putBoolean("limit_fps", true).putInt("fps", 30).commit();
		host.engine.onVisibilityChanged(true);
		host.runGlEvents();
		double limited = fastestFrame();
		assertTrue("limited " + limited, limited >= 33);
		assertTrue("free " + free, free < 33);
	}

	/** In Custom mode a right-to-left drag over half a page, lifted at rest, snaps the camera a page on (0 to 1 of 5 pages); a fling back returns it. */
	@Test
	public void swipeMovesCameraOnePageInCustomMode() throws Exception {
		start("custom");
		assertEquals(0, host.renderer.cameraPos, 1e-5F);
		// A page of swipe is the screen width in pixels; 0.8 to 0.2 of it is a 60 percent drag to
		// the left.
		float page = host.service.getResources().getDisplayMetrics().widthPixels;
		swipe(0.8F * page, 0.2F * page, 300);
		assertEquals(1, host.renderer.cameraPos, 1e-5F);
		// Hold 0 lifts while the finger is still moving, so this is a fling back, one page to 0.
		swipe(0.2F * page, 0.8F * page, 0);
		assertEquals(0, host.renderer.cameraPos, 1e-5F);
	}

	/**
	 * In Custom mode drags lifted at rest page on as flings do, over page boundaries both ways
	 * (0 to -1 to -2 and back to -1 and 0), and each queues the snap event for the GL thread.
	 */
	@Test
	public void dragsLiftedAtRestPageOnAndQueueTheSnapEvent() throws Exception {
		start("custom");
		float page = host.service.getResources().getDisplayMetrics().widthPixels;
		float[] camera = new float[4];
		int[] snaps = new int[4];
		for(int i = 0; i < 4; i++) {
			host.ranEvents.clear();
			// The first two drags go left to right (camera −1, then −2) and the last two right to
			// left (−1, then 0).
			if(i < 2) swipe(0.2F * page, 0.8F * page, 300);
			else swipe(0.8F * page, 0.2F * page, 300);
			camera[i] = host.renderer.cameraPos;
			// ranEvents was cleared before the drag, so this counts only the snap events that drag
			// queued.
			snaps[i] = Collections.frequency(host.ranEvents, "TapEventTask");
		}
		assertArrayEquals(new float[] { -1, -2, -1, 0 }, camera, 1e-5F);
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, snaps);
	}

	/** Fewer pages in the settings, 4 while on the 4th of 5 and then 3, keep a flick on from passing the new last page (camera 2). */
	@Test
	public void flickAfterFewerPagesStopsAtTheLastPage() throws Exception {
		start("custom");
		float page = host.service.getResources().getDisplayMetrics().widthPixels;
		// With hold 0 this is a fling one page on, to camera 1.
		swipe(0.8F * page, 0.2F * page, 0);
		assertEquals(1, host.renderer.cameraPos, 1e-5F);
		float[] camera = new float[2];
		for(int i = 0; i < 2; i++) {
			// The page count is changed while hidden and taken up on becoming visible; the first
			// round sets 4, the second 3.
			host.engine.onVisibilityChanged(false);
			PreferenceManager.getDefaultSharedPreferences(host.service).edit().putInt("virt_screens", 4 - i).commit();
			host.engine.onVisibilityChanged(true);
			host.runGlEvents();
			flick(0.8F * page, 0.2F * page);
			camera[i] = host.renderer.cameraPos;
		}
		// Both flicks end at 2: the first reaches it from 1, and the second starts there and does
		// not go past it.
		assertArrayEquals(new float[] { 2, 2 }, camera, 1e-5F);
	}

	/** In Auto mode a paging launcher's offsets move the camera across the pages. */
	@Test
	public void launcherPagingMovesCameraInAutoMode() throws Exception {
		start("auto");
		// From the second page on, the camera is 4 × offset − 2 (0.25 gives −1, 1 gives 2); the
		// first reading is the starting 0.
		assertArrayEquals(new float[] { 0, -1, 0, 1, 2 }, cameraOverPages(), 1e-5F);
	}

	/** In Custom mode the launcher's offsets leave the camera where it is. */
	@Test
	public void launcherPagingLeavesCameraInCustomMode() throws Exception {
		start("custom");
		assertArrayEquals(new float[] { 0, 0, 0, 0, 0 }, cameraOverPages(), 1e-5F);
	}

	/** A tap on the direct button opens this wallpaper's settings activity, also while a static wallpaper is the active one (no wallpaper info). */
	@Test
	public void tapOnButtonOpensSettings() throws Exception {
		start("auto");
		Intent started = host.tap(1058, 230);
		assertEquals(FloatingSettings.class.getName(), started.getComponent().getClassName());
		// A one-pixel bitmap makes a static wallpaper the active one.
		WallpaperManager.getInstance(host.service).setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		started = host.tap(1058, 230);
		assertEquals(FloatingSettings.class.getName(), started.getComponent().getClassName());
	}

	/** A tap away from the button opens nothing. */
	@Test
	public void tapElsewhereOpensNothing() throws Exception {
		start("auto");
		assertNull(host.tap(540, 960));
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
		// Running GL events while still hidden shows that the change alone does not reach the sky
		// key.
		host.runGlEvents();
		assertEquals(SkyColorKey.DAY, SkyClock.currentKey());
		host.engine.onVisibilityChanged(true);
		host.runGlEvents();
		assertEquals(SkyColorKey.NIGHT, SkyClock.currentKey());
	}
}
