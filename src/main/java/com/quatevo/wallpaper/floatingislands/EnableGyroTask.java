/*
 * Counterpart of DisableGyroTask: re-enables the gyro checkbox on the UI thread once the sensor is
 * active, clearing the summary only when a not-supported message could have been put there.
 */
package com.quatevo.wallpaper.floatingislands;

class EnableGyroTask implements Runnable {
    final GyroCheckTask timerTask;

    EnableGyroTask(GyroCheckTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        FloatingSettings settings = this.timerTask.settings;
        if(!settings.gyroCheckBox.isEnabled()) {
            settings.gyroCheckBox.setEnabled(true);
            if(settings.gyroCheckBox.getNotSupportedMessage() != null) {
                settings.gyroCheckBox.setSummary("");
            }
        }

    }
}
