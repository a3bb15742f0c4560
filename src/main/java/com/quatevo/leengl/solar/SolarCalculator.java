/*
 * Computes today's sunrise, sunset, civil dawn and civil dusk for a longitude and latitude in
 * degrees, using the device calendar's day of year. The results are local ClockTime values in the
 * device time zone. The four public methods differ only in the rising and civil flags they pass to
 * calculate. calculate returns null when the sun does not reach the chosen zenith that day.
 */
package com.quatevo.leengl.solar;

import com.quatevo.leengl.math.TrigDegrees;

import java.util.Calendar;

class SolarCalculator {
    /**
     * Reduces the angle by whole turns into [0, 360): 370 gives 10 and -30 gives 330.
     */
    private static float normalizeDegrees(float degrees) {
        while (degrees >= 360.0F) {
            degrees -= 360.0F;
        }
        while (degrees < 0.0F) {
            degrees += 360.0F;
        }
        return degrees;
    }

    public static ClockTime sunrise(double longitude, double latitude) {
        return calculate(longitude, latitude, true, false);
    }

    // rising selects sunrise or sunset, civil selects the civil twilight zenith
    private static ClockTime calculate(double longitude, double latitude, boolean rising, boolean civil) {
        // 90.833 is the zenith used for sunrise and sunset. 96 lies 6 degrees below the horizon,
        // the civil twilight limit.
        float zenith = 90.833F;
        if (civil) {
            zenith = 96.0F;
        }
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        float longitudeHours = (float) longitude / 15.0F;
        // Approximates the event time as a day number: 06:00 for rising or 18:00 for setting,
        // shifted by longitude at 15 degrees per hour. For example, 30 E makes sunrise dayOfYear +
        // 4/24.
        float approxTime = dayOfYear + (18.0F - longitudeHours) / 24.0F;
        if (rising) {
            approxTime = dayOfYear + (6.0F - longitudeHours) / 24.0F;
        }
        float meanAnomaly = 0.9856F * approxTime - 3.289F;
        float partialLongitude = 1.916F * TrigDegrees.sin(meanAnomaly) + meanAnomaly;
        float trueLongitude = normalizeDegrees(TrigDegrees.sin(meanAnomaly * 2.0F) * 0.02F + partialLongitude + 282.634F);
        float rightAscension = normalizeDegrees((float) Math.toDegrees(Math.atan(0.91764F * (float) Math.tan(Math.toRadians(trueLongitude)))));
        // atan returns -90 to 90 degrees, so this moves the right ascension into the same
        // 90-degree quadrant as trueLongitude before converting it to hours.
        float rightAscensionHours = (rightAscension + ((float) Math.floor(trueLongitude / 90.0) * 90.0F - (float) Math.floor(rightAscension / 90.0) * 90.0F)) / 15.0F;
        float sinDeclination = TrigDegrees.sin(trueLongitude) * 0.39782F;
        float cosDeclination = TrigDegrees.cos((float) Math.toDegrees(Math.asin(sinDeclination)));
        float cosHourAngle = (TrigDegrees.cos(zenith) - sinDeclination * TrigDegrees.sin((float) latitude))
                / (TrigDegrees.cos((float) latitude) * cosDeclination);
        // A cosine outside [-1, 1] means the sun stays above or below the zenith all day, as in
        // polar summer or winter, and null is returned.
        if (!(cosHourAngle > 1.0F) && !(cosHourAngle < -1.0F)) {
            float hourAngle = TrigDegrees.acos(cosHourAngle) / 15.0F;
            // Rising takes 360 minus the hour angle. The result is in UTC hours and may fall
            // outside 0 to 24.
            float time = (rising ? (360.0F - TrigDegrees.acos(cosHourAngle)) / 15.0F : hourAngle) + rightAscensionHours - approxTime * 0.06571F - 6.622F - longitudeHours;
            // ZONE_OFFSET and DST_OFFSET are in milliseconds, so UTC+2 with summer time in force
            // adds 3 hours.
            float localTime = time + (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 3600000.0F;
            while (localTime >= 24.0F) {
                localTime -= 24.0F;
            }
            while (localTime < 0.0F) {
                localTime += 24.0F;
            }
            // For example, a localTime of 6.75 gives 06:45; seconds stay 0.
            int hour = (int) Math.floor(localTime);
            int minute = (int) Math.floor((localTime - hour) * 60.0F);
            return new ClockTime(hour, minute);
        }
        return null;
    }

    public static ClockTime civilDawn(double longitude, double latitude) {
        return calculate(longitude, latitude, true, true);
    }

    public static ClockTime sunset(double longitude, double latitude) {
        return calculate(longitude, latitude, false, false);
    }

    public static ClockTime civilDusk(double longitude, double latitude) {
        return calculate(longitude, latitude, false, true);
    }
}
