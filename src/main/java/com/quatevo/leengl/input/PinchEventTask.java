/*
 * Runnable posted by queueTouchDown for each down or pointer-down, holding that pointer's position
 * and pressure; when run it reads the controller's current weak scroll-listener reference.
 */
package com.quatevo.leengl.input;

class PinchEventTask implements Runnable {
	final GestureController controller;
	private final float x;
	private final float y;
	private final float pressure;

	PinchEventTask(GestureController controller, float x, float y, float pressure) {
		this.controller = controller;
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

	public void run() {
		ScrollListener listener = (controller.scrollListenerRef == null) ? null : ((ScrollListener)controller.scrollListenerRef.get());
		if (null != listener) {
			float x = this.x;
			float y = this.y;
			float pressure = this.pressure;
		}
	}
}
