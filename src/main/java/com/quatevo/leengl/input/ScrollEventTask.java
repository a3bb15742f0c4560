package com.quatevo.leengl.input;

/**
 * Queued by queueDoubleTap for a double tap. The scroll listener is looked up when the task runs.
 */
class ScrollEventTask implements Runnable {
	final GestureController controller;
	private final float x;
	private final float y;

	ScrollEventTask(GestureController controller, float x, float y) {
		this.controller = controller;
		this.x = x;
		this.y = y;
	}

	public void run() {
		ScrollListener listener = (controller.scrollListenerRef == null) ? null : ((ScrollListener)controller.scrollListenerRef.get());
		if (null != listener) {
			float x = this.x;
			float y = this.y;
		}
	}
}
