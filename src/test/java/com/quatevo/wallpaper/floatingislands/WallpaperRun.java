/*
 * Drives the wallpaper host through a scripted session and prints the state after each step
 * instead of asserting. The steps are surface creation, frames, licence answers, a tap, launcher
 * scrolling, a settings change across a visibility cycle and surface destruction, followed by the
 * launcher, settings and shortcut activities. report reads private renderer and NativeGL fields by
 * reflection, and uses the static lastNames to shorten object lists that repeat. The order
 * matters: frames come after the surface exists, and preferences are rewritten while the engine is
 * hidden.
 */
package com.quatevo.wallpaper.floatingislands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quatevo.leengl.wallpaper.Drawable2;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.utils.NativeGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The start: runs the wallpaper and its screens in the Robolectric host and prints what happens.
 * The licence check stays in force: the refusing stand-in refuses every check, so the notice draws
 * until the run answers as an allowing check does, through the renderer's own licence listener,
 * after each check. Not part of the test set; the README's run command starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {

	/**
	 * Looks up the field on the class that is passed in, not on owner's runtime class, so an
	 * inherited private field needs its declaring class, as with cameraPos on LeenRenderer. Pass
	 * null as owner for a static field.
	 */
	private static Object peek(Object owner, Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Lasts across every report call. Because it starts empty, a scene with no objects prints "as
	 * before" even on the first report.
	 */
	private static String lastNames = "";

	/**
	 * The scene can be null before the renderer has built it; the count is then 0. Each call
	 * prints two lines: the objects with how many are ready, then the sky key, camera position and
	 * gate state.
	 */
	private static void report(String step, WallpaperHost host) throws Exception {
		FloatingRenderer renderer = (FloatingRenderer)host.renderer;
		FloatingIslandsScene scene = (FloatingIslandsScene)peek(renderer, FloatingRenderer.class, "sceneState");
		StringBuilder names = new StringBuilder();
		int ready = 0;
		ArrayList objects = scene == null ? new ArrayList() : scene.getSceneObjects("");
		for(Iterator it = objects.iterator(); it.hasNext(); ) {
			Drawable2 object = (Drawable2)it.next();
			names.append(object.getName()).append(' ');
			if(object.isReady()) ready++;
		}
		// Compares the whole space-separated name string, so a change in order also counts as a
		// change.
		boolean same = names.toString().equals(lastNames);
		lastNames = names.toString();
		System.out.println("[" + step + "] objects " + objects.size() + " (" + ready + " ready)"
				+ (same ? ", as before" : ": " + names.toString().trim()));
		System.out.println("[" + step + "] sky " + SkyClock.currentKey() + (SkyClock.isFixed() ? " (fixed)" : "")
				+ ", camera x " + peek(renderer, com.quatevo.leengl.wallpaper.LeenRenderer.class, "cameraPos")
				+ ", gate " + ((Boolean)peek(null, NativeGL.class, "open") ? "open (scene drawn)" : "closed (notice drawn)"));
	}

	/**
	 * Prints in pre-order, indenting two spaces per level. Button is a TextView, so buttons print
	 * their text as well.
	 */
	private static void printViews(View view, String indent) {
		if(view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView)view).getText());
		} else {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				printViews(((ViewGroup)view).getChildAt(i), indent + "  ");
			}
		}
	}

	/**
	 * Groups print only their title and recurse one level deeper; leaves print class, key, title
	 * and a disabled mark.
	 */
	private static void printPreferences(PreferenceGroup group, String indent) {
		for(int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if(p instanceof PreferenceGroup) {
				System.out.println(indent + p.getTitle());
				printPreferences((PreferenceGroup)p, indent + "  ");
			} else {
				System.out.println(indent + p.getClass().getSimpleName() + " " + p.getKey() + ": " + p.getTitle()
						+ (p.isEnabled() ? "" : " (disabled)"));
			}
		}
	}

	@Test
	public void run() throws Exception {
		System.out.println("== Wallpaper ==");
		WallpaperHost host = new WallpaperHost(false);
		System.out.println("FloatingService created, engine made with its surface view, renderer "
				+ host.renderer.getClass().getSimpleName() + ", licensing stand-in bound");
		// The engine is made visible before the surface exists, so the first frames already count
		// as visible.
		host.engine.onVisibilityChanged(true);
		host.surfaceCreated(1080, 1920);
		report("surface created and changed to 1080x1920", host);
		host.settle(1500);
		host.frame(33);
		report("textures loaded, licence answer not yet delivered", host);
		// Waits until the refusals from RefusingLicensingService have arrived before the next
		// frame is drawn.
		host.awaitRefusals();
		host.frame(33);
		report("licence check refused by the stand-in", host);

		System.out.println("== Behind the check: an allowing answer through the renderer's own licence listener ==");
		FloatingRenderer renderer = (FloatingRenderer)host.renderer;
		// Calling the renderer's own listener has the same effect as an allowing answer from the
		// check.
		renderer.renderCallback.onLicensed();
		for(int second = 1; second <= 3; second++) {
			// 30 frames of 33 ms make about one second of frames, and a report follows each
			// second.
			for(int i = 0; i < 30; i++) host.frame(33);
			report("after " + second + " s of frames", host);
		}

		System.out.println("== Tap on the direct button (top right) ==");
		// Near the top-right corner of the 1080-wide surface; tap returns the Intent it started,
		// or null.
		Intent started = host.tap(1058, 230);
		System.out.println("tap at 1058,230 started: " + (started == null ? "nothing" : started.getComponent()));
		host.frame(33);

		System.out.println("== Launcher scroll over five pages ==");
		for(int page = 0; page < 5; page++) {
			// An offset step of 0.25 makes five pages, and the x offset runs 0, 0.25, 0.5, 0.75,
			// 1.0.
			host.engine.onOffsetsChanged(page * 0.25F, 0, 0.25F, 0, 0, 0);
			host.frame(33);
			report("page " + (page + 1), host);
		}

		System.out.println("== Settings change, seen on the next visibility ==");
		host.engine.onVisibilityChanged(false);
		// Runs the queued GL work from hiding before the preferences change, so the change is only
		// picked up on the next visibility.
		host.runGlEvents();
		PreferenceManager.getDefaultSharedPreferences(host.service).edit()
				.putString("day_time_mode", "night").putString("element", "fountain").commit();
		host.engine.onVisibilityChanged(true);
		// Settling lets the reload finish, and awaitRefusals then waits for the check that runs
		// again.
		host.settle(1000);
		host.awaitRefusals();
		host.frame(33);
		report("visible again, day_time_mode=night, element=fountain; the check ran again and refused", host);
		renderer.renderCallback.onLicensed();
		host.frame(33);
		report("allowing answer again through the renderer's listener", host);
		// Returns how many milliseconds the engine waited until it was woken after the renderer
		// stopped.
		long waited = host.surfaceDestroyed();
		System.out.println("surface destroyed: renderer stopped, engine woken after " + waited + " ms");

		System.out.println("== MainActivity ==");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = main.findViewById(android.R.id.content);
		printViews(content, "  ");
		Button set = (Button)findButton(content);
		set.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		System.out.println("button '" + set.getText() + "' asks for: " + chooser.getAction() + " on "
				+ chooser.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

		System.out.println("== FloatingSettings ==");
		FloatingSettings settings = Robolectric.buildActivity(FloatingSettings.class).setup().get();
		printPreferences(settings.getPreferenceScreen(), "  ");

		System.out.println("== ShortcutActivity (create-shortcut request) ==");
		Activity shortcut = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		Intent result = shadowOf(shortcut).getResultIntent();
		System.out.println("result " + shadowOf(shortcut).getResultCode() + ": name '" + result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)
				+ "', icon " + result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
				+ ", intent " + ((Intent)result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
	}

	/**
	 * Same search as SettingsScreensTest.find, fixed to Button: pre-order, the first match wins,
	 * null when there is none.
	 */
	private static View findButton(View view) {
		if(view instanceof Button) return view;
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				View found = findButton(((ViewGroup)view).getChildAt(i));
				if(found != null) return found;
			}
		}
		return null;
	}
}
