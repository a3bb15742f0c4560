/*
 * Receives confirmed single taps in view coordinates, on the GL thread, through
 * ScrollPositionTask.
 */
package com.quatevo.leengl.input;

public interface ScrollListener {
    void onTap(float x, float y);
}
