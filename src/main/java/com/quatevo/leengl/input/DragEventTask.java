package com.quatevo.leengl.input;

/**
 * Queued by queueFling when a pointer lifts, carrying that pointer's position.
 */
class DragEventTask implements Runnable {
	final GestureController controller;
	private final float dx;
	private final float dy;

	DragEventTask(GestureController controller, float dx, float dy) {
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
