/*
 * Runs on the Timer's thread when the 30-second timeout fires and ends the owner's locating.
 */
package com.quatevo.leengl.solar;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {
    final LocationThread owner;

    LocationTimeoutTask(LocationThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.finishLocating();
    }
}
