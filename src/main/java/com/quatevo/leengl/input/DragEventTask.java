package com.quatevo.leengl.input;

/**
 * Queued by queueTouchUp when a pointer lifts, carrying that pointer's position.
 */
class DragEventTask implements Runnable {
	final GestureController controller;
	private final float x;
	private final float y;

	DragEventTask(GestureController controller, float x, float y) {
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
