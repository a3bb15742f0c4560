/*
 * Tests the sun-time arithmetic and the lifecycle of the background location thread. The sun cases
 * set the JVM default time zone, and @After puts back the zone saved when the test object was
 * built. The location cases grant permissions, backdate the last attempt in shared preferences,
 * start LocationThread and watch it through Robolectric's LocationManager shadow. @After stops the
 * thread and clears its static hasFix flag by reflection, so each test starts with no location.
 */
package com.quatevo.leengl.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SolarTimeTest {
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager)app.getSystemService(Context.LOCATION_SERVICE);

	@After
	public void restoreZoneAndStopLocating() throws Exception {
		TimeZone.setDefault(zone);
		LocationThread.stopLocating();
		// The fix flag is static and would skip locating in later test classes of the same sandbox.
		Field fix = LocationThread.class.getDeclaredField("hasFix");
		fix.setAccessible(true);
		fix.set(null, false);
	}

	/** Starts the location thread as if the last attempt was over two hours ago, so a fix from an earlier test skips nothing. */
	private void startLocating() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("calculationStartTime", -7200000000000L).commit();
		LocationThread.setContext(app);
		LocationThread.startLocating();
	}

	private LocationThread locatingThread() throws Exception {
		// Polls every 20 ms for up to 4 s until the thread registers for updates; the first
		// listener is the LocationThread itself, and if none came, get(0) throws and the test
		// fails.
		for(long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end && shadowOf(locations).getLocationUpdateListeners().isEmpty(); Thread.sleep(20));
		return (LocationThread)shadowOf(locations).getLocationUpdateListeners().get(0);
	}

	private static boolean stillRunningAfter(long millis) throws Exception {
		// Polls every 20 ms and returns the state at the end, so true means the thread was still
		// running once millis had passed.
		for(long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && LocationThread.isRunning(); Thread.sleep(20));
		return LocationThread.isRunning();
	}

	private static float hours(ClockTime t) {
		// Decimal hours with seconds dropped: 6:30 gives 6.5.
		return t.hour + t.minute / 60F;
	}

	/** Fifteen degrees of longitude move the sun by one hour (the gps sky times rest on it). */
	@Test
	public void fifteenDegreesEastIsOneHourEarlier() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Sunrise 15 degrees east comes earlier, so the difference is positive; the tolerance of
		// 0.05 h is three minutes.
		float shift = hours(SolarCalculator.sunrise(0, 45)) - hours(SolarCalculator.sunrise(15, 45));
		assertEquals(1F, shift, 0.05F);
	}

	/** Summer time in force moves the sun times an hour later on the local clock (a zone whose summer time lasts all year). */
	@Test
	public void summerTimeIsAddedToTheZoneOffset() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		float standard = hours(SolarCalculator.sunrise(0, 45));
		// Raw offset 0, with summer time from 1 January at 0 ms to 31 December at 86400000 ms (the
		// end of that day) and a saving of 3600000 ms, one hour.
		TimeZone.setDefault(new SimpleTimeZone(0, "SummerAllYear", Calendar.JANUARY, 1, 0, 0, SimpleTimeZone.STANDARD_TIME,
				Calendar.DECEMBER, 31, 0, 86400000, SimpleTimeZone.STANDARD_TIME, 3600000));
		assertEquals(1F, hours(SolarCalculator.sunrise(0, 45)) - standard, 0.05F);
	}

	/** Local times stay within the day when the zone offset crosses midnight (Los Angeles sunset). */
	@Test
	public void localTimeWrapsIntoTheDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
		// In UTC a Los Angeles sunset falls just after midnight, and eight hours less would come
		// out negative unless wrapped into 0..24.
		ClockTime sunset = SolarCalculator.sunset(-118.2, 34.0);
		assertTrue(sunset.format(false), hours(sunset) > 15.5F && hours(sunset) < 20.5F);
	}

	/** Negative seconds and whole negative minutes borrow from the next unit (segment times, progress). */
	@Test
	public void clockTimeBorrowsAcrossUnits() {
		// diffMillis(a, b) here is a − b wrapped into one day: −10 s plus 86400000 ms.
		assertEquals(86390000L, ClockTime.diffMillis(new ClockTime(10, 0, 10), new ClockTime(10, 0, 20)));
		// −920000 ms is −15 min 20 s, so 18:30:00 borrows a minute and lands at 18:14:40.
		ClockTime dayEnd = new ClockTime(18, 30).addMillis(-920000L);
		assertEquals("18:14:40", dayEnd.hour + ":" + dayEnd.minute + ":" + dayEnd.second);
		assertEquals(7, new ClockTime(8, 0).addMinutes(-60).hour);
	}

	/** With no location provider enabled, locating ends at once and can start again. */
	@Test
	public void locatingEndsWithoutAnEnabledProvider() throws Exception {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		startLocating();
		assertFalse(stillRunningAfter(4000));
		// A second start after the first has ended shows that locating can begin again.
		startLocating();
		assertFalse(stillRunningAfter(4000));
	}

	/** Stopping while locating runs ends the location thread (switching the sky away from gps, the service's destroy). */
	@Test
	public void stoppingEndsTheLocationThread() throws Exception {
		startLocating();
		LocationThread thread = locatingThread();
		CountDownLatch callback = new CountDownLatch(1);
		// The looper is busy, as with a location callback, while stopLocating runs.
		LocationThread.handler.post(() -> { try { callback.await(); } catch(InterruptedException e) { } });
		LocationThread.stopLocating();
		callback.countDown();
		thread.join(4000);
		assertFalse(thread.isAlive());
	}

	/** One early fix and no more: the times are set and the 30 s timeout still ends locating. */
	@Test
	public void locatingEndsAfterOneEarlyFix() throws Exception {
		startLocating();
		LocationThread thread = locatingThread();
		// One update and no more; the join waits 35 s, longer than the 30 s timeout.
		shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		thread.join(35000);
		assertFalse(thread.isAlive());
		assertTrue(LocationThread.hasFix());
		// The location is kept and no new attempt starts within a second.
		assertFalse(stillRunningAfter(1000));
	}
}
