/*
 * Robolectric tests that open the settings, launcher and shortcut activities and check the
 * preferences they show, which preferences are enabled, the gps sunrise and sunset lines, the
 * store links and the results the activities return. Every test that opens the settings keeps its
 * controller so closeSettings can take the activity down. closeSettings also stops the location
 * thread, releases the orientation sensor and restores the default time zone, because that static
 * state would otherwise carry into the next test. Results that arrive later are awaited with
 * until, which runs the main looper between checks, and views are found by class with find.
 */
package com.quatevo.wallpaper.floatingislands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quatevo.leengl.input.OrientationSensor;
import com.quatevo.leengl.preferences.DayTimeInfoPreference;
import com.quatevo.leengl.preferences.ImageCheckBoxPreference;
import com.quatevo.leengl.solar.LocationThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * One Robolectric application serves every test: preferences, permission grants and system
	 * services are all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read when the test instance is built, before any test changes it, so closeSettings can undo
	 * the UTC switch made in gpsFixShowsSunriseAndSunset.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Stays null in tests that never call openSettings, and closeSettings then skips the lifecycle
	 * teardown.
	 */
	private ActivityController<FloatingSettings> controller;

	private FloatingSettings openSettings() {
		// setup() takes the activity through create, start and resume, so its preference screen
		// exists before the first findPreference.
		controller = Robolectric.buildActivity(FloatingSettings.class).setup();
		return controller.get();
	}

	@After
	public void closeSettings() {
		// Runs the lifecycle backwards in order, so the activity can release whatever it
		// registered while it was resumed.
		if(controller != null) controller.pause().stop().destroy();
		LocationThread.stopLocating();
		OrientationSensor.release();
		TimeZone.setDefault(zone);
	}

	/**
	 * Polls for up to 4000 ms, idling the main looper before each check so posted callbacks run
	 * first, and sleeps 20 ms between tries. It returns false on timeout, so the assertTrue around
	 * it fails instead of the test hanging.
	 */
	private static boolean until(BooleanSupplier condition) throws Exception {
		for(long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if(condition.getAsBoolean()) return true;
		}
		return false;
	}

	/**
	 * Depth-first search in pre-order that also tests the root, so the first match in layout order
	 * wins. For a view that is not a ViewGroup the loop condition fails at once, and null comes
	 * back when nothing matches.
	 */
	private static View find(View view, Class<?> type) {
		if(type.isInstance(view)) return view;
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			View found = find(((ViewGroup)view).getChildAt(i), type);
			if(found != null) return found;
		}
		return null;
	}

	/** The screen opens with a preference of the right kind for every key the wallpaper reads. */
	@Test
	public void opensWithEveryKeyTheCodeReads() {
		FloatingSettings settings = openSettings();
		// Keys that must exist but must not be check boxes or switches; the p != null test makes a
		// missing key fail with the key as its message.
		for(String key : new String[] { "scrolling_mode", "day_time_mode", "dawn_time", "day_time", "dusk_time", "night_time",
				"wind", "background", "element", "button_position" }) {
			Preference p = settings.findPreference(key);
			assertTrue(key, p != null && !(p instanceof TwoStatePreference));
		}
		for(String key : new String[] { "planet", "right_island", "left_island", "stones", "spaceships", "fireflies",
				"meteors", "useGyro3d", "limit_fps", "show_direct_button" }) {
			// instanceof is false for null, so a missing key fails here as well.
			assertTrue(key, settings.findPreference(key) instanceof TwoStatePreference);
		}
		assertTrue(settings.findPreference("gps_info") instanceof DayTimeInfoPreference);
	}

	/** The gyro box is disabled with its message while no rotation sensor is active, enabled once one is. */
	@Test
	public void gyroBoxFollowsTheRotationSensor() throws Exception {
		// Releases any sensor left from earlier so the box has to start out disabled.
		OrientationSensor.release();
		FloatingSettings settings = openSettings();
		Preference box = settings.findPreference("useGyro3d");
		// The box is disabled after the screen opens, not necessarily during setup, so the test
		// polls for it.
		assertTrue(until(() -> !box.isEnabled()));
		assertEquals(settings.getString(R.string.settings_gyro3d_not_supported), box.getSummary().toString());

		SensorManager sensors = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		// The rotation sensor has to be in the shadow manager before start, or OrientationSensor
		// finds nothing to register on.
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		OrientationSensor.start(app);
		// Waits for the registration itself; an event sent before it would reach no listener, and
		// the box would never enable.
		assertTrue(until(() -> shadowOf(sensors).hasListener(OrientationSensor.getInstance(), rotation)));
		// Delivers one reading with timestamp 1 to every registered listener; the box is expected
		// to enable after this first reading, and its summary to become empty.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { 0, 0, 0, 1 }).setTimestamp(1).build());
		assertTrue(until(box::isEnabled));
		assertEquals("", box.getSummary().toString());
	}

	/** Choosing gps, a location fix shows sunrise and sunset in gps_info. */
	@Test
	public void gpsFixShowsSunriseAndSunset() throws Exception {
		// Fixes the default zone so the times DayTimeInfoPreference formats do not depend on the
		// machine running the test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Permissions and the context have to be in place before the screen opens, or the gps mode
		// has nothing to locate with.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationThread.setContext(app);
		FloatingSettings settings = openSettings();
		// Passing a null convertView builds a fresh view for the mode preference; clicking the
		// child tagged gps has to store gps in the default preferences.
		View modes = settings.findPreference("day_time_mode").getView(null, settings.getListView());
		modes.findViewWithTag("gps").performClick();
		assertEquals("gps", PreferenceManager.getDefaultSharedPreferences(app).getString("day_time_mode", null));

		LocationManager locations = (LocationManager)app.getSystemService(Context.LOCATION_SERVICE);
		// Waits until a location listener is registered, because simulateLocation only reaches
		// listeners that already exist.
		assertTrue(until(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty()));
		// A new Location keeps its default coordinates of 0, 0.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		shadowOf(locations).simulateLocation(fix);
		DayTimeInfoPreference info = (DayTimeInfoPreference)settings.findPreference("gps_info");
		// text builds a new view on every poll, so it reads the preference's current state. The
		// trailing .* allows text after the hh:mm time.
		assertTrue(until(() -> text(info, 0).matches("Sunrise: \\d\\d:\\d\\d.*") && text(info, 1).matches("Sunset: \\d\\d:\\d\\d.*")));
	}

	/**
	 * Rebuilds the info view with the list view as its parent and reads the TextView child at
	 * index line, 0 for the sunrise line and 1 for the sunset line. It needs openSettings to have
	 * run first, because it reads controller.
	 */
	private String text(DayTimeInfoPreference info, int line) {
		return ((TextView)((ViewGroup)info.getView(null, controller.get().getListView())).getChildAt(line)).getText().toString();
	}

	/** Fireflies are enabled only while element is tree. */
	@Test
	public void firefliesOnlyWithTheTree() {
		// The element is written before the screen opens, so the first enabled state comes from
		// the stored value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("element", "fountain").commit();
		Preference fireflies = openSettings().findPreference("fireflies");
		assertFalse(fireflies.isEnabled());
		// commit writes synchronously and nothing is idled afterwards, so the preference has to
		// follow the stored change at once, with no reopening.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("element", "tree").commit();
		assertTrue(fireflies.isEnabled());
	}

	/** A check box whose radioGroupValueDependency is one plain value, not an array, inflates with that value as its only entry. */
	@Test
	public void singleDependencyValueBecomesTheOnlyEntry() {
		// One plain string for the attribute, not an array resource reference.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radioGroupValueDependency, "tree").build();
		assertArrayEquals(new CharSequence[] { "tree" }, new ImageCheckBoxPreference(app, attrs).getEntries());
	}

	/** A promo button opens the app's store page on the web without a store app, in the store app once one is installed. */
	@Test
	public void promoButtonOpensTheStorePage() {
		FloatingSettings settings = openSettings();
		PreferenceGroup screen = settings.getPreferenceScreen();
		// Picks the second preference of the last group on the screen; a change in the screen's
		// order would point this at a different preference.
		Preference promo = ((PreferenceGroup)screen.getPreference(screen.getPreferenceCount() - 1)).getPreference(1);
		View button = find(promo.getView(null, settings.getListView()), Button.class);
		button.performClick();
		// getNextStartedActivity consumes the intent it returns, so the second click's intent is
		// the next one read.
		assertEquals("http://play.google.com/store/details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Installing a package under this name is what switches the link from the web address to
		// the market scheme.
		shadowOf(app.getPackageManager()).installPackage(store);
		button.performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
	}

	/** The launcher button asks for the live-wallpaper chooser on this wallpaper. */
	@Test
	public void launcherButtonOpensTheChooser() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first Button in layout order under the content view is the one clicked.
		find(main.findViewById(android.R.id.content), Button.class).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
		assertEquals(new ComponentName(app, FloatingService.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	/** The create-shortcut request gets name, icon and an intent; that intent opens the wallpaper's settings. */
	@Test
	public void shortcutIsCreatedAndOpensTheSettings() throws Exception {
		// The create-shortcut action is passed in the launch intent, and the activity sets its
		// result during setup.
		Activity request = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
		Intent result = shadowOf(request).getResultIntent();
		assertEquals(app.getString(R.string.app_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertNotNull(shortcut);

		// The shortcut's target class is loaded by name and launched with the shortcut intent
		// itself; asSubclass throws if the target is not an Activity. That activity has to start
		// FloatingSettings in turn.
		Class<? extends Activity> named = Class.forName(shortcut.getComponent().getClassName()).asSubclass(Activity.class);
		Activity opened = Robolectric.buildActivity(named, shortcut).setup().get();
		assertEquals(new ComponentName(app, FloatingSettings.class), shadowOf(opened).getNextStartedActivity().getComponent());
	}
}
