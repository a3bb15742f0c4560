package com.quatevo.leengl.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class SolarTimeTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static float hours(ClockTime t) {
		return t.hour + t.minute / 60F;
	}

	/** Fifteen degrees of longitude move the sun by one hour (the gps sky times rest on it). */
	@Test
	public void fifteenDegreesEastIsOneHourEarlier() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		float shift = hours(SolarCalculator.sunrise(0, 45)) - hours(SolarCalculator.sunrise(15, 45));
		assertEquals(1F, shift, 0.05F);
	}

	/** Summer time in force moves the sun times an hour later on the local clock (a zone whose summer time lasts all year). */
	@Test
	public void summerTimeIsAddedToTheZoneOffset() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		float standard = hours(SolarCalculator.sunrise(0, 45));
		TimeZone.setDefault(new SimpleTimeZone(0, "SummerAllYear", Calendar.JANUARY, 1, 0, 0, SimpleTimeZone.STANDARD_TIME,
				Calendar.DECEMBER, 31, 0, 86400000, SimpleTimeZone.STANDARD_TIME, 3600000));
		assertEquals(1F, hours(SolarCalculator.sunrise(0, 45)) - standard, 0.05F);
	}

	/** Local times stay within the day when the zone offset crosses midnight (Los Angeles sunset). */
	@Test
	public void localTimeWrapsIntoTheDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
		ClockTime sunset = SolarCalculator.sunset(-118.2, 34.0);
		assertTrue(sunset.format(false), hours(sunset) > 15.5F && hours(sunset) < 20.5F);
	}

	/** Negative seconds and whole negative minutes borrow from the next unit (segment times, progress). */
	@Test
	public void clockTimeBorrowsAcrossUnits() {
		assertEquals(86390000L, ClockTime.diffMillis(new ClockTime(10, 0, 10), new ClockTime(10, 0, 20)));
		ClockTime dayEnd = new ClockTime(18, 30).setMillis(-920000L);
		assertEquals("18:14:40", dayEnd.hour + ":" + dayEnd.minute + ":" + dayEnd.second);
		assertEquals(7, new ClockTime(8, 0).addMinutes(-60).hour);
	}
}
