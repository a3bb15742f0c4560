package com.quatevo.leengl.input;

/**
 * Queued by queueTap. Passes the tap position to onScroll, and does nothing once the listener is
 * collected.
 */
class ScrollPositionTask implements Runnable {
	final GestureController controller;
	private final float dx;
	private final float dy;

	ScrollPositionTask(GestureController controller, float dx, float dy) {
		this.controller = controller;
		this.dx = dx;
		this.dy = dy;
	}

	public void run() {
		ScrollListener listener = (controller.scrollListenerRef == null) ? null : ((ScrollListener)controller.scrollListenerRef.get());
		if (null != listener) {
			listener.onScroll(this.dx, this.dy);
		}
	}
}
