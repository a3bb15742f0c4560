/*
 * What == 1 quits the sensor thread's Looper, and Looper.quit drops any messages still queued;
 * every other message is ignored.
 */
package com.quatevo.leengl.input;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the sensor thread's Looper. Message 1 (sent by stopThread) quits the Looper, which
 * ends the thread.
 */
class SensorHandler extends Handler {

	SensorHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			getLooper().quit();
		}
	}
}
