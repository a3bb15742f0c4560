/*
 * Timer task that FloatingSettings runs every 300 ms: it reads whether the orientation sensor is
 * active and posts EnableGyroTask or DisableGyroTask, because the checkbox may only be changed on
 * the UI thread.
 */
package com.quatevo.wallpaper.floatingislands;

import com.quatevo.leengl.input.OrientationSensor;

import java.util.TimerTask;

class GyroCheckTask extends TimerTask {
    final FloatingSettings settings;

    GyroCheckTask(FloatingSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        if(OrientationSensor.isActive()) {
            this.settings.runOnUiThread(new EnableGyroTask(this));
        } else {
            this.settings.runOnUiThread(new DisableGyroTask(this));
        }

    }
}
