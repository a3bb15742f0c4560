/*
 * Settings screen that shows sunrise and sunset times and keeps the gyro checkbox in step with the
 * orientation sensor. Two java.util.Timer threads drive it: one polls the sensor every 300 ms
 * through GyroCheckTask, the other refreshes the times every second through DayTimeRefreshTask,
 * and both hand widget work to the UI thread with runOnUiThread. Both timers start in onResume and
 * stop in onPause and onDestroy, and the time refresh also starts when the day-time mode is
 * switched to GPS.
 */
package com.quatevo.wallpaper.floatingislands;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.quatevo.leengl.preferences.DayTimeInfoPreference;
import com.quatevo.leengl.preferences.Gyro3dCheckBoxPreference;
import com.quatevo.leengl.preferences.LeenPreferenceActivity;
import com.quatevo.leengl.solar.LocationThread;

import java.util.Timer;

public class FloatingSettings extends LeenPreferenceActivity {
    /**
     * Null when the layout has no "gps_info" preference; DayTimeRefreshTask checks for that before
     * asking for a refresh.
     */
    DayTimeInfoPreference dayTimeInfo;
    Gyro3dCheckBoxPreference gyroCheckBox;
    private Timer timeTimer = null;
    private Timer gyroTimer = null;

    /**
     * Because of the null check, a second start from onResume or a preference change keeps the
     * running timer. The first run comes after one second.
     */
    private void startTimeRefresh() {
        if(this.timeTimer == null) {
            this.timeTimer = new Timer();
            this.timeTimer.schedule(new DayTimeRefreshTask(this), 1000L, 1000L);
        }

    }

    /**
     * Package-private so DayTimeRefreshTask can stop the timer from the timer's own thread. A
     * cancelled Timer cannot be scheduled again, so the field is cleared and the next start builds
     * a new one.
     */
    final void stopTimeRefresh() {
        if(this.timeTimer != null) {
            this.timeTimer.cancel();
            this.timeTimer.purge();
            this.timeTimer = null;
        }

    }

    /**
     * Each time needs both its pair of values; when one is missing, that pair's field shows
     * "Error!" and the other shows "00:00". For example, a missing sunset gives sunrise "00:00"
     * and sunset "Error!". A missing sunrise or civil dawn is checked first and wins.
     */
    final void refreshTimeInfo() {
        boolean use12Hour;
        if(LocationThread.getSunrise() != null && LocationThread.getCivilDawn() != null) {
            if(LocationThread.getSunset() != null && LocationThread.getCivilDusk() != null) {
                // The 12-hour flag is the inverse of the system 24-hour setting and is passed to
                // each time's format call.
                if(DateFormat.is24HourFormat(this)) {
                    use12Hour = false;
                } else {
                    use12Hour = true;
                }

                this.dayTimeInfo.setSunriseTime(LocationThread.getSunrise().format(use12Hour));
                this.dayTimeInfo.setSunsetTime(LocationThread.getSunset().format(use12Hour));
            } else {
                this.dayTimeInfo.setSunriseTime("00:00");
                this.dayTimeInfo.setSunsetTime("Error!");
            }
        } else {
            this.dayTimeInfo.setSunriseTime("Error!");
            this.dayTimeInfo.setSunsetTime("00:00");
        }

    }

    private void startGyroPolling() {
        if(this.gyroTimer == null) {
            this.gyroTimer = new Timer();
            // The first poll runs at once, then every 300 ms.
            this.gyroTimer.schedule(new GyroCheckTask(this), 0L, 300L);
        }

    }

    private void stopGyroPolling() {
        if(this.gyroTimer != null) {
            this.gyroTimer.purge();
            this.gyroTimer.cancel();
            this.gyroTimer = null;
        }

    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dayTimeInfo = (DayTimeInfoPreference)this.findPreference("gps_info");
        // With a fix, the times are shown at once; otherwise they wait for the timer started in
        // onResume.
        if(LocationThread.hasFix() && this.dayTimeInfo != null) {
            this.refreshTimeInfo();
        }

        this.gyroCheckBox = (Gyro3dCheckBoxPreference)this.findPreference("useGyro3d");
        if(this.gyroCheckBox != null) {
            this.startGyroPolling();
        }

    }

    @Override
    protected void onDestroy() {
        this.stopTimeRefresh();
        this.stopGyroPolling();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.stopTimeRefresh();
        this.stopGyroPolling();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.startTimeRefresh();
        this.startGyroPolling();
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        super.onSharedPreferenceChanged(preferences, key);
        // Only a switch to "gps" acts here; the timer stops on its own once LocationThread is no
        // longer running.
        if(key.equals("day_time_mode") && preferences.getString("day_time_mode", "day").equals("gps")) {
            LocationThread.startLocating();
            this.startTimeRefresh();
        }

    }
}
