/*
 * Runnable posted by queueSnapDone; on the GL thread it calls onSnap on the controller's current
 * gesture listener, if one is reachable.
 */
package com.quatevo.leengl.input;

class SnapEventTask implements Runnable {
	final GestureController controller;

	SnapEventTask(GestureController controller) {
		this.controller = controller;
	}

	public void run() {
		GestureListener listener = (controller.gestureListenerRef == null) ? null : ((GestureListener)controller.gestureListenerRef.get());
		if (null != listener) {
			listener.onSnap();
		}
	}
}
