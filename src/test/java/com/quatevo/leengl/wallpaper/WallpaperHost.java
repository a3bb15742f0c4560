/*
 * Lets tests run the wallpaper without a device. It builds FloatingService and its LeenEngine,
 * makes the licence check bind to a refusing service, and halts the GLSurfaceView's own GL thread
 * so the test thread plays that part. Renderer calls and queued GL events then run only when a
 * test calls surfaceCreated, frame, tap, settle or runGlEvents, in the order the test calls them.
 * Refusals are counted as GLPauseTask events pass through runGlEvents, and awaitRefusals waits on
 * that count before allowAfterRefusals opens the gate.
 */
package com.quatevo.leengl.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.quatevo.stubs.RefusingLicensingService;
import com.quatevo.wallpaper.floatingislands.FloatingRenderer;
import com.quatevo.wallpaper.floatingislands.FloatingService;
import com.quatevo.wallpaper.licensing.LicenseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test host: plays the parts Android plays for the wallpaper. It creates the service and an attached
 * engine, and acts as the GL thread: the view's own GL thread is stopped, and the events the code
 * queues for it run here, between the renderer calls a GL thread would make.
 */
public class WallpaperHost {
	public final FloatingService service;
	public final LeenEngine engine;
	public final LeenSurfaceView view;
	public final LeenRenderer renderer;
	private final Object glThread;
	/**
	 * Counts the GLPauseTask events seen since awaitRefusals last cleared the count.
	 */
	private int refusals;
	/** Simple class names of the GL events run so far, in order. */
	public final List<String> ranEvents = new ArrayList<>();

	public WallpaperHost(boolean preview) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent licensing = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
		// Binding to the licensing intent returns the RefusingLicensingService binder, so every
		// check the code starts is answered by that service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(licensing,
				new ComponentName("com.android.vending", RefusingLicensingService.class.getName()),
				Robolectric.setupService(RefusingLicensingService.class).onBind(licensing));
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		// The permission is granted first because setting the component needs it; this service
		// then counts as the active wallpaper.
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, FloatingService.class));

		service = Robolectric.setupService(FloatingService.class);
		engine = (LeenEngine)service.onCreateEngine();
		attach(engine, preview);
		engine.onCreate(engine.getSurfaceHolder());
		view = engine.surfaceView;
		renderer = view.getRenderer();
		glThread = field(GLSurfaceView.class, "mGLThread").get(view);
		// Stopping the GL thread leaves its event queue for runGlEvents and keeps all renderer
		// calls on the test thread.
		glThread.getClass().getMethod("requestExitAndWait").invoke(glThread);
	}

	/** The system attaches an engine before its onCreate; isPreview reads that attachment. */
	private static void attach(WallpaperService.Engine engine, boolean preview) throws Exception {
		Class wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance makes the wrapper without running any constructor, so mIsPreview is the
		// only field set on it.
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
		field(wrapperClass, "mIsPreview").setBoolean(wrapper, preview);
		field(WallpaperService.Engine.class, "mIWallpaperEngine").set(engine, wrapper);
	}

	private static Field field(Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs what the code queued for the GL thread. */
	public void runGlEvents() throws Exception {
		List queue = (List)field(glThread.getClass(), "mEventQueue").get(glThread);
		while(true) {
			Runnable event;
			// The lock is GLSurfaceView's thread manager, the monitor it holds while queueing
			// events, so removing an event cannot race one being added. The event runs outside the
			// lock, so it can queue more, and this same loop then runs those too.
			synchronized(field(GLSurfaceView.class, "sGLThreadManager").get(null)) {
				if(queue.isEmpty()) return;
				event = (Runnable)queue.remove(0);
			}
			// Each GLPauseTask the code queues counts as one refused check.
			if(event.getClass().getSimpleName().equals("GLPauseTask")) refusals++;
			ranEvents.add(event.getClass().getSimpleName());
			event.run();
		}
	}

	/** Waits until the licence checks the code set off have ended in their refusal: at least one, then none for 200 ms. */
	public void awaitRefusals() throws Exception {
		// Runs at most 200 rounds of 20 ms, about 4 s; quiet counts the rounds with no new
		// refusal, and 10 of them make up the 200 ms.
		for(int quiet = 0, i = 0; i < 200 && (refusals == 0 || quiet < 10); i++) {
			int before = refusals;
			Thread.sleep(20);
			idleMain();
			quiet = refusals == before ? quiet + 1 : 0;
		}
		// Cleared so the next wait needs a fresh refusal.
		refusals = 0;
	}

	/**
	 * After the refusals (the stand-in refuses every check), answers as an allowing check does,
	 * through the renderer's own licence listener: the GL thread opens the gate and the scene draws.
	 */
	public void allowAfterRefusals() throws Exception {
		// After the refusals, renderCallback is read by reflection and its onLicensed is called on
		// the test thread; runGlEvents then carries out what that call queued.
		awaitRefusals();
		((LicenseListener)field(FloatingRenderer.class, "renderCallback").get(renderer)).onLicensed();
		runGlEvents();
	}

	/** Runs what is due on the main looper (service connections, delayed gestures), then GL events. */
	public void idleMain() throws Exception {
		ShadowLooper.idleMainLooper();
		runGlEvents();
	}

	/** Waits for texture loads and other background work, running their GL events, for at most ms. */
	public void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The do-while runs GL events at least once, even when ms is 0.
		do {
			Thread.sleep(20);
			runGlEvents();
		} while(System.currentTimeMillis() < end);
	}

	public void surfaceCreated(int width, int height) throws Exception {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		runGlEvents();
	}

	/** One frame, after moving the clock on by ms. */
	public void frame(long ms) throws Exception {
		// The clock moves first, so both the queued events and the draw see the new time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		runGlEvents();
		renderer.onDrawFrame(null);
	}

	/** A tap at x, y; returns the activity it started, if any. */
	public Intent tap(float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms of clock after the lift lets delayed gesture handling come due, and idleMain then
		// runs it on the main looper.
		frame(400);
		idleMain();
		return shadowOf(service.getApplication()).getNextStartedActivity();
	}

	/** The system's surfaceDestroyed call, which waits for the GL thread: the host runs it meanwhile. */
	public long surfaceDestroyed() throws Exception {
		long start = System.nanoTime();
		// The engine's call blocks until the GL thread answers, so it runs on its own thread while
		// this one plays the GL thread.
		Thread system = new Thread(() -> engine.surfaceDestroyed(engine.getSurfaceHolder()));
		system.start();
		while(system.isAlive()) {
			// the host runs the event once the engine waits for it, so its wake-up reaches the wait
			if(system.getState() == Thread.State.TIMED_WAITING) runGlEvents();
			system.join(10);
		}
		return Duration.ofNanos(System.nanoTime() - start).toMillis();
	}
}
