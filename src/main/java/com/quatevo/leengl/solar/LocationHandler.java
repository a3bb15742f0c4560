/*
 * What == 1 quits the location thread's Looper, ending its loop; any other message is ignored and
 * does nothing.
 */
package com.quatevo.leengl.solar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the location thread's Looper. Message 1 (sent by finishLocating) quits the Looper,
 * which ends the thread.
 */
class LocationHandler extends Handler {

    LocationHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            getLooper().quit();
        }
    }
}
