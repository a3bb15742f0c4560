/*
 * Runnable posted by queueSnap; when run it reads the controller's current weakly held touch
 * target.
 */
package com.quatevo.leengl.input;

class TapEventTask implements Runnable {
	final GestureController controller;

	TapEventTask(GestureController controller) {
		this.controller = controller;
	}

	public void run() {
		TouchTarget touchTarget = (controller.touchTargetRef == null) ? null : ((TouchTarget)controller.touchTargetRef.get());
	}
}
