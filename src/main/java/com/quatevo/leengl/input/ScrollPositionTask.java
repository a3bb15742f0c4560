package com.quatevo.leengl.input;

/**
 * Queued by queueTap. Passes the tap position to onTap, and does nothing once the listener is
 * collected.
 */
class ScrollPositionTask implements Runnable {
	final GestureController controller;
	private final float x;
	private final float y;

	ScrollPositionTask(GestureController controller, float x, float y) {
		this.controller = controller;
		this.x = x;
		this.y = y;
	}

	public void run() {
		ScrollListener listener = (controller.scrollListenerRef == null) ? null : ((ScrollListener)controller.scrollListenerRef.get());
		if (null != listener) {
			listener.onTap(this.x, this.y);
		}
	}
}
