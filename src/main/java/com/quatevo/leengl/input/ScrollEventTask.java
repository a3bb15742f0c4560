package com.quatevo.leengl.input;

/**
 * Queued by queueScroll for a double tap. The scroll listener is looked up when the task runs.
 */
class ScrollEventTask implements Runnable {
	final GestureController controller;
	private final float dx;
	private final float dy;

	ScrollEventTask(GestureController controller, float dx, float dy) {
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
