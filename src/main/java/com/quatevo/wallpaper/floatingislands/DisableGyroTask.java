/*
 * Runs on the UI thread when GyroCheckTask finds the orientation sensor inactive, and greys out
 * the gyro checkbox, unchecking it and showing its not-supported message as the summary when one
 * exists.
 */
package com.quatevo.wallpaper.floatingislands;

class DisableGyroTask implements Runnable {
    final GyroCheckTask timerTask;

    DisableGyroTask(GyroCheckTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        FloatingSettings settings = this.timerTask.settings;
        // GyroCheckTask posts this every 300 ms, and this check turns every run after the first
        // into a no-op while the box stays disabled.
        if(settings.gyroCheckBox.isEnabled()) {
            settings.gyroCheckBox.setChecked(false);
            settings.gyroCheckBox.setEnabled(false);
            if(settings.gyroCheckBox.getNotSupportedMessage() != null) {
                settings.gyroCheckBox.setSummary(settings.gyroCheckBox.getNotSupportedMessage());
            }
        }

    }
}
