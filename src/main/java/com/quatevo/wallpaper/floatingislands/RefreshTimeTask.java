/*
 * UI-thread runnable posted by DayTimeRefreshTask; it reaches FloatingSettings through the task's
 * settings field and asks it to refresh the times.
 */
package com.quatevo.wallpaper.floatingislands;

class RefreshTimeTask implements Runnable {
    final DayTimeRefreshTask timerTask;

    RefreshTimeTask(DayTimeRefreshTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        this.timerTask.settings.refreshTimeInfo();
    }
}
