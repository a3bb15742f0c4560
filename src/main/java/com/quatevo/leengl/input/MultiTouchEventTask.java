/*
 * Runnable GestureController posts to the GL thread for each stroke report, holding count, average
 * distance and center. When run, it calls onMultiTouch on the controller's current gesture
 * listener, if one is reachable.
 */
package com.quatevo.leengl.input;

import com.quatevo.leengl.math.ScrollSlot;

class MultiTouchEventTask implements Runnable {
	final GestureController controller;
	private final int pairCount;
	private final float averageDistance;
	private final ScrollSlot center;

	MultiTouchEventTask(GestureController controller, int pairCount, float averageDistance, ScrollSlot center) {
		this.controller = controller;
		this.pairCount = pairCount;
		this.averageDistance = averageDistance;
		this.center = center;
	}

	public void run() {
		GestureListener listener = (controller.gestureListenerRef == null) ? null : ((GestureListener)controller.gestureListenerRef.get());
		if (null != listener) {
			listener.onMultiTouch(this.pairCount, this.averageDistance, this.center);
		}
	}
}
