/*
 * Once a second, while the settings screen has a day-time preference, posts a sunrise/sunset
 * refresh to the UI thread when a location fix exists, and stops its own timer once location
 * lookup is no longer running.
 */
package com.quatevo.wallpaper.floatingislands;

import com.quatevo.leengl.solar.LocationThread;

import java.util.TimerTask;

class DayTimeRefreshTask extends TimerTask {
    final FloatingSettings settings;

    DayTimeRefreshTask(FloatingSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        if(this.settings.dayTimeInfo != null) {
            if(LocationThread.hasFix()) {
                this.settings.runOnUiThread(new RefreshTimeTask(this));
            }

            if(!LocationThread.isRunning()) {
                this.settings.stopTimeRefresh();
            }
        }

    }
}
