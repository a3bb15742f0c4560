/*
 * Callbacks through which MultiTouchDetector reports counted strokes and the end of tracking.
 */
package com.quatevo.leengl.input;

import com.quatevo.leengl.math.ScrollSlot;

public interface GestureListener {
	void onSnap();
	void onMultiTouch(int pairCount, float averageDistance, ScrollSlot center);
}
