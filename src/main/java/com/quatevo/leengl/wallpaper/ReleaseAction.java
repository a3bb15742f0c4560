/*
 * engine.wakeUp is called whether or not a renderer exists, so the engine waiting in
 * surfaceDestroyed is released in both cases.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Queued on the GL thread when the surface is destroyed. Stops the renderer, then wakes the engine
 * that waits for it in surfaceDestroyed.
 */
class ReleaseAction implements Runnable {
	final LeenEngine engine;

	ReleaseAction(LeenEngine engine) {
		this.engine = engine;
	}

	public void run() {
		LeenRenderer renderer = engine.surfaceView.getRenderer();
		if (null != renderer) {
			renderer.stop();
		}
		engine.wakeUp();
	}
}
