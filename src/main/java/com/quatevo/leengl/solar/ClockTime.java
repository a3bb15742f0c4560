/*
 * Holds a time of day as public hour, minute and second fields. The add methods change these
 * fields in place and wrap them modulo 24 hours, and Integer.MAX_VALUE in hour and minute marks an
 * unset time. Seconds carry into minutes and minutes into hours, so addMillis and diffMillis get
 * their results through those chained adds. The comparison methods return 1 when the argument is
 * later, and isBetween relies on this to test ranges that may cross midnight.
 */
package com.quatevo.leengl.solar;

import android.annotation.SuppressLint;

import java.util.Calendar;

public class ClockTime {
    public int hour;
    public int minute;
    public int second;

    public ClockTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.second = 0;
    }

    public ClockTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public ClockTime(ClockTime other) {
        copyFrom(other);
    }

    /**
     * Subtracts second from a copy of first and wraps the result into one day, so first is left
     * unchanged. For example, 01:00 minus 23:00 gives 02:00, which is 7200000 ms.
     */
    public static long diffMillis(ClockTime first, ClockTime second) {
        ClockTime difference = new ClockTime(first);
        difference.addSeconds(-second.second);
        difference.addMinutes(-second.minute);
        difference.addHours(-second.hour);
        return 1000 * (difference.hour * 3600 + difference.minute * 60 + difference.second);
    }

    public static ClockTime unset() {
        return new ClockTime(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static ClockTime parse(String text, int defaultHour, int defaultMinute) {
        // Splits on every non-digit, and exactly two parts are required. "07:30:15" falls back to
        // the defaults, and so does an empty hour part such as in ":30".
        String[] parts = text.split("\\D");
        if ((parts == null) || (parts.length != 2)) {
            return new ClockTime(defaultHour, defaultMinute);
        }
        Integer parsedHour = parts[0].isEmpty() ? null : Integer.parseInt(parts[0]);
        Integer parsedMinute = Integer.parseInt(parts[1]);
        if ((parsedHour == null) || (parsedMinute == null)) {
            return new ClockTime(defaultHour, defaultMinute);
        }
        return new ClockTime(parsedHour.intValue(), parsedMinute.intValue());
    }

    public static ClockTime now() {
        Calendar calendar = Calendar.getInstance();
        return new ClockTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * Compares hour, then minute, then second. Returns 1 when the given time is later than this
     * one, -1 when it is earlier and 0 when equal; for example, this 10:00 against 11:00 gives 1.
     */
    public int compare(int otherHour, int otherMinute, int otherSecond) {
        if ((otherHour > this.hour) || ((otherHour == this.hour) && (otherMinute > this.minute)) || ((otherHour == this.hour) && (otherMinute == this.minute) && (otherSecond > this.second))) {
            return 1;
        }
        if ((otherHour < this.hour) || ((otherHour == this.hour) && (otherMinute < this.minute)) || ((otherHour == this.hour) && (otherMinute == this.minute) && (otherSecond < this.second))) {
            return -1;
        }
        return 0;
    }

    /**
     * Reduces any shift into 0..23 by repeated steps of 24, so 22 plus 5 gives 3 and 1 minus 3
     * gives 22.
     */
    public ClockTime addHours(int hours) {
        int result = this.hour + hours;
        while (result >= 24) {
            result -= 24;
        }
        while (result < 0) {
            result += 24;
        }
        this.hour = result;
        return this;
    }

    /**
     * Adds the duration to the current value, e.g. 5400000 adds 1 h 30 min.
     */
    public ClockTime addMillis(long millis) {
        // A negative duration splits into negative parts, for example -90000 ms into 0 h, -1 min
        // and -30 s, which the add methods borrow back from the higher units. Seconds are added
        // first, so their carry reaches the minutes before the minutes carry into the hours.
        long seconds = millis / 1000L;
        int hours = (int) (seconds / 3600L);
        seconds -= 3600 * hours;
        int minutes = (int) (seconds / 60L);
        int remainingSeconds = (int) (seconds - 60 * minutes);
        addSeconds(remainingSeconds);
        addMinutes(minutes);
        addHours(hours);
        return this;
    }

    @SuppressLint("DefaultLocale")
    public String format(boolean twelveHour) {
        String result;
        if (twelveHour) {
            String suffix = this.hour < 12 ? "AM" : "PM";
            // In 12-hour form, hour 0 shows as 12 AM, hour 12 as 12 PM, and 13 to 23 as 1 to 11
            // PM; for example, 15:05 gives "03:05 PM". Seconds never appear in either form.
            int displayHour = this.hour != 0 ? (this.hour > 0 && this.hour <= 12 ? this.hour : this.hour - 12) : 12;
            result = String.format("%02d:%02d %s", displayHour, this.minute, suffix);
        } else {
            result = String.format("%02d:%02d", this.hour, this.minute);
        }
        return result;
    }

    public void copyFrom(ClockTime other) {
        this.hour = other.hour;
        this.minute = other.minute;
        this.second = other.second;
    }

    /**
     * Uses compareTo, where a positive result means the argument is later. Going forward, the
     * range is half-open: start is inside and end is not.
     */
    public boolean isBetween(ClockTime start, ClockTime end, boolean forward) {
        boolean result = true;
        if ((start.compareTo(end) != 0) || (start.compareTo(this) != 0)) {
            if (forward) {
                // Here end is later than start, so this is inside only when start <= this < end.
                if (start.compareTo(end) > 0) {
                    if ((start.compareTo(this) < 0) || (end.compareTo(this) >= 0)) {
                        result = false;
                    }
                } else if ((end.compareTo(this) >= 0) && (start.compareTo(this) < 0)) {
                    result = false;
                }
            } else {
                // Going backward tests [end, start), the rest of the day, except that equal start
                // and end still count as the whole day.
                result = isBetween(end, start, true);
            }
        }
        return result;
    }

    public int compareTo(ClockTime other) {
        // Two unset times are equal. An unset time compared with a set one goes through its
        // Integer.MAX_VALUE fields, so it counts as later than any set time.
        if ((other.isUnset()) && ((isUnset()))) {
            return 0;
        }
        return compare(other.hour, other.minute, other.second);
    }

    public ClockTime addMinutes(int minutes) {
        int result = minutes + this.minute;
        if (result >= 60) {
            int carry = result / 60;
            result -= carry * 60;
            addHours(carry);
        }
        if (result < 0) {
            // Java division truncates toward zero, so subtracting 59 first rounds the borrow down.
            // For example, -5 gives carry -1 and minute 55, and -61 gives carry -2 and minute 59.
            int carry = (result - 59) / 60;
            result += carry * -60;
            addHours(carry);
        }
        this.minute = result;
        return this;
    }

    public ClockTime addSeconds(int seconds) {
        int result = seconds + this.second;
        if (result >= 60) {
            int carry = result / 60;
            result -= carry * 60;
            addMinutes(carry);
        }
        if (result < 0) {
            // Uses the same borrow as addMinutes, so subtracting 1 s from 10:00:00 gives 09:59:59.
            int carry = (result - 59) / 60;
            result += carry * -60;
            addMinutes(carry);
        }
        this.second = result;
        return this;
    }

    /**
     * Only hour and minute mark the unset value; second plays no part.
     */
    public boolean isUnset() {
        return (this.hour == Integer.MAX_VALUE) && (this.minute == Integer.MAX_VALUE);
    }

    public long toMillis() {
        // Counts from midnight; for example, 01:30:15 gives 5415000 ms.
        return 1000 * (this.hour * 3600 + this.minute * 60 + this.second);
    }
}
