package com.quatevo.leengl.input;

/**
 * Queued by queueDrag from onScroll, carrying the current finger position.
 */
class FlingEventTask implements Runnable {
	final GestureController controller;
	private final float dx;
	private final float dy;

	FlingEventTask(GestureController controller, float dx, float dy) {
		this.controller = controller;
		this.dx = dx;
		this.dy = dy;
	}

	public void run() {
		ScrollListener listener = (controller.scrollListenerRef == null) ? null : ((ScrollListener)controller.scrollListenerRef.get());
		if (null != listener) {
			float dx = this.dx;
			float dy = this.dy;
		}
	}
}
